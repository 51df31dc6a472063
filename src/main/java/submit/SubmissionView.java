/*
 * Shows the sentence submission screen's errors as text or a resource and reports success.
 */
package submit;

import mvp.base.BasePresenter2;

/**
 * View of the sentence submission screen: toasts for the presenter's checks and the server's
 * answer, and the close after a successful submission.
 */
public interface SubmissionView {

    void setPresenter(BasePresenter2 presenter);

    /**
     * Raw text, as the server returned it.
     */
    void showErrorText(String content);

    void showErrorMessage(int msgId);

    void onSubmitSuccess(int msgId);
}
