/*
 * Exercises the device name, marker picture and SIM number screens opened from the settings,
 * against the test service's store. Each test logs in as demo, acts on one screen and checks the
 * result dialog and where the value landed: the service store, shared preferences and, for the
 * name, GlobalVars. The picture tests answer the chooser with results whose URIs have
 * content-resolver streams registered, so the screen has bytes to read. The SIM tests cover one
 * accepted number and three refused ones.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;

/** Rename the device, set or reset its marker picture, change the tracker's SIM number. */
public class DeviceNameAndNumberTest extends DeviceJobTest {

    @Test
    public void renameTheDevice() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnChangeDeviceName);
        ChangeDeviceNameActivity s = next(settings, ChangeDeviceNameActivity.class);
        // The field is prefilled with the current device's name from the store.
        assertEquals("Seat Leon", ((TextView) s.findViewById(R.id.editText1)).getText().toString());
        type(s, R.id.editText1, "Van");
        click(s, R.id.btnChange);
        assertEquals(text(R.string.deviceNameChangedOK), dialogMessage());
        // A rename is written in three places: the service's device record, the
        // currentDevice_deviceName preference and the in-memory current device.
        assertEquals("Van", service.store.device(IMEI).DeviceName);
        assertEquals("Van", prefs().getString("currentDevice_deviceName", ""));
        assertEquals("Van", GlobalVars.getdev().getDeviceName());
    }

    /** Opens the device name screen from the settings and taps the picture's edit button. */
    private ChangeDeviceNameActivity editThePicture() {
        // Storage permission is granted in advance, and callers take the next activity started for
        // a result to be the chooser.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnChangeDeviceName);
        ChangeDeviceNameActivity s = next(settings, ChangeDeviceNameActivity.class);
        click(s, R.id.edit1);
        return s;
    }

    @Test
    public void setThenResetTheMarkerPicture() {
        ChangeDeviceNameActivity s = editThePicture();
        Intent chooser = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers a one-byte stream for the picked URI, so the screen has content to read. The
        // saved marker preference must then name a file that exists.
        shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1}));
        shadowOf(s).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
        String marker = prefs().getString("demourlImageMarker", "");
        assertTrue(marker, new File(marker).exists());

        click(s, R.id.edit2);
        // Resetting asks first, and confirming stores an empty path. The default x makes the
        // assertion require a key written as empty rather than one removed.
        assertEquals(text(R.string.imagedefault), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs().getString("demourlImageMarker", "x"));
    }

    @Test
    public void takeTheMarkerPictureWithTheCamera() {
        ChangeDeviceNameActivity s = editThePicture();
        Intent chooser = shadowOf(s).getNextStartedActivityForResult().intent;
        // The camera intent is the chooser's first initial intent. Its EXTRA_OUTPUT is the URI the
        // photo goes to, so the stream is registered there.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1}));
        // the camera leaves without a photo, then takes one into the file it was given and answers with no data
        shadowOf(s).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        settle();
        // A cancelled result leaves the marker preference empty.
        assertEquals("", prefs().getString("demourlImageMarker", ""));
        // An OK result with no data intent can only be served from the output URI registered
        // above, and it yields an existing marker file.
        shadowOf(s).receiveResult(chooser, Activity.RESULT_OK, null);
        settle();
        String marker = prefs().getString("demourlImageMarker", "");
        assertTrue(marker, new File(marker).exists());
    }

    @Test
    public void changeTheTrackerSimNumber() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnChangeDeviceMSISDN);
        ChangeDeviceMsisdnActivity s = next(settings, ChangeDeviceMsisdnActivity.class);
        // The current number is shown as a placeholder, with the prefix and the rest of the number
        // separated by a space.
        assertEquals("+34 600000001", ((TextView) s.findViewById(R.id.edtMSISDNPlaceHolder)).getText().toString());
        ((Spinner) s.findViewById(R.id.spinnerPrefix)).setSelection(0);
        // Prefix entry 0 is chosen. The saved number then carries +34 joined to the typed digits,
        // while the preference keeps only the digits.
        settle();
        type(s, R.id.edtNewMSISDN, "611222333");
        click(s, R.id.btnChange);
        assertEquals(text(R.string.deviceMSISDNChangedOK), dialogMessage());
        assertEquals("+34611222333", service.store.device(IMEI).Msisdn);
        assertEquals("611222333", prefs().getString("currentDevice_MSISDN", ""));
    }

    @Test
    public void simNumberMustBeGivenAndNumeric() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnChangeDeviceMSISDN);
        ChangeDeviceMsisdnActivity s = next(settings, ChangeDeviceMsisdnActivity.class);
        // Three refused inputs, each with its own message: nothing typed, a single digit, and
        // digits with a space. None of them reaches the service's ChangeMsisdn call.
        click(s, R.id.btnChange);
        assertEquals(text(R.string.fieldCannotBeEmpty, text(R.string.msisdn)), dialogMessage());
        type(s, R.id.edtNewMSISDN, "6");
        click(s, R.id.btnChange);
        assertEquals(text(R.string.MSISDNFormatError), dialogMessage());
        type(s, R.id.edtNewMSISDN, "611 222");
        click(s, R.id.btnChange);
        assertEquals(text(R.string.fieldMustBeNumerical, text(R.string.msisdn)), dialogMessage());
        assertTrue(!service.calls.contains("ChangeMsisdn"));
    }
}
