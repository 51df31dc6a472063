/*
 * Drives the share sheet under Robolectric. A signed-in user opens a diary or the daily sentence
 * screen, taps share and picks a channel on the ShareDialog. The test then checks which app intent
 * was started, what the test media store gained, or which toast or dialog message appeared. The
 * two rules build a fresh user and server for each test. setUp then logs that user in on the
 * server and installs the media store, so both are in place before any screen opens. The share and
 * sentTo helpers hold the tap-and-wait steps both tests repeat.
 */
package com.drasatro.moji.share;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.TestMedia;
import com.drasatro.moji.TestServer;
import com.drasatro.moji.view.SignedIn;
import com.drasatro.moji.view.detail3.DiaryDetailActivity;
import com.drasatro.moji.view.sentence.SentenceActivity;
import com.drasatro.moji.view.sentence.SentenceTest;
import com.drasatro.moji.view.share.ShareDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.toast;
import static com.drasatro.moji.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing as an image through the share sheet. WeChat's SDK hands the image to the WeChat app
 * (started here by its intent); QQ is the stand-in; the gallery is the test's media store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShareTest {
    @Rule
    public SignedIn user = new SignedIn();
    @Rule
    public TestServer server = new TestServer();

    /** The user is one the server knows; the gallery holds two photos. */
    @Before
    public void setUp() throws Exception {
        // Replaces the rule's user with the one returned by logging in on this test's server; the
        // rules' before steps have already run, so server.server exists by now.
        user.user = SentenceTest.login(server.server, "Ann");
        TestMedia.install();
    }

    /** Taps share and picks the channel on the sheet that opens. */
    private static void share(Activity screen, int shareButton, int channel) {
        click(screen, shareButton);
        // The sheet appears later than the click, so this waits until the latest dialog is a
        // showing ShareDialog; the channel lookup below reads whatever dialog is latest, so it
        // must be the sheet.
        until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(channel).performClick();
    }

    /** The app the share went to (its intent), and the image it was handed. */
    private static String sentTo(Activity screen) {
        // Peeking leaves the intent queued while waiting; getNextStartedActivity then takes it off
        // the queue, so a later call in the same test sees only later starts.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Package, image path extra and scene extra are joined into one string so an assert checks
        // all three at once; a missing scene extra shows as -1.
        return intent.getComponent().getPackageName() + " " + intent.getStringExtra("_wximageobject_imagePath")
                + " scene " + intent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1);
    }

    @Test
    public void aDiaryGoesAsAnImageToWeChatQqAndTheGalleryTwiceADayForFree() {
        user.write("Sunny day", "20240502080000");
        Activity home = StartApp.launch();
        ViewGroup list = home.findViewById(R.id.recyclerView);
        // Waits until the list has bound more than one row, so the diary's row exists when it is
        // searched for below.
        until(() -> list.getChildCount() > 1);
        SignedIn.row(list, "Sunny day").findViewById(R.id.ll_content).performClick();
        DiaryDetailActivity detail = next(home, DiaryDetailActivity.class);

        // The image is put in the gallery and handed to WeChat, to a friend.
        share(detail, R.id.btn_share, R.id.tv_wechat);
        // Scene 0 goes with the friend channel; the image path is a media-store URI, and index 2
        // of the media files, the one after the two preinstalled photos, must have been written
        // with content.
        assertEquals("com.tencent.mm content://media/external/images/media/2 scene 0", sentTo(detail));
        assertTrue(TestMedia.files.get(2).length() > 0);

        share(detail, R.id.btn_share, R.id.tv_save_local);
        until(() -> ShadowToast.getLatestToast() != null && "保存成功".equals(toast()));
        // Four files: the two preinstalled photos, the image from the WeChat share and the one
        // saved now.
        assertEquals(4, TestMedia.files.size());

        share(detail, R.id.btn_share, R.id.tv_moment);
        until(() -> "成功分享".equals(toast()));

        // Two shares a day without membership: the third asks to join.
        click(detail, R.id.btn_share);
        // No channel is picked: the tap alone shows a dialog whose tv_message holds the limit text
        // instead of opening the sheet.
        until(() -> "今日分享次数已用完，开通会员可无限分享".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()));
    }

    @Test
    public void theDailySentenceGoesToMomentsAndQzone() {
        SentenceActivity sentence = SentenceTest.openSentence();
        share(sentence, R.id.sentence_share_btn, R.id.tv_contact);
        // The contact channel sends scene 1, where the diary's friend share above sent scene 0.
        assertEquals("com.tencent.mm content://media/external/images/media/2 scene 1", sentTo(sentence));
        share(sentence, R.id.sentence_share_btn, R.id.tv_qzone);
        // This channel is checked only by its success toast; no started intent is read.
        until(() -> ShadowToast.getLatestToast() != null && "成功分享".equals(toast()));
    }
}
