/*
 * Checks MainActivity's month calendar and week grid by rendering views to bitmaps and reading
 * pixel colours at computed positions, and by reading view text. dayColour shares tapDay's
 * arithmetic. The MonthDisplayHelper offset of a Monday-first month gives a day's index, and the
 * index sets a cell width/7 wide and width/6 tall below cell_margin_top. Tests start the app and
 * close its dialogs, then drive spinners, taps and arrows; saved() writes events before start() so
 * the app loads them. The clock, scroll and next-event checks depend on the real time of the run.
 */
package com.lorrodor.easytime.easytimefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.Toolbar;
import android.util.MonthDisplayHelper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 1 to 5 and 10: the start, the month calendar, the week grid and back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest extends AppTest {

    /**
     * Pixel colours the rendered views must show: a day holding an event, empty calendar or grid
     * background, and a grid slot holding an event.
     */
    static final int MARKED = 0xFFFFB300;
    static final int BACKGROUND = 0xFFE57373;
    static final int EVENT_SLOT = 0xFF1A237E;

    /**
     * The default locale's SHORT date format, so expected strings match the app's own date text.
     * The literals such as "12/27/26" assume a month/day/two-digit-year format.
     */
    static String date(Calendar c) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(c.getTime());
    }

    static Bitmap render(View view) {
        // The view must already be laid out, because a bitmap cannot be created with zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour inside a day's cell, clear of its frame and its number. */
    static int dayColour(MainActivity a, int day) {
        CalendarView calendar = a.findViewById(R.id.calendarView2);
        int width = calendar.getWidth();
        int index = new MonthDisplayHelper(calendar.getYear(), calendar.getMonth(), Calendar.MONDAY).getOffset() + day - 1;
        int top = (int) a.getResources().getDimension(R.dimen.cell_margin_top);
        // width/28 and width/24 are a quarter of a cell's width and height, away from the centre
        // where the number sits (tapDay aims at the centre). With width 700 and a day index of 2,
        // x = 200 + 25 = 225 and y = top + 29.
        return render(calendar).getPixel(index % 7 * (width / 7) + width / 28, top + index / 7 * (width / 6) + width / 24);
    }

    static void select(MainActivity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run before the test reads the calendar.
        idle(0);
    }

    @Test
    public void startShowsThisMonthTheTickingClockTheNextEventAndStartsTheService() throws Exception {
        MainActivity a = start();
        Calendar now = Calendar.getInstance();
        CalendarView calendar = a.findViewById(R.id.calendarView2);
        assertEquals(now.get(Calendar.MONTH), calendar.getMonth());
        assertEquals(now.get(Calendar.YEAR), calendar.getYear());
        // The first start's "EasyTime" event is today, so today's cell is marked.
        assertEquals(MARKED, dayColour(a, now.get(Calendar.DAY_OF_MONTH)));

        String clock = text(a, R.id.textView);
        assertTrue(clock, clock.startsWith(date(now) + "\n"));
        // The real clock must move at least a second, and the looper must idle, before the app's
        // refresh can change the text.
        Thread.sleep(1100);
        idle(1);
        assertNotEquals(clock, text(a, R.id.textView));

        // On a first start the next event is that "EasyTime" event, today at 0:00.
        assertEquals(date(now) + "\n0:00", text(a, R.id.main_alarm));
        assertEquals(now.get(Calendar.YEAR) + " " + (now.get(Calendar.MONTH) + 1) + " " + now.get(Calendar.DAY_OF_MONTH)
                + " 0 0 1", text(a, R.id.taskCountdown));
        // A first start shows a dialog titled "EasyTime" and has written profile 1's events file
        // by now.
        assertEquals("EasyTime", ok());
        assertTrue(a.getFileStreamPath("EasyBack2.txt").exists());

        Intent service = startedService();
        assertEquals(EasyTimeService.class.getName(), service.getComponent().getClassName());
        // The service intent carries the next event's day and hour as strings.
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), service.getStringExtra("day"));
        assertEquals("0", service.getStringExtra("hour"));
        assertEquals("2", service.getStringExtra("alarm_type"));
    }

    @Test
    public void eventsAndTheTipsSettingComeBackAfterQuitting() {
        MainActivity a = start();
        closeDialogs();
        tapToday(a);
        createEvent(a, 0, 9, 30, "Dentist");
        shadowOf(a).clickMenuItem(R.id.action_settings);
        closeDialogs();
        click(a, R.id.radioTips);
        // A full teardown followed by a new start() forces the events and the tips switch to be
        // read back from storage.
        controller.pause().stop().destroy();

        MainActivity b = start();
        // No dialog opens on this start, because tips were switched off.
        assertNull(ok());
        assertFalse(((Switch) b.findViewById(R.id.radioTips)).isChecked());
        ArrayList<String> names = new ArrayList<>();
        for (Event e : b.myList) {
            names.add(e.Name + " " + e.WhenTime_H + ":" + e.WhenTime_M);
        }
        // Each entry is a name with its hour and minute, so both the new and the first-start event
        // must come back at their times.
        assertTrue(names.toString(), names.contains("Dentist 9:30") && names.contains("EasyTime 0:0"));
    }

    @Test
    public void monthAndYearSpinnersShowThatMonthWithTheEventDaysMarked() {
        MainActivity a = start();
        closeDialogs();
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        CalendarView calendar = a.findViewById(R.id.calendarView2);
        // Six months away is never the current month; for example, March (2) gives September (8).
        int other = (now.get(Calendar.MONTH) + 6) % 12;
        select(a, R.id.spinner2, other);
        assertEquals(other, calendar.getMonth());
        // Day 28 exists in every month, so capping at 28 keeps the day valid when the other month
        // is shorter than today's date.
        assertEquals(BACKGROUND, dayColour(a, Math.min(today, 28)));
        select(a, R.id.spinner2, now.get(Calendar.MONTH));
        assertEquals(MARKED, dayColour(a, today));
        // Spinner position 2 gives 2020, so the year list begins at 2018.
        select(a, R.id.spinner3, 2020 - 2018);
        assertEquals(2020, calendar.getYear());
        assertEquals(now.get(Calendar.MONTH), calendar.getMonth());
        assertEquals(BACKGROUND, dayColour(a, today));
    }

    @Test
    public void tappingADayOpensItsWeekNearTheHourWithTheEventsNamedInTheirSlots() {
        MainActivity a = start();
        closeDialogs();
        Calendar now = Calendar.getInstance();
        tapToday(a);
        Calendar first = weekStart(now);
        assertEquals("Week Beginning:" + date(first), text(a, R.id.title_button));
        assertTrue(shown(a, R.id.scroller));
        assertFalse(shown(a, R.id.calendarView2));
        ScrollView scroller = a.findViewById(R.id.scroller);
        MonthGridView grid = a.findViewById(R.id.monthlyGridView);
        // The scroll goes to hour × 100, clamped to the largest possible scroll (grid height minus
        // scroller height); at 14:00 it is 1400 unless the grid is too short.
        assertEquals(Math.min(now.get(Calendar.HOUR_OF_DAY) * 100, grid.getHeight() - scroller.getHeight()), scroller.getScrollY());

        // The first start's event "EasyTime" is today at 0:00: the first slot of today's column.
        int width = grid.getWidth() / 7;
        int left = today() * width;
        int top = (int) a.getResources().getDimension(R.dimen.grid_cell_margin_top);
        // One slot is taken as a sixth of an hour's cell height.
        int bottom = top + (int) a.getResources().getDimension(R.dimen.grid_cell_height) / 6;
        Bitmap week = render(grid);
        assertEquals(EVENT_SLOT, week.getPixel(left + width / 2, (top + bottom) / 2));
        // Counts light pixels (red and blue both above 200) inside the dark slot. More than 10
        // means the event's name was drawn there.
        int white = 0;
        for (int x = left; x < left + width; x++) {
            for (int y = top; y < bottom; y++) {
                white += Color.red(week.getPixel(x, y)) > 200 && Color.blue(week.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        assertTrue("name drawn in the slot", white > 10);
        // A point 8 px inside the column's right edge and below the slot must be background, so
        // the event colour stays in its own slot.
        assertEquals(BACKGROUND, week.getPixel(left + width - 8, bottom + 8));

        // With its only event deleted, each hour's rows are still labelled with their own hour.
        tapSlot(a, today(), 0, 0);
        click(a, R.id.calendarCancel);
        closeDialogs();
        assertTrue(a.myList.isEmpty());
        List<String> labels = new ArrayList<>();
        // A Canvas that records every drawText string in draw order instead of drawing it.
        grid.draw(new Canvas(week) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        // Checks the labels at indexes 0 and 7 and the last one, which cover the first two hours
        // and the last.
        assertEquals("0:00 1:00 23:00", labels.get(0) + " " + labels.get(7) + " " + labels.get(labels.size() - 1));
    }

    @Test
    public void arrowsMoveTheWeekAcrossTheMonthsEnd() throws Exception {
        Calendar party = Calendar.getInstance();
        party.set(2027, Calendar.JANUARY, 1, 9, 0);
        saved(event(party, "Party"));
        MainActivity a = start();
        closeDialogs();
        // Position 8 of the year spinner is 2026 and month position 11 is December.
        select(a, R.id.spinner3, 2026 - 2018);
        select(a, R.id.spinner2, 11);
        tapDay(a, 31);
        // 31 December 2026 is a Thursday, so its week starts on Sunday the 27th and runs to
        // Saturday, 2 January.
        assertEquals("Week Beginning:12/27/26", text(a, R.id.title_button));
        // An event on a day past December's end shows in its slot.
        MonthGridView grid = a.findViewById(R.id.monthlyGridView);
        int slot = (int) a.getResources().getDimension(R.dimen.grid_cell_height) / 6;
        // 9 hours × 6 slots down from the grid's top, plus half a slot, is the centre of the 9:00
        // slot. Column 5 is Friday, 1 January 2027, the party's day.
        int y = (int) a.getResources().getDimension(R.dimen.grid_cell_margin_top) + 9 * 6 * slot + slot / 2;
        assertEquals(EVENT_SLOT, render(grid).getPixel(5 * (grid.getWidth() / 7) + grid.getWidth() / 14, y));
        click(a, R.id.nextWeek);
        assertEquals("Week Beginning:1/3/27", text(a, R.id.title_button));
        tapSlot(a, 0, 0, 0);
        // Column 0 at 0:00 of the week after is Sunday, 3 January.
        assertEquals("Time:0:00 Date:1/3/27", text(a, R.id.eventTime));
        click(a, R.id.calendarCancel);
        click(a, R.id.lastWeek);
        // Two weeks back from 3 January is the week starting 20 December; its column 6 at 23:50 is
        // the last slot of Saturday the 26th.
        click(a, R.id.lastWeek);
        assertEquals("Week Beginning:12/20/26", text(a, R.id.title_button));
        tapSlot(a, 6, 23, 50);
        assertEquals("Time:23:50 Date:12/26/26", text(a, R.id.eventTime));
    }

    @Test
    public void upArrowGoesBackToTheMonthAndClosesTheOtherScreens() {
        MainActivity a = start();
        closeDialogs();
        tapToday(a);
        tapSlot(a, 0, 5, 0);
        assertTrue(shown(a, R.id.eventScreen));
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ArrayList<View> up = new ArrayList<>();
        // The toolbar's up button is found by its content description.
        toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        idle(0);
        assertTrue(shown(a, R.id.calendarView2));
        assertTrue(shown(a, R.id.spinner2));
        for (int id : new int[]{R.id.scroller, R.id.eventScreen, R.id.title_button, R.id.calendarOk, R.id.nextWeek}) {
            assertFalse(shown(a, id));
        }
    }

    @Test
    public void nextEventIsTheNearestFutureOnePassingOverPastOnes() throws Exception {
        // Yesterday, two days ahead at minute 30, and nine days ahead; the nearest future one must
        // be the one shown and the one passed to the service.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DATE, -1);
        Calendar far = Calendar.getInstance();
        far.add(Calendar.DATE, 9);
        Calendar near = Calendar.getInstance();
        near.add(Calendar.DATE, 2);
        near.set(Calendar.MINUTE, 30);
        saved(event(past, "Past"), event(far, "Far"), event(near, "Near"));
        MainActivity a = start();
        assertEquals(date(near) + "\n" + near.get(Calendar.HOUR_OF_DAY) + ":30", text(a, R.id.main_alarm));
        assertEquals(String.valueOf(near.get(Calendar.DAY_OF_MONTH)), startedService().getStringExtra("day"));
    }
}
