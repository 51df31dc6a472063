/*
 * Settings presenter type that adds nothing to BasePresenter2 but fixes the type UserInfoView
 * attaches.
 */
package mvp.settings;

import mvp.base.BasePresenter2;

public interface Presenter extends BasePresenter2 {

}
