/*
 * Shows the outcome of saving the PDF, offers to open the file, or shows a toast message.
 */
package pdfcontract;

import mvp.base.BasePresenter2;

/**
 * View of the PDF preview: the outcome of saving the PDF out of the app.
 */
public interface PdfPreviewView {

    void setPresenter(BasePresenter2 presenter);

    /**
     * title is a string resource.
     */
    void showSaveSuccess(int title, String filePath);

    void showOpenPdfPrompt(String filePath);

    void showToast(int res);
}
