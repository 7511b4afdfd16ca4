/*
 * Opens the map screen for accounts held in service.store and checks what it draws and what it
 * sends. This covers the car's marker and details, the security zone's circle and marker, friends,
 * promotions, sharing, SMS and service commands, and the messages shown when a mode, a SIM or a
 * connection is missing. Helpers set state before the screen opens: zoneOn writes the zone setting
 * and the map preference, phoneAt feeds a GPS fix, offline drops the network, and later lets time
 * pass so timed work runs. Markers are found by tag: bike for the car, pos for the zone.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Map jobs run from the map screen, against the tracking-service and Play services stand-ins. */
public class MapJobsTest extends JobTest {
    /**
     * IMEI of the demo account's car; zoneOn writes its zone, and the tests read its setting 56
     * back.
     */
    private static final String CAR = "860000000000001";

    /**
     * Returns the last marker whose tag equals the given one, and fails the test if none matches.
     * Tags such as bike, pos, 3/FRIEND and 0/Promo pick out the car, the zone, a friend and a
     * promotion.
     */
    static Marker marker(GoogleMap map, String tag) {
        Marker found = null;
        for (Marker m : map.getMarkers()) if (tag.equals(m.getTag())) found = m;
        assertNotNull("no marker " + tag, found);
        return found;
    }

