/*
 * Small drop-down window with a single delete action for one notification. The owner calls
 * bindNotification with the row and its position before showing it. Tapping tv_delete passes that
 * pair to the OnDeleteListener, and the window dismisses itself after any click.
 */
package com.drasatro.moji.view.message.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Notification;

/**
 * 消息通知 PopVieW
 * <p>
 * 删除通知消息
 */
class NotificationPopup extends PopupWindow implements View.OnClickListener {

    private final LinearLayout contentLayout;
    private final TextView deleteView;

    private Notification notification;
    private int position;
    private final OnDeleteListener listener;

    @SuppressLint("InflateParams")
    NotificationPopup(Context context, OnDeleteListener listener) {
        // 加载布局文件
        super(LayoutInflater.from(context)
                        .inflate(R.layout.popup_notification, null),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PopupAnimation);
        // 设置背景色为透明
        ColorDrawable dw = new ColorDrawable(0x0000000);
        setBackgroundDrawable(dw);

        // Outside touches and focus let a tap elsewhere or the back key close the window. On older
        // Android versions, outside dismissal also depends on the non-null background set above.
        setOutsideTouchable(true);
        setFocusable(true);

        // 为视图上的控件添加事件监听
        View contentView = getContentView();
        contentLayout = (LinearLayout) contentView.findViewById(R.id.linear_content_layout);
        deleteView = (TextView) contentView.findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);

        this.listener = listener;
    }

    void bindNotification(Notification notification, int position) {
        this.notification = notification;
        this.position = position;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // With no listener or no bound notification there is nothing to delete, so the window just
        // closes.
        if (listener == null || notification == null) {
            dismiss();
            return;
        }

        switch (v.getId()) {
            case R.id.tv_delete:
                // position is the value stored at bind time and is not read again from the list.
                listener.onDelete(notification, position);
                break;
            default:
                break;
        }

        dismiss();
    }

    interface OnDeleteListener {
        void onDelete(Notification notification, int position);
    }
}
