/*
 * Shows deleted diaries as a grouped list with sticky headers and acts on single items. initData
 * starts the presenter, which later delivers grouped data through showDiaries. Tapping a row opens
 * a MoreDialog that remembers the position. Its callback, handleAction, asks the presenter to
 * restore or permanently delete that diary and removes it from the adapter straight away, while
 * the database work runs in the background. The bulk completion callbacks empty the list, refresh
 * CategoryTracker and post Event(1) on the default EventBus.
 */
package com.drasatro.moji.view.dustbin;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.view.main.StickyHeaderDecoration;

import app.sticky.GroupAdapter;

import java.util.LinkedHashMap;
import java.util.List;

import ui.BaseParentListFragment;

import org.greenrobot.eventbus.EventBus;

import app.diary.CategoryTracker;

import app.util.EventLogger;

public class DustbinFragment extends BaseParentListFragment<DustbinPresenter, String, Diary> implements DustbinView {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.linear_empty)
    LinearLayout mLinearEmpty;

    /**
     * Built once in initData and reused for every tap; its position is reset before each show.
     */
    private MoreDialog moreDialog;

    static DustbinFragment newInstance() {
        return new DustbinFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dustbin;
    }

    @Override
    protected void initAdapterExtras() {
        super.initAdapterExtras();
        // Headers are drawn from the adapter's groups and stay pinned while their group scrolls.
        recyclerView.addItemDecoration(new StickyHeaderDecoration<>());
    }

    @Override
    protected GroupAdapter<String, Diary> createAdapter() {
        return new DustbinDiaryAdapter(context);
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter arrives through attachPresenter from DustbinPresenterImpl's constructor.
        // Without it, nothing is loaded and no dialog is built.
        if (presenter == null) {
            return;
        }
        presenter.start();
        moreDialog = new MoreDialog(context, (int position, int action) -> handleAction(position, action));
    }

    @Override
    public void onRefresh() {
        // No new query is issued here: onComplete runs right after the base refresh handling.
        super.onRefresh();
        onComplete();
    }

    @Override
    public void showDiaries(LinkedHashMap<String, List<Diary>> diaryMaps, List<String> titleList) {
        // The data is replaced wholesale. The empty layout depends on the group count, so a map
        // with no groups shows it even when titleList is not empty.
        adapter.setData(diaryMaps, titleList);
        recyclerView.notifyDataSetChanged();
        if (adapter.getGroupCount() == 0) {
            mLinearEmpty.setVisibility(View.VISIBLE);
        } else {
            mLinearEmpty.setVisibility(View.GONE);
        }
        onComplete();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // A position that yields no diary opens no dialog.
        Diary diary = adapter.getItem(position);
        if (diary == null) {
            return;
        }

        moreDialog.setPosition(position);
        moreDialog.show();
    }

    @Override
    public void onDeleteAllDone() {
        // If the list view is absent when the background job reports back, the UI update is
        // skipped.
        if (recyclerView == null) {
            return;
        }
        // The adapter is emptied without a reload. After either bulk action the bin is treated as
        // empty, since both act on every row the list was loaded from.
        adapter.clear();
        recyclerView.notifyDataSetChanged();
        CategoryTracker.refresh();
        EventBus.getDefault().post(new Event(1));
    }

    @Override
    public void onRestoreAllDone() {
        if (recyclerView == null) {
            return;
        }
        adapter.clear();
        recyclerView.notifyDataSetChanged();
        CategoryTracker.refresh();
        EventBus.getDefault().post(new Event(1));
    }

    private void handleAction(int position, int action) {
        // The diary is looked up again from the position the dialog kept, so it reflects the
        // adapter's current contents.
        Diary diary = adapter.getItem(position);
        if (diary == null) {
            return;
        }

        switch (action) {
            case 1:
                // 恢复
                presenter.restoreDiary(diary, position);
                // The row is removed as soon as the restore is scheduled. The list does not wait
                // for the background update to finish.
                adapter.removeChildAt(position);
                recyclerView.notifyDataSetChanged();
                EventLogger.logEvent(context, "setting_bin_diary", "恢复");
                break;
            case 2:
                // 彻底删除
                presenter.permanentlyDelete(diary, position);
                // The list is redrawn only when removeChildAt returns true. The restore branch
                // always redraws.
                boolean rmGroup = adapter.removeChildAt(position);
                EventLogger.logEvent(context, "setting_bin_diary", "删除");
                if (rmGroup) {
                    recyclerView.notifyDataSetChanged();
                }
                break;
        }

    }


}
