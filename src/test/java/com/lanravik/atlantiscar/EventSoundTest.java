/*
 * Drives the sound manager reached from settings through its add dialog, then checks what it
 * writes to preferences and which sound a later push notification carries. Each test opens the
 * screen with open(), picks a sound type with chooseType(), finishes the dialog, and calls push()
 * last so that the notification built from the stored sound can be read back. The media player
 * shadow set up before each test answers every source with empty media info.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Event sounds: a built-in or system sound for chosen events, played with the event's push. */
public class EventSoundTest extends DeviceJobTest {

    @Before
    public void soundsPlay() {
        // the phone's sounds can be opened and played
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Logs in as demo and follows the sound button from settings; next() fails the test if
     * settings started any other screen.
     */
    private ManageSound open() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnManageSound);
        return next(settings, ManageSound.class);
    }

    /**
     * The newest dialog Robolectric recorded, so every lookup below reads whichever dialog the
     * last click opened and the steps must follow the on-screen order.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the add dialog and clicks the type radio button found by its tag; in these tests tag 1
     * leads to the built-in sounds and tag 2 starts the ringtone picker.
     */
    private static void chooseType(ManageSound s, String tag) {
        click(s, R.id.btnAddSound);
        RadioGroup type = dialog().findViewById(R.id.rgSound);
        click(type.findViewWithTag(tag));
    }

    /**
     * Hands a push with the given event id straight to a freshly built listener service and
     * returns notification index 0, so it expects no notification was posted earlier in the test.
     */
    private Notification push(String eventId) {
        Bundle data = new Bundle();
        data.putString("message", "Event");
        data.putString("eventId", eventId);
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("service", data);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /**
     * The built-in path: the second radio button picks the sound, and the SOS switch picks the
     * event before the second confirm saves.
     */
    @Test
    public void builtInSoundForSosIsPlayedWithItsPush() {
        ManageSound s = open();
        chooseType(s, "1");
        ((RadioGroup) dialog().findViewById(R.id.rgSonido)).check(R.id.radioButton2);
        // The first confirm takes the sound; the SOS switch is looked up in the dialog shown after
        // it.
        click(dialog().findViewById(R.id.buttonAddE));
        ((Switch) dialog().findViewById(R.id.swiSOS)).setChecked(true);
        click(dialog().findViewById(R.id.buttonAddE));
        // The stored value is the sound's display name, a pipe, then an android.resource URI.
        String stored = prefs().getString("demoaEv1", "");
        assertTrue(stored, stored.startsWith("Exces Velocitat 1|android.resource://com.lanravik.atlantiscar/"));
        // The part after the last slash is the raw resource id, so checking its entry name ties
        // the URI to exces_velocitat_1 rather than to a fixed number.
        int raw = Integer.parseInt(stored.substring(stored.lastIndexOf('/') + 1));
        assertEquals("exces_velocitat_1", app().getResources().getResourceEntryName(raw));
        // Only SOS was switched on, so the all-events flag must be false.
        assertFalse(prefs().getBoolean("demoallEv", true));
        TableLayout custom = s.findViewById(R.id.tblcustom);
        assertEquals(text(R.string.Overspeed1), ((TextView) custom.findViewById(R.id.txtsoundname)).getText().toString());
        // The push for event 10001 must carry exactly the URI stored after the pipe.
        assertEquals(Uri.parse(stored.substring(stored.indexOf('|') + 1)), push("10001").sound);
    }

    /**
     * The system path: type 2 starts the ringtone picker for a result, and the test answers it as
     * the picker would, with a content URI.
     */
    @Test
    public void systemSoundForEveryEvent() {
        ManageSound s = open();
        chooseType(s, "2");
        Intent picker = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri chosen = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        // Lets the result handler run and refresh the dialog before its switch is looked up.
        settle();
        ((Switch) dialog().findViewById(R.id.swiAll)).setChecked(true);
        click(dialog().findViewById(R.id.buttonAddE));
        assertTrue(prefs().getBoolean("demoallEv", false));
        // With every event chosen, the URI is kept under demoaEvAll and even event 10026, never
        // picked by name, plays it.
        assertTrue(prefs().getString("demoaEvAll", "").endsWith("|" + chosen));
        assertEquals(chosen, push("10026").sound);
    }
}
