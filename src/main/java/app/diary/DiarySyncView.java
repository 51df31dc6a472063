package app.diary;

import app.base.ListView;

public interface DiarySyncView extends ListView<DiarySyncPresenter> {

    void onSyncStarted();

    void onSyncFinished();
}
