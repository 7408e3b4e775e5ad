/*
 * Drives EasyTimeService under Robolectric to check when it schedules an alarm and what the Alarm
 * receiver does when that alarm fires. Each alarm test writes an events file with one event and
 * starts MainActivity so that it hands Android a service intent. It then builds the service from
 * that intent and polls the shadow AlarmManager for the alarm the service's timer sets. Real
 * wall-clock time matters, so notPast waits for a fresh minute when the current second is too
 * late. The sticky-restart test instead calls onStartCommand with a null intent and checks the
 * activity it opens and the players it ends.
 */
package com.lorrodor.easytime.easytimefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 17 and 18: the service's check of the wall clock, the alarm and the sticky restart. */
public class AlarmTest extends AppTest {

    /** Now, or the next minute's start when now is past that second of its minute. */
    static Calendar notPast(int second) throws InterruptedException {
        int now = Calendar.getInstance().get(Calendar.SECOND);
        // If now is second 45 and the limit is 30, this sleeps (60 - 45) * 1000 + 200 = 15200 ms,
        // to about 0.2 s into the next minute. The extra 200 ms keeps the wake-up from landing
        // just before the minute turns.
        if (now > second) {
            Thread.sleep((60 - now) * 1000L + 200);
        }
        return Calendar.getInstance();
    }

    /** Saves an event at that time, starts the app and the service from the intent the app asked for. */
    ServiceController<EasyTimeService> service(Calendar at) throws Exception {
        // The file must exist before start(), because the app reads its events when it is created.
        saved(event(at, "Meeting"));
        start();
        // startCommand(0, 1) passes flags 0 and start id 1 together with the intent the app itself
        // asked Android to start.
        return Robolectric.buildService(EasyTimeService.class, startedService()).create().startCommand(0, 1);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm the service's timer sets, waited for a while; null when none is set. */
    static ShadowAlarmManager.ScheduledAlarm scheduled(long millis) throws InterruptedException {
        // Polls every 20 ms up to the limit, because the alarm comes from the service's timer and
        // not from the call that started it. Peeking leaves the alarm scheduled.
        for (long waited = 0; waited < millis && alarms().peekNextScheduledAlarm() == null; waited += 20) {
            Thread.sleep(20);
        }
        return alarms().peekNextScheduledAlarm();
    }

    @Test
    public void theEventsMinuteSetsTheAlarmThatRingsAndVibratesUntilOk() throws Exception {
        ServiceController<EasyTimeService> service = service(notPast(30));
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled(3000);
        assertNotNull(alarm);
        // The trigger must be at most one second ahead, so the alarm is for the event's minute
        // that has already begun.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 1000);

        Alarm receiver = new Alarm();
        // The PendingIntent's saved intent is what Android would deliver, so the receiver is
        // handed it directly.
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        // onReceive runs on its own thread so that a receiver which blocked could not hang the
        // test. The join gives it 2 s, and it must have returned while the sound and vibration go
        // on.
        Thread ringing = new Thread(() -> receiver.onReceive(context(), ring));
        ringing.start();
        ringing.join(2000);
        assertFalse("onReceive returns while the alarm rings", ringing.isAlive());
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(receiver.nmediaplayer.isPlaying());
        // 60002 is the length sounds() registers for SOUNDS[1] (60001 + 1), so the receiver is
        // playing R.raw.alarmclock.
        assertEquals(60002, receiver.nmediaplayer.getDuration());

        // Idling the main looper for 2 s lets the receiver's dialog show, and ok() then presses
        // its OK.
        idle(2);
        assertEquals("EasyTime Event Alarm!", ok());
        // Stopping the vibration may lag behind OK, so this waits up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && shadowOf(vibrator).isVibrating(); i++) {
            Thread.sleep(20);
        }
        assertFalse(receiver.nmediaplayer.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        service.destroy();
    }

    @Test
    public void theServiceSetsTheAlarmOnlyOnTheEventsDayAndMinuteAndOnce() throws Exception {
        // Two checks of the service, 30 s apart, fall in the first 40 s of the event's minute.
        Calendar now = notPast(4);
        ServiceController<EasyTimeService> inTheMinute = service(now);
        long firstCheck = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm first = scheduled(2000);
        assertNotNull(first);
        ((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).cancel(first.operation);

        // The same event one day later and two minutes later must each leave no alarm within 0.5
        // s.
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.MINUTE, 2);
        for (Calendar at : new Calendar[]{tomorrow, later}) {
            ServiceController<EasyTimeService> other = service(at);
            assertNull(scheduled(500));
            other.destroy();
        }

        // Waits until 31 s after the first service started, so its next check has run. The first
        // alarm was cancelled, so a null here means that check did not set the alarm again.
        Thread.sleep(Math.max(0, firstCheck + 31000 - System.currentTimeMillis()));
        assertNull(alarms().peekNextScheduledAlarm());
        inTheMinute.destroy();
    }

    @Test
    public void aRestartOfTheStickyServiceWithoutIntentOpensTheApp() {
        // Created without startCommand, so the service has had no intent yet.
        ServiceController<EasyTimeService> service = Robolectric.buildService(EasyTimeService.class).create();
        MediaPlayer created = service.get().nmediaplayer;
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The player made at creation is released to END by the null-intent start, and the one the
        // field holds after destroy is released as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created).getState());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.get().nmediaplayer).getState());
    }
}