    /**
     * Reads the text of the TextView with the given id inside v, which may be an info window or a
     * dialog.
     */
    static String label(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets the given seconds pass on the main looper's clock and on the wall clock. */
    static void later(int seconds) {
        // Spins on settle until the wall clock reaches the end time, so code comparing
        // System.currentTimeMillis stamps sees the seconds go by. The long multiply keeps large
        // second counts from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) settle();
        // The main looper is then advanced by the same span so delayed posts due in that window
        // run, and a final settle follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /**
     * Fine location is granted first. Then a GPS fix at the given point, stamped with the current
     * time, is handed to the LocationManager shadow.
     */
    static void phoneAt(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /** Turns the car's security zone on at the service and on for the map, as the device screen leaves it. */
    void zoneOn(String parameters) {
        zoneOn(CAR, parameters);
    }

    /**
     * Turns on setting 56 of this IMEI's device in the store with the given parameters, and sets
     * the per-IMEI preference the map checks before drawing the zone. The parameters read as a
     * leading alert-type field, then longitude, latitude and radius: 2|2.18|41.39|400 gives a
     * circle of radius 400 centred on longitude 2.18, with the pos marker at latitude 41.39.
     */
    void zoneOn(String imei, String parameters) {
        JsonObject s = service.store.setting(service.store.device(imei), 56);
        s.addProperty("Activo", true);
        s.addProperty("Parameters", parameters);
        // commit writes synchronously, so the preference is in place before the screen reads it.
        prefs().edit().putBoolean(imei + "_settings_securityZone_VMap", true).commit();
    }

    /**
     * Returns the root view of the latest dialog, reached through textView19, so the details
     * dialog's labels can be read by id.
     */
    View dialogView() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.textView19).getRootView();
    }

    @Test
    public void seeTheCarOnTheMap() {
        zoneOn("2|2.18|41.39|400");
        MapsShowActivity screen = openMap("demo", "demo1234");
        GoogleMap map = map(screen, R.id.map);
        // The car marker sits at its stored last position and carries a bitmap icon; its info
        // window shows the vehicle name and the time of that position.
        Marker car = marker(map, "bike");
        assertEquals(41.3851, car.getPosition().latitude, 1e-4);
        assertEquals(2.1734, car.getPosition().longitude, 1e-4);
        assertNotNull(car.getIcon().getBitmap());
        View window = map.getInfoWindowAdapter().getInfoContents(car);
        assertEquals("Seat Leon", label(window, R.id.marker_label));
        assertEquals("16/12/2026 18:45:00", label(window, R.id.marker_label2));
        assertEquals(41.39, marker(map, "pos").getPosition().latitude, 1e-4);
        // The zone set by zoneOn is the first circle, with the radius and longitude from its
        // parameters.
        Circle zone = map.getCircles().get(0);
        assertEquals(400, zone.getRadius(), 0);
        assertEquals(2.18, zone.getCenter().longitude, 1e-4);
        // the camera takes in the car, the zone and the friend's car
        assertEquals((41.39 + 40.4168) / 2, map.getCameraPosition().target.latitude, 0.01);

        // Changing the stored latitude and waiting one refresh period shows the map polling the
        // service: the car marker moves to 41.40.
        service.store.device(CAR).LastPosition.addProperty("Latitude", 41.40);
        later(GlobalVars.getRefreshTime());
        assertEquals(41.40, marker(map, "bike").getPosition().latitude, 1e-4);
    }

    @Test
    public void locateTheDeviceBySmsThenThroughTheServiceAsChosen() {
        // The SIM is made ready so the locate button, for this account, can take the SMS path.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        MapsShowActivity screen = openMap("joan", "joan1234");
        click(screen, R.id.ibtn_device);
        // the first time, the user is asked to let the app send SMS, and grants it
        assertEquals(111, shadowOf(screen).getLastRequestedPermission().requestCode);
        smsReady();
        // The grant is fed back by hand with the same request code just checked; the locate
        // command then goes out by SMS and the success message shows.
        screen.onRequestPermissionsResult(111, new String[] {Manifest.permission.SEND_SMS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals("+34600000002", lastSmsTo());
        assertEquals("AT+GTRTO=gmt100,1,,,,,,FFFF$", lastSms());
        assertEquals(text(R.string.locationMsgSentOk), dialogMessage());

        // After switching the communication method to GPRS in settings and returning to the map,
        // the same button stores one command in service.store.commands, with the same text as the
        // SMS.
        menu(screen, R.id.action_settings);
        SettingsActivity settings = next(screen, SettingsActivity.class);
        click(settings, R.id.btnManageCommMethod);
        ManageCommMethodActivity comm = next(settings, ManageCommMethodActivity.class);
        click(comm, R.id.radioPositionGPRS);
        click(comm, R.id.btnCommMethodChange);
        menu(comm, R.id.action_map);
        MapsShowActivity again = next(comm, MapsShowActivity.class);
        click(again, R.id.ibtn_device);
        assertEquals(1, service.store.commands.size());
        assertEquals("AT+GTRTO=gmt100,1,,,,,,FFFF$", service.store.commands.get(0).get("Msg").getAsString());
        assertEquals(text(R.string.locationMsgSentOk), dialogMessage());
    }

    @Test
    public void shareCentreAndSwitchLayers() {
        MapsShowActivity screen = openMap("demo", "demo1234");
        GoogleMap map = map(screen, R.id.map);
        // Share opens a chooser around a text intent. Its text starts with the sharelocation
        // string, names the vehicle and its make and model lines, and carries a link whose lat and
        // lon query parameters hold the car's position.
        click(screen, R.id.ibtn_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith(text(R.string.sharelocation)) && shared.contains("Seat Leon") && shared.contains("Marca: Seat\nModel: Leon"));
        // Everything from the first http onward is parsed as the link, so the link has to come
        // last in the text.
        Uri link = Uri.parse(shared.substring(shared.indexOf("http")));
        assertEquals(41.3851, Double.parseDouble(link.getQueryParameter("lat")), 1e-4);
        assertEquals(2.1734, Double.parseDouble(link.getQueryParameter("lon")), 1e-4);

        // The camera is moved away first so that centring has something to undo; it returns to the
        // car at zoom 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));
        click(screen, R.id.ibtn_centrar);
        assertEquals(41.3851, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(15, map.getCameraPosition().zoom, 0);

        // The layers button toggles the map between hybrid and normal, starting from normal.
        click(screen, R.id.btnLayers);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        click(screen, R.id.btnLayers);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void carDetailsFromItsInfoWindow() {
        MapsShowActivity screen = openMap("demo", "demo1234");
        GoogleMap map = map(screen, R.id.map);
        // Clicking the car's info window opens a details dialog, with the latitude in textView19,
        // the longitude in textView20 and the distance in textView22.
        map.clickInfoWindow(marker(map, "bike"));
        View v = dialogView();
        assertTrue(label(v, R.id.textView19).contains("41.3851"));
        assertTrue(label(v, R.id.textView20).contains("2.1734"));
        // the test host's locale is en-US: miles
        assertEquals("28092 " + text(R.string.Miles), label(v, R.id.textView22));
        // The default locale is switched to Spanish and restored in finally, so a failed assertion
        // cannot carry the locale into later tests. Under that locale the same reading shows 45210
        // with the kms unit.
        Locale host = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            map.clickInfoWindow(marker(map, "bike"));
            assertEquals("45210 " + text(R.string.kms), label(dialogView(), R.id.textView22));
        } finally {
            Locale.setDefault(host);
        }
    }

    @Test
    public void editTheZoneFromItsInfoWindow() {
        smsReady();
        zoneOn("1|2.18|41.39|200");
        MapsShowActivity screen = openMap("demo", "demo1234");
        GoogleMap map = map(screen, R.id.map);
        // The zone's info window opens an edit dialog. Here spinner position 4 gives a radius of
        // 800, and rSalida turns the leading field from 1 to 2.
        map.clickInfoWindow(marker(map, "pos"));
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) edit.findViewById(R.id.spinnerRadio)).setSelection(4);
        click(edit.findViewById(R.id.rSalida));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting sends the zone command by SMS to the car's number and stores the new
        // parameters, still active, in setting 56.
        assertEquals("+34600000001", lastSmsTo());
        assertEquals("$WP+SETEVT=0000,101,1,2.18,41.39,800,2,2,0,0,,,,,,000000,235959", lastSms());
        JsonObject zone = service.store.setting(service.store.device(CAR), 56);
        assertEquals("2|2.18|41.39|800", zone.get("Parameters").getAsString());
        assertTrue(zone.get("Activo").getAsBoolean());
        assertEquals(text(R.string.smsSentOk), dialogMessage());
    }

    @Test
    public void createAZoneOnTheCarThePhoneOrATappedPoint() {
        smsReady();
        // The phone is placed before the map opens so that the rTelefono choice has a fix to
        // centre on.
        phoneAt(41.5, 2.0);
        MapsShowActivity screen = openMap("demo", "demo1234");
        menu(screen, R.id.action_device);
        DeviceTableActivity device = next(screen, DeviceTableActivity.class);
        // Turning the zone on in the device table and sending opens MapsNewZone, which starts with
        // a circle of 200 on the car.
        click(device, R.id.swiSecurityZone);
        assertTrue(((Switch) device.findViewById(R.id.swiSecurityZone)).isChecked());
        click(device, R.id.btnSendSecurityZone);
        MapsNewZone zone = next(device, MapsNewZone.class);
        GoogleMap map = map(zone, R.id.map);
        assertEquals(41.3851, map.getCircles().get(0).getCenter().latitude, 1e-4);
        assertEquals(200, map.getCircles().get(0).getRadius(), 0);

        // rTelefono replaces the circle with one at the phone's fix, so there is still only one
        // circle.
        click(zone, R.id.rTelefono);
        assertEquals(1, map.getCircles().size());
        assertEquals(41.5, map.getCircles().get(0).getCenter().latitude, 1e-4);

        // rCustom first asks for confirmation. A tap on the map then sets the centre and spinner
        // position 3 sets a radius of 400, and settle lets both reach the circle.
        click(zone, R.id.rCustom);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        map.clickMap(new LatLng(41.42, 2.19));
        ((Spinner) zone.findViewById(R.id.spinnerRadio)).setSelection(3);
        settle();
        assertEquals(41.42, map.getCircles().get(0).getCenter().latitude, 1e-4);
        assertEquals(400, map.getCircles().get(0).getRadius(), 0);
        click(zone, R.id.rSalida);
        click(zone, R.id.btnSendZone);
        // The SMS and the stored parameters both put longitude before latitude: 2.19, then 41.42.
        assertEquals("$WP+SETEVT=0000,101,1,2.19,41.42,400,2,2,0,0,,,,,,000000,235959", lastSms());
        assertEquals("2|2.19|41.42|400", service.store.setting(service.store.device(CAR), 56).get("Parameters").getAsString());
    }

    @Test
    public void friendsWhoShareTheirPositionInTheirColour() {
        // Preferences keyed by user name plus friend id 3 give the friend colour 4, which shows as
        // the friend_4 icon, and an alias that titles its info window.
        prefs().edit().putBoolean("demo3colorUpdated", true).putInt("demo3color", 4).putString("demo3alias", "Joanet").commit();
        MapsShowActivity screen = openMap("demo", "demo1234");
        GoogleMap map = map(screen, R.id.map);
        Marker friend = marker(map, "3/FRIEND");
        assertEquals(40.4168, friend.getPosition().latitude, 1e-4);
        assertEquals(R.mipmap.friend_4, friend.getIcon().getResourceId());
        View window = map.getInfoWindowAdapter().getInfoContents(friend);
        assertEquals("Joanet", label(window, R.id.marker_label));
        assertEquals("17/12/2026 09:00:00", label(window, R.id.marker_label2));
        // The friend's details dialog shows its latitude, and where the car shows a distance it
        // shows a line naming whose friend it is.
        map.clickInfoWindow(friend);
        View v = dialogView();
        assertTrue(label(v, R.id.textView19).contains("40.4168"));
        assertEquals("Friend of demo", label(v, R.id.textView22));
    }

    @Test
    public void promotionsMap() {
        // The extra item is a deep copy of the first, so editing it leaves the first untouched. It
        // gets item type 3, a name and latitude 41.40, and is then found under tag 1/Promo.
        JsonObject place = service.store.promo.getAsJsonArray("Items").get(0).getAsJsonObject().deepCopy();
        place.addProperty("ItemType", 3);
        place.getAsJsonObject("ItemDetails").addProperty("Name", "Parking");
        place.getAsJsonObject("ItemPosition").addProperty("Latitude", 41.40);
        service.store.promo.getAsJsonArray("Items").add(place);
        MapsShowActivity screen = openMap("promo", "promo1234");
        // One second passes so work posted after the map opens runs before the checks.
        later(1);
        GoogleMap map = map(screen, R.id.map);
        Marker item = marker(map, "0/Promo");
        assertEquals(41.388, item.getPosition().latitude, 1e-4);
        assertTrue(item.isVisible());
        assertNotNull(item.getIcon().getBitmap());
        // For this account the notices button is visible and shows the promotion's icon, one pixel
        // wide as served; clicking it opens the promotion's link.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ibtn_avisos).getVisibility());
        // the promotion's icon, as the stand-in serves it
        assertEquals(1, ((BitmapDrawable) ((ImageButton)
                screen.findViewById(R.id.ibtn_avisos)).getDrawable()).getBitmap().getWidth());
        click(screen, R.id.ibtn_avisos);
        assertEquals("http://www.gps-service.example/promo", shadowOf(screen).getNextStartedActivity().getDataString());
        // Asking the first item for its info contents opens a dialog titled Workshop.
        map.getInfoWindowAdapter().getInfoContents(item);
        assertEquals("Workshop", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitol)).getText().toString());
        Marker parking = marker(map, "1/Promo");
        assertEquals("Parking", label(map.getInfoWindowAdapter().getInfoContents(parking), R.id.marker_label));
        // The type-3 item gets an ordinary info window with its name, and clicking that window
        // shows a message holding its latitude.
        map.clickInfoWindow(parking);
        assertTrue(dialogMessage().contains("41.4"));
    }

