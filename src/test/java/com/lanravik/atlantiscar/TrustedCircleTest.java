/*
 * Drives the trusted-circle list and its per-contact alerts screen through Robolectric: it opens
 * the circle from the settings as demo, then checks the Avisos list that each save leaves on the
 * device in the service object's store. A contact comes either from the phone's contacts, answered
 * by the Contacts provider once it is registered under the contacts authority, or from a typed
 * number with a chosen prefix after the contacts permission is refused. Each switch turned on in
 * the alerts screen becomes an {"Event": code} entry. Zero credits, or no switch on, changes what
 * adding or saving does.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The trusted circle (CirculoConfianzaActivity) and a contact's alert events (NewCirculoConfianzaActivity). */
public class TrustedCircleTest extends JobTest {

    /**
     * This is the device whose Avisos and Credits the tests read and change.
     */
    private static final String IMEI = "860000000000001";
    /**
     * The same permission set is used to grant contacts in circle() and to answer the app's
     * requests in deny() and the no-credits test.
     */
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS};

    /** The phone's contacts: one contact, id 5, "Ana" with number 600 333 444; its data rows hold the columns in another order. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Data rows answer the lookup by contact id, and other URIs answer the lookup by
            // number. The column order swaps between the two, so only reading by column name gets
            // the name and the number right from both.
            boolean data = uri.equals(ContactsContract.Data.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(data ? new String[] {"display_name", "data1"} : new String[] {"data1", "display_name"});
            // A query with selection args matches only contact id 5. One without args matches when
            // the URI's last segment, stripped to digits, is 600333444, for example "600 333 444".
            // Anything else returns an empty cursor that still has the columns.
            if (args != null ? "5".equals(args[0]) : uri.getLastPathSegment().replaceAll("\\D", "").equals("600333444")) {
                cursor.addRow(data ? new Object[] {"Ana", "600 333 444"} : new Object[] {"600 333 444", "Ana"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; it has nothing to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // This method and the ones after it do nothing, so the provider only answers queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addAContactFromThePhonesContactsWithItsAlerts() {
        // The test provider is registered under ContactsContract.AUTHORITY, so the app's contact
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CirculoConfianzaActivity circle = circle();
        // Row text is the number or name, a newline, then a line starting with 2, as Ana's row
        // does after two switches are set.
        assertTrue(row(circle, 0).startsWith("+34600111222\n2 "));

        click(circle, R.id.buttonAdd);
        // With contacts granted, Add starts a pick for result; the test answers it with contact
        // 5's URI, as the contacts app would.
        Intent pick = shadowOf(circle).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(circle).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
        // settle lets the app read the picked contact from the provider and open the alerts
        // screen.
        settle();
        NewCirculoConfianzaActivity alerts = next(circle, NewCirculoConfianzaActivity.class);
        assertTrue(((TextView) alerts.findViewById(R.id.txtDADES)).getText().toString().contains("Ana"));

        click(alerts, R.id.swiSOS);
        click(alerts, R.id.swiGPS);
        click(alerts, R.id.buttonAddE);
        // Ana's number is stored as digits only, without a prefix, so the lookup uses 600333444.
        JsonObject added = aviso("600333444");
        // The two switches turned on give two Event entries.
        assertEquals("[{\"Event\":10001},{\"Event\":10093}]", added.get("Events").toString());
        assertEquals(13, added.get("DeviceTypeId").getAsInt());
        circle = next(alerts, CirculoConfianzaActivity.class);
        // The new contact is row 1 and is shown by name.
        assertTrue(row(circle, 1).startsWith("Ana\n2 "));
    }

    @Test
    public void addAContactByTypedNumberWithPrefix() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnChangeUserAvisos);
        CirculoConfianzaActivity circle = next(settings, CirculoConfianzaActivity.class);
        // Opening the circle without the contacts permission requests it with code 112, and deny
        // refuses it.
        deny(circle, 112);

        click(circle, R.id.buttonAdd);
        // Add asks again with code 111; once that is refused, a dialog for typing a number opens
        // instead of the contact picker.
        deny(circle, 111);
        Spinner prefix = ShadowDialog.getLatestDialog().findViewById(R.id.spinnerPrefix);
        // The prefix is found by its label, so the test does not depend on where it sits in the
        // spinner.
        for (int i = 0; i < prefix.getCount(); i++) {
            if (prefix.getItemAtPosition(i).equals("+44 United Kingdom")) {
                prefix.setSelection(i);
            }
        }
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtAliasB)).setText("7700900123");
        // The dialog's own buttonAdd confirms the number, not the screen's button of the same id.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonAdd));
        NewCirculoConfianzaActivity alerts = next(circle, NewCirculoConfianzaActivity.class);

        click(alerts, R.id.swiCrash);
        click(alerts, R.id.buttonAddE);
        // The prefix is joined to the typed digits: +44 and 7700900123 give +447700900123.
        assertEquals("[{\"Event\":10010}]", aviso("+447700900123").get("Events").toString());
    }

    @Test
    public void editAContactsAlerts() {
        NewCirculoConfianzaActivity alerts = editFirstContact();
        // The stored first contact opens with these two switches already on.
        assertTrue(((Switch) alerts.findViewById(R.id.swiOverspeed)).isChecked());
        assertTrue(((Switch) alerts.findViewById(R.id.swiSOSC)).isChecked());
        click(alerts, R.id.swiOverspeed);
        click(alerts, R.id.swiJam);
        click(alerts, R.id.buttonAddE);
        // Turning Overspeed off and Jam on leaves two entries: SOSC kept and Jam added.
        assertEquals("[{\"Event\":30052},{\"Event\":30026}]", aviso("+34600111222").get("Events").toString());
        next(alerts, CirculoConfianzaActivity.class);
    }

    @Test
    public void noAlertChosenSendsNothingForANewContactAndRemovesAnEditedOne() {
        NewCirculoConfianzaActivity alerts = editFirstContact();
        click(alerts, R.id.swiOverspeed);
        click(alerts, R.id.swiSOSC);
        click(alerts, R.id.buttonAddE);
        // With every switch off, saving an existing contact asks to delete it, and confirming
        // removes it from Avisos.
        assertEquals(text(R.string.EliminaContacte), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(aviso("+34600111222"));
        next(alerts, CirculoConfianzaActivity.class);

        // A new contact is opened directly with the extras the screen is given here: cas newAvis,
        // 10 credits, and the data as number/name.
        Intent intent = new Intent(app(), NewCirculoConfianzaActivity.class)
                .putExtra("cas", "newAvis").putExtra("credits", 10).putExtra("dades", "600333444/Ana");
        alerts = start(NewCirculoConfianzaActivity.class, intent);
        // Comparing the service call count before and after shows that the empty save sends
        // nothing.
        int calls = service.calls.size();
        click(alerts, R.id.buttonAddE);
        assertEquals(text(R.string.avisoNoalerta), dialogMessage());
        assertEquals(calls, service.calls.size());
    }

    @Test
    public void noCreditsBlocksAddingAndWarnsOnSaving() {
        // Zero credits on the device is the case under test here.
        service.store.device(IMEI).Credits = 0;
        CirculoConfianzaActivity circle = circle();
        click(circle, R.id.buttonAdd);
        assertEquals(text(R.string.InfoNoCredits), dialogMessage());
        // With no credits, whatever activity starts next is not the contact pick.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(circle).getNextStartedActivity().getAction());
        // A refused contacts request with code 111 also ends with the no-credits message.
        circle.onRequestPermissionsResult(111, CONTACTS, new int[] {PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(text(R.string.InfoNoCredits), dialogMessage());

        ListView list = circle.findViewById(R.id.list_events);
        // Editing an existing contact still opens without credits.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        NewCirculoConfianzaActivity alerts = next(circle, NewCirculoConfianzaActivity.class);
        click(alerts, R.id.swiJam);
        click(alerts, R.id.buttonAddE);
        // Saving warns about credits, yet the new list of three events (two kept, Jam added) is
        // stored before the dialog is closed.
        assertEquals(text(R.string.InfoCreditsAl), dialogMessage());
        assertEquals(3, aviso("+34600111222").getAsJsonArray("Events").size());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        next(alerts, CirculoConfianzaActivity.class);
    }

    /** Opens the trusted circle from the settings as demo, with contacts allowed. */
    private static CirculoConfianzaActivity circle() {
        // Contacts are granted on the application's shadow before opening, so the tests using
        // circle() answer no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnChangeUserAvisos);
        return next(settings, CirculoConfianzaActivity.class);
    }

    /** Opens the first contact of the trusted circle, as a tap on its row does. */
    private NewCirculoConfianzaActivity editFirstContact() {
        CirculoConfianzaActivity circle = circle();
        ListView list = circle.findViewById(R.id.list_events);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(circle, NewCirculoConfianzaActivity.class);
    }

    /** Answers the screen's last permission request as a user who refuses it does. */
    private static void deny(Activity screen, int requestCode) {
        // The helper fails if the last request used another code, so a changed request code shows
        // up here.
        assertEquals(requestCode, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(requestCode, CONTACTS, new int[] {PackageManager.PERMISSION_DENIED});
        settle();
    }

    private JsonObject aviso(String phone) {
        // This is a linear search on the exact Phone string, so the format matters: +34600111222
        // and 600333444 are matched as stored. It returns null when no contact has that number.
        List<JsonObject> avisos = service.store.device(IMEI).Avisos;
        for (JsonObject o : avisos) {
            if (o.get("Phone").getAsString().equals(phone)) {
                return o;
            }
        }
        return null;
    }

    private static String row(CirculoConfianzaActivity circle, int i) {
        ListView list = circle.findViewById(R.id.list_events);
        // Each row view is a TextView, built fresh because convertView is null.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }
}
