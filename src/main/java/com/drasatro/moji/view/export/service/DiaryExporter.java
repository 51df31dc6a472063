/*
 * Runs at most one diary PDF export at a time. startExport sets the shared exporting flag, then
 * builds a PdfExportTask on a new RxJava thread and calls its export. The task's constructor
 * already queries the diaries. The flag is cleared by the export itself, or by the observer when
 * the task throws.
 */
package com.drasatro.moji.view.export.service;

import com.drasatro.moji.model.Category;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

public final class DiaryExporter {
    /**
     * Cleared when the export ends: by PdfExportTask.finishExport, when there are no diaries to
     * export, and on an error.
     */
    static boolean exporting;

    private static void runExport(ExportWebView webView, Category category, String rangeStart, String rangeEnd, boolean descending, ObservableEmitter emitter) {
        new PdfExportTask(webView, category, rangeStart, rangeEnd, descending).export();
        emitter.onNext("");
    }

    public static void startExport(ExportWebView webView, String rangeStart, String rangeEnd, Category category, boolean descending) {
        // A second call made while an export is running returns at once; nothing is queued.
        if (exporting) {
            return;
        }

        try {
            exporting = true;

            // subscribeOn(Schedulers.newThread()) runs the create lambda off the caller's thread,
            // so the task's database query and image downloads run there too. The observer ignores
            // emitted values.
            Observable.<String>create(emitter -> runExport(webView, category, rangeStart, rangeEnd, descending, emitter))
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(String s) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An exception from the task's constructor or export reaches onError
                            // through Observable.create, and this clears the flag.
                            exporting = false;
                        }

                        @Override
                        public void onComplete() {
                            exporting = false;
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            exporting = false;
        }
    }
}
