/*
 * Presenter contract that pairs NoticeView with Notification data. Row positions address the
 * displayed list, while deletion takes a notice id instead.
 */
package app.notice;

import com.drasatro.moji.model.Notification;

import mvp.base.BasePresenter;

import java.util.List;

public interface NoticePresenter extends BasePresenter<NoticeView, Notification> {
    void loadNotices(int page, int rows);

    void updateNotice(Notification notice, int position);

    void removeNotice(int position);

    void markRead(int position);

    void deleteNotice(String noticeId);

    void onDataLoaded(List<Notification> list);

    void updateEmptyView();
}
