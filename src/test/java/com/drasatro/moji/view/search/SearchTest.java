/*
 * Runs the search screen over diaries written through the SignedIn rule. A word typed into the
 * field and sent with the keyboard's send action filters the result list, and a word that matches
 * nothing shows the empty view. A second case moves two found diaries into a category from each
 * row's edit sheet. It then checks the sync status each diary keeps. Results arrive
 * asynchronously, so every check polls with until before reading the list.
 */
package com.drasatro.moji.view.search;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.view.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import database.DatabaseManager;

import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.view.SignedIn.row;
import static com.drasatro.moji.view.SignedIn.stored;
import static com.drasatro.moji.view.SignedIn.synced;
import static com.drasatro.moji.view.SignedIn.texts;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public SignedIn user = new SignedIn();

    @Test
    public void findsDiariesByAWordOfTheirText() {
        // Only the timestamps differ in order, and the two park matches come back with the later
        // one first.
        user.write("Walked the dog in the park", "20240505101010");
        user.write("It's raining at the park", "20240506101010");
        user.write("Rainy day at home", "20240507101010");
        android.app.Activity home = StartApp.launch();
        click(home, R.id.llSearch);
        SearchActivity search = next(home, SearchActivity.class);
        View list = search.findViewById(R.id.recyclerView);

        search(search, "park");
        until(() -> texts(list, R.id.tvDiaryTitle).size() == 2);
        assertEquals(Arrays.asList("It's raining at the park", "Walked the dog in the park"), texts(list, R.id.tvDiaryTitle));

        // A quote is part of the word, not of the query.
        search(search, "it's");
        // Exactly one diary holds the word with its apostrophe.
        until(() -> texts(list, R.id.tvDiaryTitle).size() == 1);

        search(search, "zebra");
        // The empty view turning visible marks this search as done; only then is the list checked
        // to hold no titles.
        until(() -> search.findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), texts(list, R.id.tvDiaryTitle));
    }

    @Test
    public void movingADiaryKeepsAPendingUpdateForTheSync() {
        Category trips = user.category("Trips", false);
        // Both diaries start as synced. The second then has its status set to 2 straight in the
        // database, so the two begin in different sync states.
        Diary cat = synced(user.write("Walked the cat", "20240505101010"));
        Diary dog = synced(user.write("Walked the dog", "20240506101010"));
        DatabaseManager.getInstance().updateColumn("diary", "status", 2,
                String.format("localDiaryId='%s'", dog.getLocalDiaryId()));
        // The screen is built on its own, with no Home screen behind it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup list = search.findViewById(R.id.recyclerView);
        search(search, "Walked");
        until(() -> texts(list, R.id.tvDiaryTitle).size() == 2);

        for (String title : Arrays.asList("Walked the cat", "Walked the dog")) {
            // Each row's edit icon opens a category sheet, and tapping the Trips row in that
            // latest dialog moves the diary.
            row(list, title).findViewById(R.id.ivEdit).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            row(sheet.findViewById(R.id.recyclerView), "Trips").findViewById(R.id.content).performClick();
        }
        // Waits for both stored rows to carry the Trips id, since the moves are written after the
        // clicks return.
        until(() -> trips.getId().equals(stored(dog).getCategoryId()) && trips.getId().equals(stored(cat).getCategoryId()));
        // The diary that was synced ends at status 4. The one already at 2 keeps 2, so the move
        // does not replace its pending update.
        assertEquals(4, stored(cat).getStatus());
        assertEquals(2, stored(dog).getStatus());
    }

    /**
     * Fires IME_ACTION_SEND on the field, the same path the keyboard's send key takes; no button
     * is involved.
     */
    private static void search(SearchActivity search, String word) {
        EditText input = search.findViewById(R.id.edit_search);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }
}
