package com.drasatro.moji.view.dustbin;

import android.app.Activity;
import android.view.ViewGroup;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.view.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.view.SignedIn.row;
import static com.drasatro.moji.view.SignedIn.stored;
import static com.drasatro.moji.view.SignedIn.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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
        try { until(() -> false); } catch (Throwable t) {}
        System.out.println("DBG del=" + stored(walk).getIsDelete() + " home=" + texts(list, R.id.text_title) + " bin=" + texts(bin.findViewById(R.id.recyclerView), R.id.text_title));
        until(() -> texts(list, R.id.text_title).contains("Walked the dog"));
        bin.finish();

        deleteOnHome(list);
        bin = openDustbin(home);
        pick(bin, R.id.tv_delete);
        DustbinActivity shown = bin;
        until(() -> texts(shown.findViewById(R.id.recyclerView), R.id.text_title).isEmpty());
        assertNull(stored(walk));
        assertFalse(texts(list, R.id.text_title).contains("Walked the dog"));
    }

    private static void deleteOnHome(ViewGroup list) {
        until(() -> texts(list, R.id.text_title).contains("Walked the dog"));
        row(list, "Walked the dog").findViewById(R.id.iv_delete).performClick();
        android.app.Dialog dd = ShadowDialog.getLatestDialog();
        System.out.println("DBG dialog " + dd + " " + ((android.widget.TextView) dd.findViewById(R.id.tv_title)).getText());
        dd.findViewById(R.id.btn_negative).performClick();
        try { until(() -> false); } catch (Throwable t) {}
        System.out.println("DBG home " + texts(list, R.id.text_title));
        until(() -> !texts(list, R.id.text_title).contains("Walked the dog"));
    }

    private static DustbinActivity openDustbin(Activity home) {
        home.findViewById(R.id.llDustbin).performClick();
        DustbinActivity bin = next(home, DustbinActivity.class);
        until(() -> texts(bin.findViewById(R.id.recyclerView), R.id.text_title).contains("Walked the dog"));
        return bin;
    }

    /** Taps the diary in the dustbin and picks an action of its sheet. */
    private static void pick(DustbinActivity bin, int action) {
        row(bin.findViewById(R.id.recyclerView), "Walked the dog").performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }
}
