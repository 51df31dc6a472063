/*
 * Presenter contract for the category dialog, adding nothing to BasePresenter2.
 */
package app.category2;

import mvp.base.BasePresenter2;

public interface CategoryPresenter extends BasePresenter2 {
}
