/*
 * Renders one row per notification. Title, content and a formatted creation date fill three text
 * views, and a red dot marks items not yet read; the base list adapter calls bindItem for each
 * row.
 */
package com.drasatro.moji.view.message.notification;

import android.content.Context;
import android.view.View;

import com.drasatro.moji.R;

import com.drasatro.moji.model.Notification;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;
import app.util.DateUtils;

/**
 * 消息通知 adapter
 */
class NotificationAdapter extends BaseListAdapter<Notification> {

    @Override
    protected void bindItem(ItemViewHolder holder, Notification notice, int position) {
        holder.setText(R.id.tv_title, notice.getTitle());
        holder.setText(R.id.text_title, notice.getContent());
        holder.setText(R.id.text_date, DateUtils.getIsoDate(notice.getCreateDate()));
        View redDotView = holder.getView(R.id.red_dot);
        // Only isReaded == 1 hides the dot, and any other value shows it. INVISIBLE keeps the
        // dot's space, so the row layout does not shift.
        redDotView.setVisibility(notice.getIsReaded() == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    NotificationAdapter(Context context) {
        super(context, 2);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_notification;
    }
}
