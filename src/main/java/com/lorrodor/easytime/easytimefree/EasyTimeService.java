/*
 * Runs as a started service that reads an alarm's date, hour, minute, on flag and sound type from
 * string extras of each start intent, swaps its MediaPlayer for the sound of that type, and
 * schedules a task that checks the clock every 30 seconds. The task compares today's date and time
 * with the stored fields. On a match while alarm_on is false, it holds a partial wake lock around
 * doit, which hands the type to Alarm, and then sets alarm_on to true. The fields are written by
 * onStartCommand on the main thread and read by the Timer's own thread.
 */
package com.lorrodor.easytime.easytimefree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class EasyTimeService extends Service {

    private static final int NOTIFICATION_EX = 1;

    Alarm alarm = new Alarm();

    /**
     * These stay null until the first start intent is parsed. A null hour keeps the timer from
     * ever matching, and a null year, month or day fails the equals checks.
     */
    public Integer alarm_type,alarm_year,alarm_month,alarm_day,alarm_hour;
    /**
     * Timer period in milliseconds: 30000 is 30 seconds.
     */
    private final int UPDATE_INTERVAL= 30000;
    private Timer timer= new Timer();
    public Integer alarm_minutes = 0,vib_delay = 0;
    /**
     * alarm_on starts true, so nothing fires before an intent sets it false; the timer fires only
     * while it is false.
     */
    public Boolean alarm_on = true,ALARMIT = false;
    private NotificationManager notificationManager;
    public MediaPlayer nmediaplayer;

    /**
     * Prepares the bird sound as the default player, so onStartCommand always has a player to
     * release.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (MainActivity.LOGGING) Log.i("SSS", "soncreate");

        nmediaplayer = new MediaPlayer();
        nmediaplayer.release();
        nmediaplayer = MediaPlayer.create(this, R.raw.alarmbird);
        nmediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        nmediaplayer.setVolume(1f,1f);
        nmediaplayer.setLooping(false);

    }

    /**
     * Cancelling the Timer drops every task scheduled by any start; the current player is then
     * released.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        nmediaplayer.release();
    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system restarts a killed service with a null intent; the app's
        // activity is then opened and no extras are read.
        if (intent == null) startApp();

        // When the public ALARMIT flag is true, every start sets an alarm of type 2 at once,
        // without the time check.
        if(ALARMIT) alarm.setAlarm(this, 2);

        notificationManager= (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        if(intent !=null){
            if (MainActivity.LOGGING) Log.i("SSS","onstart" + intent.toString());
            else if (MainActivity.LOGGING) Log.i("SSS","null");
        }

        if(intent != null) {
            // Every extra but "alarm" must be present and numeric: Integer.parseInt throws
            // NumberFormatException on null or non-digits, which ends this call before the timer
            // is scheduled.
            String alarm_yearStr = intent.getStringExtra("year");
            String alarm_monthStr = intent.getStringExtra("month");
            String alarm_dayStr = intent.getStringExtra("day");
            String alarm_hourStr = intent.getStringExtra("hour");
            String alarm_minutesStr = intent.getStringExtra("minutes");
            String alarm_onStr = intent.getStringExtra("alarm");
            String alarm_typeStr = intent.getStringExtra("alarm_type");

            alarm_year = Integer.parseInt(alarm_yearStr);
            alarm_month = Integer.parseInt(alarm_monthStr);
            alarm_day = Integer.parseInt(alarm_dayStr);
            alarm_hour = Integer.parseInt(alarm_hourStr);
            alarm_minutes = Integer.parseInt(alarm_minutesStr);
            // Boolean.parseBoolean gives true only for "true" in any case; a missing or other
            // value gives false, which arms the alarm for the timer.
            alarm_on = Boolean.parseBoolean(alarm_onStr);
            alarm_type = Integer.parseInt(alarm_typeStr);
        }

        // The player of the last start (or of onCreate) is released before it is replaced.
        nmediaplayer.release();
        nmediaplayer = new MediaPlayer();
        // Types 1 to 4 pick a sound, and the new player is released for it; any other type, or a
        // null intent, leaves the new player without a data source.
        if(intent != null) {
            if (alarm_type == 1) {
                nmediaplayer.release();
                nmediaplayer = MediaPlayer.create(this, R.raw.alarmbird);
            }
            if (alarm_type == 2) {
                nmediaplayer.release();
                nmediaplayer = MediaPlayer.create(this, R.raw.alarmclock);
            }
            if (alarm_type == 3) {
                nmediaplayer.release();
                nmediaplayer = MediaPlayer.create(this, R.raw.alarmairhorn);
            }
            if (alarm_type == 4) {
                nmediaplayer.release();
                nmediaplayer = MediaPlayer.create(this, R.raw.alarmgentle);
            }
        }
        // These settings apply to whichever player was kept, including one with no sound set.
        nmediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        nmediaplayer.setVolume(1f,1f);

        nmediaplayer.setLooping(false);



        if (MainActivity.LOGGING) Log.i("ZService", "hi");
        if (alarm_year != null) {
            if (MainActivity.LOGGING) Log.i("ZService", alarm_year.toString());
            else if (MainActivity.LOGGING) Log.i("ZService", "null");
        }

        // This is the icon to use on the notification
        int icon = android.R.drawable.stat_notify_sync;
        // This is the scrolling text of the notification
        String tickerText = "Hello";
        // This is the time that the notification was created
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);
        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Toast toast = Toast.makeText(this, "Started!", Toast.LENGTH_LONG);



        // Schedule the timer, to wake up every 30 seconds
        timer.scheduleAtFixedRate(new TimerTask() {

                                      // Runs on the Timer's background thread. Each start adds one
                                      // more such task to the same Timer, and all of them read the
                                      // shared fields.
                                      @Override
                                      public void run() {

                                          // Passes the current type to Alarm on every tick, so a
                                          // type from a later start is used.
                                          if(alarm_type != null) alarm.settype(alarm_type);
                                          if (MainActivity.LOGGING) Log.i("SSS", "intimer");

                                          boolean t = false;
                                          Calendar calendar = Calendar.getInstance();
                                          Integer year = calendar.get(Calendar.YEAR);
                                          Integer month1 = calendar.get(Calendar.MONTH);
                                          // Calendar.MONTH counts from 0, so January becomes 1
                                          // here before it is compared with alarm_month.
                                          Integer month = month1 + 1;
                                          Integer day = calendar.get(Calendar.DAY_OF_MONTH);
                                          Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
                                          Integer minutes = calendar.get(Calendar.MINUTE);
                                          Integer seconds = calendar.get(Calendar.SECOND);

                                          // 500 can never be a difference of two hours of day, so
                                          // with no alarm_hour the minute test below never passes.
                                          Integer hourdiff = 500;

                                          Integer minutesdiff = 0;
                                          Integer secondsdiff = 0;

                                          if(alarm_hour != null) hourdiff = Math.abs(hour - alarm_hour);
                                          if(alarm_minutes != null) minutesdiff = Math.abs(minutes - alarm_minutes);
                                          // Example: alarm at 7:30; a tick at 7:30:25 sets t, one
                                          // at 7:30:55 does not. The 40-second window is longer
                                          // than the 30-second period, so at least one tick
                                          // usually lands in it.
                                          if(hourdiff == 0 & minutesdiff == 0) {
                                          // if within the first 40 seconds of the alarm minute then trigger alarm
                                            if(seconds < 40) t = true;
                                          }
                                          else {
                                            t = false;
                                          }
                                          // Integer.equals against a null alarm field returns
                                          // false, so no alarm fires before a start has set the
                                          // date.
                                          if (year.equals(alarm_year) & month.equals(alarm_month) & day.equals(alarm_day) &
                                                  t == true ){
                                              // Setting alarm_on to true after firing stops the
                                              // later ticks in the same window from firing again;
                                              // only a new start whose "alarm" extra is not "true"
                                              // re-arms it.
                                              if(alarm_on == false) {
                                                  PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                                                  // The partial wake lock keeps the CPU running while
                                                  // doit sets the alarm, and is released right after.
                                                  PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
                                                  wl.acquire();
                                                  doit();
                                                  wl.release();
                                                  alarm_on = true;
                                                  // vib_delay counts firings and returns to 0 once it
                                                  // passes 2000.
                                                  vib_delay++;
                                                  if (vib_delay > 2000) {
                                                      vib_delay =0;
                                                  }

                                              }
                                          }

                                      }

                                  },
                0,
                UPDATE_INTERVAL);
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent path above.
        return START_STICKY;
    }

    /**
     * Cancels the shared Timer. A cancelled Timer throws IllegalStateException on the next
     * scheduleAtFixedRate, so a later onStartCommand would fail at that call.
     */
    private void stopService() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Called from the timer task while the wake lock is held; passes the stored alarm_type to
     * Alarm.
     */
    public void doit() {
        if (MainActivity.LOGGING) Log.i("SSS", "ALARM_SET!!");
        alarm.setAlarm(this,alarm_type);
    }

    /**
     * Builds a dialog with a fixed title and message and one OK button that only closes it, using
     * the service as context.
     */
    private void showMessage() {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("My title");
        builder.setMessage("This is my message.");

        // Add the button
        builder.setPositiveButton("OK", null);

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a service is not an Activity context.
     */
    public void startApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



}
