/*
 * Tests category management on the category screen for a signed-in user, configured as a 360 by
 * 1600 dp screen. It covers creating, renaming, recolouring, filling and deleting a category, and
 * writing a diary into one. A category made with user.category(..., true) is renamed and deleted
 * through status values while staying stored, and a duplicate name is refused. It also covers
 * deleting diaries across months and deleting a category from a diary's move dialog. Helpers fill
 * the name and colour dialog, read tab names from tab custom views, select tabs by clicking the
 * tab strip, and reload a category from DatabaseManager.
 */
package com.drasatro.moji.view.category;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.view.SignedIn;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.drasatro.moji.widget.h5.RichWebView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import database.DatabaseManager;

import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.toast;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.view.SignedIn.row;
import static com.drasatro.moji.view.SignedIn.stored;
import static com.drasatro.moji.view.SignedIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CategoryTest {
    @Rule
    public SignedIn user = new SignedIn();

    @Test
    public void categoriesAreCreatedRenamedRecolouredFilledAndDeleted() {
        Diary walk = user.write("Walked the dog", "20240505101010");
        user.write("Rainy day", "20240506101010");
        Activity home = StartApp.launch();
        click(home, R.id.llCategory);
        CategoryActivity screen = next(home, CategoryActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tl_tabs);
        View list = screen.findViewById(R.id.recycler_view);
        // The list runs newest first: 2024-05-06 comes above 2024-05-05.
        until(() -> texts(list, R.id.tvDiaryTitle).equals(Arrays.asList("Rainy day", "Walked the dog")));

        // Create "Travel": a new tab, selected, with no diary in it.
        click(screen, R.id.btn_add);
        // This manager dialog reference is used again after later btn_add taps, so the steps
        // expect the screen to show the same dialog object again.
        Dialog manager = ShadowDialog.getLatestDialog();
        manager.findViewById(R.id.manage).performClick();
        submit("Travel", -1);
        // The two tabs present before any category exists are followed by the new one at index 2,
        // which becomes the selected tab.
        until(() -> tabs.getTabCount() == 3 && tabs.getSelectedTabPosition() == 2);
        assertEquals("Travel", tabName(tabs, 2));
        until(() -> screen.findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE);

        // Rename and recolour it.
        click(screen, R.id.btn_add);
        row(manager.findViewById(R.id.recyclerView), "Travel").findViewById(R.id.btn_edit).performClick();
        submit("Trips", 3);
        until(() -> "Trips".equals(tabName(tabs, 2)));
        // This user has only this one category, so the first match by userGuid is it.
        Category trips = DatabaseManager.getInstance().findFirst(Category.class,
                String.format("userGuid='%s'", user.user.getGuid()));
        assertEquals("Trips", trips.getName());
        // Palette position 3, chosen in submit, is stored as this hex string.
        assertEquals("4CC1FC", trips.getColorHex());

        // Move a diary into it from the "all" tab; its tab lists it alone.
        select(tabs, 0);
        // The all tab lists both diaries again.
        until(() -> texts(list, R.id.tvDiaryTitle).size() == 2);
        row((ViewGroup) list, "Walked the dog").findViewById(R.id.ivEdit).performClick();
        Dialog mover = ShadowDialog.getLatestDialog();
        // Tapping a category's content row in the move dialog moves the diary into that category.
        row(mover.findViewById(R.id.recyclerView), "Trips").findViewById(R.id.content).performClick();
        // trips was loaded before the move, and only its id is compared with the diary as reloaded
        // by stored.
        until(() -> trips.getId().equals(stored(walk).getCategoryId()));
        select(tabs, 2);
        until(() -> texts(list, R.id.tvDiaryTitle).equals(Collections.singletonList("Walked the dog")));

        // A diary written from this tab goes into the category.
        click(screen, R.id.btn_create);
        WriteActivityH5V2 write = next(screen, WriteActivityH5V2.class);
        // The save tap is answered by calling the editor bridge's callback directly, passing the
        // body as HTML and as plain text.
        click(write, R.id.text_save);
        ((RichWebView) write.findViewById(R.id.editView)).getInterface()
                .onSaveRequested(true, false, "<p>Packed the bags</p>", "Packed the bags", "Packed the bags", "");
        until(write::isFinishing);
        // The new diary is dated now, so it comes above the 2024 diary.
        until(() -> texts(list, R.id.tvDiaryTitle).equals(Arrays.asList("Packed the bags", "Walked the dog")));

        // Delete it: the tab goes, its diary is uncategorised again.
        click(screen, R.id.btn_add);
        row(manager.findViewById(R.id.recyclerView), "Trips").findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        until(() -> tabs.getTabCount() == 2);
        // An uncategorised diary holds an empty categoryId, not null.
        assertEquals("", stored(walk).getCategoryId());
        assertNull(DatabaseManager.getInstance().findFirst(Category.class,
                String.format("userGuid='%s'", user.user.getGuid())));
    }

    @Test
    public void aServerCategoryIsMarkedForTheSyncAndNamesStayUnique() {
        // The test name calls this a server category; later steps show it is kept with status
        // codes instead of being removed.
        Category travel = user.category("Travel", true);
        // A colour the palette does not hold, as an older palette or the server may give.
        DatabaseManager.getInstance().updateColumn("category", "colorHex", "123456",
                String.format("id='%s'", travel.getId()));
        Diary walk = user.write("Walked the dog", "20240505101010");
        DatabaseManager.getInstance().updateColumn("diary", "categoryId", travel.getId(),
                String.format("localDiaryId='%s'", walk.getLocalDiaryId()));
        // setup runs the create, start and resume steps directly, with no home screen involved.
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tl_tabs);
        click(screen, R.id.btn_add);
        Dialog manager = ShadowDialog.getLatestDialog();
        View rows = manager.findViewById(R.id.recyclerView);

        manager.findViewById(R.id.manage).performClick();
        // Travel already exists, so the error toast appears and the count of this user's
        // categories stays at 1.
        submit("Travel", -1);
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.error_category), toast());
        assertEquals(1, DatabaseManager.getInstance().count(Category.class, "userGuid=?", user.user.getGuid()));

        row((ViewGroup) rows, "Travel").findViewById(R.id.btn_edit).performClick();
        // Passing -1 leaves the colour alone, so the off-palette "123456" survives the rename.
        submit("Trips", -1);
        until(() -> "Trips".equals(tabName(tabs, 2)));
        // Renaming a server category leaves it stored with status 2.
        assertEquals(2, kept(travel).getStatus());
        assertEquals("123456", kept(travel).getColorHex());

        row((ViewGroup) rows, "Trips").findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        until(() -> tabs.getTabCount() == 2);
        // Deleting it removes the tab, but the row stays with status 4, and its diary is
        // uncategorised.
        assertEquals(4, kept(travel).getStatus());
        assertEquals("", stored(walk).getCategoryId());
    }

    @Test
    public void deletingTheOnlyDiaryOfAMonthLeavesTheNextMonthsDiariesDeletable() {
        // The rows run May 10, then April 20, then April 10, so the May diary is the only one in
        // its month.
        user.write("Planted beans", "20240510101010");
        user.write("Painted the fence", "20240420101010");
        user.write("Fixed the bike", "20240410101010");
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ViewGroup list = screen.findViewById(R.id.recycler_view);
        until(() -> texts(list, R.id.tvDiaryTitle).size() == 3);
        for (String title : Arrays.asList("Planted beans", "Fixed the bike")) {
            // Each row is looked up again by title after the previous deletion, and btn_negative
            // confirms the deletion.
            row(list, title).findViewById(R.id.ivPreview).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        }
        // Only the April 20 diary is left, which shows that the April 10 row below it could still
        // be deleted.
        until(() -> texts(list, R.id.tvDiaryTitle).equals(Collections.singletonList("Painted the fence")));
    }

    @Test
    public void aCategoryDeletedFromADiarysDialogLosesItsTab() {
        user.category("Travel", false);
        user.category("Home", false);
        user.write("Walked the dog", "20240505101010");
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tl_tabs);
        // The two fixed tabs plus the two categories.
        until(() -> tabs.getTabCount() == 4);
        row(screen.findViewById(R.id.recycler_view), "Walked the dog").findViewById(R.id.ivEdit).performClick();
        Dialog mover = ShadowDialog.getLatestDialog();
        // action opens category management inside the move dialog, which offers the delete button
        // on each row.
        mover.findViewById(R.id.action).performClick();
        row(mover.findViewById(R.id.recyclerView), "Home").findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        until(() -> tabs.getTabCount() == 3);
        // Travel is still at index 2 after Home's tab is removed.
        assertEquals("Travel", tabName(tabs, 2));
    }

    private static Category kept(Category category) {
        return DatabaseManager.getInstance().findFirst(Category.class, String.format("id='%s'", category.getId()));
    }

    /** Fills in the category dialog: a name and, unless -1, the colour at that place. */
    private static void submit(String name, int colour) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        // Any negative colour skips the palette and keeps the current colour.
        if (colour >= 0) {
            RecyclerView colours = dialog.findViewById(R.id.recyclerView);
            // A RecyclerView only binds rows near the screen, so it scrolls first and waits until
            // the row's holder exists.
            colours.scrollToPosition(colour);
            until(() -> colours.findViewHolderForAdapterPosition(colour) != null);
            colours.findViewHolderForAdapterPosition(colour).itemView.performClick();
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private static String tabName(TabLayout tabs, int position) {
        // The name is the tv_category text of the tab's custom view.
        return texts(tabs.getTabAt(position).getCustomView(), R.id.tv_category).get(0);
    }

    private static void select(TabLayout tabs, int position) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
    }
}
