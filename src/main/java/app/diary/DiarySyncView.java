/*
 * View contract for diary sync, notified when sync starts and finishes.
 */
package app.diary;

import mvp.base.ListView;

public interface DiarySyncView extends ListView<DiarySyncPresenter> {

    void onSyncStarted();

    void onSyncFinished();
}
