package com.drasatro.moji.view.category;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.view.SignedIn;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import database.DatabaseManager;

import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.view.SignedIn.row;
import static com.drasatro.moji.view.SignedIn.stored;
import static com.drasatro.moji.view.SignedIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    @Rule
    public SignedIn user = new SignedIn();

    @Test
    public void categoriesAreCreatedRenamedRecolouredFilledAndDeleted() {
        Diary walk = user.write("Walked the dog", "20240505101010");
        user.write("Rainy day", "20240506101010");
        Activity home = StartApp.launch();
        home.findViewById(R.id.llCategory).performClick();
        CategoryActivity screen = next(home, CategoryActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tl_tabs);
        View list = screen.findViewById(R.id.recycler_view);
        until(() -> texts(list, R.id.tvDiaryTitle).equals(Arrays.asList("Rainy day", "Walked the dog")));

        // Create "Travel": a new tab, selected, with no diary in it.
        screen.findViewById(R.id.btn_add).performClick();
        Dialog manager = ShadowDialog.getLatestDialog();
        manager.findViewById(R.id.manage).performClick();
        submit("Travel", -1);
        until(() -> tabs.getTabCount() == 3 && tabs.getSelectedTabPosition() == 2);
        assertEquals("Travel", tabName(tabs, 2));
        until(() -> screen.findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE);

        // Rename and recolour it.
        screen.findViewById(R.id.btn_add).performClick();
        until(() -> !texts(manager.findViewById(R.id.recyclerView), R.id.category).isEmpty());
        try { until(() -> false); } catch (Throwable t) {}
        System.out.println("DBG cats=" + DatabaseManager.getInstance().queryAll(Category.class).size() + " " + texts(manager.findViewById(R.id.recyclerView), R.id.category) + " " + manager.isShowing() + " " + (manager == ShadowDialog.getLatestDialog()));
        row(manager.findViewById(R.id.recyclerView), "Travel").findViewById(R.id.btn_edit).performClick();
        submit("Trips", 3);
        until(() -> "Trips".equals(tabName(tabs, 2)));
        Category trips = DatabaseManager.getInstance().findFirst(Category.class,
                String.format("userGuid='%s'", user.user.getGuid()));
        assertEquals("Trips", trips.getName());
        assertEquals("4CC1FC", trips.getColorHex());

        // Move a diary into it from the "all" tab; its tab lists it alone.
        select(tabs, 0);
        until(() -> texts(list, R.id.tvDiaryTitle).size() == 2);
        row((ViewGroup) list, "Walked the dog").findViewById(R.id.ivEdit).performClick();
        Dialog mover = ShadowDialog.getLatestDialog();
        until(() -> texts(mover.findViewById(R.id.recyclerView), R.id.category).contains("Trips"));
        row(mover.findViewById(R.id.recyclerView), "Trips").findViewById(R.id.content).performClick();
        until(() -> trips.getId().equals(stored(walk).getCategoryId()));
        select(tabs, 2);
        until(() -> texts(list, R.id.tvDiaryTitle).equals(Collections.singletonList("Walked the dog")));

        // A new diary from this tab starts in the category.
        screen.findViewById(R.id.btn_create).performClick();
        Intent write = shadowOf(screen).getNextStartedActivity();
        assertEquals(WriteActivityH5V2.class.getName(), write.getComponent().getClassName());
        assertEquals(trips, write.getSerializableExtra("category"));

        // Delete it: the tab goes, its diary is uncategorised again.
        screen.findViewById(R.id.btn_add).performClick();
        until(() -> texts(manager.findViewById(R.id.recyclerView), R.id.category).contains("Trips"));
        row(manager.findViewById(R.id.recyclerView), "Trips").findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        until(() -> tabs.getTabCount() == 2);
        assertEquals("", stored(walk).getCategoryId());
        assertNull(DatabaseManager.getInstance().findFirst(Category.class,
                String.format("userGuid='%s'", user.user.getGuid())));
    }

    /** Fills in the category dialog: a name and, unless -1, the colour at that place. */
    private static void submit(String name, int colour) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        if (colour >= 0) {
            until(() -> ((ViewGroup) dialog.findViewById(R.id.recyclerView)).getChildCount() > colour);
            ((ViewGroup) dialog.findViewById(R.id.recyclerView)).getChildAt(colour).performClick();
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private static String tabName(TabLayout tabs, int position) {
        return texts(tabs.getTabAt(position).getCustomView(), R.id.tv_category).get(0);
    }

    private static void select(TabLayout tabs, int position) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
    }
}
