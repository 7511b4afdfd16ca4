/*
 * Drives the trips tab of the history screen through Robolectric against the trips, events and
 * settings held in the service object's store for one device. openTripsTab opens the map with
 * demo's credentials, goes to the history screen through the events menu and switches to the trips
 * tab. openTrips then picks a day with pickDate and checks that the date field shows it back. Each
 * test then reads the totals, the list rows, the trip detail screen and its map, or the fuel
 * settings screen, and checks what the app saved or asked of the service. Where a test changes a
 * stored setting partway through, it does so before opening the screen whose result depends on it.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.google.android.gms.maps.GoogleMap;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import trackingservice.Store;

/** The trips jobs: trips of a day, trip detail and route, fuel consumption and price. */
public class TripsTest extends JobTest {

    @Test
    public void tripsOfADayShowTotalsAndOneRowATrip() {
        // The Spanish locale gives kilometres, while Locale.US in the warnings test gives miles
        // for the same trips.
        Locale.setDefault(new Locale("es", "ES"));
        // 65 and 45 minutes: hours and minutes add up to the minutes, 65 is not "1h 4min"
        service.store.device(EventsTest.IMEI).Trips.get(0).addProperty("tripTime", 65);
        HistoricalActivtiy trips = openTrips("16/12/2026");
        // These are totals over both trips: 65 + 45 = 110 minutes shows as 1h 50min. The fuel and
        // price match the 6.5 and 1.45 read back on the gas screen: 25.5 × 6.5 / 100 ≈ 1.66 L,
        // shown as 1.7, and × 1.45 ≈ 2.40, shown as 2.4.
        assertEquals("1h 50min", shown(trips, R.id.tvTimeTotalized));
        assertEquals("25.5 Kms", shown(trips, R.id.tvKmsTotalized));
        assertEquals("2.4 \u20ac", shown(trips, R.id.tvMoneyTotalized));
        assertEquals("1.7 L", shown(trips, R.id.tvFuelTotalized));
        ListView list = trips.findViewById(R.id.list_trips);
        // There are two trips on 16/12/2026, and the second covers 25.5 − 12.4 = 13.1 km of the
        // total.
        assertEquals(2, list.getAdapter().getCount());
        // inside its scroll view the list is laid out in full
        assertEquals(2, list.getChildCount());
        // getView with a null convertView builds a fresh row for the first trip, the one whose
        // tripTime was set to 65.
        View row = list.getAdapter().getView(0, null, list);
        // 65 minutes splits into 1h 5min. Fuel and price round the same way as the totals: 12.4 ×
        // 6.5 / 100 ≈ 0.81 L and × 1.45 ≈ 1.17, shown as 0.8 L and 1.2.
        assertEquals("1h 5min", shown(row, R.id.tvTime));
        assertEquals("12.4 Kms", shown(row, R.id.tvKms));
        assertEquals("1.2 \u20ac", shown(row, R.id.tvMoney));
        assertEquals("0.8 L", shown(row, R.id.tvFuel));
        assertEquals("08:00", shown(row, R.id.tvTime1));
        assertEquals("08:30", shown(row, R.id.tvTime2));
        // Only the start of the address is compared, so the cell may hold a longer address or a
        // shortened one.
        assertTrue(shown(row, R.id.tvCarrer1).startsWith("Placa de Catalunya 1, 08002 Barc"));
    }

