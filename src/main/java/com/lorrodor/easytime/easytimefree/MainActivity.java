/*
 * Runs a calendar with a week-by-time-slot grid. A tap on the month calendar (CalendarView) opens
 * the week containing that day in the grid (MonthGridView). A tap on a grid slot creates, edits,
 * copies or moves an event in the shared list myList. Changes are serialized to a private file for
 * the current profile, and the event found by find_next_event is passed through an intent to
 * EasyTimeService. A handler loop that onResume starts every second refreshes the clock, the
 * next-event text and the alarm dialog, and pushes data to the service. The fields month_d_*,
 * base_*, event_selected_no and New_Event carry state from one touch or call to the next, so most
 * handlers depend on an earlier touch having set them.
 */
package com.lorrodor.easytime.easytimefree;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.AlarmClock;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorrodor.easytime.easytimefree.util.IabHelper;
import com.lorrodor.easytime.easytimefree.util.IabResult;
import com.lorrodor.easytime.easytimefree.util.Purchase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements CalendarView.OnCellTouchListener, MonthGridView.OnCellTouchListener{

    /**
     * Gates the debug Log.i calls across the class; while it is false those lines do nothing, so
     * turning it on changes only log output.
     */
    public static Boolean LOGGING = false;
    /**
     * Set by a successful purchase and saved as the second boolean in the flag file by write_ed;
     * read_ed loads it back, and onCreateOptionsMenu adds the interval menu items when it is true.
     */
    public Boolean BOUGHT_ITEM1 = false;

    /**
     * Shows the date and time of the next upcoming event; the one-second runnable rewrites it from
     * ty, tm, td, thr and tmi.
     */
    TextView main_alarm;
    FileInputStream fis;
    FileOutputStream fos;
    ObjectInputStream ois;
    ObjectOutputStream oos;
    TextView debug2;

    ScrollView scroller;
    Switch vibrate_only;
    private InputStream inStream;
    IabHelper mHelper;
    /**
     * Product id sent both as the SKU and as the developer payload of the purchase flow, and
     * compared with the SKU of the returned purchase.
     */
    static final String ITEM_SKU = "change_minute_intervals_001.";
    private OutputStream outputStream;
    Button menu;
    private Menu menus;
    TimePicker time_display;
    ImageButton lastWeek;
    ImageButton nextWeek;

    //Use for GooglePlay billing.
    Button buyButton;
    /**
     * Static premium flag, false at start; while false, the premium settings are hidden and
     * alarm_type is forced to 2 before it is sent to the service.
     */
    public static Boolean PREMIUM_USER = false;
    Button BUYPREMIUM;
    Event Spec_Event2;

    //Use for settings features.
    List<String> source =  new ArrayList<>();
    /**
     * Player for the alarm sound preview; playAlarm replaces it and stopAlarm stops and releases
     * it.
     */
    MediaPlayer nmediaplayer = null;
    /**
     * Guards show_alarm so that only one alarm dialog is open at a time; the dialog's OK button
     * clears it.
     */
    Boolean ison = false;
    Boolean destroy = false;
    TextView settingsalarm;
    RadioGroup settingsalarmgroup;
    RadioButton settingsbasic,settingsgentle,settingsclock,settingsairhorn;
    RadioGroup settingsallprofilese;
    TextView settingsnameprofile;
    RadioButton settingsprofileone,settingsprofiletwo,settingsprofilethree,settingsprofilefour,settingsprofilefive;
    Switch settingstips;
    TextView settingsdata;
    Button settingsimport,settingsexport,settingsbackup,settingspremiumlist;
    TextView settingssupport;
    Button settingsemail,settingsgoogleplay;
    /**
     * Null until onCreate looks it up. Both onTouch handlers read its visibility, so no touch may
     * reach them before onCreate has run.
     */
    ConstraintLayout settingsLayout = null;
    AudioManager audio;

    //Use for swipe gesture management on scrollview.
    GestureDetector gestureDetector;
    /**
     * True while a vertical drag is under way, or right after a panel closes. onTouch(Cell2)
     * ignores slot taps while it is true, and the gesture detector's onDown clears it on the next
     * touch.
     */
    Boolean scrolling = false;
    ConstraintLayout eventsScreen = null;

    //Use for storing user choice of ringtone.
    Boolean alarm_showing = false;
    /**
     * alarm_hour to alarm_year are copies of the next event's time and date, filled by
     * shoveServicedata and compared with the clock by check_alarm.
     */
    Integer alarm_hour = 0;
    Integer alarm_minutes = 0;
    Integer alarm_day = 0;
    Integer alarm_month = 0;
    Integer alarm_year=0;
    Integer a_count = 0;
    /**
     * Alarm sound choice, 1 to 4, matching the choices in playAlarm; sent to the service as a
     * string, default 2.
     */
    Integer alarm_type = 2;

    /**
     * Volume level from the spinner, 1 to 5 (spinner position plus one).
     */
    Integer VOLUME = 1;
    /**
     * When true, the music stream volume is divided by 1000 in integer math, so any maximum below
     * 1000 drops to 0.
     */
    Boolean VIBRATE = false;

    ConstraintLayout listScreen = null;
    Boolean settings = false;
    /**
     * Shows the tip dialogs when true; saved in the profile file right after the event list and
     * loaded back from it.
     */
    Boolean tutorial = true;
    /**
     * Events of the current profile. read_events_from_file and read_import_from_file replace the
     * whole object, so no code should keep an old reference to it.
     */
    List<Event> myList;
    /**
     * Scratch event shared by many methods. present_events and the show_*list loops overwrite it,
     * and find_next_event leaves it on the next event; shoveServicedata sends whichever event it
     * holds at that moment.
     */
    Event New_Event;
    /**
     * Counts taps on the to-do list across all items; the second tap moves the tapped item back
     * into the edit box and resets the count.
     */
    Integer todo_taps = 0;
    /**
     * Text taken from the to-do edit box; create_new_event uses it once as the name of the next
     * new event and then clears it.
     */
    String preload = null;
    /**
     * Bound for tut_rand.nextInt in the tip checks. At 1, nextInt(1) always returns 0, so every
     * tip shows; once it is set to 6, each tip shows with a chance of 1 in 6.
     */
    Integer change = 1;

    Integer listposition=0;

    //Use for Playing Alarms/.
    Integer alarm_ticks = 0;

    /**
     * Chooses which of five profile files holds the events; write_events_to_file resets any value
     * outside 1 to 5 to 1.
     */
    Integer PROFILE = 1;
    Integer s_cnt = 0;

    //Use for setting up calendarview and its map.
    CalendarView calendar_display;
    /**
     * Screen width in pixels, taken in onCreate and also passed to both calendar views.
     */
    public Integer Global_width=0;
    MonthGridView month_display;
    /**
     * Index in myList of the event that find_existing_event last matched; it is also passed to the
     * grid in each setEvents call.
     */
    Integer event_selected_no=0;
    /**
     * event_selected is true while an existing event is open in the panel, and the copy, move and
     * delete buttons act only then. event_move and event_copy arm the next grid tap as a move or
     * copy target.
     */
    Boolean event_selected = false;
    Boolean event_move = false;
    Boolean event_copy = false;
    Alarm alarm = new Alarm();
    /**
     * base_day, base_month and base_year give the first day of the shown week, used for the grid
     * and the title. master_day is the day of the tapped slot, used as the event date.
     * day_selected is the week's first day, and onTouch(Cell2) adds the column to it.
     */
    Integer base_day=0, base_month=0, base_year=0, day_selected=0, master_day=0;
    /**
     * Main-thread handler that runs the one-second refresh runnable; onPause removes the callback.
     */
    Handler h = new Handler();
    /**
     * Milliseconds between refresh ticks.
     */
    int delay = 1000;
    Integer service_setups = 0;
    /**
     * Starts at 50, so the first push to the service comes about ten ticks after onResume; after
     * that it comes every 60 ticks.
     */
    Integer service_ticks = 50;
    /**
     * Built by setServiceUp and null until then; shoveServicedata and StopService do nothing while
     * it is null.
     */
    Intent serviceIntent = null;
    Integer G_event_no = 0;
    Boolean alarm_on = false;
    Runnable runnable;
    Integer G_minutes = 0;
    Integer G_day, G_hour, G_month, G_year;
    Boolean event_edit = false;
    /**
     * Index of the event opened by edit_event; the duration picker writes to it and calendar_ok
     * reads it.
     */
    Integer event_selector=0;
    /**
     * Raised each time the new-event or edit panel opens and lowered on cancel or delete; its
     * value is shown in the debug text and stored as a new event's Number.
     */
    Integer Event_Tally = 0;
    Integer PositionId = 1;
    /**
     * Index of the next upcoming event found by find_next_event; 0 when no event lies ahead.
     */
    Integer event_no = 0;
    Integer stage = -1;
    /**
     * Current hour, updated on every tick; onTouch(Cell) scrolls the grid 100 pixels per hour so
     * that it opens near the present.
     */
    Integer The_hour=0;
    /**
     * month_d_* hold the date (month 1-based) and slot time picked by the last touch.
     * find_existing_event, calendar_ok and the week arrows all read them.
     */
    Integer month_d_day = 0;
    Integer month_d_month = 0;
    Integer month_d_year = 0;
    Integer month_d_time_hr = 0;
    Integer month_d_time_min = 0;
    /**
     * Row index last clicked in listView; the delete button removes that index.
     */
    Integer selected = 0;
    ArrayAdapter<String> adapter;
    ArrayList<String> list = new ArrayList<>();
    ArrayList<String> listtodo = new ArrayList<>();
    ArrayAdapter<String> nadapter;
    /**
     * Date and time of the next event, copied by find_next_event; the runnable shows them and
     * compares them with the clock to set alarm_on.
     */
    Integer ty=0, tm=0,td=0, thr=0, tmi=0;
    ArrayList<String> web = new ArrayList<>();
    ArrayList<Boolean> checker = new ArrayList<>();

    Button title_button;
    ArrayList<Integer> imageId = new ArrayList<>();
    Handler mHandler = new Handler();

    Integer maxvol=0;

    SimpleDateFormat sdf;

    ImageView daily_g,monthly_g,yearly_g,play_g,timer_g,weekly_g;

    ImageButton calendar_cancel;
    ImageButton calendar_ok;
    ImageButton calendar_copy;
    ImageButton calendar_move;

    Spinner drop_month,drop_year;
    ImageButton notes_ok;
    EditText notes;
    EditText name;
    ImageButton name_ok;
    TimePicker duration;
    ImageButton duration_ok;
    ImageButton where_ok;
    EditText where;
    TimePicker time;
    TextView debug;
    EditText listEdit;
    ImageButton list_add;
    ImageButton listview_title;
    EditText eventTime;
    EditText location;
    EditText taskCountdown;
    ListView listView;
    ListView todolist;
    ImageButton todoAdd;
    ImageButton todoSub;
    ImageButton todoCreateEvent;
    ImageButton create_event2;
    ImageButton delete_event;

    //---------------------------
    //moving or copying will not work if existing event in place so will have to move or delete existing first.
    @Override
    public void onTouch(Cell2 cell) {

        //Use for moving and copying events.
        if ((settingsLayout.getVisibility()== View.INVISIBLE)&(listScreen.getVisibility()== View.INVISIBLE)&(eventsScreen.getVisibility()== View.INVISIBLE)) {

            // Handles a tap on a week-grid slot. It turns the cell index into a column and a time,
            // lets Calendar normalize the date, and then either places a pending copy or move, or
            // opens the editor (existing event) or the new-event panel (empty slot). It acts only
            // when all three overlay screens are invisible and no drag is under way.
            Integer pre = 0;
            Integer temp2;

            // Starts from the week's first day; the column offset is added below.
            month_d_day = day_selected;
            month_d_month = base_month;
            month_d_year = base_year;
            month_d_time_hr = 0;
            month_d_time_min = 0;
            if (LOGGING) Log.i("touch_cell2", "first" + Integer.toString(cell.mDayOfMonth));
            if (!scrolling) {
                Integer DOM_x3 = cell.mDayOfMonth;

                if (LOGGING) Log.i("touch_cell2", DOM_x3.toString());

                //Each row of seven cells is one time interval further into the day.
                while (DOM_x3 > 7) {
                    // Counts how many full rows lie above the cell. With a 15-minute interval,
                    // cell 66 gives nine steps of 7 (66 to 3), so pre is 9 and the column is 3.
                    pre++;
                    DOM_x3 = DOM_x3 - 7;
                }
                // With pre 9 and interval 15 this gives 135 minutes, which the loop below reduces
                // to 15.
                month_d_time_min = pre * month_display.time_interval;

                while ((month_d_time_min >= 60)) {
                    month_d_time_min = month_d_time_min - 60;
                }
                // Rows per hour is 60 divided by the interval, so pre 9 at 15 minutes gives hour 9
                // / 4 = 2, and the slot is 2:15. The interval must be between 1 and 60, or this
                // division is by zero.
                temp2 = pre / (60 / month_display.time_interval);
                int DOM_x = DOM_x3 - 1;

                if (LOGGING) Log.i("touch_cell2", DOM_x + "");
                // The column is added to the week's first day and may pass the end of the month;
                // the Calendar step below rolls it over.
                month_d_day = month_d_day + DOM_x;
                master_day = month_d_day;

                month_d_time_hr = temp2;

                if (LOGGING)
                    Log.i("touch_cell2", Integer.toString(month_d_year));
                if (LOGGING)
                    Log.i("touch_cell2", Integer.toString(month_d_month));
                if (LOGGING)
                    Log.i("touch_cell2", Integer.toString(month_d_day));
                if (LOGGING)
                    Log.i("touch_cell2", Integer.toString(month_d_time_hr));
                if (LOGGING)
                    Log.i("touch_cell2", Integer.toString(month_d_time_min));

                Integer year = month_d_year;
                Integer month = month_d_month;
                Integer day = month_d_day;
                Integer hour = month_d_time_hr;
                Integer minute = month_d_time_min;


                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                // Calendar months are 0-based and month_d_month is 1-based. In lenient mode, day
                // 33 of a 30-day month becomes day 3 of the next month.
                cal.set(Calendar.MONTH, month - 1);
                cal.set(Calendar.DATE, day);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);

                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);

                month = month + 1;

                //A slot past the end of the week's first month is saved under the date it falls on.
                month_d_year = year;
                month_d_month = month;
                master_day = month_d_day = day;

                // Only a zero minute is padded, which gives for example 9:00.
                if (minute == 0) {
                    eventTime.setText("Time:" + hour.toString() + ":" + minute.toString() + "0 Date:" + convertDate(day.toString() + "/" + month.toString() + "/" + year.toString()));
                } else {
                    eventTime.setText("Time:" + hour.toString() + ":" + minute.toString() + " Date:" + convertDate(day.toString() + "/" + month.toString() + "/" + year.toString()));
                }

                // Copy or move mode was armed by the copy or move button. The target slot must be
                // empty or nothing is placed, and the mode is cleared in both cases.
                if ((event_copy | event_move)) {

                    if (event_copy) {
                        // find_existing_event also changes event_selected_no when it finds a
                        // match, so a failed placement moves the selection to the event already in
                        // the slot.
                        if (!find_existing_event()) {
                            // The copy is a new Event built field by field, so it shares no object
                            // with the source; only its date and time come from the tapped slot.
                            Spec_Event2 = new Event();
                            Spec_Event2.Name = myList.get(glob_copy).Name;
                            Spec_Event2.Notes = myList.get(glob_copy).Notes;
                            Spec_Event2.Active = myList.get(glob_copy).Active;
                            Spec_Event2.Duration_H = myList.get(glob_copy).Duration_H;
                            Spec_Event2.Duration_M = myList.get(glob_copy).Duration_M;
                            Spec_Event2.Number = myList.get(glob_copy).Number;
                            Spec_Event2.Where = myList.get(glob_copy).Where;
                            Spec_Event2.Priority = myList.get(glob_copy).Priority;
                            Spec_Event2.TravelTimeBack = myList.get(glob_copy).TravelTimeBack;
                            Spec_Event2.TravelTimeTo = myList.get(glob_copy).TravelTimeTo;

                            Spec_Event2.WhenTime_M = minute;
                            Spec_Event2.WhenTime_H = hour;
                            Spec_Event2.WhenDate_D = master_day;
                            Spec_Event2.WhenDate_M = month_d_month;
                            Spec_Event2.WhenDate_Y = month_d_year;

                            // After a change, the list is saved, the list view and countdown are
                            // rebuilt, and the grid is given the new events.
                            myList.add(Spec_Event2);
                            write_events_to_file();
                            present_events();
                            display_task_countdown();
                            month_display.setEvents(myList, base_month, base_day, event_selected_no);
                            // Setting GONE and then VISIBLE after setEvents is the same pair used
                            // after most setEvents calls in this class.
                            month_display.setVisibility(View.GONE);
                            month_display.setVisibility(View.VISIBLE);
                        }
                        event_copy = false;
                        glob_copy = 0;
                    }

                    if (event_move) {
                        if (!find_existing_event()) {

                            // A move edits the stored object in place and writes it back at the
                            // same index, so its other fields stay the same.
                            Event Spec_Event = myList.get(glob_move);

                            Spec_Event.WhenTime_M = minute;
                            Spec_Event.WhenTime_H = hour;
                            Spec_Event.WhenDate_D = master_day;
                            Spec_Event.WhenDate_M = month_d_month;
                            Spec_Event.WhenDate_Y = month_d_year;

                            myList.set(glob_move, Spec_Event);
                            write_events_to_file();
                            present_events();
                            display_task_countdown();
                            month_display.setEvents(myList, base_month, base_day, event_selected_no);
                            month_display.setVisibility(View.GONE);
                            month_display.setVisibility(View.VISIBLE);

                        }
                        event_move = false;
                        glob_move = 0;
                    }

                } else {
                    //-----------show event manager screen here---------------------------------
                    if (!find_existing_event()) {
                        // Empty slot: opens the new-event panel; calendar_ok later saves to the
                        // month_d_* slot set above.
                        create_new_event();
                        event_selected = false;
                    } else {
                        // Occupied slot: event_selected_no points at the matched event, and the
                        // editor opens on it so that copy, move and delete can act.
                        event_selected = true;
                        edit_event(event_selected_no);
                    }
                }
                month_display.setEvents(myList, base_month, base_day, event_selected_no);
                month_display.setVisibility(View.GONE);
                month_display.setVisibility(View.VISIBLE);
                if (LOGGING) Log.i("touch_cell2", event_selected.toString());
            }
        }
    }

    /**
     * glob_hr to glob_m receive the field differences to the next event at the end of
     * find_next_event. glob_move and glob_copy hold the index of the event to move or copy between
     * the button tap and the next slot tap.
     */
    Integer glob_hr,glob_min,glob_d,glob_y,glob_m,glob_move=0,glob_copy=0;

    /**
     * Returns the first event whose year, month, day, hour and minute all equal month_d_*, and
     * stores its index in event_selected_no; on no match it returns false and leaves
     * event_selected_no as it was. The Active flag is not checked.
     */
    public Boolean find_existing_event(){
        for (int i = 0; i < myList.size(); i++) {

            Event Spec_Event = myList.get(i);

            //for debugging.
            if (LOGGING) Log.i("FEE", month_d_year.toString());
            if (LOGGING) Log.i("FEE", Spec_Event.WhenDate_Y.toString());
            if (LOGGING) Log.i("FEE", month_d_month.toString());
            if (LOGGING) Log.i("FEE", Spec_Event.WhenDate_M.toString());
            if (LOGGING) Log.i("FEE", month_d_day.toString());
            if (LOGGING) Log.i("FEE", Spec_Event.WhenDate_D.toString());
            if (LOGGING) Log.i("FEE", month_d_time_hr.toString());
            if (LOGGING) Log.i("FEE", Spec_Event.WhenTime_H.toString());

            // Integer.equals is used because == on Integer objects compares references. A null
            // field in an event just fails to match, and the non-short-circuit & evaluates all
            // five tests.
            if ((month_d_year.equals(Spec_Event.WhenDate_Y))& (month_d_month.equals(Spec_Event.WhenDate_M))&(month_d_time_hr.equals(Spec_Event.WhenTime_H))&(month_d_day.equals(Spec_Event.WhenDate_D))&(month_d_time_min.equals(Spec_Event.WhenTime_M))) {
                if (LOGGING) Log.i("FEE", month_d_year.toString());
                if (LOGGING) Log.i("FEE", Spec_Event.WhenDate_Y.toString());
                if (LOGGING) Log.i("FEE", month_d_month.toString());
                if (LOGGING) Log.i("FEE", Spec_Event.WhenDate_M.toString());
                if (LOGGING) Log.i("FEE", month_d_day.toString());
                if (LOGGING) Log.i("FEE", Spec_Event.WhenDate_D.toString());
                if (LOGGING) Log.i("FEE", month_d_time_hr.toString());
                if (LOGGING) Log.i("FEE", Spec_Event.WhenTime_H.toString());

                event_selected_no = i;
                if (LOGGING) Log.i("FEE", event_selected_no.toString());
                return true;
            }
        }
        return false;

    }

    //select which day of the week.
    @Override
    public void onTouch(Cell cell) {

        //stops other happenings when other screens are open.
        if (settingsLayout.getVisibility() == View.INVISIBLE) {
            // Handles a tap on a day of the month calendar. It opens the week containing that day
            // in the grid and hides the month controls, but only when the settings, list and event
            // screens are all hidden.
            if (listScreen.getVisibility() == View.INVISIBLE) {
                if (eventsScreen.getVisibility() == View.INVISIBLE) {

                    // Set so that the touch which opened the week is not taken as a slot tap; the
                    // gesture detector's onDown clears it on the next touch.
                    scrolling = true;

                    // Both tips show one after the other when tips are on; the second dialog opens
                    // on top of the first.
                    if (tutorial) {
                        show_message("EasyTime Event Manager.", "Tip: Using your finger to swipe up and down,you can scroll to the time you need.");
                    }

                    if (tutorial) {
                        show_message("Tips: ", "To Add an Event Tap Twice (DoubleTap) on the Time Box you want.Then type the name of the Event and touch the green plus button.");
                    }

                    Integer DOM = 1;

                    int year = calendar_display.getYear();
                    int month = calendar_display.getMonth();
                    month = month + 1;
                    DOM = cell.getDayOfMonth();
                    month_d_day = DOM;

                    if (LOGGING) Log.i("touch_cell", DOM.toString());

                    Calendar cal = Calendar.getInstance();

                    cal.set(Calendar.YEAR, calendar_display.getYear());
                    cal.set(Calendar.MONTH, calendar_display.getMonth());
                    cal.set(Calendar.DATE, cell.getDayOfMonth());

                    //Step back to the first day of the week.
                    while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
                        // Walks back one day at a time to the locale's first day of the week,
                        // which may cross into the previous month or year; the fields below then
                        // take that month and year.
                        cal.add(Calendar.DATE, -1);
                    }
                    month_d_year = cal.get(Calendar.YEAR);
                    month_d_month = cal.get(Calendar.MONTH);

                    month_d_month = month_d_month + 1;

                    month_d_day = cal.get(Calendar.DAY_OF_MONTH);

                    // The week's first day becomes both the base for the grid and the day that
                    // onTouch(Cell2) adds columns to.
                    day_selected = month_d_day;
                    if (LOGGING) Log.i("touch_cell", month_d_day.toString());

                    base_day = month_d_day;
                    base_month = month_d_month;
                    if (LOGGING) Log.i("touch_cell", base_month.toString());

                    base_year = month_d_year;
                    title_button.setText("Week Beginning:" + convertDate(base_day.toString() + "/" + base_month.toString() + "/" + base_year.toString()));

                    title_button.setVisibility(View.VISIBLE);

                    // Fills listView with the tapped day's events, using the tapped day and
                    // 1-based month rather than the week start.
                    show_daylist(DOM, month, year);
                    calendar_display.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                    month_display.setVisibility(View.VISIBLE);
                    scroller.setVisibility(View.VISIBLE);
                    drop_month.setVisibility(View.INVISIBLE);
                    drop_year.setVisibility(View.INVISIBLE);
                    calendar_ok.setVisibility(View.VISIBLE);
                    calendar_cancel.setVisibility(View.VISIBLE);

                    calendar_copy.setVisibility(View.VISIBLE);
                    calendar_move.setVisibility(View.VISIBLE);

                    lastWeek.setVisibility(View.VISIBLE);
                    nextWeek.setVisibility(View.VISIBLE);

                    // Gives the grid the events and the new week start before it becomes visible.
                    month_display.setEvents(myList, base_month, base_day, event_selected_no);

                    // Scrolls 100 pixels per hour of the current time; for example 14:00 scrolls
                    // to 1400.
                    Integer scroll_hr = The_hour * 100;

                    if (scroll_hr < 0) {
                        scroll_hr = 0;
                    }
                    if (scroll_hr > 2400) {
                        scroll_hr = 1800;
                    }
                    scroller.scrollTo(0, scroll_hr);
                }
            }
        }
    }

    /**
     * Random source for the tip checks, used as nextInt(change) < 1.
     */
    Random tut_rand;

    //Refreshes the clock, the next event and the alarm state every second.
    @Override
    protected void onResume() {
        // Posts a runnable that reposts itself at the end of each run, which makes a one-second
        // loop on the main thread. The field keeps the latest runnable so that onPause can remove
        // it; each resume posts a new one.
        h.postDelayed(runnable = new Runnable() {
            public void run() {
                Integer year = 0;
                Integer month = 0;
                Integer day = 0;
                Integer hour = 0;
                Integer minute = 0;
                Integer second = 0;

                service_ticks++;

                Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                month = month + 1;
                day = cal.get(Calendar.DAY_OF_MONTH);
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
                second = cal.get(Calendar.SECOND);
                The_hour = hour;

                // Recomputes the next event on every tick, so ty to tmi, event_no and both
                // calendar views follow the clock.
                if (myList.size() > 0 & myList != null) {
                    find_next_event();
                }

                // Sends the next event to the running service about once a minute, then restarts
                // the count.
                if (service_ticks >= 60) {
                    shoveServicedata();
                    service_ticks = 0;
                }

                // read_ed returns the first boolean of the flag file. While it is true, the alarm
                // dialog opens on the first tick, and alarm_showing keeps it from opening again
                // until its OK button is pressed.
                if (read_ed()) {
                    alarm_ticks++;
                    if (((alarm_ticks.intValue() >= 1) & (!alarm_showing))) {

                        show_alarm("EasyTime Event Alarm!", "Click OK to Cancel Alarm.");

                        alarm_ticks = 0;
                        alarm_showing = true;
                    }
                }

                String mi_ret;

                // Pads minutes and seconds to two digits, so 7 shows as 07.
                if (minute.intValue() < 10) {
                    mi_ret = "0" + minute.toString();
                } else {
                    mi_ret = minute.toString();
                }

                String mis_ret;

                if (second.intValue() < 10) {
                    mis_ret = "0" + second.toString();
                } else {
                    mis_ret = second.toString();
                }

                debug.setText(convertDate(day.toString() + "/" + month.toString() + "/" + year.toString()) + "\n" + hour.toString() + ":" + mi_ret + ":" + mis_ret);

                //---Put events time into calendar object to be worked upon by service.

                Integer year3 = ty;
                // The next event's date is normalized through Calendar the same way as in
                // onTouch(Cell2): 1 is taken from the month before setting it and added back after
                // reading it.
                Integer month3 = tm;

                month3 = month3 - 1;
                Integer day3 = td;
                Integer hour3 = 0;
                Integer minute3 = 0;
                Integer second3 = 0;

                Boolean active_3 = false;

                Calendar cal3 = Calendar.getInstance();
                cal3.set(Calendar.YEAR, year3);
                cal3.set(Calendar.MONTH, month3);
                cal3.set(Calendar.DATE, day3);

                year3 = cal3.get(Calendar.YEAR);
                month3 = cal3.get(Calendar.MONTH);
                day3 = cal3.get(Calendar.DAY_OF_MONTH);
                month3 = month3 + 1;

                // Pads the minute of the next event, so 5 shows as 05.
                if (tmi < 10) {
                    main_alarm.setText(convertDate(day3.toString()+"/"+month3.toString()+"/"+year3.toString())+"\n"+thr.toString() + ":" + "0" + tmi.toString());
                } else {
                    main_alarm.setText(convertDate(day3.toString()+"/"+month3.toString()+"/"+year3.toString())+"\n"+thr.toString() + ":" + tmi.toString());
                }
                debug.setVisibility(View.VISIBLE);

                // Turns alarm_on on when the clock's year, month, day, hour and minute equal the
                // next event's; this is the only line that sets it.
                if ((year.equals(ty)) & (month.equals(tm)) & (day.equals(td)) & (hour.equals(thr)) & (minute.equals(tmi)) & (!alarm_on)) {
                    alarm_on = true;
                }
                // Reposts this runnable, which keeps the loop going until onPause removes it.
                h.postDelayed(runnable, delay);

            }
        }, delay);

        super.onResume();
    }

    @Override
    protected void onPause() {
        h.removeCallbacks(runnable); //stop handler when activity not visible
        super.onPause();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The menu is kept in a field so that UpdateMenuItems can add items to it after a
        // purchase; the interval items are added here only when the purchase was already stored.
        super.onCreateOptionsMenu(menu);

        this.menus = menu;

        if (BOUGHT_ITEM1) {
            UpdateMenuItems();
        }

        return true;
    }


    public void UpdateMenuItems() {
        // Adds three menu items with ids 102 to 104, which onOptionsItemSelected handles. It needs
        // menus from onCreateOptionsMenu, and each call adds another set.
        menus.add(102, 102, 2, "Five_minute_interval");
        menus.add(103, 103, 3, "Ten_minute_interval");
        menus.add(104, 104, 4, "Fifteen_minute_interval");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item toggles the settings screen. It opens only when settings are not
        // already open and the event panel is hidden; any other state closes it and shows the
        // calendar buttons again.
        if (id == R.id.action_settings) {
            if ((!settings & (eventsScreen.getVisibility() == View.INVISIBLE))) {

                settingsLayout.setVisibility(View.VISIBLE);
                calendar_ok.setVisibility(View.INVISIBLE);
                calendar_cancel.setVisibility(View.INVISIBLE);
                calendar_copy.setVisibility(View.INVISIBLE);
                calendar_move.setVisibility(View.INVISIBLE);

                settings = true;

                if (tutorial) {
                    show_message("Settings Tips.", "The PREMIUM version allows you to uses ALL of these settings.Choosing a different profile allows different people to use this device for there own Time Management and you can freely choose between them.");
                }
            } else {
                settings = false;
                settingsLayout.setVisibility(View.INVISIBLE);
                calendar_ok.setVisibility(View.VISIBLE);
                calendar_cancel.setVisibility(View.VISIBLE);
                calendar_copy.setVisibility(View.VISIBLE);
                calendar_move.setVisibility(View.VISIBLE);
            }
        }

        // The up arrow returns to the month calendar. It closes the list, settings and event
        // screens, hides the week grid and its buttons, and shows the month controls.
        if (id == android.R.id.home) {

            if (listScreen.getVisibility() == View.VISIBLE) {
                listScreen.setVisibility(View.INVISIBLE);
            }
            if (settings) {
                settingsLayout.setVisibility(View.INVISIBLE);
                settings = false;
            }
            more_details_off();
            eventsScreen.setVisibility(View.INVISIBLE);
            month_display.setVisibility(View.INVISIBLE);
            scroller.setVisibility(View.INVISIBLE);
            calendar_cancel.setVisibility(View.INVISIBLE);
            calendar_ok.setVisibility(View.INVISIBLE);
            calendar_copy.setVisibility(View.INVISIBLE);
            calendar_move.setVisibility(View.INVISIBLE);


            time.setVisibility(View.INVISIBLE);
            name_ok.setVisibility(View.INVISIBLE);
            title_button.setVisibility(View.INVISIBLE);
            create_event2.setVisibility(View.INVISIBLE);
            delete_event.setVisibility(View.INVISIBLE);

            calendar_display.setVisibility(View.VISIBLE);
            drop_month.setVisibility(View.VISIBLE);
            drop_year.setVisibility(View.VISIBLE);

            daily_g.setVisibility(View.VISIBLE);
            weekly_g.setVisibility(View.VISIBLE);
            lastWeek.setVisibility(View.INVISIBLE);
            nextWeek.setVisibility(View.INVISIBLE);

            return true;
        }

        // Items 102 to 104 set the grid interval to 5, 10 or 15 minutes, rebuild the grid at that
        // interval and then set the events again.
        if (id == 102) {
            month_display.time_interval = 5;
            month_display.reset(5);
            month_display.setMinimumHeight(4000);
            month_display.setEvents(myList, base_month, base_day, event_selected_no);
            month_display.setVisibility(View.GONE);
            month_display.setVisibility(View.VISIBLE);
            return true;
        }

        if (id == 103) {
            month_display.time_interval = 10;
            month_display.reset(10);
            month_display.setMinimumHeight(4000);
            month_display.setEvents(myList, base_month, base_day, event_selected_no);
            month_display.setVisibility(View.GONE);
            month_display.setVisibility(View.VISIBLE);
            return true;
        }

        if (id == 104) {
            month_display.time_interval = 15;
            month_display.reset(15);
            month_display.setMinimumHeight(4000);
            month_display.setEvents(myList, base_month, base_day, event_selected_no);
            month_display.setVisibility(View.GONE);
            month_display.setVisibility(View.VISIBLE);
            return true;
        }

        // Reached only after the toggle above has run for the settings item; it marks the click as
        // handled.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void purchase(View view) {

        try {
            // Request code 10001 comes back through onActivityResult, which hands it to mHelper.
            // If another billing operation is still running, the tap does nothing.
            mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001,
                    mPurchaseFinishedListener, ITEM_SKU);
        } catch (IabHelper.IabAsyncInProgressException e) {
        }
    }

    /**
     * On failure, the buy button is enabled again. On success with the matching SKU, the purchase
     * is recorded, saved through write_ed(false) (which also clears the stored alarm flag), the
     * interval items are added and the button is disabled.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {

                buyButton.setEnabled(true);

            } else if (purchase.getSku().equals(ITEM_SKU)) {
                BOUGHT_ITEM1 = true;

                write_ed(false);
                UpdateMenuItems();
                buyButton.setEnabled(false);
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // handleActivityResult returns false for results that are not from billing; those go to
        // the superclass.
        if (!mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {    //---------Alert when user quits program that alarms after this will not work.

        Toast.makeText(this, "WARNING: EasyTime Alarms Will Not occur until EasyTime is restarted!", Toast.LENGTH_LONG).show();

        // Stops the service before the superclass teardown, then disposes of the billing helper
        // and drops the reference.
        StopService();
        super.onDestroy();
        if (mHelper != null) mHelper.disposeWhenFinished();
        mHelper = null;
    }

    @Override
    //On load code.
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen. It looks up and sets up the views, loads the profile's events (adding
        // a sample event if there are none), brings the month calendar to the current month and
        // year, starts the service and wires the click listeners. Several handlers assume the
        // lookups and the first file read here have finished.
        super.onCreate(savedInstanceState);

        // Locks the activity to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        // read_ed loads BOUGHT_ITEM1 and its return value is ignored; write_ed(false) then
        // rewrites the flag file with the alarm flag cleared and the purchase flag kept.
        read_ed();
        write_ed(false);

        // Billing setup is asynchronous and its result is only logged; a purchase made before
        // setup finishes goes through the helper's own checks.
        mHelper = new IabHelper(this, "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.i("MEH", "In-app Billing setup failed: " + result);
                } else {
                    Log.i("MEH", "In-app Billing is set up OK");
                }
            }
        });

        tut_rand = new Random();
        preload = new String();

        // Volume keys control the music stream, which is set to its maximum at start.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        maxvol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxvol, 0);

        stage = -1;

        // The detector only tracks whether the finger is dragging: vertical movement over 1 pixel
        // sets scrolling, and down, tap and long press clear it. Every callback returns false, so
        // the ScrollView still gets the touch.
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override

            public boolean onDown(MotionEvent e) {

                scrolling = false;

                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                scrolling = false;


                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (Math.abs(e1.getY() - e2.getY()) > 1) {
                    scrolling = true;
                } else {
                    scrolling = false;
                }

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                scrolling = false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        // The three overlay screens start hidden, and both onTouch handlers act only while they
        // are hidden.
        listScreen = findViewById(R.id.listScreen);

        settingsLayout = findViewById(R.id.settingsL);
        settingsLayout.setVisibility(View.INVISIBLE);

        eventsScreen = findViewById(R.id.eventScreen);
        eventsScreen.setVisibility(View.INVISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The up arrow is shown and used as "back to the month calendar" in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        buyButton = findViewById(R.id.buy);

        // The expiry check runs only while the static flag is already true, and it may turn the
        // flag off before the title and button text below read it.
        if (PREMIUM_USER) {
            checkPremiumsubs();
        }

        if (PREMIUM_USER) {
            toolbar.setTitle("EasyTime Premium");
        }

        eventTime = findViewById(R.id.eventTime);

        BUYPREMIUM = findViewById(R.id.settingsPremium);
        if (PREMIUM_USER) {
            BUYPREMIUM.setText("PREMIUM USER ALL FEATURES AVAILABLE.");
        }

        settingsalarm = findViewById(R.id.settingslabel);
        settingsalarmgroup = findViewById(R.id.settingsAlarm);
        settingsbasic = findViewById(R.id.radioBasic);
        settingsclock = findViewById(R.id.radioAlarmclock);
        settingsairhorn = findViewById(R.id.radioAirhorn);
        settingsgentle = findViewById(R.id.radioGentle);

        settingsallprofilese = findViewById(R.id.settingsProfiles);
        settingsnameprofile = findViewById(R.id.settingsprofiles);
        settingsprofileone = findViewById(R.id.profileOne);
        settingsprofiletwo = findViewById(R.id.profileTwo);
        settingsprofilethree = findViewById(R.id.profileThree);
        settingsprofilefour = findViewById(R.id.profileFour);
        settingsprofilefive = findViewById(R.id.profileFive);
        settingstips = findViewById(R.id.radioTips);

        // Sets the tips switch from the default value; it is set again after the profile file is
        // read below.
        if (!tutorial) {
            settingstips.setChecked(false);
        } else {
            settingstips.setChecked(true);
        }

        settingsdata = findViewById(R.id.settingsData);
        settingsimport = findViewById(R.id.settingsImport);
        settingsexport = findViewById(R.id.settingsExport);
        settingsbackup = findViewById(R.id.settingsBackup);

        settingssupport = findViewById(R.id.settingsSupport);
        settingsemail = findViewById(R.id.settingsEmail);
        vibrate_only = findViewById(R.id.vibrateOnly);

        volume_control = findViewById(R.id.volumeControl);
        // Spinner positions 0 to 4 become volume levels 1 to 5 in the spinner listener.
        String[] versionArray2 = {"1", "2", "3", "4", "5"};
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, versionArray2);
        volume_control.setAdapter(adapter2);

        settingspremiumlist = findViewById(R.id.settingsPremiumlist);

        todoCreateEvent = findViewById(R.id.todoCreateEvent);
        todoCreateEvent.setAlpha(0.7f);

        todoAdd = findViewById(R.id.todoAdd);
        todoAdd.setAlpha(0.7f);

        todoSub = findViewById(R.id.todoSub);
        todoSub.setAlpha(0.7f);

        listEdit = findViewById(R.id.listEdit);
        location = findViewById(R.id.location);

        scroller = findViewById(R.id.scroller);
        drop_month = findViewById(R.id.spinner2);
        drop_month.setVisibility(View.VISIBLE);
        // Positions 0 to 11 line up with the 0-based months that calendar_display.getMonth
        // returns.
        String[] versionArray = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, versionArray);
        drop_month.setAdapter(adapter1);

        drop_year = findViewById(R.id.spinner3);
        drop_year.setVisibility(View.VISIBLE);
        // Position = year − 2018; the year listener and the initial selection both use this
        // mapping.
        String[] versionArray3 = {"2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025", "2026", "2027", "2028"};
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, versionArray3);
        drop_year.setAdapter(adapter3);

        calendar_display = findViewById(R.id.calendarView2);
        calendar_display.setVisibility(View.INVISIBLE);

        calendar_display.setOnCellTouchListener(this);

        //Get the screen, use to make size of CalendarView.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // The same width goes to both calendar views so that their cells fit the screen.
        Global_width = width;
        calendar_display.setScreenWidth(width);

        calendar_display.setMinimumHeight(height);

        month_display = findViewById(R.id.monthlyGridView);
        month_display.setOnCellTouchListener(this);
        month_display.setScreenWidth(width);
        // Fixed minimum height for the tall grid inside the ScrollView.
        month_display.setMinimumHeight(4000);

        listView = findViewById(R.id.listView);
        this.adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(this.adapter);

        // Records the clicked row for the delete button; an identical listener is set again
        // further down.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                selected = arg2;
            }
        });

        todolist = findViewById(R.id.todolist);
        nadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listtodo);
        todolist.setAdapter(nadapter);

        //A second tap on a to-do item moves it back into the edit box.
        todolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
                                    long arg3) {
                listposition = arg2;
                todo_taps++;

                // On the second tap, the item's text goes into the edit box, the item leaves the
                // list, and the profile file is saved with the new to-do list.
                if (todo_taps >= 2) {
                    listEdit.setText(nadapter.getItem(listposition));
                    nadapter.remove(nadapter.getItem(listposition));

                    nadapter.notifyDataSetChanged();

                    write_events_to_file();
                    todo_taps = 0;
                }
            }
        });

        // The list is created before the read, so a missing or unreadable file leaves it empty; a
        // successful read replaces it.
        myList = new ArrayList();

        read_events_from_file();

        // Syncs the switch with the tutorial value just loaded from the profile file.
        if (tutorial) {
            settingstips.setChecked(true);
        } else {
            settingstips.setChecked(false);
        }

        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");


        daily_g = findViewById(R.id.imageView);

        weekly_g = findViewById(R.id.imageView2);

        monthly_g = findViewById(R.id.imageView3);

        yearly_g = findViewById(R.id.imageView4);

        play_g = findViewById(R.id.imageView5);

        timer_g = findViewById(R.id.imageView6);

        daily_g.setVisibility(View.INVISIBLE);
        weekly_g.setVisibility(View.INVISIBLE);
        monthly_g.setVisibility(View.INVISIBLE);
        yearly_g.setVisibility(View.INVISIBLE);
        play_g.setVisibility(View.INVISIBLE);
        timer_g.setVisibility(View.INVISIBLE);

        title_button = findViewById(R.id.title_button);
        notes = findViewById(R.id.notesView);
        notes_ok = findViewById(R.id.notes_ok);

        name = findViewById(R.id.eventName);
        name_ok = findViewById(R.id.name_ok);
        name_ok.setAlpha(0.7f);

        duration = findViewById(R.id.timePicker_duration);
        duration.setIs24HourView(true);
        duration_ok = findViewById(R.id.duration_ok);
        where = findViewById(R.id.location);
        where_ok = findViewById(R.id.where_ok);

        time = findViewById(R.id.timePicker);
        time.setIs24HourView(true);

        list_add = findViewById(R.id.listAdd);
        list_add.setAlpha(0.7f);

        calendar_cancel = findViewById(R.id.calendarCancel);
        calendar_ok = findViewById(R.id.calendarOk);
        calendar_copy = findViewById(R.id.calendarCopy);
        calendar_move = findViewById(R.id.calendarMove);

        calendar_cancel.setAlpha(0.7f);
        calendar_ok.setAlpha(0.7f);
        calendar_copy.setAlpha(0.7f);
        calendar_move.setAlpha(0.7f);

        debug = findViewById(R.id.textView);
        debug2 = findViewById(R.id.textView_de);
        debug.setVisibility(View.INVISIBLE);
        debug2.setVisibility(View.INVISIBLE);

        create_event2 = findViewById(R.id.create_event2);
        delete_event = findViewById(R.id.delete_event);
        taskCountdown = findViewById(R.id.taskCountdown);

        menu = findViewById(R.id.menubutton);

        main_alarm = findViewById(R.id.main_alarm);
        time_display = findViewById(R.id.timePicker2);


        lastWeek = findViewById(R.id.lastWeek);
        nextWeek = findViewById(R.id.nextWeek);

        lastWeek.setAlpha(0.7f);
        nextWeek.setAlpha(0.7f);

        listView.setVisibility(View.INVISIBLE);
        title_button.setVisibility(View.INVISIBLE);
        create_event2.setVisibility(View.INVISIBLE);
        delete_event.setVisibility(View.INVISIBLE);
        calendar_display.setVisibility(View.VISIBLE);
        drop_month.setVisibility(View.VISIBLE);
        drop_year.setVisibility(View.VISIBLE);
        daily_g.setVisibility(View.VISIBLE);
        weekly_g.setVisibility(View.VISIBLE);

        // An empty list gets a sample event on today's date, so that find_next_event and the later
        // myList.get(event_no) calls have an entry.
        if (myList.isEmpty()) {

            New_Event = new Event();

            //put default values into event.
            New_Event.Notes = "";
            New_Event.Where = "";
            New_Event.Duration_H = 0;
            New_Event.Duration_M = 0;

            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            month = month + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            New_Event.WhenDate_D = day;
            New_Event.WhenDate_M = month;
            New_Event.WhenDate_Y = year;
            // month_d_time_hr is still 0 at this point, so the sample event is at midnight.
            New_Event.WhenTime_H = month_d_time_hr;
            New_Event.WhenTime_M = 0;
            New_Event.Name = "EasyTime";
            New_Event.Active = true;

            myList.add(New_Event);
        }

        // Saves the seeded list and builds the list view, the countdown text and New_Event before
        // the service is set up.
        write_events_to_file();
        present_events();
        display_task_countdown();

        // base_month takes the 0-based Calendar month here, which monthToString expects.
        final Calendar now = Calendar.getInstance();

        Integer year2 = now.get(Calendar.YEAR);
        Integer month2 = now.get(Calendar.MONTH);
        base_year = year2;
        base_month = month2;

        title_button.setText(monthToString(base_month) + " " + base_year.toString());

        // Setting the spinner fires its listener once the layout is done, and that listener also
        // moves the calendar.
        drop_month.setSelection(month2);

        // Steps the calendar one month at a time until its 0-based month equals base_month.
        if (base_month < calendar_display.getMonth()) {
            while (base_month < calendar_display.getMonth()) {
                calendar_display.previousMonth();
            }
        }

        if (base_month > calendar_display.getMonth()) {
            while (base_month > calendar_display.getMonth()) {
                calendar_display.nextMonth();
            }
        }

        // For example, a current year of 2020 selects position 2.
        drop_year.setSelection(year2-2018);

        if (LOGGING) Log.i("DROPM", base_year.toString() + " " + calendar_display.getYear());

        // Twelve steps make one year, repeated until the calendar's year equals base_year; the
        // month stays as set above.
        if (base_year < calendar_display.getYear()) {
            while (base_year < calendar_display.getYear()) {
                calendar_display.previousMonth();
                calendar_display.previousMonth();
                calendar_display.previousMonth();
                calendar_display.previousMonth();
                calendar_display.previousMonth();
                calendar_display.previousMonth();
                calendar_display.previousMonth();
                calendar_display.previousMonth();
                calendar_display.previousMonth();
                calendar_display.previousMonth();
                calendar_display.previousMonth();
                calendar_display.previousMonth();
            }
        }

        if (base_year > calendar_display.getYear()) {
            while (base_year > calendar_display.getYear()) {
                calendar_display.nextMonth();
                calendar_display.nextMonth();
                calendar_display.nextMonth();
                calendar_display.nextMonth();
                calendar_display.nextMonth();
                calendar_display.nextMonth();
                calendar_display.nextMonth();
                calendar_display.nextMonth();
                calendar_display.nextMonth();
                calendar_display.nextMonth();
                calendar_display.nextMonth();
                calendar_display.nextMonth();
            }
        }

        // Takes the year from the calendar after stepping.
        base_year = calendar_display.getYear();

        month_display.setEvents(myList, base_month, base_day, event_selected_no);

        // Starts the service for the next event; event_no was set by display_task_countdown above.
        setServiceUp();

        // change is still 1 here, so the welcome message always shows while tips are on.
        if (tutorial & tut_rand.nextInt(change) < 1) {
            show_message("EasyTime", "Welcome To EasyTime.Touch OK to dismiss this message and then touch any Date on the screen to continue.");
        }

        // Opens the premium listing through an ACTION_VIEW intent.
        BUYPREMIUM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lorrodor.easytime.easytime"));
                startActivity(i);

            }
        });

        // The current profile is saved under its old number before PROFILE changes, then the new
        // profile is loaded; the other order would write the old events into the new profile's
        // file. The four handlers below follow the same steps.
        settingsprofileone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                write_events_to_file();
                PROFILE = 1;
                read_events_from_file();
                month_display.setEvents(myList, base_month, base_day, event_selected_no);
                month_display.setVisibility(View.GONE);
                month_display.setVisibility(View.VISIBLE);
            }
        });
        settingsprofiletwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                write_events_to_file();
                PROFILE = 2;
                read_events_from_file();
                month_display.setEvents(myList, base_month, base_day, event_selected_no);
                month_display.setVisibility(View.GONE);
                month_display.setVisibility(View.VISIBLE);
            }
        });

        settingsprofilethree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                write_events_to_file();
                PROFILE = 3;
                read_events_from_file();
                month_display.setEvents(myList, base_month, base_day, event_selected_no);
                month_display.setVisibility(View.GONE);
                month_display.setVisibility(View.VISIBLE);
            }
        });

        settingsprofilefour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                write_events_to_file();
                PROFILE = 4;
                read_events_from_file();
                month_display.setEvents(myList, base_month, base_day, event_selected_no);
                month_display.setVisibility(View.GONE);
                month_display.setVisibility(View.VISIBLE);
            }
        });

        settingsprofilefive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                write_events_to_file();
                PROFILE = 5;
                read_events_from_file();
                month_display.setEvents(myList, base_month, base_day, event_selected_no);
                month_display.setVisibility(View.GONE);
                month_display.setVisibility(View.VISIBLE);
            }
        });


        // Export writes only the event list to its own file, which import reads back; exporting in
        // one profile and importing in another copies events between them.
        settingsexport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                write_export_to_file();
            }
        });

        // Import replaces myList and saves it into the current profile at once, then refreshes the
        // list, countdown and grid.
        settingsimport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                read_import_from_file();
                write_events_to_file();
                present_events();
                display_task_countdown();
                month_display.setEvents(myList, base_month, base_day, event_selected_no);
                month_display.setVisibility(View.GONE);
                month_display.setVisibility(View.VISIBLE);
            }
        });

        settingsbackup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                write_backup_to_file();
            }
        });

        //Premium only settings are hidden and disabled for free users, after their click listeners, which make them clickable.
        if (!PREMIUM_USER) {
            settingsprofileone.setClickable(false);
            settingsprofiletwo.setClickable(false);
            settingsprofilethree.setClickable(false);
            settingsprofilefour.setClickable(false);
            settingsprofilefive.setClickable(false);
            settingsimport.setClickable(false);
            settingsexport.setClickable(false);
            settingsbackup.setClickable(false);

            settingsprofileone.setAlpha(0);
            settingsprofiletwo.setAlpha(0);
            settingsprofilethree.setAlpha(0);
            settingsprofilefour.setAlpha(0);
            settingsprofilefive.setAlpha(0);
            settingsimport.setAlpha(0);
            settingsexport.setAlpha(0);
            settingsbackup.setAlpha(0);
            settingsnameprofile.setAlpha(0);
            settingsnameprofile.setClickable(false);
            settingsdata.setAlpha(0);
        }

        // Each sound button sets alarm_type when checked and plays a preview; playAlarm also
        // pushes the new type to the service.
        settingsbasic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (settingsbasic.isChecked()) {
                    alarm_type = 1;
                }
                playAlarm(1);

            }
        });
        settingsclock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (settingsclock.isChecked()) {
                    alarm_type = 2;
                }
                playAlarm(2);

            }
        });
        settingsairhorn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (settingsairhorn.isChecked()) {
                    alarm_type = 3;
                }
                playAlarm(3);

            }
        });
        settingsgentle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (settingsgentle.isChecked()) {
                    alarm_type = 4;
                }
                playAlarm(4);

            }
        });

        // Starts a purchase only when the item has not been bought yet.
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!BOUGHT_ITEM1) {
                    purchase(v);
                }
            }
        });

        // Saves at once because the tips flag is stored in the profile file after the events.
        settingstips.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                tutorial = settingstips.isChecked();
                write_events_to_file();
            }
        });

        // With a typical maximum of 15, 15/1000 is 0 and the music stream is muted. Unchecking
        // sets the full maximum again, not the level chosen in the spinner.
        vibrate_only.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                VIBRATE = vibrate_only.isChecked();

                Integer vol = maxvol;

                // Divides the volume by 1000, which mutes the stream.
                if (VIBRATE) {
                    vol = vol / 1000;
                }

                audio.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            }
        });

        // Touches on the scroller go to the gesture detector only to update scrolling; the false
        // it returns lets the ScrollView scroll.
        scroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (LOGGING)
                    Log.i("SCROLLING", scrolling.toString());

                return gestureDetector.onTouchEvent(event);
            }
        });

        // Levels divide the maximum by 5, 4, 3 or 2, and level 5 keeps it. With a maximum of 15,
        // levels 1 to 5 give 3, 3, 5, 7 and 15.
        volume_control.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                VOLUME = position + 1;
                Integer vol = maxvol;

                if (VOLUME == 1) {
                    vol = vol / 5;
                }
                if (VOLUME == 2) {
                    vol = vol / 4;
                }
                if (VOLUME == 3) {
                    vol = vol / 3;
                }
                if (VOLUME == 4) {
                    vol = vol / 2;
                }

                // Vibrate mode still forces the volume to 0.
                if (VIBRATE) {
                    vol = vol / 1000;
                }

                audio.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Steps the month calendar to the chosen 0-based month and sets base_month and the title
        // from it.
        drop_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position < calendar_display.getMonth()) {
                    while (position < calendar_display.getMonth()) {
                        calendar_display.previousMonth();
                    }
                }

                if (position > calendar_display.getMonth()) {
                    while (position > calendar_display.getMonth()) {
                        calendar_display.nextMonth();
                    }
                }

                // base_month is 0-based on this path, as monthToString expects.
                base_month = calendar_display.getMonth();
                title_button.setText(monthToString(base_month) + " " + base_year.toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        // Steps the month calendar a year (twelve months) at a time to 2018 plus the chosen
        // position, then sets base_year and the title.
        drop_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (LOGGING) Log.i("DROPI", position + " " + calendar_display.getYear());

                if (LOGGING) Log.i("DROPI", position + " " + calendar_display.getYear());

                Integer set_year = 2018 + position;

                if (set_year < calendar_display.getYear()) {
                    while (set_year < calendar_display.getYear()) {
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                        calendar_display.previousMonth();
                    }
                }

                if (set_year > calendar_display.getYear()) {
                    while (set_year > calendar_display.getYear()) {
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                        calendar_display.nextMonth();
                    }
                }

                base_year = calendar_display.getYear();
                title_button.setText(monthToString(base_month) + " " + base_year.toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        nextWeek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                nextWeek_visual();

            }
        });

        lastWeek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                lastWeek_visual();
            }
        });

        // Opens an empty new-event panel.
        create_event2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                create_new_event();
            }
        });

        // Replaces the earlier listener with the same behaviour.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                selected = arg2;
            }
        });

        // Writes the picked time into whichever event New_Event holds at that moment, and into
        // G_hour and G_minutes.
        time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
                New_Event.WhenTime_H = picker.getHour();
                New_Event.WhenTime_M = picker.getMinute();
                G_hour = picker.getHour();
                G_minutes = picker.getMinute();
            }
        });

        // Arms a copy of the open event. The index is recorded even when no event is open, but the
        // mode is set only when one is; the next slot tap places the copy.
        calendar_copy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                glob_copy = event_selected_no;
                if (event_selected) {
                    event_copy = true;
                    event_selected = false;
                    event_selected_no = 0;
                    month_display.setEvents(myList, base_month, base_day, event_selected_no);
                    month_display.setVisibility(View.GONE);
                    month_display.setVisibility(View.VISIBLE);
                    eventsScreen.setVisibility(View.INVISIBLE);
                    scrolling = true;
                }
            }
        });

        // Arms a move of the open event in the same way; the next slot tap writes the new date and
        // time into it.
        calendar_move.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                glob_move = event_selected_no;
                if (event_selected) {
                    event_move = true;
                    event_selected = false;
                    event_selected_no = 0;
                    month_display.setEvents(myList, base_month, base_day, event_selected_no);
                    month_display.setVisibility(View.GONE);
                    month_display.setVisibility(View.VISIBLE);
                    eventsScreen.setVisibility(View.INVISIBLE);
                    scrolling = true;
                }
            }
        });

        // Toggles the to-do screen and hides the four calendar buttons while it is open.
        list_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listScreen.getVisibility() == View.INVISIBLE) {
                    listScreen.setVisibility(View.VISIBLE);
                    calendar_ok.setVisibility(View.INVISIBLE);
                    calendar_cancel.setVisibility(View.INVISIBLE);
                    calendar_copy.setVisibility(View.INVISIBLE);
                    calendar_move.setVisibility(View.INVISIBLE);
                } else {
                    listScreen.setVisibility(View.INVISIBLE);
                    calendar_ok.setVisibility(View.VISIBLE);
                    calendar_cancel.setVisibility(View.VISIBLE);
                    calendar_copy.setVisibility(View.VISIBLE);
                    calendar_move.setVisibility(View.VISIBLE);
                }
            }
        });

        // Removes the last tapped to-do item if its index is still in range, then saves.
        todoSub.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                todo_taps = 0;
                if (listposition < nadapter.getCount()) nadapter.remove(nadapter.getItem(listposition));
                nadapter.notifyDataSetChanged();
                write_events_to_file();
            }
        });

        // Adds the edit box text as a to-do item when it is not empty, clears the box and saves.
        todoAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listEdit.getText().length() > 0) {
                    nadapter.add(listEdit.getText().toString());
                    nadapter.notifyDataSetChanged();
                    listEdit.setText("");
                    write_events_to_file();
                }
            }
        });

        // Keeps the edit box text as the name for the next new event, then returns to the month
        // calendar so that a date can be picked.
        todoCreateEvent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                preload = listEdit.getText().toString();
                if (listScreen.getVisibility() == View.VISIBLE) {
                    listScreen.setVisibility(View.INVISIBLE);
                }
                eventsScreen.setVisibility(View.INVISIBLE);
                month_display.setVisibility(View.INVISIBLE);
                scroller.setVisibility(View.INVISIBLE);
                calendar_cancel.setVisibility(View.INVISIBLE);
                calendar_ok.setVisibility(View.INVISIBLE);
                calendar_copy.setVisibility(View.INVISIBLE);
                calendar_move.setVisibility(View.INVISIBLE);
                time.setVisibility(View.INVISIBLE);
                name_ok.setVisibility(View.INVISIBLE);
                title_button.setVisibility(View.INVISIBLE);
                create_event2.setVisibility(View.INVISIBLE);
                delete_event.setVisibility(View.INVISIBLE);
                calendar_display.setVisibility(View.VISIBLE);
                drop_month.setVisibility(View.VISIBLE);
                drop_year.setVisibility(View.VISIBLE);
                daily_g.setVisibility(View.VISIBLE);
                weekly_g.setVisibility(View.VISIBLE);
                lastWeek.setVisibility(View.INVISIBLE);
                nextWeek.setVisibility(View.INVISIBLE);
            }
        });

        //Deletes the selected event, or cancels a new one.
        calendar_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the index before event_selected_no is reset below.
                Integer selected_no = event_selected_no;
                if (event_selected) {
                    remove_event(selected_no);
                    if (LOGGING) Log.i("cal_cancel", selected_no.toString());
                    adapter.notifyDataSetChanged();
                    event_selected = false;
                    event_selected_no = 0;
                    // The list is saved and then read back, so afterwards myList is the
                    // deserialized copy of the file.
                    write_events_to_file();
                    read_events_from_file();
                    present_events();
                    display_task_countdown();
                    month_display.setEvents(myList, base_month, base_day, event_selected_no);
                    month_display.setVisibility(View.GONE);
                    month_display.setVisibility(View.VISIBLE);
                    eventsScreen.setVisibility(View.INVISIBLE);
                    scrolling = true;
                    // While change is 1 all three tips show in turn; after the third, change
                    // becomes 6 and each later tip has a chance of 1 in 6.
                    if (tutorial & tut_rand.nextInt(change) < 1) {
                        show_message("Navigation Tip: ", "When you are finished with events from this week you can touch the left arrow at the top left to return to the main calendar.");
                    }
                    if (tutorial & tut_rand.nextInt(change) < 1) {
                        show_message("Shortcut Tips", "The arrows to the left and right of the calender can be used as a shortcut to the previous and following weeks.");
                    }
                    if (tutorial & tut_rand.nextInt(change) < 1) {
                        show_message("Settings Tips.", "You can switch the tips and tutorial off in settings by touchng the three dots in the top right corner of the screen and clicking the settings button.");
                        change = 6;
                    }
                } else {
                    cancel_new_event();
                }
            }
        });

        //Saves a new event or the changes to an edited one.
        calendar_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (LOGGING) Log.i("cal_ok", event_edit.toString());
                if (LOGGING) Log.i("cal_ok", Integer.toString(month_d_time_hr));

                // New event: built fresh from the panel's fields; its date and time come from the
                // tapped slot, not from the object made in create_new_event.
                if (!event_edit) {
                    New_Event = new Event();
                    New_Event.WhenDate_Y = 0;
                    New_Event.WhenDate_M = 0;
                    New_Event.WhenDate_D = 0;
                    New_Event.WhenTime_H = 0;
                    New_Event.WhenTime_M = 0;
                    New_Event.Notes = notes.getText().toString();
                    New_Event.Where = where.getText().toString();

                    // The duration is read from the picker only when the event has no duration
                    // yet.
                    if ((New_Event.Duration_H == null) | (New_Event.Duration_M == null)) {
                        New_Event.Duration_H = duration.getHour();
                        New_Event.Duration_M = duration.getMinute();
                    }

                    time.setVisibility(View.INVISIBLE);

                    // The date comes from the tapped slot, with master_day as the day and the
                    // normalized month and year.
                    if ((month_d_day != null) & (month_d_month != null) & (month_d_year != null)) {
                        New_Event.WhenDate_D = master_day;
                        New_Event.WhenDate_M = month_d_month;
                        New_Event.WhenDate_Y = month_d_year;
                    } else {
                        Calendar cal = Calendar.getInstance();
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH);
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        New_Event.WhenDate_D = day;
                        New_Event.WhenDate_M = month + 1;
                        New_Event.WhenDate_Y = year;
                    }

                    // The slot's hour and minute become the event time.
                    New_Event.WhenTime_H = month_d_time_hr;
                    New_Event.WhenTime_M = month_d_time_min;
                    New_Event.Name = name.getText().toString();
                    eventsScreen.setVisibility(View.INVISIBLE);

                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);

                    New_Event.Active = true;
                    // The event is added only when its slot is empty; a match instead moves
                    // event_selected_no to the event already there.
                    if (!find_existing_event()) {
                        myList.add(New_Event);
                    }
                    if (LOGGING) Log.i("cal_ok", New_Event.WhenDate_D.toString());

                    write_events_to_file();
                    present_events();
                    display_task_countdown();
                    month_display.setEvents(myList, base_month, base_day, event_selected_no);
                    month_display.setVisibility(View.GONE);
                    month_display.setVisibility(View.VISIBLE);
                    scrolling = true;

                    // Same 1-in-change chance as the other tips.
                    if (tutorial && tut_rand.nextInt(change) < 1) {
                        show_message("Delete Event Tip: ", "To delete an Event Tap Twice on the Event you want to delete and touch the red minus button.");
                    }
                } else {
                    // Edit: the event is read at event_selector and written back at
                    // event_selected_no; a slot tap sets both to the same index. The date and time
                    // stay as they were, and the duration picker has already written any new
                    // duration.
                    New_Event = myList.get(event_selector);
                    New_Event.Notes = notes.getText().toString();
                    New_Event.Where = where.getText().toString();
                    New_Event.Name = name.getText().toString();

                    if (LOGGING) Log.i("BIG",  New_Event.WhenTime_M+" "+ New_Event.WhenTime_H +" "+New_Event.WhenDate_D.toString()+" "+  New_Event.WhenDate_M+" "+New_Event.WhenDate_Y);

                    // Writes the event back before saving.
                    myList.set(event_selected_no, New_Event);

                    time.setVisibility(View.INVISIBLE);
                    name_ok.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                    title_button.setVisibility(View.INVISIBLE);
                    create_event2.setVisibility(View.INVISIBLE);
                    delete_event.setVisibility(View.INVISIBLE);
                    eventsScreen.setVisibility(View.INVISIBLE);
                    daily_g.setVisibility(View.VISIBLE);
                    weekly_g.setVisibility(View.VISIBLE);

                    title_button.setText("Week Beginning:" + convertDate(base_day.toString() + "/" + base_month.toString() + "/" + base_year.toString()));
                    title_button.setVisibility(View.VISIBLE);

                    // Saves, then rebuilds the list view and the countdown text, which also pushes
                    // the next event to the service.
                    write_events_to_file();
                    present_events();
                    display_task_countdown();

                    event_edit = false;
                    scrolling = true;
                    event_selected = false;
                    event_selected_no = 0;

                    month_display.setEvents(myList, base_month, base_day, event_selected_no);
                    month_display.setVisibility(View.GONE);
                    month_display.setVisibility(View.VISIBLE);
                }

                if (LOGGING) Log.i("BIG", myList.toString());

                // Both paths finish with the detail fields hidden.
                more_details_off();
            }
        });

        notes_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds a new event from the detail fields and adds it without checking for an
                // occupied slot, then returns to the month calendar.
                New_Event = new Event();
                New_Event.Notes = notes.getText().toString();

                notes.setVisibility(View.INVISIBLE);
                notes_ok.setVisibility(View.INVISIBLE);
                where.setVisibility(View.INVISIBLE);
                where_ok.setVisibility(View.INVISIBLE);
                duration.setVisibility(View.INVISIBLE);
                duration_ok.setVisibility(View.INVISIBLE);

                New_Event.Where = where.getText().toString();

                if ((New_Event.Duration_H == null) | (New_Event.Duration_M == null)) {
                    New_Event.Duration_H = 0;
                    New_Event.Duration_M = 0;
                }

                // Any date part still null is filled with today's date, with a 1-based month.
                if ((New_Event.WhenDate_D == null) | (New_Event.WhenDate_M == null) | (New_Event.WhenDate_Y == null)) {
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    New_Event.WhenDate_D = day;
                    New_Event.WhenDate_M = month + 1;
                    New_Event.WhenDate_Y = year;
                }

                // Any time part still null is filled with the current hour and minute.
                if ((New_Event.WhenTime_H == null) | (New_Event.WhenTime_M == null)) {
                    Calendar cal = Calendar.getInstance();
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int minute = cal.get(Calendar.MINUTE);
                    New_Event.WhenTime_H = hour;
                    New_Event.WhenTime_M = minute;
                }

                New_Event.Name = name.getText().toString();

                eventsScreen.setVisibility(View.INVISIBLE);
                calendar_cancel.setVisibility(View.INVISIBLE);
                calendar_ok.setVisibility(View.INVISIBLE);
                calendar_copy.setVisibility(View.INVISIBLE);
                calendar_move.setVisibility(View.INVISIBLE);
                time.setVisibility(View.INVISIBLE);
                name_ok.setVisibility(View.INVISIBLE);

                New_Event.Active = true;
                // Added to the end of the list before saving.
                myList.add(New_Event);

                title_button.setVisibility(View.INVISIBLE);
                create_event2.setVisibility(View.INVISIBLE);
                delete_event.setVisibility(View.INVISIBLE);
                calendar_display.setVisibility(View.VISIBLE);
                drop_month.setVisibility(View.VISIBLE);
                drop_year.setVisibility(View.VISIBLE);
                daily_g.setVisibility(View.VISIBLE);
                weekly_g.setVisibility(View.VISIBLE);

                // Saves and rebuilds the list view; the countdown is not refreshed here.
                write_events_to_file();
                present_events();

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // Acts only in edit mode and writes the duration straight into the stored event being
        // edited.
        duration.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
                if (!event_edit) return;
                myList.get(event_selector).Duration_H = picker.getHour();
                myList.get(event_selector).Duration_M = picker.getMinute();
            }
        });

        // Toggles the detail fields, using the notes box's visibility to decide the current state.
        name_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (notes.getVisibility() == View.INVISIBLE) {
                    more_details_on();
                } else {
                    more_details_off();
                }
            }
        });

        name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Looks up the delete button again and sets its listener.
        delete_event = findViewById(R.id.delete_event);
        delete_event.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (LOGGING) Log.i("del_event", selected.toString());

                // selected is a listView row index and is also used as the myList index. The event
                // is removed, the row goes from the adapter, and the list is saved and read back.
                if ((selected != null) & (selected > -1) & (adapter.getItem(selected) != null)) {
                    debug2.setText(selected.toString());
                    if (LOGGING) Log.i("del_event", selected.toString());

                    // Removes by position from myList before the matching row leaves the adapter.
                    remove_event(selected);
                    adapter.remove(adapter.getItem(selected));

                    if (LOGGING) Log.i("del_event", myList.toString());

                    adapter.notifyDataSetChanged();
                    write_events_to_file();
                    read_events_from_file();
                    present_events();
                    display_task_countdown();
                    selected = 0;
                }
                Event_Tally--;
            }
        });
    }

    public String monthToString(Integer month_s) {
        // Takes a 0-based month and returns its upper-case name; 0 gives the first month and 11
        // the last.
        month_s = month_s + 1;

        String month_str = "";
        if (month_s.equals(1)) {
            month_str = "JANUARY";
        }
        if (month_s.equals(2)) {
            month_str = "FERUARY";
        }
        if (month_s.equals(3)) {
            month_str = "MARCH";
        }
        if (month_s.equals(4)) {
            month_str = "APRIL";
        }
        if (month_s.equals(5)) {
            month_str = "MAY";
        }
        if (month_s.equals(6)) {
            month_str = "JUNE";
        }
        if (month_s.equals(7)) {
            month_str = "JULY";
        }
        if (month_s.equals(8)) {
            month_str = "AUGUST";
        }
        if (month_s.equals(9)) {
            month_str = "SEPTEMBER";
        }
        if (month_s.equals(10)) {
            month_str = "OCTOBER";
        }
        if (month_s.equals(11)) {
            month_str = "NOVEMBER";
        }
        if (month_s.equals(12)) {
            month_str = "DECEMBER";
        }

        // Any value outside 0 to 11 returns an empty string.
        return month_str;
    }

    //Removes the event at the given position from the list.
    public void remove_event(int pos){
        // Copies the list, clears it and refills it without the entry at pos, so the same list
        // object stays in place. With three events and pos 1, entries 0 and 2 remain; a pos out of
        // range leaves the list unchanged.
        List<Event> myList2 = new ArrayList<Event>();
        Event New_Event2;

        for(int cnt=0;cnt<myList.size();cnt++){
            New_Event2 = myList.get(cnt);
            myList2.add(New_Event2);
        }
        myList.clear();
        for(int cnt=0;cnt<myList2.size();cnt++){
            New_Event2 = myList2.get(cnt);
            if(cnt!=pos){
                myList.add(New_Event2);
            }
        }
    }


    //Use for set alarm button.
    public void set_alarm(int day,int hour,int minute){

        // Asks the system alarm-clock app, through an ACTION_SET_ALARM intent, to set an alarm at
        // the given hour and minute.
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
                    .putExtra(AlarmClock.EXTRA_DAYS, day)
                    .putExtra(AlarmClock.EXTRA_HOUR, hour)
                    .putExtra(AlarmClock.EXTRA_MINUTES, minute);
            startActivity(intent);
    }

    public void display_task_countdown(){
        // Finds the next event and writes its year, month, day, hour and minute, followed by the
        // number of events, into the countdown field separated by spaces. It then pushes that
        // event to the service. The list must not be empty.
        if((myList.size()>0)&(myList!=null)) {

            // Leaves New_Event on the next event, which shoveServicedata below then sends.
            find_next_event();
            New_Event = myList.get(event_no);

            String set_task = "";
            Integer set1, set2, set3, set4, set5, set6;
            set1 = New_Event.WhenDate_Y;
            set2 = New_Event.WhenDate_M;
            set3 = New_Event.WhenDate_D;
            set4 = New_Event.WhenTime_H;
            set5 = New_Event.WhenTime_M;

            set6 = myList.size();

            set_task = set1.toString() + " " + set2.toString() + " " + set3.toString() + " " + set4.toString() + " " + set5.toString()+" "+set6;
            taskCountdown.setText(set_task);

            shoveServicedata();
        }
    }

    //---------------------------------------------------------
    //-----look ahead to find the next upcoming event----------
    //---------------------------------------------------------
    public void find_next_event() {

        // Finds the event with the smallest positive distance from now, in minutes, and stores its
        // index in event_no (0 when none lies ahead). It copies that event's date and time into ty
        // to tmi, stores the field differences in the glob_* fields and refreshes both calendar
        // views. Null date or time fields in stored events are replaced with 0 in place.
        Boolean valid;

        Integer year_e=0;
        Integer month_e=0;
        Integer day_e=0;
        Integer hour_e=0;
        Integer min_e=0;

        // These locals shadow the glob_* fields and are copied to them at the end; glob_d is
        // reused inside the loop.
        Integer glob_d = 31;
        Integer glob_m = 13;
        Integer glob_y = 3000;
        Integer glob_hr = 24;
        Integer glob_min = 61;
        Integer temp=0;

        Calendar now = Calendar.getInstance();

        Integer year = now.get(Calendar.YEAR);
        Integer month = now.get(Calendar.MONTH);
        Integer day = now.get(Calendar.DAY_OF_MONTH);
        Integer minute = now.get(Calendar.MINUTE);
        Integer hour = now.get(Calendar.HOUR_OF_DAY);

        month = month + 1;

        //Smallest positive distance in minutes found so far.
        Integer glob_mi = 1000000000;
        // Stays 0 if no event is in the future, so the first event is then used.
        event_no = 0;

        valid = false;
        for (int x = 0; x < myList.size(); x++) {

            New_Event = myList.get(x);

            // Null parts are set to 0 on the stored event itself, so the list changes and the next
            // save writes the zeros.
            if(New_Event.WhenDate_Y==null){
                New_Event.WhenDate_Y=0;
            }

            if(New_Event.WhenTime_M==null){
                New_Event.WhenTime_M=0;
            }


            if(New_Event.WhenDate_M==null){
                New_Event.WhenDate_M=0;
            }

            if(New_Event.WhenDate_D==null){
                New_Event.WhenDate_D=0;
            }

            if(New_Event.WhenTime_H==null){
                New_Event.WhenTime_H=0;
            }

            Integer year2 = New_Event.WhenDate_Y;
            Integer month2 = New_Event.WhenDate_M;
            Integer day2 = New_Event.WhenDate_D;
            Integer hour2 = New_Event.WhenTime_H;
            Integer minute2 = New_Event.WhenTime_M;

            Integer glob_d1 = glob_d;

            // Calendar normalizes out-of-range parts: a month of 0 sets month −1, which is
            // December of the year before, and a day of 0 becomes the last day of the previous
            // month.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year2);
            cal.set(Calendar.MONTH, month2 - 1);


            cal.set(Calendar.DATE, day2);
            cal.set(Calendar.HOUR_OF_DAY, hour2);
            cal.set(Calendar.MINUTE, minute2);
            cal.set(Calendar.SECOND, 0);

            // Reads back the normalized parts; the month is 0-based until 1 is added below.
            year2 = cal.get(Calendar.YEAR);
            month2 = cal.get(Calendar.MONTH);
            day2 = cal.get(Calendar.DAY_OF_MONTH);
            hour2 = cal.get(Calendar.HOUR_OF_DAY);
            minute2 = cal.get(Calendar.MINUTE);

            //----------------------------days before the event's month.
            month2=month2+1;
            // Sums the lengths of the months before the event's month. For month 3 in a non-leap
            // year, the loop adds 28 for month 2 and 31 for month 1, giving 59.
            Integer temp_px=month2-1;
            Integer day_px=0;

            while(temp_px>0) {
                if (temp_px == 1) {
                    day_px=day_px+31;
                }
                if (temp_px == 2) {
                    // Leap years are decided by the Gregorian rule through
                    // GregorianCalendar.isLeapYear.
                    if (new GregorianCalendar().isLeapYear(year2)) {
                        day_px = day_px + 29;
                    } else {
                        day_px = day_px + 28;
                    }
                }
                if (temp_px == 3) {
                    day_px = day_px + 31;
                }
                if (temp_px == 4) {
                    day_px = day_px + 30;
                }
                if (temp_px == 5) {
                    day_px = day_px + 31;
                }
                if (temp_px == 6) {
                    day_px = day_px + 30;
                }
                if (temp_px == 7) {
                    day_px = day_px + 31;
                }
                if (temp_px == 8) {
                    day_px = day_px + 31;
                }
                if (temp_px == 9) {
                    day_px = day_px + 30;
                }
                if (temp_px == 10) {
                    day_px = day_px + 31;
                }
                if (temp_px == 11) {
                    day_px = day_px + 30;
                }
                if (temp_px == 12) {
                    day_px = day_px + 31;
                }

                temp_px=temp_px-1;
            }

            //----------------------------days before the current month.
            temp_px=month-1;
            // Same sum for today's month, using the current year for February.
            day_e=0;

            while(temp_px>0) {
                if (temp_px == 1) {
                    day_e=day_e+31;
                }
                if (temp_px == 2) {
                    if (new GregorianCalendar().isLeapYear(year)) {
                        day_e = day_e + 29;
                    } else {
                        day_e = day_e + 28;
                    }
                }
                if (temp_px == 3) {
                    day_e = day_e + 31;
                }
                if (temp_px == 4) {
                    day_e = day_e + 30;
                }
                if (temp_px == 5) {
                    day_e = day_e + 31;
                }
                if (temp_px == 6) {
                    day_e = day_e + 30;
                }
                if (temp_px == 7) {
                    day_e = day_e + 31;
                }
                if (temp_px == 8) {
                    day_e = day_e + 31;
                }
                if (temp_px == 9) {
                    day_e = day_e + 30;
                }
                if (temp_px == 10) {
                    day_e = day_e + 31;
                }
                if (temp_px == 11) {
                    day_e = day_e + 30;
                }
                if (temp_px == 12) {
                    day_e = day_e + 31;
                }

                temp_px=temp_px-1;
            }

            //Minutes since 2018 for the event and for now.
            Integer event_mins = minute2+(hour2*60)+(day2*24*60)+(day_px*24*60)+((year2-2018)*525600);
            // Each side is minute + 60·hour + 1440·(day of month + days in earlier months) +
            // 525600·(years since 2018), and 525600 is the minutes in 365 days. The extra whole
            // day from using the day of month appears on both sides, so it cancels in the
            // difference.
            Integer now_mins = minute+(hour*60)+(day*24*60)+(day_e*24*60)+((year-2018)*525600);

            // Positive when the event is ahead. A zeroed year makes the distance hugely negative,
            // so that event is never chosen.
            temp = event_mins - now_mins;

            // Zeroes the date parts of an inactive event before the per-field differences below
            // are taken.
            if(!New_Event.Active){
                year2=0;
                month2=0;
                day2=0;
                hour2=0;
                minute2=0;
            }

            // Field-by-field differences, kept only if this event becomes the best so far.
            year_e=year2-year;
            month_e=month2-month;
            glob_d=day2-day;
            hour_e=hour2-hour;
            min_e=minute2-minute;


            // The test is strictly greater than zero, so an event in the current minute (distance
            // 0) is skipped along with past ones.
            if((temp>0)&&(temp<glob_mi)) {
                event_no = x;
                glob_y = year_e;
                glob_m = month_e;
                glob_mi = temp;
                glob_hr = hour_e;
                glob_min = min_e;
            }
            else{
                glob_d = glob_d1;
            }
        }

        // Stores the winner's differences in the fields that the locals shadow.
        this.glob_m = glob_m;
        this.glob_y = glob_y;
        this.glob_d = glob_d;
        this.glob_hr = glob_hr;
        this.glob_min = glob_min;


        // New_Event is left on the next event, and shoveServicedata relies on this.
        New_Event = myList.get(event_no);

        // These feed the main_alarm text and the alarm_on check in the runnable.
        ty = New_Event.WhenDate_Y;
        tm = New_Event.WhenDate_M;
        td = New_Event.WhenDate_D;
        thr = New_Event.WhenTime_H;
        tmi = New_Event.WhenTime_M;

        G_event_no = event_no;

        // Both views get the updated list, including any zeros filled in above.
        calendar_display.setEvents(myList);
        month_display.setEvents(myList, base_month, base_day, event_selected_no);

    }

    public void StopService() {
        // Stops the service only if setServiceUp has built its intent.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
    }

    //--------------------------------------------------------------------------
    //-------NEXT ALARM TIME CODE----------------------------------------------
    //--------------------------------------------------------------------------
    public void shoveServicedata(){

        // Copies New_Event's date and time into alarm_* for check_alarm, then writes them as
        // string extras into the existing intent and starts the service again with it. New_Event
        // must hold the intended event, which find_next_event ensures when it is called first.
        alarm_hour=New_Event.WhenTime_H;
        alarm_minutes=New_Event.WhenTime_M;
        alarm_day=New_Event.WhenDate_D;
        alarm_month=New_Event.WhenDate_M;
        alarm_year=New_Event.WhenDate_Y;
        // Free users always send sound 2, whatever was chosen.
        if(!PREMIUM_USER){
            alarm_type = 2;
        }

        // Extras are replaced on the same intent object that setServiceUp built.
        if(serviceIntent!=null) {
            serviceIntent.putExtra("year", New_Event.WhenDate_Y.toString());
            serviceIntent.putExtra("month", New_Event.WhenDate_M.toString());
            serviceIntent.putExtra("day", New_Event.WhenDate_D.toString());
            serviceIntent.putExtra("hour", New_Event.WhenTime_H.toString());
            serviceIntent.putExtra("minutes", New_Event.WhenTime_M.toString());
            serviceIntent.putExtra("alarm", "false");
            serviceIntent.putExtra("alarm_type", alarm_type.toString());
        }
        // Calling startService again with the updated intent delivers the new extras to the
        // service that is already running.
        if(serviceIntent!=null) {
            startService(serviceIntent);
        }
    }

    //Builds the service intent for the next event and starts the service.
    public void setServiceUp(){
        // Builds the service intent from the event at event_no, if that index exists, and starts
        // the service on a new thread.
        service_setups++;
        if (LOGGING) Log.i("service", service_setups.toString());

        if (!PREMIUM_USER) {
            alarm_type = 2;
        }

        // With an empty list or an index out of range, no intent is built, and the service is not
        // started until a later call succeeds.
        if ((myList!=null)&(myList.size() > event_no)) {
            New_Event = myList.get(event_no);

            serviceIntent = new Intent(this, EasyTimeService.class);
            serviceIntent.putExtra("year", New_Event.WhenDate_Y.toString());
            serviceIntent.putExtra("month", New_Event.WhenDate_M.toString());
            serviceIntent.putExtra("day", New_Event.WhenDate_D.toString());
            serviceIntent.putExtra("hour", New_Event.WhenTime_H.toString());
            serviceIntent.putExtra("minutes", New_Event.WhenTime_M.toString());
            serviceIntent.putExtra("alarm", "false");
            serviceIntent.putExtra("alarm_type", alarm_type.toString());
        }

        // The thread has no target, so super.run() does nothing; only the startService call in
        // finally has an effect.
        new Thread() {
            public void run() {
                try{
                    super.run();
                }

                catch(Exception e) {
                }

                finally{
                    if (serviceIntent != null) {
                        startService(serviceIntent);
                    }
                }

            }
        }.start();
    }

    //-------------------------------------------------------------------------------------------------------------------------------- /
    //Create event screen.
    public final void create_new_event(){


        // Opens the panel for a new event with empty fields and edit mode off. The Event made here
        // is not the one calendar_ok saves, since that handler builds its own.
        event_edit = false;
        New_Event = new Event();
        // Numbers the event with the panel count before the count is raised.
        New_Event.Number = Event_Tally;

        calendar_display.setVisibility(View.INVISIBLE);
        title_button.setVisibility(View.VISIBLE);
        calendar_cancel.setVisibility(View.VISIBLE);
        calendar_ok.setVisibility(View.VISIBLE);

        calendar_move.setVisibility(View.VISIBLE);
        calendar_copy.setVisibility(View.VISIBLE);

        // Lowered again by cancel_new_event and by deletions.
        Event_Tally++;
        create_event2.setVisibility(View.INVISIBLE);
        delete_event.setVisibility(View.INVISIBLE);
        debug.setText(Event_Tally.toString());

        eventsScreen.setVisibility(View.VISIBLE);
        name_ok.setVisibility(View.INVISIBLE);

        monthly_g.setVisibility(View.INVISIBLE);
        yearly_g.setVisibility(View.INVISIBLE);
        play_g.setVisibility(View.INVISIBLE);
        timer_g.setVisibility(View.INVISIBLE);

        notes.setText("");
        where.setText("");
        // Uses the text carried over from the to-do screen once, then clears it.
        name.setText(preload);
        preload = "";
        duration.setHour(0);
        duration.setMinute(0);

    }

    public void cancel_new_event(){


        // Closes the panel without saving and undoes the count raised when it opened.
        Event_Tally--;
        eventsScreen.setVisibility(View.INVISIBLE);
        scrolling = true;

    }
    //Edit event screen.
    public final void edit_event(int position){

        // Opens the panel on the event at position in edit mode; calendar_ok then saves the edits
        // back to it, and the duration picker writes straight into it.
        event_edit = true;
        event_selector = position;
        New_Event = myList.get(event_selector);

        if (LOGGING) Log.i("BIG",  New_Event.WhenTime_M+" "+ New_Event.WhenTime_H +" "+New_Event.WhenDate_D.toString()+" "+  New_Event.WhenDate_M+" "+New_Event.WhenDate_Y);

        calendar_display.setVisibility(View.INVISIBLE);
        title_button.setVisibility(View.VISIBLE);
        calendar_cancel.setVisibility(View.VISIBLE);
        calendar_ok.setVisibility(View.VISIBLE);

        calendar_copy.setVisibility(View.VISIBLE);
        calendar_move.setVisibility(View.VISIBLE);

        Event_Tally++;
        create_event2.setVisibility(View.INVISIBLE);
        delete_event.setVisibility(View.INVISIBLE);
        debug.setText(Event_Tally.toString());

        eventsScreen.setVisibility(View.VISIBLE);
        name_ok.setVisibility(View.INVISIBLE);

        // Fills the panel from the stored event's fields.
        notes.setText(New_Event.Notes);

        where.setText(New_Event.Where);
        name.setText(New_Event.Name);
        if (LOGGING) Log.i("POOP", New_Event.Name);
        Integer duration_m = New_Event.Duration_M;
        duration.setHour(New_Event.Duration_H);
        duration.setMinute(duration_m);

        // Shows the detail fields for editing.
        more_details_on();

        if (LOGGING) Log.i("BIG",  New_Event.WhenTime_M+" "+ New_Event.WhenTime_H +" "+New_Event.WhenDate_D.toString()+" "+  New_Event.WhenDate_M+" "+New_Event.WhenDate_Y);

    }

    //Formats a dd/MM/yyyy date in the device's short date style.
    public String convertDate(String prevDate) {
        // Parses a day/month/year string and formats it in the device's short date style. Lenient
        // number parsing accepts one-digit parts, so 3 and 5 with a four-digit year read as day 3
        // of month 5.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            d = sdf.parse(prevDate);
        } catch (ParseException e) { }
        // The output order follows the device's locale, not the input order.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(d);
    }

    //Function for showing messages to help people.
    public void show_message(final String title, String message) {

        // Shows a dialog with only an OK button that dismisses it. On Lollipop and later, a
        // Material light alert theme is used; several calls in a row stack their dialogs, the last
        // on top.
        AlertDialog.Builder alert_mtt;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert_mtt = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alert_mtt = new AlertDialog.Builder(MainActivity.this);
        }

        alert_mtt.setTitle(title);
        alert_mtt.setMessage(message);

        // The empty OK handler only closes the dialog.
        alert_mtt.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alert_mtt.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alert = alert_mtt.create();
        alert.show();

    }

    public void show_alarm(String message, String value) {

        // Opens only when no alarm dialog is already showing.
        if (!ison) {
            ison=true;

            AlertDialog.Builder alert_mtt2;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alert_mtt2 = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                alert_mtt2 = new AlertDialog.Builder(MainActivity.this);
            }

            alert_mtt2.setTitle(message);

            alert_mtt2.setMessage(value);

            // OK calls alarm.cancelAlarm, clears the stored alarm flag while keeping the purchase
            // flag, and lets the next alarm open a dialog.
            alert_mtt2.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    quit_alarm();
                    write_ed(false);
                    alarm_showing = false;
                    ison = false;
                }
            });

            alert_mtt2.setIcon(android.R.drawable.ic_dialog_alert);

            AlertDialog alert2 = alert_mtt2.create();
            alert2.show();
        }

    }

    //Present events into list.
    public void present_events() {

        // Rebuilds the list view with one row per event, in list order. Each row is day/month/year
        // hour:minute, then the name and the Active flag; minutes are not padded.
        String set_task;
        Boolean check;
        set_task = "";

        adapter.clear();

        check = false;

        for (int j = 0; j < myList.size(); j++) {

            New_Event = myList.get(j);
            Integer set1, set2, set3, set4, set5;

            set1 = New_Event.WhenDate_D;
            set2 = New_Event.WhenDate_M;
            set3 = New_Event.WhenDate_Y;
            set4 = New_Event.WhenTime_H;
            set5 = New_Event.WhenTime_M;
            set_task = "";

            // The row order matches myList, which is why a listView row index can be used as the
            // event index when the rows come from this method.
            set_task = set1 + "/" + set2 + "/" + set3 + " " + set4 + ":" + set5 + " " + New_Event.Name + " " + New_Event.Active;

            adapter.add(set_task);

            check = New_Event.Active;
        }

        adapter.notifyDataSetChanged();

        Integer tally= myList.size();

        if (LOGGING) Log.i("present", tally.toString());

    }

    //---------------- build lists for days----------------
    public void show_daylist(int day,int month,int year) {

        // Fills the list view with the events on the given day, month (1-based) and year, in list
        // order, then runs internal_sort on myList itself.
        String set_task;
        Boolean check;
        set_task = "";

        adapter.clear();

        check = false;

        for (int j = 0; j < myList.size(); j++) {

            New_Event = myList.get(j);
            Integer set1=0, set2, set3, set4, set5;

            set1 = New_Event.WhenDate_D;
            set2 = New_Event.WhenDate_M;
            set3 = New_Event.WhenDate_Y;
            set4 = New_Event.WhenTime_H;
            set5 = New_Event.WhenTime_M;
            set_task = "";

            // Compares day, year and month with Integer.equals against the boxed int arguments.
            if((set1.equals(day))&(set3.equals(year))&(set2.equals(month))) {

                set_task = set1 + "/" + set2 + "/" + set3 + " " + set4 + ":" + set5 + " " + New_Event.Name + " ";
                adapter.add(set_task);
                check = New_Event.Active;
            }
        }
        // Reorders myList, not the rows already added.
        internal_sort();

        adapter.notifyDataSetChanged();

    }
    //---------------- build lists for months----------------
    public void show_monthlist(int month,int year) {

        // Fills the list view with the events whose month and year equal the arguments, in list
        // order.
        String set_task;
        Boolean check;
        set_task = "";

        adapter.clear();

        check = false;

        for (int j = 0; j < myList.size(); j++) {

            New_Event = myList.get(j);
            Integer set1=0, set2, set3, set4, set5;

            set1 = New_Event.WhenDate_D;
            set2 = New_Event.WhenDate_M;
            set3 = New_Event.WhenDate_Y;
            set4 = New_Event.WhenTime_H;
            set5 = New_Event.WhenTime_M;
            set_task = "";

            if((set2.equals(month))&(set3.equals(year))) {

                set_task = set1 + "/" + set2 + "/" + set3 + " " + set4 + ":" + set5 + " " + New_Event.Name + " ";
                adapter.add(set_task);
                check = New_Event.Active;
            }
        }
        adapter.notifyDataSetChanged();

    }
    //---------------- build lists for weeks----------------
    public void show_weeklist(int day,int month,int year) {

        String set_task;
        Boolean check;
        set_task = "";

        adapter.clear();

        check = false;

        for (int j = 0; j < myList.size(); j++) {

            New_Event = myList.get(j);
            Integer set1=0, set2, set3, set4, set5;

            set1 = New_Event.WhenDate_D;
            set2 = New_Event.WhenDate_M;
            set3 = New_Event.WhenDate_Y;
            set4 = New_Event.WhenTime_H;
            set5 = New_Event.WhenTime_M;
            set_task = "";

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, set3);
            cal.set(Calendar.MONTH, set2);
            cal.set(Calendar.DATE, set1);

            int x=cal.getFirstDayOfWeek();

            set1=cal.get(Calendar.DAY_OF_MONTH);
            Integer month_c = cal.get(Calendar.MONTH);
            Integer year_c = cal.get(Calendar.YEAR);

            int z1=set1.compareTo(day);

            if((z1<=7)&&(month_c.equals(month))&(year_c.equals(year))){

            set_task = New_Event.WhenDate_D + "/" + set2 + "/" + set3 + " " + set4 + ":" + set5 + " " + New_Event.Name + " ";
            adapter.add(set_task);
            check = New_Event.Active;
        }
    }
        adapter.notifyDataSetChanged();

    }

    //---------------- Sort the arrays by time, one pass of neighbour swaps. ----------------
    public void internal_sort(){

        // Makes a single pass that swaps neighbouring events whose hour, or equal hour with later
        // minute, is out of order; dates are ignored. Hours 9, 8, 7 become 8, 9, 7 and then 8, 7,
        // 9, so one pass moves only the largest time to the end.
        Integer temp_hours=0;
        Integer temp_mins=0;

        if(myList.size()>1) {

            int x5 = 0;

            // Compares each pair of neighbours once, from the front to the back.
            while (x5 < myList.size() - 1) {
                Event Sorter1 = myList.get(x5);
                Event Sorter2 = myList.get(x5 + 1);

                temp_hours = Sorter1.WhenTime_H;
                temp_mins = Sorter1.WhenTime_M;

                Integer z;

                z = temp_hours.compareTo(Sorter2.WhenTime_H);

                if (z > 0) {
                    myList.set(x5, Sorter2);
                    myList.set(x5 + 1, Sorter1);
                }

                // Minutes are compared only when the hours are equal.
                if (temp_hours.equals(Sorter2.WhenTime_H)) {
                    z = temp_mins.compareTo(Sorter2.WhenTime_M);
                    if (z > 0) {
                        myList.set(x5, Sorter2);
                        myList.set(x5 + 1, Sorter1);
                    }
                }

                x5++;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void write_backup_to_file(){

        try{

            // Writes the event list alone, without the tips flag or to-do list, so this file is
            // laid out differently from the profile files.
            FileOutputStream fos = openFileOutput("EasyBack2_bu.txt", MODE_WORLD_READABLE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            // With a null list nothing is written after the stream header.
            if(myList!=null){oos.writeObject(myList);}

            oos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void write_export_to_file(){

        try{

            // Same layout as the backup; read_import_from_file reads this file back.
            FileOutputStream fos = openFileOutput("EasyBack2_exp.txt", MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            if(myList!=null){oos.writeObject(myList);}

            oos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Boolean read_ed(){
        // Reads two booleans, the alarm flag and then the purchase flag, and returns the alarm
        // flag. If the file is missing or unreadable, it returns false and BOUGHT_ITEM1 keeps its
        // value.
        Boolean  back = false;

        try{
            FileInputStream fis = openFileInput("EasyGlob.txt");

            if(fis != null) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // The order must match write_ed.
                back = ois.readBoolean();
                BOUGHT_ITEM1 = ois.readBoolean();
                ois.close();

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The one-second loop calls this on every tick, so the file is opened once a second.
        return back;
    }

    public void write_ed(Boolean ed){
        // Overwrites the flag file with the given alarm flag followed by the current purchase
        // flag.
        try {
            FileOutputStream fos = openFileOutput("EasyGlob.txt", MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeBoolean(ed);

            oos.writeBoolean(BOUGHT_ITEM1);
            oos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Saves the events of the current profile.
    public void write_events_to_file(){

        // Saves the event list, then the tips flag, then the to-do list to the current profile's
        // file. read_events_from_file reads them back in that order.
        if ((PROFILE < 1) | (PROFILE > 5)) {
            PROFILE = 1;
        }

        try{

            FileOutputStream fos = null;

            if(PROFILE==1) {
                fos = openFileOutput("EasyBack2.txt", MODE_PRIVATE);
            }
            if(PROFILE==2){
                fos = openFileOutput("EasyBack2p2.txt", MODE_PRIVATE);
            }
            if(PROFILE==3){
                fos = openFileOutput("EasyBack2p3.txt", MODE_PRIVATE);
            }
            if(PROFILE==4){
                fos = openFileOutput("EasyBack2p4.txt", MODE_PRIVATE);
            }
            if(PROFILE==5){
                fos = openFileOutput("EasyBack2p5.txt", MODE_PRIVATE);
            }
            // The to-do list is the backing list of nadapter, so adapter edits are saved through
            // it.
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            if(myList!=null){oos.writeObject(myList);}

            // The tips flag is stored per profile.
            oos.writeBoolean(tutorial);

            // The to-do list is stored per profile.
            oos.writeObject(listtodo);

            oos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void read_import_from_file(){

        // Replaces myList with the list from the export file; the tips flag and to-do list do not
        // change.
        if ((PROFILE < 1) | (PROFILE > 5)) {
            PROFILE = 1;
        }

        try{
            FileInputStream fis = openFileInput("EasyBack2_exp.txt");

            if(fis != null) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // The caller saves the imported list into the current profile.
                myList = (ArrayList<Event>) ois.readObject();
                ois.close();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void read_events_from_file(){

        // Loads the current profile's file and replaces myList, tutorial and the to-do adapter's
        // contents, in the same order as write_events_to_file.
        try{
            FileInputStream fis = null;

            if(PROFILE==1) {
                fis = openFileInput("EasyBack2.txt");
            }
            if(PROFILE==2){
                fis = openFileInput("EasyBack2p2.txt");
            }
            if(PROFILE==3){
                fis = openFileInput("EasyBack2p3.txt");
            }
            if(PROFILE==4){
                fis = openFileInput("EasyBack2p4.txt");
            }
            if(PROFILE==5){
                fis = openFileInput("EasyBack2p5.txt");
            }

            // A PROFILE outside 1 to 5 leaves fis null and goes to the branch below.
            if(fis != null) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                myList = (ArrayList<Event>) ois.readObject();

                // Read in the order written: events, tips flag, to-do list.
                tutorial = ois.readBoolean();

                ArrayList<String> todo = (ArrayList<String>) ois.readObject();
                nadapter.clear();
                nadapter.addAll(todo);

                ois.close();
            }
            else if (PROFILE >= 2) {
                // An unknown profile from 2 upward starts empty and writes an empty file.
                clr_mylist();
            }
        }
        catch (FileNotFoundException e){
            // A profile from 2 to 5 with no file yet starts empty and gets a file; profile 1 keeps
            // the list already in memory.
            if (PROFILE >= 2) {
                clr_mylist();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    //Turns premium off when fewer than 31 days remain of the year after the stored date; stores today's date if there is none.
    public void checkPremiumsubs(){

        // Reads a stored day, month and year, adds a year, and turns premium off when less than 31
        // days remain until then. If the file cannot be opened, fis stays null and the finally
        // block stores today's date.
        Integer day=0;
        Integer month=0;
        Integer year=0;
        Long today;
        Long enddate;

        FileInputStream fis = null;

        try {

            // openFileInput throws if the file is missing, which leaves fis null for the finally
            // block.
            fis = openFileInput("EasyPrem.txt");
            if (fis != null) {

                ObjectInputStream ois = new ObjectInputStream(fis);

                day = ois.readInt();
                month = ois.readInt();
                year = ois.readInt();

                ois.close();

                // The end date is one year after the stored date.
                year = year + 1;

                Integer day2 = 0;
                Integer month2 = 0;
                Integer year2 = 0;

                Calendar cal2 = Calendar.getInstance();
                year2 = cal2.get(Calendar.YEAR);
                month2 = cal2.get(Calendar.MONTH);
                month2 = month2 + 1;
                day2 = cal2.get(Calendar.DAY_OF_MONTH);

                Calendar cal5 = Calendar.getInstance();
                // Calendar.set(year, month, day) takes the month as 0-based.
                cal5.set(year, month, day);
                enddate = cal5.getTimeInMillis();

                today = cal2.getTimeInMillis();

                // 31 days × 86,400,000 ms = 2,678,400,000 ms, so premium ends once fewer than 31
                // days remain.
                if (enddate - today < 2678400000L) {
                    PREMIUM_USER = false;
                }
            }
        } catch (Exception e) {
            Log.i("PEEPS", "erorR");
            e.printStackTrace();
        }
        finally {
            // Writes today's date only when the file could not be opened.
            if(fis==null) {
                writepremdate();
            }
        }
    }

    public void writepremdate(){

        // Stores today as three ints: day, 1-based month and year, the order checkPremiumsubs
        // reads.
        FileOutputStream fos;
        try {
            fos = openFileOutput("EasyPrem.txt", MODE_PRIVATE);

            ObjectOutputStream oos = new ObjectOutputStream(fos);
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            month = month + 1;
            oos.writeInt(cal.get(Calendar.DAY_OF_MONTH));
            oos.writeInt(month);
            oos.writeInt(year);
            oos.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void clr_mylist(){
        // Empties the event list and the list view, then saves the empty list to the current
        // profile.
        myList.clear();
        adapter.clear();
        write_events_to_file();
    }

    //Function for moving to next week.
    public void nextWeek_visual() {

        // Moves the grid forward a week. It steps back from the month_d_* date to the week's first
        // day, adds seven days, and sets month_d_*, day_selected and base_* from the result.
        Integer dayOfMonth = month_d_day;
        Integer month = month_d_month - 1;
        Integer year = month_d_year;

        if(LOGGING) Log.i("NWV", dayOfMonth.toString());

        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, dayOfMonth);

        // After a slot tap, month_d_* holds the slot's date, and stepping back returns to its week
        // start. With the week starting on day 2 and the slot on day 5, the new week starts on day
        // 9.
        while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
            cal.add(Calendar.DATE, -1);
        }

        // Adding days rolls the month and year over as needed.
        cal.add(Calendar.DATE, 7);

        month_d_year = cal.get(Calendar.YEAR);
        month_d_month = cal.get(Calendar.MONTH);

        month_d_month = month_d_month + 1;

        month_d_day = cal.get(Calendar.DAY_OF_MONTH);

        // The grid's column math in onTouch(Cell2) starts from this day.
        day_selected = month_d_day;

        base_day = month_d_day;
        base_month = month_d_month;
        base_year = month_d_year;

        if(LOGGING)Log.i("NWV", base_month.toString());

        month_display.setEvents(myList, base_month, base_day, event_selected_no);
        month_display.setVisibility(View.GONE);
        month_display.setVisibility(View.VISIBLE);
        title_button.setText("Week Beginning:"+convertDate(base_day.toString()+"/"+base_month.toString()+"/"+base_year.toString()));

        if(LOGGING) Log.i("NWV", day_selected.toString());

    }

    public void playAlarm(int choice) {

        // Stops any preview first, then plays the chosen sound once at full player volume on the
        // music stream.
        stopAlarm();

        // This player is released as soon as a valid choice replaces it with MediaPlayer.create.
        nmediaplayer = new MediaPlayer();

        if(choice==1) {
            nmediaplayer.release();
            nmediaplayer = MediaPlayer.create(this, R.raw.alarmbird);
        }
        if(choice==2) {
            nmediaplayer.release();
            nmediaplayer = MediaPlayer.create(this, R.raw.alarmclock);
        }
        if(choice==3) {
            nmediaplayer.release();
            nmediaplayer = MediaPlayer.create(this, R.raw.alarmairhorn);
        }
        if(choice==4) {
            nmediaplayer.release();
            nmediaplayer = MediaPlayer.create(this, R.raw.alarmgentle);
        }

        // The stream volume chosen in settings controls how loud it is; setVolume(1, 1) is the
        // player's full relative level.
        nmediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        nmediaplayer.setVolume(1, 1);
        nmediaplayer.setLooping(false);
        nmediaplayer.start();
        // Pushes the current alarm_type to the service along with New_Event.
        shoveServicedata();
    }

    public void stopAlarm() {
        // Stops and releases the player when there is one.
        if(nmediaplayer != null) {
            nmediaplayer.stop();
            nmediaplayer.release();
        }
    }

    /**
     * Volume level spinner; positions 0 to 4 become levels 1 to 5.
     */
    Spinner volume_control;

    public void lastWeek_visual() {

        // Same as nextWeek_visual but moves back seven days from the week start.
        Integer dayOfMonth = month_d_day;
        Integer month = month_d_month - 1;
        Integer year = month_d_year;

        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, dayOfMonth);

        while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
            cal.add(Calendar.DATE, -1);
        }

        // Subtracting days rolls the month and year back as needed.
        cal.add(Calendar.DATE, -7);

        month_d_year = cal.get(Calendar.YEAR);
        month_d_month = cal.get(Calendar.MONTH);

        month_d_month = month_d_month + 1;

        month_d_day = cal.get(Calendar.DAY_OF_MONTH);

        day_selected = month_d_day;

        base_day = month_d_day;
        base_month = month_d_month;
        base_year = month_d_year;

        month_display.setEvents(myList, base_month, base_day, event_selected_no);
        month_display.setVisibility(View.GONE);
        month_display.setVisibility(View.VISIBLE);
        title_button.setText("Week Beginning:"+convertDate(base_day.toString()+"/"+base_month.toString()+"/"+base_year.toString()));

        if(LOGGING)Log.i("LWV", day_selected.toString());

    }
    public void quit_alarm(){
        // Called from the alarm dialog's OK button.
        alarm.cancelAlarm(this);
    }

    public void check_alarm(){

        // Shows the alarm dialog when today's date equals alarm_* and the clock is within the
        // first 40 seconds of the alarm's hour and minute.
        if(!alarm_showing) {
            find_next_event();
            Event next_event = myList.get(event_no);

            Calendar cal = Calendar.getInstance();

            Integer year = cal.get(Calendar.YEAR);
            Integer month = cal.get(Calendar.MONTH);
            month = month + 1;
            Integer day = cal.get(Calendar.DAY_OF_MONTH);
            Integer hour = cal.get(Calendar.HOUR_OF_DAY);
            Integer minute = cal.get(Calendar.MINUTE);

            Integer second = cal.get(Calendar.SECOND);

            // An hour difference and a minute difference of 0 both mean an exact match.
            Integer hour_a = 0;
            hour_a = Math.abs(hour - alarm_hour);

            Integer min_a = 0;
            min_a = Math.abs(minute - alarm_minutes);

            if (LOGGING) Log.i("ALA", alarm_year.toString()+alarm_month.toString()+alarm_day.toString()+alarm_hour.toString()+alarm_minutes.toString());

            if (LOGGING) Log.i("ALA",year+""+month+""+day+""+hour+""+minute);

            if (LOGGING) Log.i("ALA",hour_a.toString()+" "+min_a.toString()+" "+second);

            Boolean in_alarm_minute = false;

            // With an alarm at 14:30, 14:30:39 counts as inside the minute and 14:30:40 does not.
            if (((hour_a == 0) & (min_a == 0) & (!(second >= 40)))) {
                in_alarm_minute = true;
            }

            // Integer.equals compares values, not references.
            if (((year.equals(alarm_year)) & (month.equals(alarm_month)) & (day.equals(alarm_day)) & (in_alarm_minute))) {
                show_alarm("a","b");
                alarm_showing = true;
            }

        }}

    //Function for connecting to a paired Bluetooth device.
    public void Bluetooth_send() throws IOException
    {
        // Connects an RFCOMM socket to a bonded device, using the first UUID it advertises, and
        // keeps the socket's streams for write and run. It logs a message when Bluetooth is off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                if (pairedDevices.size() > 0){

                    Object[] devices = pairedDevices.toArray();
                    BluetoothDevice device = (BluetoothDevice) devices[1];

                    ParcelUuid[] uuids = device.getUuids();

                    // connect() blocks until the connection succeeds or fails.
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuids[0].getUuid());
                    socket.connect();
                    outputStream = socket.getOutputStream();
                    inStream = socket.getInputStream();
                }

                Log.e("error", "No appropriate paired devices.");
            } else {
                Log.e("error", "Bluetooth is disabled.");
            }
        }

    }

    //Function for writing strings to a bluetooth connection.
    public void write(String s) throws IOException {
        // Sends the string's bytes in the default charset; Bluetooth_send must have opened the
        // stream first.
        outputStream.write(s.getBytes());
    }

    //Function for running a bluetooth connection constantly.
    public void run() {
        // Reads from the socket in an endless loop and never returns, so it must run on its own
        // thread.
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytes = 0;

        while (true) {
            try {
                bytes = inStream.read(buffer, bytes, BUFFER_SIZE - bytes);
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void more_details_off(){
        // Hides the six detail widgets: notes, location, duration and their OK buttons.
        for (View v : new View[]{notes, notes_ok, where, where_ok, duration, duration_ok}) v.setVisibility(View.INVISIBLE);
    }

    public void more_details_on(){
        // Shows the same six widgets.
        for (View v : new View[]{notes, notes_ok, where, where_ok, duration, duration_ok}) v.setVisibility(View.VISIBLE);
    }

}
