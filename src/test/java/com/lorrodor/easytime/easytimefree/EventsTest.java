/*
 * Exercises making, opening, editing, deleting, copying and moving events in the week grid.
 * Results are checked on screen or in the list a fresh start of the app reads back from its file.
 * week() starts the app, clears its dialogs and opens the current week by tapping today. tapSlot
 * taps a slot twice, which opens a new-event screen on a free slot or the stored event on a taken
 * one. Copy and Move hold the open event until the next double tap on a free slot places it.
 */
package com.lorrodor.easytime.easytimefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TimePicker;

import com.lorrodor.easytime.easytimefree.util.IabHelper;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** Jobs 6 to 9: events made, edited, deleted, copied and moved in the week grid. */
public class EventsTest extends AppTest {

    MainActivity week() {
        MainActivity a = start();
        closeDialogs();
        tapToday(a);
        return a;
    }

    /** The events as a new start of the app reads them back from its file. */
    List<Event> savedEvents() {
        // start() builds a new activity that loads the saved file, so this relies on OK having
        // written the file already.
        return start().myList;
    }

    @Test
    public void aFreeSlotTappedTwiceGetsANewNamedEventOnOk() {
        MainActivity a = week();
        tapSlot(a, today(), 14, 40);
        assertTrue(shown(a, R.id.eventScreen));
        // A new event's screen keeps the location field hidden; an opened event shows all the
        // detail fields.
        assertFalse(shown(a, R.id.location));
        assertEquals("Time:14:40 Date:" + CalendarTest.date(Calendar.getInstance()), text(a, R.id.eventTime));
        type(a, R.id.eventName, "Gym");
        click(a, R.id.calendarOk);
        assertFalse(shown(a, R.id.eventScreen));

        Event gym = named(savedEvents(), "Gym");
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR), (int) gym.WhenDate_Y);
        assertEquals(now.get(Calendar.MONTH) + 1, (int) gym.WhenDate_M);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), (int) gym.WhenDate_D);
        assertEquals(14, (int) gym.WhenTime_H);
        assertEquals(40, (int) gym.WhenTime_M);
        // A new event's duration defaults to 0:0.
        assertEquals("0:0", gym.Duration_H + ":" + gym.Duration_M);
    }

    @Test
    public void anOpenedEventShowsItsDetailsAndOkSavesTheChangesToItAlone() {
        MainActivity a = week();
        createEvent(a, today(), 0, 10, "Gym");
        tapSlot(a, today(), 0, 10);
        assertEquals("Gym", text(a, R.id.eventName));
        for (int id : new int[]{R.id.location, R.id.where_ok, R.id.notesView, R.id.notes_ok, R.id.timePicker_duration, R.id.duration_ok}) {
            assertTrue(shown(a, id));
        }
        type(a, R.id.eventName, "Swim");
        type(a, R.id.location, "Pool");
        type(a, R.id.notesView, "Towel");
        idle(3); // the clock's refresh points the app at the next event, another one
        TimePicker duration = a.findViewById(R.id.timePicker_duration);
        duration.setHour(1);
        duration.setMinute(30);
        click(a, R.id.calendarOk);
        assertFalse(shown(a, R.id.location));

        tapSlot(a, today(), 0, 10);
        assertEquals("Pool", text(a, R.id.location));
        // On reopening, the duration picker shows the saved 1:30.
        assertEquals(1, duration.getHour());
        assertEquals(30, duration.getMinute());
        click(a, R.id.calendarOk);
        tapSlot(a, today(), 0, 0);
        assertEquals("EasyTime", text(a, R.id.eventName));
        // Opening the "EasyTime" event resets the picker to 0:0, so each event loads its own
        // duration.
        assertEquals(0, duration.getHour());
        assertEquals(0, duration.getMinute());

        List<Event> saved = savedEvents();
        Event swim = named(saved, "Swim");
        assertEquals("Pool Towel 1:30", swim.Where + " " + swim.Notes + " " + swim.Duration_H + ":" + swim.Duration_M);
        Event easyTime = named(saved, "EasyTime");
        assertEquals("0:0", easyTime.Duration_H + ":" + easyTime.Duration_M);
        // Gym was renamed to Swim, not copied.
        assertNull(named(saved, "Gym"));
    }

    @Test
    public void cancelDeletesAnOpenEventAndClosesANewOneUnsaved() {
        MainActivity a = week();
        createEvent(a, today(), 8, 0, "Gym");
        tapSlot(a, today(), 8, 0);
        // Cancel on an opened, stored event deletes it.
        click(a, R.id.calendarCancel);
        closeDialogs();
        assertFalse(shown(a, R.id.eventScreen));
        assertNull(named(a.myList, "Gym"));

        tapSlot(a, today(), 9, 0);
        type(a, R.id.eventName, "Run");
        TimePicker duration = a.findViewById(R.id.timePicker_duration);
        duration.setHour(2); // still shown from the deleted Gym, last in the list
        // Cancel on a new event closes the screen without saving.
        click(a, R.id.calendarCancel);
        assertFalse(shown(a, R.id.eventScreen));

        tapSlot(a, today(), 10, 0);
        // The next new event starts at 0:0, despite the 2 set on the picker before.
        assertEquals("0:0", duration.getHour() + ":" + duration.getMinute());
        type(a, R.id.eventName, "Walk");
        duration.setHour(1);
        duration.setMinute(15);
        click(a, R.id.calendarOk);
        closeDialogs();
        List<Event> saved = savedEvents();
        // Only two remain, because Gym was deleted and Run was never saved; the list keeps
        // creation order.
        assertEquals(2, saved.size());
        assertEquals("EasyTime 0:0", saved.get(0).Name + " " + saved.get(0).Duration_H + ":" + saved.get(0).Duration_M);
        assertEquals("Walk 1:15", saved.get(1).Name + " " + saved.get(1).Duration_H + ":" + saved.get(1).Duration_M);
    }

    @Test
    public void copyAndMoveTakeTheOpenEventToTheNextFreeSlotTappedTwice() {
        MainActivity a = week();
        createEvent(a, today(), 8, 0, "Gym");
        tapSlot(a, today(), 8, 0);
        click(a, R.id.calendarCopy);
        tapSlot(a, today(), 9, 20);
        // The double tap at 9:20 places the copy and closes the event screen.
        assertFalse(shown(a, R.id.eventScreen));
        tapSlot(a, today(), 8, 0);
        click(a, R.id.calendarMove);
        tapSlot(a, today(), 11, 0);

        StringBuilder times = new StringBuilder();
        for (Event e : savedEvents()) {
            times.append(e.Name).append(' ').append(e.WhenTime_H).append(':').append(e.WhenTime_M).append(' ');
        }
        // The trailing space keeps, for example, "Gym 8:0" from matching a time such as 8:05.
        assertTrue(times.toString(), times.toString().contains("Gym 9:20 ") && times.toString().contains("Gym 11:0 "));
        assertFalse(times.toString(), times.toString().contains("Gym 8:0 "));
    }

    @Test
    public void copyAndMoveRefuseASlotThatHoldsAnEvent() {
        MainActivity a = week();
        createEvent(a, today(), 8, 0, "Gym");
        createEvent(a, today(), 9, 0, "Run");
        tapSlot(a, today(), 8, 0);
        click(a, R.id.calendarCopy);
        // The 9:00 slot holds Run, so neither the copy nor the move is placed there.
        tapSlot(a, today(), 9, 0);
        tapSlot(a, today(), 8, 0);
        click(a, R.id.calendarMove);
        tapSlot(a, today(), 9, 0);

        List<Event> saved = savedEvents();
        // Three events: EasyTime, Gym and Run, with none added or moved.
        assertEquals(3, saved.size());
        assertEquals(8, (int) named(saved, "Gym").WhenTime_H);
        assertEquals(9, (int) named(saved, "Run").WhenTime_H);
    }

    @Test
    public void aSlotTouchGivesItsDayHourAndMinuteOnTenFiveAndFifteenMinuteGrids() {
        MainActivity a = week();
        SettingsTest.openSettings(a);
        // With the purchase switch set, the buy button pays and adds menu items 102 to 104.
        IabHelper.setNextPurchasePaid(true);
        click(a, R.id.buy);
        shadowOf(a).clickMenuItem(R.id.action_settings);
        Calendar first = weekStart(Calendar.getInstance());
        Calendar day = (Calendar) first.clone();
        // Each row is menu item, column, hour and minute. Items 103, 102 and 104 are the ten-,
        // five- and fifteen-minute grids. Minutes 20, 35 and 45 are multiples of those intervals,
        // so each tap lands exactly on its slot.
        int[][] taps = {{103, 1, 3, 20}, {102, 2, 7, 35}, {104, 6, 23, 45}};
        for (int[] t : taps) {
            assertNotNull(shadowOf(a).getOptionsMenu().findItem(t[0]));
            shadowOf(a).clickMenuItem(t[0]);
            tapSlot(a, t[1], t[2], t[3]);
            day.setTime(first.getTime());
            // The expected date is the week's first day plus the column.
            day.add(Calendar.DATE, t[1]);
            assertEquals("Time:" + t[2] + ":" + t[3] + " Date:" + CalendarTest.date(day), text(a, R.id.eventTime));
            click(a, R.id.calendarCancel);
        }
    }
}
