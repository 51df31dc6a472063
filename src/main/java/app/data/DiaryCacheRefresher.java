package app.data;

import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.LocalMedia;
import com.drasatro.moji.model.Notification;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.view.sync.MediaDetect;

import io.reactivex.disposables.Disposable;

import ka.Observable;
import ka.ObservableEmitter;
import ka.Observer;

import db.DatabaseManager;

import ta.Schedulers;

/**
 * Drops and recreates the local tables for the listed models, which clears all cached diary data
 * so it can be filled again.
 */
public class DiaryCacheRefresher {

    private static boolean refreshing;

    public static void refresh() {
        // Plain static flag with no synchronization. Calls made while a rebuild is in flight are
        // ignored rather than queued.
        if (refreshing) {
            return;
        }
        refreshing = true;
        Observable.b(DiaryCacheRefresher::rebuildTables)
                .k(Schedulers.c())
                .f(Schedulers.b())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String string) {
                        // The flag is cleared on every terminal path, including errors, so a
                        // failed rebuild does not block later refreshes.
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
     * Each table is dropped before it is created, so its rows are gone and not migrated. The
     * "draft" table of Diary is cleared and reset instead of being dropped.
     */
    private static void rebuildTables(ObservableEmitter<String> emitter) {
        DatabaseManager.getInstance().dropTable(Diary.class);
        DatabaseManager.getInstance().createTable(Diary.class);
        DatabaseManager.getInstance().dropTable(Category.class);
        DatabaseManager.getInstance().createTable(Category.class);
        DatabaseManager.getInstance().dropTable(Sentence.class);
        DatabaseManager.getInstance().createTable(Sentence.class);
        DatabaseManager.getInstance().dropTable(LocalMedia.class);
        DatabaseManager.getInstance().createTable(LocalMedia.class);

        DatabaseManager.getInstance().dropTable(Notification.class);
        DatabaseManager.getInstance().createTable(Notification.class);

        DatabaseManager.getInstance().dropTable(Pager.class);
        DatabaseManager.getInstance().createTable(Pager.class);

        DatabaseManager.getInstance().dropTable(MediaDetect.class);
        DatabaseManager.getInstance().createTable(MediaDetect.class);

        DatabaseManager.getInstance().clearTable("draft", Diary.class);
        DatabaseManager.getInstance().resetTable("draft", Diary.class);

        // The empty string is only a completion signal; subscribers ignore its value.
        emitter.onNext("");
        emitter.onComplete();
    }
}
