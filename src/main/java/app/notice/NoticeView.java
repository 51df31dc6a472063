/*
 * View contract for showing a whole notice list or refreshing one notice at its position.
 */
package app.notice;

import com.drasatro.moji.model.Notification;

import mvp.base.BaseView;

import java.util.List;

public interface NoticeView extends BaseView {
    void showNotices(List<Notification> notifications);
    void showNotice(Notification notification, int position);
}