    @Test
    public void aTripRowOpensItsDetailWithTheRoute() {
        Locale.setDefault(new Locale("es", "ES"));
        service.store.device(EventsTest.IMEI).Trips.get(0).addProperty("tripTime", 65);
        HistoricalActivtiy trips = openTrips("16/12/2026");
        ((ListView) trips.findViewById(R.id.list_trips)).performItemClick(null, 0, 0);
        // The tap on row 0 starts the detail screen for that trip.
        TripDetailActivity detail = next(trips, TripDetailActivity.class);
        // The detail splits the address that the list shows on one line into street, postcode and
        // town, and country.
        assertEquals("Placa de Catalunya 1", shown(detail, R.id.tvStartStreet));
        assertEquals("08002 Barcelona", shown(detail, R.id.tvCPTown1));
        assertEquals("Spain", shown(detail, R.id.tvCountry));
        assertEquals("Gran Via 2", shown(detail, R.id.tvEndStreet));
        assertEquals("1h 5min", shown(detail, R.id.tvMinutes));
        assertEquals("12.4 Kms", shown(detail, R.id.tvKms));
        assertEquals("1.2 \u20ac", shown(detail, R.id.tvCoste));
        // The full route is drawn as two markers and one polyline of four points, unlike the
        // older-trip case, where only the two markers remain.
        GoogleMap map = map(detail, R.id.map);
        assertEquals(2, map.getMarkers().size());
        assertEquals(41.3851, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(41.3543, map.getMarkers().get(1).getPosition().latitude, 1e-6);
        assertEquals(1, map.getPolylines().size());
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void fuelSettingsAreSavedAndPriceTheTrips() {
        HistoricalActivtiy trips = openTrips("16/12/2026");
        click(trips, R.id.iconEdit);
        ManageGasActivity gas = next(trips, ManageGasActivity.class);
        // The gas screen opens filled from setting 72 of the device.
        assertEquals("6.5", shown(gas, R.id.editText1));
        assertEquals("1.45", shown(gas, R.id.editText2));
        type(gas, R.id.editText1, "5.8");
        type(gas, R.id.editText2, "1.629");
        ((Spinner) gas.findViewById(R.id.spinnerCurrency)).setSelection(1);
        // settle lets the spinner's selection, position 1, be handled before saving; that position
        // becomes USD in the saved string.
        settle();
        click(gas, R.id.btnSaveConfigs);
        assertEquals(text(R.string.savedCorrectly), dialogMessage());
        // The saved Parameters join the values and the currency with '|' and write the values with
        // decimal commas: typed 5.8 becomes 5,8 and 1.629 becomes 1,629.
        assertEquals("5,8|1,629|USD|0", service.store.setting(service.store.device(EventsTest.IMEI), 72).get("Parameters").getAsString());

        menu(gas, R.id.action_events);
        // The history screen reached through the menu is a new activity, so the day is picked
        // again before its totals are read.
        trips = next(gas, HistoricalActivtiy.class);
        pickDate(trips, 2026, 12, 16);
        // 25.5 × 5.8 / 100 ≈ 1.48 L, and × 1.629 ≈ 2.41, so the total is again 2.4, now in
        // dollars.
        assertEquals("2.4 $", shown(trips, R.id.tvMoneyTotalized));
    }

    @Test
    public void historyScreenWarnsWithoutEventsFuelSettingsOrTripsAndShowsMilesInImperialLocales() {
        // Distances come out in miles: 25.5 km / 1.609 ≈ 15.8 Mi and 12.4 km ≈ 7.7 Mi.
        Locale.setDefault(Locale.US);
        Store.Device car = service.store.device(EventsTest.IMEI);
        car.Settings.remove(service.store.setting(car, 72));
        car.Events.clear();
        HistoricalActivtiy trips = openTripsTab();
        // With setting 72 removed and the events cleared, the no-events notice and the
        // fuel-settings prompt both appear as soon as the tab opens.
        assertEquals(View.VISIBLE, trips.findViewById(R.id.tvNotEvents).getVisibility());
        assertEquals(text(R.string.enterfuelconfigs), dialogMessage());
        // 10/12/2026 has no trips in the store, so the no-trips notice shows and the adapter is
        // empty.
        pickDate(trips, 2026, 12, 10);
        assertEquals(View.VISIBLE, trips.findViewById(R.id.tvNoTrips).getVisibility());
        assertEquals(0, ((ListView) trips.findViewById(R.id.list_trips)).getAdapter().getCount());

        pickDate(trips, 2026, 12, 16);
        // Once there are trips, the notice becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, trips.findViewById(R.id.tvNoTrips).getVisibility());
        assertEquals("15.8 Mi", shown(trips, R.id.tvKmsTotalized));
        ListView list = trips.findViewById(R.id.list_trips);
        assertEquals("7.7 Mi", shown(list.getAdapter().getView(0, null, list), R.id.tvKms));
        list.performItemClick(null, 0, 0);
        // The detail screen uses miles for the same trip as well.
        assertEquals("7.7 Mi", shown(next(trips, TripDetailActivity.class), R.id.tvKms));
    }

    @Test
    public void aTripOlderThanTheRouteLimitShowsOnlyItsEnds() {
        HistoricalActivtiy trips = openTrips("16/12/2026");
        // the trip is at least a day old
        service.store.setting(service.store.device(EventsTest.IMEI), 75).addProperty("Parameters", "1");
        ((ListView) trips.findViewById(R.id.list_trips)).performItemClick(null, 1, 1);
        // Setting 75 changes after the list has loaded but before the tap on row 1, and its value
        // 1 appears in the warning. openTripsTab's 100000 is what lets the other tests get a full
        // route.
        TripDetailActivity detail = next(trips, TripDetailActivity.class);
        assertEquals(text(R.string.Warningctrips, "1"), dialogMessage());
        GoogleMap map = map(detail, R.id.map);
        assertEquals(2, map.getMarkers().size());
        assertEquals(0, map.getPolylines().size());
        // No route request goes out: only the two ends are marked, and no polyline is drawn.
        assertFalse(service.calls.contains("GetRoute"));
    }

    @Test
    public void fuelSettingsRejectEmptyOrMalformedValues() {
        Store.Device car = service.store.device(EventsTest.IMEI);
        // A value that does not parse leaves the fields empty instead of failing the screen.
        service.store.setting(car, 72).addProperty("Parameters", "bad");
        HistoricalActivtiy trips = openTrips("16/12/2026");
        click(trips, R.id.iconEdit);
        ManageGasActivity gas = next(trips, ManageGasActivity.class);
        assertEquals("", shown(gas, R.id.editText1));
        type(gas, R.id.editText1, "6.555");
        // Digits past the second decimal are not kept.
        assertEquals("6.55", shown(gas, R.id.editText1));
        click(gas, R.id.btnSaveConfigs);
        // editText2 is still empty, and its label Eur/L is filled into the message.
        assertEquals(text(R.string.fieldCannotBeEmpty, "Eur/L"), dialogMessage());
        // A second decimal separator gives a format error, not the empty-field one.
        type(gas, R.id.editText2, "1,4,5");
        click(gas, R.id.btnSaveConfigs);
        assertEquals(text(R.string.formatErrorC), dialogMessage());
        // Neither refused save reaches the service, and the stored string stays unchanged.
        assertFalse(service.calls.contains("SetAppDevSettings"));
        assertEquals("bad", service.store.setting(car, 72).get("Parameters").getAsString());
    }

    /**
     * date is dd/MM/yyyy, while pickDate takes year, month, day, so the parts go in reverse order:
     * 16/12/2026 gives 2026, 12, 16.
     */
    HistoricalActivtiy openTrips(String date) {
        HistoricalActivtiy trips = openTripsTab();
        String[] dmy = date.split("/");
        pickDate(trips, Integer.parseInt(dmy[2]), Integer.parseInt(dmy[1]), Integer.parseInt(dmy[0]));
        // The date field shows the picked day back in the same format.
        assertEquals(date, shown(trips, R.id.editDate));
        return trips;
    }

    HistoricalActivtiy openTripsTab() {
        Store.Device car = service.store.device(EventsTest.IMEI);
        // ComType 2 and setting 75 are set on the stored device before any screen opens.
        car.ComType = 2;
        service.store.setting(car, 75).addProperty("Parameters", "100000");
        // The location permission is granted before the map opens.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsShowActivity map = openMap("demo", "demo1234");
        menu(map, R.id.action_events);
        HistoricalActivtiy trips = next(map, HistoricalActivtiy.class);
        ((TabHost) trips.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mitab2");
        // The trips tab has the tag mitab2; settle lets its content load before the tests read it.
        settle();
        return trips;
    }

    /**
     * month is 1-based, like the date strings, but updateDate takes a 0-based month, hence month -
     * 1 (12 becomes 11 for December).
     */
    static void pickDate(Activity trips, int year, int month, int day) {
        click(trips, R.id.imageView25);
        // The image opens a DatePickerDialog, and the positive button then confirms the date the
        // way a user would.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

}
