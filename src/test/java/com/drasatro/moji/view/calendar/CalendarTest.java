/*
 * Drives the calendar screen under Robolectric for a signed-in user, on days of the current month
 * so the month pager shows them without paging. A diary on the 3rd is reached from home, and the
 * calendar marks and lists that day. Deleting the diary removes the mark, and an empty 4th shows
 * the empty view and passes its date to the writing screen. A drag then shrinks the month to a
 * week, and the year view picks a month. Every step works on the same CalendarView and its current
 * selection, so the steps depend on running in this order.
 */
package com.drasatro.moji.view.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drasatro.moji.R;
import com.drasatro.moji.StartApp;
import com.drasatro.moji.view.SignedIn;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Collections;

import static com.drasatro.moji.TestServer.click;
import static com.drasatro.moji.TestServer.next;
import static com.drasatro.moji.TestServer.until;
import static com.drasatro.moji.view.SignedIn.row;
import static com.drasatro.moji.view.SignedIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @Rule
    public SignedIn user = new SignedIn();

    @Test
    public void marksDiaryDaysAndListsThePickedDay() {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // The format gives the year and month of `first` followed by "03101010", so 2024-05-01
        // yields "20240503101010", the 3rd at 10:10:10, the day tapped below.
        user.write("Walked the dog", String.format("%tY%<tm03101010", first));
        Activity home = StartApp.launch();
        click(home, R.id.llCalendar);
        CalendarActivity screen = next(home, CalendarActivity.class);
        CalendarView calendar = screen.findViewById(R.id.calendarView);
        View list = screen.findViewById(R.id.recyclerView);

        tapDay(calendar, first, 3);
        // A scheme on the selected day is the calendar's mark for a day that has diaries.
        assertTrue(calendar.getSelectedCalendar().hasScheme());
        // until polls, because the list is filled after the tap rather than during it.
        until(() -> texts(list, R.id.tvDiaryTitle).equals(Collections.singletonList("Walked the dog")));

        // Deleting the only diary takes the day's mark away.
        row((ViewGroup) list, "Walked the dog").findViewById(R.id.ivPreview).performClick();
        // The dialog's btn_negative is the button that carries out the deletion, as the mark
        // vanishing afterwards shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        until(() -> {
            // The tap is repeated on each poll because the selected Calendar is a copy read at tap
            // time and would not show a mark removed later.
            tapDay(calendar, first, 3);
            return !calendar.getSelectedCalendar().hasScheme();
        });

        // The 4th never had a diary, so it has no mark and its list is empty.
        tapDay(calendar, first, 4);
        assertFalse(calendar.getSelectedCalendar().hasScheme());
        until(() -> screen.findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), texts(list, R.id.tvDiaryTitle));

        // A diary written from here is for the picked day.
        click(screen, R.id.calendar_create);
        // The intent is only recorded by Robolectric, so the writing screen is checked without
        // being started.
        Intent write = shadowOf(screen).getNextStartedActivity();
        assertEquals(WriteActivityH5V2.class.getName(), write.getComponent().getClassName());
        // For 2024-05-01 the expected extra is "20240504", the picked 4th with its dashes removed.
        assertEquals(first.withDayOfMonth(4).toString().replace("-", ""),
                write.getSerializableExtra("calendar").toString());

        // Dragging the calendar up shrinks it to the week of the picked day.
        View layout = screen.findViewById(R.id.calendarLayout);
        // A 200-pixel upward drag, from y 300 to y 100, sent as down, move and up to the layout
        // that owns the calendar.
        layout.dispatchTouchEvent(tap(10, 300, MotionEvent.ACTION_DOWN));
        layout.dispatchTouchEvent(tap(10, 100, MotionEvent.ACTION_MOVE));
        layout.dispatchTouchEvent(tap(10, 100, MotionEvent.ACTION_UP));
        // Once collapsed, the first pager's page is a MoJiWeekView rather than a month view.
        until(() -> pager(calendar, 0).getChildAt(0) instanceof MoJiWeekView);

        // The year view, and back to a month picked in it.
        click(screen, R.id.ll_date);
        assertTrue(calendar.isYearSelectLayoutVisible());
        ViewPager years = pager(calendar, 1);
        // Taps are only hit-tested after layout, so this waits until the year pager has a height.
        until(() -> years.getHeight() > 0);
        // A tap at (5, 5) lands in the top-left cell, which picks January of the shown year.
        years.dispatchTouchEvent(tap(5, 5, MotionEvent.ACTION_DOWN));
        years.dispatchTouchEvent(tap(5, 5, MotionEvent.ACTION_UP));
        assertFalse(calendar.isYearSelectLayoutVisible());
        Calendar january = calendar.getSelectedCalendar();
        // Year and month are packed as year*100+month, so for 2024 the value 202401 is expected.
        assertEquals(first.getYear() * 100 + 1, january.getYear() * 100 + january.getMonth());
        assertEquals(CalendarPresenter.toChineseDate(january),
                ((TextView) screen.findViewById(R.id.text_date)).getText().toString());
    }

    /** Taps the day of the shown month in its cell of six rows of seven days from Sunday. */
    private static void tapDay(CalendarView calendar, LocalDate first, int day) {
        ViewPager days = pager(calendar, 0);
        // getValue runs from Monday 1 to Sunday 7, so %7 gives Sunday column 0. If the 1st is a
        // Wednesday (3), day 4 gives cell 3+4-1 = 6, which is row 0, column 6.
        int cell = first.getDayOfWeek().getValue() % 7 + day - 1;
        float width = days.getWidth() / 7f;
        float height = days.getHeight() / 6f;
        // Adding 0.5 aims at the middle of the cell, away from its borders.
        float x = (cell % 7 + 0.5f) * width;
        float y = (cell / 7 + 0.5f) * height;
        days.dispatchTouchEvent(tap(x, y, MotionEvent.ACTION_DOWN));
        days.dispatchTouchEvent(tap(x, y, MotionEvent.ACTION_UP));
        // Confirms the tap hit the intended day, which catches a wrong grid guess early.
        assertEquals(day, calendar.getSelectedCalendar().getDay());
    }

    /** The calendar's pager of days (0) or of years (1). */
    private static ViewPager pager(CalendarView calendar, int which) {
        // found++ compares before it counts, so `which` is the zero-based order of ViewPager
        // children. Having too few of them throws AssertionError.
        for (int i = 0, found = 0; i < calendar.getChildCount(); i++) {
            if (calendar.getChildAt(i) instanceof ViewPager && found++ == which) {
                return (ViewPager) calendar.getChildAt(i);
            }
        }
        throw new AssertionError();
    }

    private static MotionEvent tap(float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0. The events are taken from
        // MotionEvent's pool and are not recycled.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
