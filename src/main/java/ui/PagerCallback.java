/*
 * Declares the callbacks through which the diary controller drives the editor screen. Each
 * implementation decides how an event appears on screen.
 */
package ui;

import com.drasatro.moji.model.Pager;

/**
 * The native editor screen as its diary controller reports to it: images ready to insert, limits
 * reached, errors, the paper to show and the end of editing.
 */
public interface PagerCallback {

    /** The diary is saved; the screen closes. */
    void onFinishRequested();

    void onImagesSelected(String[] paths);

    /** One image is ready; failCount images were refused. */
    void onImageInsertResult(String path, int failCount);

    /**
     * Unlike onImageInsertResult, this carries no path, only the count of refused images.
     */
    void onImageInsertFailed(int failCount);

    void onPagerPreview(Pager pager);

    void showVipUpgradeDialog();

    void showVipRenewDialog();

    void showStorageDialog();

    void showImageLimitToast();

    void showErrorMessage(String message);

    void onTintChanged(ThemeListener listener);
}
