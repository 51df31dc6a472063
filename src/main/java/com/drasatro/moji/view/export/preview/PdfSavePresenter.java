/*
 * Copies the user's exported PDF from private storage to shared storage. save chooses the route by
 * API level. On Android 10 and later, FileUtil.insertIntoMediaStore runs on an IO thread and its
 * result goes to view.showOpenPdfPrompt. Earlier versions copy synchronously on the calling thread
 * into <external storage>/com.drasatro.moji/pdf/ and call showSaveSuccess. A failure on either
 * route ends in the export_failed toast.
 */
package com.drasatro.moji.view.export.preview;

import android.os.Build;
import android.os.Environment;

import app.support.UserCache;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.PDF;
import com.drasatro.moji.model.User;

import mvp.base.BasePresenter2;
import pdfcontract.PdfPreviewView;

import app.util.FileUtil;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;

class PdfSavePresenter implements BasePresenter2 {

    private final PdfPreviewView view;
    private final PDF pdf;
    /**
     * Read from UserCache once, at construction. The activity uses this object for its VIP check
     * and grant.
     */
    final User user;

    PdfSavePresenter(PdfPreviewView view, PDF pdf) {
        this.view = view;
        this.pdf = pdf;
        user = UserCache.getUser();
        // Registers with the view, which for PDFPreviewActivity ignores the call.
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    private void saveViaMediaStore() {
        // ----- Android 10+ ----- //
        Observable.<String>create(this::insertIntoMediaStore)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String filePath) {
                        view.showOpenPdfPrompt(filePath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Also reached when the insert throws or emits null, since RxJava 2 turns
                        // a null onNext into an error.
                        view.showToast(R.string.export_failed);
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    private void insertIntoMediaStore(ObservableEmitter<String> emitter) {
        // The source uses the same filesDir/<guid>/pdf/<name> layout as the other export screens.
        // The display name and the label "moji_pdf" go to FileUtil.
        String from = String.format("%s/%s/pdf/%s", MoJiApplication.getInstance().getFilesDir(), user.getGuid(), pdf.getName());
        String filePath = FileUtil.insertIntoMediaStore(MoJiApplication.getInstance(), from, pdf.getName(), "moji_pdf");
        // Emitted once, without onComplete.
        emitter.onNext(filePath);
    }

    public void save() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveViaMediaStore();
            return;
        }
        // ----- Android 9- ----- //
        String from = String.format("%s/%s/pdf/%s", MoJiApplication.getInstance().getFilesDir(), user.getGuid(), pdf.getName());
        // Target directory is <external storage>/com.drasatro.moji/pdf/.
        String basePath = String.format("%s/%s/pdf/", Environment.getExternalStorageDirectory().getPath(), "com.drasatro.moji");
        try {
            File directory = new File(basePath);
            if (!directory.exists()) {
                // mkdirs also creates any missing parent directories.
                directory.mkdirs();
            }
            // Spaces are removed and colons become hyphens, so "a b:c.pdf" is saved as "ab-c.pdf".
            String path = basePath + (pdf.getName().replaceAll(" ", "").replaceAll(":", "-"));
            FileUtil.copyFile(from, path);
            // This plain path later reaches openPdf, which wraps it through FileProvider on these
            // versions.
            view.showSaveSuccess(R.string.dialog_title_hand_tip, path);
        } catch (Exception e) {
            e.printStackTrace();
            view.showToast(R.string.export_failed);
        }
    }
}
