/*
 * Callback contract that delivers an unread-message count, an announcement, and a signal that a
 * refresh has finished.
 */
package app.ui;

import com.drasatro.moji.model.Announcement;
import com.drasatro.moji.model.MessageCount;

public interface AnnouncementListener {
    void onMessageCount(MessageCount messageCount);
    void onAnnouncement(Announcement announcement);
    void onRefreshDone();
}
