/*
 * Prepares the model tables through DatabaseManager off the main thread. refresh() runs
 * rebuildTables on a new thread and clears a static busy flag in the observer, which runs on an
 * I/O thread. Calls made while the flag is set are ignored.
 */
package app.data;

import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.LocalMedia;
import com.drasatro.moji.model.Notification;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.view.sync.MediaDetect;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import database.DatabaseManager;

import io.reactivex.schedulers.Schedulers;

/**
 * Makes sure the local tables for the listed models exist and have every column; stored rows stay.
 */
public class DiaryCacheRefresher {

    /**
     * Stays true from refresh() until the observer receives onNext, onError or onComplete.
     */
    private static boolean refreshing;

    public static void refresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        // subscribeOn picks the new thread that runs rebuildTables. observeOn moves only the
        // callbacks to Schedulers.io(), so the flag is cleared there.
        Observable.create(DiaryCacheRefresher::rebuildTables)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String string) {
                        refreshing = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshing = false;
                    }

                    @Override
                    public void onComplete() {
                        refreshing = false;
                    }
                });
    }

    /**
     * Each table is created if it is missing and gets the columns it lacks, keeping its rows; the
     * "draft" table takes Diary's columns.
     */
    private static void rebuildTables(ObservableEmitter<String> emitter) {
        DatabaseManager.getInstance().createTable(Diary.class);
        DatabaseManager.getInstance().createTable(Category.class);
        DatabaseManager.getInstance().createTable(Sentence.class);
        DatabaseManager.getInstance().createTable(LocalMedia.class);

        DatabaseManager.getInstance().createTable(Notification.class);

        DatabaseManager.getInstance().createTable(Pager.class);

        DatabaseManager.getInstance().createTable(MediaDetect.class);

        // The draft table is handled last, after Diary's own table, with resetTable and an
        // explicit table name instead of createTable.
        DatabaseManager.getInstance().resetTable("draft", Diary.class);

        // Emitting one value and then completing lets the observer clear the flag. If a table call
        // throws, Observable.create routes the exception to onError, which clears it instead.
        emitter.onNext("");
        emitter.onComplete();
    }
}
