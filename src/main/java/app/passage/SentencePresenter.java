/*
 * Declares isLoggedIn, which SentencePresenterImpl answers from the user's VIP state.
 */
package app.passage;

import mvp.base.BaseView;

public interface SentencePresenter extends BaseView {
    boolean isLoggedIn();
}
