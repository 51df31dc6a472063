/*
 * Tests the dustbin for a signed-in user. A diary deleted on home is restored from the dustbin or
 * deleted for good, and the home list shows the result. Restore all and delete all are checked on
 * a local diary and a synced one, where the synced one stays stored with isDelete 3 or 4. The
 * membership offer appears only for a non-member. Helpers delete a diary on home, open the dustbin
 * from home and wait for the diary, pick an action from a diary's sheet, and run a confirmed bulk
 * action on a fresh dustbin.
 */
package com.drasatro.moji.view.dustbin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.view.SignedIn;
import com.drasatro.moji.view.vip.VIPActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.view.SignedIn.row;
import static com.drasatro.moji.view.SignedIn.stored;
import static com.drasatro.moji.view.SignedIn.synced;
import static com.drasatro.moji.view.SignedIn.texts;
import static com.drasatro.moji.view.SignedIn.trash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DustbinTest {
    @Rule
    public SignedIn user = new SignedIn();

    @Test
    public void deletedDiaryIsRestoredFromTheDustbinOrDeletedForGood() {
        Diary walk = user.write("Walked the dog", "20240505101010");
        Activity home = StartApp.launch();
        ViewGroup list = home.findViewById(R.id.recyclerView);

        deleteOnHome(list);
        DustbinActivity bin = openDustbin(home);
        pick(bin, R.id.tv_restore);
        until(() -> texts(list, R.id.text_title).contains("Walked the dog"));
        // This dustbin is closed before the second round opens a new one from home.
        bin.finish();

        deleteOnHome(list);
        bin = openDustbin(home);
        pick(bin, R.id.tv_delete);
        // bin is reassigned above, so the lambda takes this copy, which never changes.
        DustbinActivity shown = bin;
        until(() -> texts(shown.findViewById(R.id.recyclerView), R.id.text_title).isEmpty());
        // A diary deleted for good is no longer stored at all.
        assertNull(stored(walk));
        assertFalse(texts(list, R.id.text_title).contains("Walked the dog"));
    }

    @Test
    public void restoringAndDeletingAllKeepTheServerDiariesForTheNextSync() {
        Diary local = user.write("Written here", "20240505101010");
        Diary synced = synced(user.write("From the server", "20240506101010"));
        trash(local);
        trash(synced);
        everything(R.id.tv_restore_all);
        // The local diary comes back with isDelete 0, while the synced one gets 3.
        assertEquals(0, stored(local).getIsDelete());
        assertEquals(3, stored(synced).getIsDelete());

        trash(local);
        trash(synced);
        everything(R.id.tv_delete_all);
        // Delete all removes the local diary but leaves the synced one stored with isDelete 4.
        assertNull(stored(local));
        assertEquals(4, stored(synced).getIsDelete());
    }

    @Test
    public void onlyANonMemberIsOfferedMembership() {
        DustbinActivity bin = Robolectric.buildActivity(DustbinActivity.class).setup().get();
        assertEquals(View.VISIBLE, bin.findViewById(R.id.frame_vip).getVisibility());
        click(bin, R.id.ll_vip);
        assertEquals(VIPActivity.class.getName(), shadowOf(bin).getNextStartedActivity().getComponent().getClassName());

        user.member();
        // The dustbin is built again so the banner is set up with the new membership.
        bin = Robolectric.buildActivity(DustbinActivity.class).setup().get();
        assertEquals(View.GONE, bin.findViewById(R.id.frame_vip).getVisibility());
    }

    /** Restores or deletes every diary in the dustbin, confirmed. */
    private static void everything(int action) {
        // Each call builds its own dustbin and waits for both trashed diaries before acting.
        DustbinActivity bin = Robolectric.buildActivity(DustbinActivity.class).setup().get();
        View list = bin.findViewById(R.id.recyclerView);
        until(() -> texts(list, R.id.text_title).size() == 2);
        click(bin, action);
        // btn_negative confirms the bulk action, after which the list must be empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        until(() -> texts(list, R.id.text_title).isEmpty());
    }

    private static void deleteOnHome(ViewGroup list) {
        // Waits for the diary, because home fills its list after launch.
        until(() -> texts(list, R.id.text_title).contains("Walked the dog"));
        row(list, "Walked the dog").findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        until(() -> !texts(list, R.id.text_title).contains("Walked the dog"));
    }

    private static DustbinActivity openDustbin(Activity home) {
        click(home, R.id.llDustbin);
        DustbinActivity bin = next(home, DustbinActivity.class);
        // The diary must already be listed before a caller taps it.
        until(() -> texts(bin.findViewById(R.id.recyclerView), R.id.text_title).contains("Walked the dog"));
        return bin;
    }

    /** Taps the diary in the dustbin and picks an action of its sheet. */
    private static void pick(DustbinActivity bin, int action) {
        // The dustbin row itself takes the tap, and the sheet is the latest dialog shown.
        row(bin.findViewById(R.id.recyclerView), "Walked the dog").performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }
}
