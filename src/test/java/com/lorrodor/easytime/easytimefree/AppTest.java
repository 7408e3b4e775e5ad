package com.lorrodor.easytime.easytimefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrodor.easytime.easytimefree.util.IabHelper;

import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as a user does and touches its views where a finger would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Each sound gets its own length, so a player tells which one it holds. */
    static final int[] SOUNDS = {R.raw.alarmbird, R.raw.alarmclock, R.raw.alarmairhorn, R.raw.alarmgentle};

    ActivityController<MainActivity> controller;

    @Before
    public void sounds() {
        for (int i = 0; i < SOUNDS.length; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + context().getPackageName() + "/" + SOUNDS[i]), new ShadowMediaPlayer.MediaInfo(60001 + i, 0));
        }
    }

    @After
    public void free() {
        MainActivity.PREMIUM_USER = false;
        IabHelper.setNextPurchasePaid(false);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        return controller.get();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The title of the dialog on top, or null when none shows; the dialog is then closed with OK. */
    static String ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String title = ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        return title;
    }

    static void closeDialogs() {
        while (ok() != null) {
        }
    }

    /** A finger down and up at x, y of the view. */
    static void tap(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle(0);
    }

    /** Taps a day of the month the calendar shows (weeks start on Monday there). */
    static void tapDay(MainActivity a, int day) {
        CalendarView calendar = a.findViewById(R.id.calendarView2);
        int width = calendar.getWidth();
        int index = new MonthDisplayHelper(calendar.getYear(), calendar.getMonth(), Calendar.MONDAY).getOffset() + day - 1;
        float top = a.getResources().getDimension(R.dimen.cell_margin_top);
        tap(calendar, index % 7 * (width / 7) + width / 14, top + index / 7 * (width / 6) + width / 12);
        closeDialogs();
    }

    static void tapToday(MainActivity a) {
        tapDay(a, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /** Taps twice the week grid's slot of that column (0 is the week's first day), hour and minute. */
    static void tapSlot(MainActivity a, int column, int hour, int minute) {
        MonthGridView grid = a.findViewById(R.id.monthlyGridView);
        int perHour = 60 / grid.time_interval;
        int slot = (int) a.getResources().getDimension(R.dimen.grid_cell_height) / perHour;
        int y = (int) a.getResources().getDimension(R.dimen.grid_cell_margin_top)
                + (hour * perHour + minute / grid.time_interval) * slot + slot / 2;
        ((ScrollView) a.findViewById(R.id.scroller)).scrollTo(0, Math.max(0, y - 300));
        idle(0);
        int width = grid.getWidth() / 7;
        tap(grid, column * width + width / 2, y);
        tap(grid, column * width + width / 2, y);
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    static void type(MainActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** In the open week, makes a new event at that slot and saves it with OK. */
    static void createEvent(MainActivity a, int column, int hour, int minute, String name) {
        tapSlot(a, column, hour, minute);
        type(a, R.id.eventName, name);
        click(a, R.id.calendarOk);
        closeDialogs();
    }

    /** The first day of the week that holds the day, as the week grid begins it. */
    static Calendar weekStart(Calendar day) {
        Calendar first = (Calendar) day.clone();
        while (first.get(Calendar.DAY_OF_WEEK) != first.getFirstDayOfWeek()) {
            first.add(Calendar.DATE, -1);
        }
        return first;
    }

    /** Today's column in the week grid. */
    static int today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.DAY_OF_WEEK) - weekStart(now).get(Calendar.DAY_OF_WEEK);
    }

    static Event named(List<Event> events, String name) {
        for (Event e : events) {
            if (name.equals(e.Name)) {
                return e;
            }
        }
        return null;
    }

    static Event event(Calendar at, String name) {
        Event e = new Event();
        e.Name = name;
        e.Notes = "";
        e.Where = "";
        e.Active = true;
        e.Duration_H = 0;
        e.Duration_M = 0;
        e.WhenDate_Y = at.get(Calendar.YEAR);
        e.WhenDate_M = at.get(Calendar.MONTH) + 1;
        e.WhenDate_D = at.get(Calendar.DAY_OF_MONTH);
        e.WhenTime_H = at.get(Calendar.HOUR_OF_DAY);
        e.WhenTime_M = at.get(Calendar.MINUTE);
        return e;
    }

    /** The events file of profile 1 as an earlier run left it, tips off. */
    static void saved(Event... events) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(context().openFileOutput("EasyBack2.txt", Context.MODE_PRIVATE))) {
            out.writeObject(new ArrayList<>(Arrays.asList(events)));
            out.writeBoolean(false);
        }
    }

    /** The service intent the app handed to Android last; the app starts it from a thread of its own. */
    static Intent startedService() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            Thread.sleep(10);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Intent newer;
        while ((newer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            intent = newer;
        }
        return intent;
    }
}
