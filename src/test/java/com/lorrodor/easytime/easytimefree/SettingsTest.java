/*
 * Checks the settings screen, which the action_settings menu item both opens and closes. It covers
 * the alarm sound and volume controls, the store link, buying minute intervals, the three profiles
 * and the export, import and backup buttons. Premium behaviour is reached by setting
 * MainActivity.PREMIUM_USER before start(), and AppTest's @After resets it and the purchase
 * switch. Controls are touched at their centre through dispatched touch events rather than
 * performClick, so a hidden view gets no touch, as under a finger.
 */
package com.lorrodor.easytime.easytimefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;

import com.lorrodor.easytime.easytimefree.util.IabHelper;

import org.junit.Test;

/** Jobs 11 to 15: the settings screen, the store, profiles and the data buttons. */
public class SettingsTest extends AppTest {

    MainActivity settings() {
        MainActivity a = start();
        closeDialogs();
        openSettings(a);
        return a;
    }

    static void openSettings(MainActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_settings);
        closeDialogs();
    }

    /** A finger on the middle of the view. */
    static void touch(MainActivity a, int id) {
        View view = a.findViewById(id);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    @Test
    public void settingsOpenAndCloseFromTheMenuAndTheirControlsSetSoundAndVolume() throws Exception {
        MainActivity.PREMIUM_USER = true;
        MainActivity a = settings();
        assertTrue(shown(a, R.id.settingsL));
        touch(a, R.id.radioAirhorn);
        // The airhorn radio plays the sound registered with length 60003 (SOUNDS[2]). It also
        // hands Android a new service intent with alarm_type "3".
        assertTrue(a.nmediaplayer.isPlaying());
        assertEquals(60003, a.nmediaplayer.getDuration());
        assertEquals("3", startedService().getStringExtra("alarm_type"));

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ((Spinner) a.findViewById(R.id.volumeControl)).setSelection(2);
        idle(0);
        // Volume position 2 sets the music stream to a third of its maximum; for example, a
        // maximum of 15 gives 5.
        assertEquals(max / 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(a, R.id.vibrateOnly);
        // Vibrate-only mutes the music stream.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        shadowOf(a).clickMenuItem(R.id.action_settings);
        // The same menu item closes the settings screen again.
        assertFalse(shown(a, R.id.settingsL));
    }

    @Test
    public void premiumButtonAsksForTheStorePageOfThePaidApp() {
        MainActivity a = settings();
        touch(a, R.id.settingsPremium);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is for a package other than this app's.
        assertEquals("https://play.google.com/store/apps/details?id=com.lorrodor.easytime.easytime", store.getDataString());
    }

    @Test
    public void buyingMinuteIntervalsStaysUnpaidUntilATestPaysThenTheMenuRegridsTheWeek() {
        MainActivity a = settings();
        Menu menu = shadowOf(a).getOptionsMenu();
        // An unpaid buy leaves the button enabled and the menu with its single item.
        touch(a, R.id.buy);
        assertTrue(a.findViewById(R.id.buy).isEnabled());
        assertEquals(1, menu.size());

        IabHelper.setNextPurchasePaid(true);
        touch(a, R.id.buy);
        assertFalse(a.findViewById(R.id.buy).isEnabled());
        assertEquals("Five_minute_interval", menu.findItem(102).getTitle());
        assertEquals("Ten_minute_interval", menu.findItem(103).getTitle());
        assertEquals("Fifteen_minute_interval", menu.findItem(104).getTitle());
        MonthGridView grid = a.findViewById(R.id.monthlyGridView);
        // Each pair is a menu item and its interval. They are clicked out of order, so every
        // choice differs from the previous one.
        int[][] items = {{102, 5}, {104, 15}, {103, 10}};
        for (int[] item : items) {
            shadowOf(a).clickMenuItem(item[0]);
            assertEquals(item[1], (int) grid.time_interval);
            CalendarTest.render(grid); // drawn before the next layout
        }
        controller.pause().stop().destroy();
        // After a teardown and new start the interval items are still there, so the purchase is
        // kept across starts.
        assertNotNull(shadowOf(start()).getOptionsMenu().findItem(103));
    }

    @Test
    public void eachProfileKeepsItsOwnEventsAndANewOneStartsEmpty() {
        MainActivity.PREMIUM_USER = true;
        MainActivity a = settings();
        touch(a, R.id.profileTwo);
        // A profile not used before starts with no events.
        assertTrue(a.myList.isEmpty());
        openSettings(a);
        tapToday(a);
        createEvent(a, today(), 9, 0, "Second");
        openSettings(a);
        touch(a, R.id.profileOne);
        // Profile 1 still holds only its first-start event, and profile 2 keeps the event made in
        // it.
        assertEquals(1, a.myList.size());
        assertEquals("EasyTime", a.myList.get(0).Name);
        touch(a, R.id.profileTwo);
        assertEquals(1, a.myList.size());
        assertEquals("Second", a.myList.get(0).Name);
        touch(a, R.id.profileThree);
        assertTrue(a.myList.isEmpty());
    }

    @Test
    public void exportThenImportBringsADeletedEventBackAndBackupWritesItsFile() {
        MainActivity.PREMIUM_USER = true;
        MainActivity a = start();
        closeDialogs();
        tapToday(a);
        createEvent(a, today(), 9, 0, "Gym");
        openSettings(a);
        // Export, then delete Gym through Cancel on its opened slot, then import it back.
        touch(a, R.id.settingsExport);
        openSettings(a);
        tapSlot(a, today(), 9, 0);
        click(a, R.id.calendarCancel);
        closeDialogs();
        assertNull(named(a.myList, "Gym"));

        openSettings(a);
        touch(a, R.id.settingsImport);
        assertNotNull(named(a.myList, "Gym"));
        touch(a, R.id.settingsBackup);
        assertTrue(a.getFileStreamPath("EasyBack2_bu.txt").exists());
        // A fresh start still has Gym, so the imported list was saved as well.
        assertNotNull(named(start().myList, "Gym"));
    }

    @Test
    public void aFreeUsersTouchOnTheHiddenPremiumButtonsDoesNothing() {
        MainActivity a = settings();
        // For a free user these touches neither switch the profile nor write the profile 2 or
        // export files.
        touch(a, R.id.profileTwo);
        touch(a, R.id.settingsExport);
        assertEquals("EasyTime", a.myList.get(0).Name);
        assertFalse(a.getFileStreamPath("EasyBack2p2.txt").exists());
        assertFalse(a.getFileStreamPath("EasyBack2_exp.txt").exists());
    }
}
