/*
 * Schedules a full sync for one user and brackets it with Sync events on the main thread.
 */
package app.diary;

import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.sync.Sync;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import app.support.ApiClient;
import io.reactivex.schedulers.Schedulers;

/**
 * One sync run of a user's data with the server: categories, then diaries, then the diaries'
 * media, one run after another on a single background thread. A failed step sets syncFailed and
 * the steps after it return at once. Sync events tell the home screen when a run starts and ends,
 * and Event(1) has the lists reload what the run changed.
 */
public class DiaryEditPresenter implements DiarySyncPresenter {

    /**
     * Set by a failed step of the current run.
     */
    static volatile boolean syncFailed;

    private final User user;

    public DiaryEditPresenter(User user) {
        this.user = user;
    }

    /**
     * First step of a run: fills the search fields of diaries stored before those fields existed
     * (once per install).
     */
    static void beforeSync(User user) {
        DiarySync.rebuildSearchIndex();
    }

    @Override
    public void start() {
        // With no user, nothing is scheduled and no Sync events are posted.
        if (user == null) {
            return;
        }
        Schedulers.single().scheduleDirect(this::runSync);
    }

    private void runSync() {
        // Subscribers touch views, so the events are posted on the main thread.
        ApiClient.runOnMain(() -> EventBus.getDefault().post(new Sync(true)));
        // Cleared before the steps run, so a failure left over from an earlier run doesn't make
        // this run's steps return early.
        syncFailed = false;
        try {
            CategorySync.syncCategories(user);
            DiarySync.sync(user);
            MediaUploader.uploadPendingMedia(user);
        } catch (IOException e) {
            syncFailed = true;
        }
        // Both events are posted in one runnable, after the Sync(true) posted above, because the
        // main handler runs posts in order; they follow failed runs too.
        ApiClient.runOnMain(() -> {
            EventBus.getDefault().post(new Sync(false));
            EventBus.getDefault().post(new Event(1));
        });
    }
}
