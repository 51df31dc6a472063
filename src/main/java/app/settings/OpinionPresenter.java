/*
 * Presenter contract for the feedback screen, adding nothing to BasePresenter2.
 */
package app.settings;

import mvp.base.BasePresenter2;

public interface OpinionPresenter extends BasePresenter2 {

}
