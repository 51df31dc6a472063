/*
 * View contract for feedback: shows toasts, error codes and progress.
 */
package app.settings;

import mvp.base.ListView;

public interface OpinionView extends ListView<OpinionPresenter> {

    void showToast(String message);

    void showErrorCode(int code);

    void showProgress(int progress);

}
