/*
 * Shows the user's notifications and handles taps, long-press delete and mark-as-read. initData
 * creates a NotificationPresenter, which registers itself on this fragment; refresh results come
 * back through onDataLoaded and updateEmptyView. A long press binds the row to NotificationPopup,
 * whose delete button leads through deleteNotification to presenter.showNotice; success returns
 * through updateNotice, and failures return through removeNotice or deleteNotice as toasts. When
 * the fragment is destroyed, all adapter items go to the presenter's showNotices to be marked
 * read. Callbacks return early once the activity is gone, since replies may arrive after the
 * screen closed.
 */
package com.drasatro.moji.view.message.notification;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Notification;
import com.drasatro.moji.view.WebActivity;
import com.drasatro.moji.view.vip.VIPActivity;

import java.util.List;

import ui.adapter.BaseListAdapter;
import ui.adapter.BaseListAdapter.OnItemLongClickListener;
import app.notice.NoticePresenter;
import app.notice.NoticeView;
import ui.BaseListFragment;
import app.util.DeviceUtils;
import app.util.ToastUtils;

/**
 * 消息通知 Fragment
 */
public class NotificationFragment extends BaseListFragment<NoticeView, Notification> implements NoticePresenter, OnItemLongClickListener {

    /**
     * Created once in initViews and reused for every long press; bindNotification switches the row
     * it acts on.
     */
    private NotificationPopup popupMenu;

    @BindView(R.id.linear_empty)
    LinearLayout mLinearEmpty;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    protected void initViews() {
        super.initViews();
        popupMenu = new NotificationPopup(
                context, (notice, position) -> deleteNotification(notice, position));
        adapter.setOnItemLongClickListener(this);
    }

    @Override
    protected BaseListAdapter<Notification> createAdapter() {
        return new NotificationAdapter(context);
    }

    @Override
    protected void initData() {
        // The presenter is built before super.initData, and its constructor passes itself to
        // attachPresenter on this fragment.
        new NotificationPresenter(this);
        super.initData();
    }

    @Override
    public void loadNotices(int page, int pageSize) {
    }

    @Override
    public void removeNotice(int errorResId) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, errorResId);
    }

    @Override
    public void updateNotice(Notification notification, int position) {
        if (isActivityGone()) {
            return;
        }
        // Reached only after the server confirmed the delete. The row at the stored position is
        // removed and the placeholder follows the remaining count: deleting the only item leaves
        // 0, so linear_empty becomes visible.
        adapter.remove(position);
        if (adapter.getItems().size() == 0) {
            mLinearEmpty.setVisibility(View.VISIBLE);
        } else {
            mLinearEmpty.setVisibility(View.GONE);
        }

    }

    @Override
    public void deleteNotice(String errorMsg) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastTextFallback(context, errorMsg);
    }

    @Override
    public void markRead(int errorResId) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, errorResId);
    }

    @Override
    public void onDataLoaded(List<Notification> list) {
        super.onDataLoaded(list);
    }

    @Override
    public void onItemClick(View itemView, int position, long itemId) {
        Notification notice = adapter.getItem(position);
        if (notice == null) {
            return;
        }
        // Routing depends only on the type code. Codes 1 and 2 open the URL in WebActivity with
        // the title, and 4 and 5 go through openUrl. Codes 3 and 7 launch VIPActivity with 11 and
        // 10 respectively. Code 6 and any other code do nothing.
        switch (notice.getType()) {
            case 1:
                WebActivity.start(context, notice.getUrl(), notice.getTitle());
                break;
            case 2:
                WebActivity.start(context, notice.getUrl(), notice.getTitle());
                break;
            case 3:
                VIPActivity.launch(context, true, 11);
                break;
            case 4:
                openUrl(notice.getUrl());
                break;
            case 5:
                openUrl(notice.getUrl());
                break;
            case 7:
                VIPActivity.launch(context, true, 10);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemLongClick(View itemView, int position, long itemId) {
        Notification notice = adapter.getItem(position);
        if (notice == null) {
            return;
        }
        // The popup is treated as 80dp wide, and its x offset is half the screen minus half that
        // width. For example, a 1080px screen at density 3 gives 540 - 120 = 420px. The negative
        // item height moves the drop-down up from below the row onto it.
        int windowWidth = DeviceUtils.dp2px(context, 80.0F);
        // Binding comes before showing, so the delete button acts on this row and position.
        popupMenu.bindNotification(notice, position);
        // 水平居中，显示在长按的条目位置
        popupMenu.showAsDropDown(
                itemView,
                DeviceUtils.getScreenWidth(context) / 2 - windowWidth / 2,
                -itemView.getMeasuredHeight());
    }

    private void deleteNotification(Notification notice, int position) {
        presenter.showNotice(notice, position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before the adapter exists. Every item is passed, read or
        // not, and the presenter skips the ones already read.
        if (adapter != null) {
            /*
             * 页面销毁时，刷新所有消息为已读
             */
            ((NoticeView) presenter).showNotices(adapter.getItems());
        }
    }

    /**
     * 刷新空状态
     */
    @Override
    public void updateEmptyView() {
        super.updateEmptyView();
        if (isActivityGone()) {
            return;
        }
        // An empty list shows linear_empty with footer state 5. Otherwise the placeholder is
        // hidden and footer state 1 is set.
        if (adapter.getItems().size() == 0) {
            mLinearEmpty.setVisibility(View.VISIBLE);
            adapter.setFooterState(5, true);
        } else {
            mLinearEmpty.setVisibility(View.GONE);
            adapter.setFooterState(1, true);
        }
    }
}
