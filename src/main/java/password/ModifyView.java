/*
 * Change-password screen: shows errors as text or a resource, and closes after success.
 */
package password;

import mvp.base.BasePresenter2;

/**
 * Change-password screen as ModifyPresenter sees it.
 */
public interface ModifyView {

    void setPresenter(BasePresenter2 presenter);

    void showErrorMessage(String message);

    void showErrorToast(int resId);

    void showSuccessAndFinish(int resId);
}
