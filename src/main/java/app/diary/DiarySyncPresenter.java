/*
 * Presenter contract for diary sync, adding nothing to BasePresenter2.
 */
package app.diary;

import mvp.base.BasePresenter2;

public interface DiarySyncPresenter extends BasePresenter2 {

}
