/*
 * Edits input and output labels and input icons on the IO labels screen, then checks the device
 * settings the service keeps and what other screens show. open() reaches the screen from settings,
 * and setting() reads the Parameters string of one setting type of the device. Icons are picked in
 * a gallery screen, which starts the labels screen again with the choice.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** Input and output labels and input icons, saved with SetAppDevSettings. */
public class IOLabelsTest extends DeviceJobTest {

    private ManageIOLabelsActivity open() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnManageDigitalIOLabels);
        return next(settings, ManageIOLabelsActivity.class);
    }

    private String setting(int type) {
        return service.store.setting(service.store.device(IMEI), type).get("Parameters").getAsString();
    }

    /**
     * Picks gallery icon 0 for input 2 and renames output 4; Up then asks before leaving unsaved
     * changes, and the negative button keeps the screen so saving can follow. The new label also
     * reaches preferences and shows as the remote control spinner's second item.
     */
    @Test
    public void pickAnInputIconAndRenameOutputFour() {
        ManageIOLabelsActivity s = open();
        assertEquals("SOS", ((TextView) s.findViewById(R.id.edtDigitalInputLabel2)).getText().toString());
        assertEquals("Output 4", ((TextView) s.findViewById(R.id.edtDigitalOutputLabel4)).getText().toString());
        click(s, R.id.imgSen2);
        GalleryActivity gallery = next(s, GalleryActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.imagegallery);
        // The gallery offers 9 icons.
        assertEquals(9, grid.getAdapter().getItemCount());
        click(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img));
        // The gallery returns by starting the labels screen again, so the steps below use this new
        // instance, not s.
        ManageIOLabelsActivity labels = next(gallery, ManageIOLabelsActivity.class);
        type(labels, R.id.edtDigitalOutputLabel4, "Rear door");
        // Up with an icon changed and not saved asks first; cancel stays
        menu(labels, android.R.id.home);
        assertEquals(text(R.string.exitWithoutSave), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        click(labels, R.id.btnChangeDigitalIOLabels);
        assertEquals(text(R.string.digitalIOChangedOK), dialogMessage());
        assertEquals("SOS|4", setting(59));
        assertEquals("Crash|4", setting(60));
        assertEquals("Rear door", setting(46));
        assertEquals("Rear door", prefs().getString("currentDevice_DOutLabel4", ""));
        RemoteControlActivity remote = start(RemoteControlActivity.class);
        assertEquals("Rear door", ((Spinner) remote.findViewById(R.id.combo2)).getAdapter().getItem(1));
    }

    /**
     * Checks run as blank, then too long (21 characters), then offline, and each stops the save,
     * so SetAppDevSettings is never called.
     */
    @Test
    public void labelsMustBeGivenShortAndOnline() {
        ManageIOLabelsActivity s = open();
        type(s, R.id.edtDigitalOutputLabel1, " ");
        click(s, R.id.btnChangeDigitalIOLabels);
        assertEquals(text(R.string.fieldCannotBeEmpty, text(R.string.digitalOutputLabel1)), dialogMessage());
        type(s, R.id.edtDigitalOutputLabel1, "123456789012345678901");
        click(s, R.id.btnChangeDigitalIOLabels);
        assertEquals(text(R.string.fieldCannotBeTooLarge, text(R.string.digitalOutputLabel1)), dialogMessage());
        type(s, R.id.edtDigitalOutputLabel1, "Lights");
        // Clearing the active network makes the app see no connection.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(s, R.id.btnChangeDigitalIOLabels);
        assertEquals(text(R.string.Noconexion), dialogMessage());
        assertFalse(service.calls.contains("SetAppDevSettings"));
    }
}
