/*
 * Rings an alarm when a scheduled broadcast arrives, and keeps ringing until a flag in the private
 * file EasyGlob.txt turns false. setAlarm schedules this receiver through AlarmManager one second
 * ahead and passes the sound choice as a string extra. onReceive sets the flag to true, starts the
 * chosen sound and a long vibration, then polls the flag on a Timer thread. Whatever writes false
 * to the file ends the poll, which then stops the vibrator and releases the player. cancelAlarm
 * drops the pending broadcast and silences the player and vibrator held by the instance it is
 * called on.
 */
package com.lorrodor.easytime.easytimefree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Alarm extends BroadcastReceiver {

    private final int UPDATE_INTERVAL = 500; // ms

    /**
     * Each receiver instance owns one Timer; the polling task cancels it when it finishes, and
     * after that this instance cannot schedule on it again.
     */
    private Timer timer = new Timer();
    public MediaPlayer nmediaplayer;
    /**
     * A 0 to 5 scale that onReceive turns into player volume as volume × 0.2, so the default 5
     * gives the full volume of 1.0.
     */
    public Integer volume = 5;

    Vibrator vibrator = null;

    /**
     * Plays the selected alarm sound and vibrates until the flag in EasyGlob.txt is cleared.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // The stop flag is raised to true before anything plays, so the poller below does not
            // read a false left by the previous alarm and stop at once.
            FileOutputStream fileOut = context.openFileOutput("EasyGlob.txt", Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeBoolean(true);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        String type = intent.getStringExtra("alarm_type");
        // A missing extra or a non-numeric string makes parseInt throw here, before any sound
        // starts; setAlarm supplies the decimal form of an int.
        Integer num = Integer.parseInt(type);
        if (MainActivity.LOGGING) {
            Log.i("NANA", type + " " + intent.toString());
        }


        if (MainActivity.LOGGING) {
            Log.i("NANA", num.toString());
        }
        nmediaplayer = new MediaPlayer();
        // Default sound, so any value outside 1–4 still plays alarmbird. Each player that is
        // replaced is released first.
        nmediaplayer.release();
        nmediaplayer = MediaPlayer.create(context, R.raw.alarmbird);
        if (num == 1) {
            nmediaplayer.release();
            nmediaplayer = MediaPlayer.create(context, R.raw.alarmbird);
        }
        if (num == 2) {
            nmediaplayer.release();
            nmediaplayer = MediaPlayer.create(context, R.raw.alarmclock);
        }
        if (num == 3) {
            nmediaplayer.release();
            nmediaplayer = MediaPlayer.create(context, R.raw.alarmairhorn);
        }
        if (num == 4) {
            nmediaplayer.release();
            nmediaplayer = MediaPlayer.create(context, R.raw.alarmgentle);
        }
        nmediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (MainActivity.LOGGING) {
            Log.i("SSS", volume.toString());
        }
        Float level = volume.floatValue();
        if (MainActivity.LOGGING) {
            Log.i("SSS", level.toString());
        }
        // Scales the volume to MediaPlayer's 0–1 range: 5 gives 5.0 × 0.2 = 1.0, and 3 gives 0.6.
        level = level * 0.2f;
        if (MainActivity.LOGGING) {
            Log.i("SSS", level.toString());
        }
        nmediaplayer.setVolume(level, level);

        nmediaplayer.setLooping(false);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU on only while playback and vibration are being
        // started; it is released right after, not held while the alarm rings.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        wl.acquire();
        nmediaplayer.start();
        // 50000 ms gives about 50 seconds of vibration unless the poller cancels it earlier; API
        // 26 and later use VibrationEffect, older versions the millisecond overload.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(50000, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(50000);
        }

        wl.release();


        // The flag is polled on this receiver's timer thread, so onReceive returns at once and the
        // main thread stays free; the timer is cancelled once the flag is cleared.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Boolean runTask = true;

                // Keep ringing until another component writes false to the flag file
                while (runTask) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // ignored
                    }

                    try {
                        FileInputStream fileIn = context.openFileInput("EasyGlob.txt");
                        if (fileIn != null) {
                            ObjectInputStream in = new ObjectInputStream(fileIn);
                            // If opening or reading the file throws, the exception is logged and
                            // runTask keeps its last value, so the loop goes on polling every 100
                            // ms.
                            runTask = in.readBoolean();
                            in.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (runTask == false) {

                        // Vibration and sound are stopped once, and the loop then ends; the player
                        // is released here, so it must not be used again.
                        vibrator.cancel();
                        nmediaplayer.stop();
                        nmediaplayer.release();

                        try {
                            FileOutputStream fileOut = context.openFileOutput("EasyGlob.txt", Context.MODE_PRIVATE);
                            ObjectOutputStream out = new ObjectOutputStream(fileOut);
                            out.writeBoolean(false);
                            out.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                }
                // Ends the timer thread once the loop has exited.
                timer.cancel();
            }
        }, 0);
    }

    public void flacksake() {
    }


    public void settype(int num) {
        if (MainActivity.LOGGING) {
            Log.i("SSS", volume.toString());
        }
    }

    public void setAlarm(Context context, int alarm_type) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An explicit intent to this receiver class; request code 0 with FLAG_UPDATE_CURRENT means
        // a new call replaces the extra of any pending alarm instead of adding a second one.
        Intent i = new Intent(context, Alarm.class);
        String type = Integer.toString(alarm_type);
        if (MainActivity.LOGGING) {
            Log.i("NANA", type);
        }
        i.putExtra("alarm_type", type);
            /*

            We add this extra in our intent which we get in the receiver class onReceive method.
            The integer argument is passed as a string in the intent on the receiver side.
            Then we convert it to integer using Integer.parseInt(string contained in intent) method.

             */
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Fires once, 1000 ms from now by wall-clock time, waking the device and running even in
        // Doze idle.
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
                pi);


    }


    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, Alarm.class);
        // Matches the PendingIntent made in setAlarm, because intent matching compares the
        // component and the request code but not the extras.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Touches only the player and vibrator stored on this instance; both stay null unless
        // onReceive ran on it.
        if (nmediaplayer != null) {
            nmediaplayer.setVolume(0f, 0f);
            nmediaplayer.stop();
            nmediaplayer.reset();
            nmediaplayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

}
