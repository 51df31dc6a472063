/*
 * Presenter of the reset-password screen; ResetPasswordView receives it through setPresenter.
 */
package app.reset;

import mvp.base.BasePresenter2;

/**
 * Sends the new password once both entries match.
 */
public interface ResetPasswordPresenterContract extends BasePresenter2 {

    void resetPassword(String password, String rePassword);
}
