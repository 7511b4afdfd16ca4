/*
 * Drives the vehicle profile screen opened from the settings, and the older profile screen that a
 * login can lead to. It then reads the vehicle that the service object stored for the device, the
 * SMS sent to the tracker and the dialog shown. Spinners are set by position, with settle after
 * each, so dependent lists such as a brand's models refresh before the next choice. Refused fields
 * are checked through their messages, built by err. A save with the SIM absent shows that the
 * odometer is still stored.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

/** Vehicle profile and odometer from the settings, and the profile asked for at a first login. */
public class VehicleProfileTest extends DeviceJobTest {

    private ChangeVehicleProfile open() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnChangeVehicleSettings);
        return next(settings, ChangeVehicleProfile.class);
    }

    private static String selected(android.app.Activity a, int id) {
        Object item = ((Spinner) a.findViewById(id)).getSelectedItem();
        // Returns null when nothing is selected.
        return item == null ? null : item.toString();
    }

    private static String err(String field, int reason) {
        // A message is the fixed prefix, the field name and the reason, joined by single spaces.
        return text(R.string.fieldCannotBeEmpty1) + " " + field + " " + text(reason);
    }

    @Test
    public void editTheProfileAndTheOdometer() {
        // smsReady comes first, so lastSms below has the odometer command to read.
        smsReady();
        ChangeVehicleProfile s = open();
        assertEquals("Seat", selected(s, R.id.spinerMarca));
        assertEquals("Leon", selected(s, R.id.spinnerModel));
        assertEquals("1600", ((TextView) s.findViewById(R.id.edtCilindrada)).getText().toString());
        ((Spinner) s.findViewById(R.id.spinerMarca)).setSelection(1);
        // settle after choosing the brand lets the model list reload before position 1 is chosen.
        settle();
        ((Spinner) s.findViewById(R.id.spinnerModel)).setSelection(1);
        settle();
        assertEquals("Megane", selected(s, R.id.spinnerModel));
        // The odometer unit stays at its default, miles, so 30000 is stored as 48279 km, which is
        // 30000 × 1.6093.
        type(s, R.id.edtKms, "30000");
        type(s, R.id.edtAny, "2019");
        click(s, R.id.btnNext1);
        JsonObject v = service.store.device(IMEI).Vehicle;
        // IdMarca is one more than the brand's spinner position, both here (1 gives 2) and at
        // first login (2 gives 3); model ids do not follow positions.
        assertEquals(2, v.get("IdMarca").getAsInt());
        assertEquals(4, v.get("IdModel").getAsInt());
        assertEquals(48279, v.get("Kms").getAsInt());
        assertEquals(2019, v.get("AnyVehiculo").getAsInt());
        assertEquals("ES", v.get("CodiPais").getAsString());
        assertEquals("+34600000001", lastSmsTo());
        // The SMS carries the stored kilometre value, not the typed one.
        assertEquals("$WP+SETMILE=0000,1,48279", lastSms());
        assertEquals(text(R.string.changeVProf), dialogMessage());
    }

    @Test
    public void displacementOdometerAndYearRanges() {
        ChangeVehicleProfile s = open();
        // 10001 is outside the displacement range, and an empty field fails with another reason.
        type(s, R.id.edtCilindrada, "10001");
        click(s, R.id.btnNext1);
        assertEquals(err(text(R.string.Displacement), R.string.DisplacemntRange), dialogMessage());
        type(s, R.id.edtCilindrada, "");
        click(s, R.id.btnNext1);
        assertEquals(err(text(R.string.Displacement), R.string.fieldCannotBeEmpty2), dialogMessage());
        type(s, R.id.edtCilindrada, "1600");
        // 690001 is over the limit in the default unit.
        type(s, R.id.edtKms, "690001");
        click(s, R.id.btnNext1);
        assertEquals(err(text(R.string.Odometer), R.string.OdomMRange), dialogMessage());
        ((Spinner) s.findViewById(R.id.spinnerKilometros)).setSelection(0);
        // Position 0 is the unit that stores values as typed, and it has a larger limit: 4294968
        // fails and 4294967 passes.
        settle();
        type(s, R.id.edtKms, "4294968");
        click(s, R.id.btnNext1);
        assertEquals(err(text(R.string.Odometer), R.string.OdomKRange), dialogMessage());
        type(s, R.id.edtKms, "4294967");
        // 1899 and the year after the current one both fail; the second is computed, so the test
        // holds in any year.
        type(s, R.id.edtAny, "1899");
        click(s, R.id.btnNext1);
        assertEquals(err(text(R.string.YearVehicle), R.string.RangeDate), dialogMessage());
        type(s, R.id.edtAny, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1));
        click(s, R.id.btnNext1);
        assertEquals(err(text(R.string.YearVehicle), R.string.RangeDate), dialogMessage());
        // None of the refused saves reached the service.
        assertFalse(service.calls.contains("ChangeVehicleProfile"));
        // saved, but the odometer cannot go to the tracker without a SIM
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        type(s, R.id.edtAny, "2018");
        click(s, R.id.btnNext1);
        assertEquals(text(R.string.NoconexionSet), dialogMessage());
        // The value is stored as typed, because the unit is now the one at position 0.
        assertEquals(4294967, service.store.device(IMEI).Vehicle.get("Kms").getAsInt());
    }

    @Test
    public void firstLoginWithoutProfileAsksForIt() {
        // an older version of the app left its version and the tracker's IMEI
        prefs().edit().putString("version", "2.5").putString("currentDevice_imei", "860000000000002")
                .putFloat("versionNew", 2.6f).commit();
        // With those prefs, logging in as joan opens OlderVehicleProfile instead of the map.
        OlderVehicleProfile s = next(login("joan", "joan1234"), OlderVehicleProfile.class);
        ((Spinner) s.findViewById(R.id.spinerMarca)).setSelection(2);
        settle();
        ((Spinner) s.findViewById(R.id.spinnerModel)).setSelection(1);
        settle();
        assertEquals("Focus", selected(s, R.id.spinnerModel));
        ((Spinner) s.findViewById(R.id.spinnerKilometros)).setSelection(0);
        settle();
        type(s, R.id.edtCilindrada, "1500");
        type(s, R.id.edtKms, "1000");
        type(s, R.id.edtAny, "2015");
        // This screen also asks for a postcode, kept as a string so the leading zero of 08002
        // stays.
        type(s, R.id.edtCodigoPostal, "08002");
        click(s, R.id.btnNext1);
        // The profile is saved for the IMEI taken from the prefs, not for the demo device.
        JsonObject v = service.store.device("860000000000002").Vehicle;
        assertEquals(3, v.get("IdMarca").getAsInt());
        assertEquals(6, v.get("IdModel").getAsInt());
        assertEquals(1000, v.get("Kms").getAsInt());
        assertEquals("08002", v.get("Cp").getAsString());
        // Saving clears the version pref, goes on to the map, and a SendGPRSmsg call is made.
        assertFalse(prefs().contains("version"));
        next(s, MapsShowActivity.class);
        assertTrue(service.calls.contains("SendGPRSmsg"));
    }
}