    @Test
    public void phoneAsTrackerSendsItsPositionEachRefresh() {
        // For an account without a tracker the phone's own fix is reported. After one second and
        // one refresh period, AddUserPosition has been called and the account's first device holds
        // the phone's coordinates.
        phoneAt(39.48, -0.38);
        MapsShowActivity screen = openMap("maria", "maria1234");
        later(1);
        later(GlobalVars.getRefreshTime());
        assertTrue(service.calls.contains("AddUserPosition"));
        JsonObject sent = service.store.devicesOf("maria").get(0).LastPosition;
        assertEquals(39.48, sent.get("Latitude").getAsDouble(), 1e-4);
        assertEquals(-0.38, sent.get("Longitude").getAsDouble(), 1e-4);

        // A new fix moves the car marker after only a settle, without waiting for a refresh.
        phoneAt(39.50, -0.40);
        settle();
        assertEquals(39.50, marker(map(screen, R.id.map), "bike").getPosition().latitude, 1e-4);
    }

    @Test
    public void advertisingPopupClosesAndIsRecorded() {
        openMap("demo", "demo1234");
        // After three seconds the campaign call has been made and a popup is showing. Closing it
        // records Closed in the campaign history and dismisses the popup.
        later(3);
        assertTrue(service.calls.contains("GetResultCampaignsApp"));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        click(popup.findViewById(R.id.close_popup));
        assertTrue(service.store.campaignHistory.get(0).get("Closed").getAsBoolean());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void commMethodReminderAfterLogInUntilSkipped() {
        openMap("joan", "joan1234");
        assertEquals(text(R.string.commAlert), dialogMessage());
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticking skip and accepting keeps the choice, so after the dialog record is reset a
        // second login does not bring the reminder back.
        click(reminder.findViewById(R.id.skip));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowDialog.reset();
        openMap("joan", "joan1234");
        assertTrue(ShadowDialog.getLatestDialog() == null || !text(R.string.commAlert).equals(dialogMessage()));
    }

    static void offline() {
        // Makes the connectivity shadow report no active network.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * Opens the zone's edit dialog and accepts it unchanged, so the result depends only on the
     * stored parameters and the phone's state.
     */
    void editZone(GoogleMap map) {
        map.clickInfoWindow(marker(map, "pos"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void zoneEditNeedsAModeASimAndAConnection() {
        // A leading field of 0 with no SIM: the unchanged edit gives the empty alert-type message,
        // and choosing rEntrada gets past that to the no-SIM message. Once offline, the unchanged
        // edit gives the no-connection message instead, so the connection is checked before the
        // alert type. Nothing is sent by SMS or to SetAppDevSettings.
        zoneOn("0|2.18|41.39|200");
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        GoogleMap map = map(openMap("demo", "demo1234"), R.id.map);
        editZone(map);
        assertEquals(text(R.string.TipoAvisoVacio), dialogMessage());
        map.clickInfoWindow(marker(map, "pos"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rEntrada));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.NoconexionSet), dialogMessage());
        offline();
        editZone(map);
        assertEquals(text(R.string.Noconexion), dialogMessage());
        assertEquals(null, lastSms());
        assertTrue(!service.calls.contains("SetAppDevSettings"));
    }

    @Test
    public void offlineNothingIsSentAndTheMapShowsTheLastSavedPosition() {
        smsReady();
        MapsShowActivity screen = openMap("demo", "demo1234");
        // MapsNewZone is started while still online; after the network goes, both the locate
        // button and the zone send report no connection.
        MapsNewZone zone = start(MapsNewZone.class);
        offline();
        click(screen, R.id.ibtn_device);
        assertEquals(text(R.string.NoconexionGP), dialogMessage());
        click(zone, R.id.btnSendZone);
        assertEquals(text(R.string.Noconexion), dialogMessage());
        assertEquals(null, lastSms());
        assertTrue(!service.calls.contains("SendGPRSmsg") && !service.calls.contains("SetAppDevSettings"));

        // With the service stopped, a newly started map shows NoconexionMap and still draws the
        // car at 41.3851.
        service.stop();
        screen = start(MapsShowActivity.class);
        assertEquals(text(R.string.NoconexionMap), dialogMessage());
        assertEquals(41.3851, marker(map(screen, R.id.map), "bike").getPosition().latitude, 1e-4);
    }

    @Test
    public void zonesNeedADeviceTypeThatHasAZoneCommand() {
        smsReady();
        // The zone is put on the second tracker. Both the zone edit and a send from a fresh
        // MapsNewZone end in the error100 text, with no SMS and no settings call.
        zoneOn("860000000000002", "1|-3.70|40.41|200");
        editZone(map(openMap("joan", "joan1234"), R.id.map));
        assertEquals(text(R.string.error100), dialogMessage());
        click(start(MapsNewZone.class), R.id.btnSendZone);
        assertEquals(text(R.string.error100), dialogMessage());
        assertEquals(null, lastSms());
        assertTrue(!service.calls.contains("SetAppDevSettings"));
    }

    @Test
    public void aPhoneOnlyAccountHasNoDeviceToLocate() {
        // For an account with no tracker, the locate button shows InfoOpen and sends no SMS.
        click(openMap("maria", "maria1234"), R.id.ibtn_device);
        assertEquals(text(R.string.InfoOpen), dialogMessage());
        assertEquals(null, lastSms());
    }

    @Test
    public void theZoneIsDrawnOnlyWhenOnAndShown() {
        zoneOn("2|2.18|41.39|400");
        // Three setups, each with no circle and no pos marker: the map preference off, the setting
        // inactive, and setting 56 absent from both the device and the defaults.
        prefs().edit().putBoolean(CAR + "_settings_securityZone_VMap", false).commit();
        GoogleMap map = map(openMap("demo", "demo1234"), R.id.map);
        assertTrue(map.getCircles().isEmpty());
        assertEquals(0, map.getMarkers().stream().filter(m -> "pos".equals(m.getTag())).count());

        prefs().edit().putBoolean(CAR + "_settings_securityZone_VMap", true).commit();
        service.store.setting(service.store.device(CAR), 56).addProperty("Activo", false);
        map = map(openMap("demo", "demo1234"), R.id.map);
        assertTrue(map.getCircles().isEmpty());
        assertEquals(0, map.getMarkers().stream().filter(m -> "pos".equals(m.getTag())).count());

        // a device whose settings hold no zone at all has none to draw
        service.store.device(CAR).Settings.removeIf(s -> s.get("TipoConfiguracion").getAsInt() == 56);
        // Setting 56 is also removed from the defaults, so neither source holds a zone.
        service.store.defaultSettings.asList().removeIf(s -> s.getAsJsonObject().get("TipoConfiguracion").getAsInt() == 56);
        map = map(openMap("demo", "demo1234"), R.id.map);
        assertTrue(map.getCircles().isEmpty());
        assertEquals(0, map.getMarkers().stream().filter(m -> "pos".equals(m.getTag())).count());
    }
}
