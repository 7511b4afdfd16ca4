/*
 * Runs the event screens against events the tracking service holds for one device: the
 * latest-events list, the period search that leads to the same list, and the map opened from a
 * row. Tests add events with event(), reach screens through openEvents() and openPeriod(), which
 * chain login, the map menu, the list and its search button, and read rows back with assertRow().
 * Each test starts its own service in JobTest, so changes to the stored events do not carry over.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The events jobs: latest events, events of a period, one event on a map. */
public class EventsTest extends JobTest {
    /**
     * IMEI of the device whose stored events the tests change.
     */
    static final String IMEI = "860000000000001";

    /**
     * One added event makes 6 rows, so the service starts with five. Rows come newest first; the
     * sort button reverses them so the oldest, a 10026 event, leads; after a 10009 event is added,
     * refresh shows 7 rows with that newest one back on top despite the earlier reversal.
     */
    @Test
    public void latestEventsShowNewestFirstWithInputLabelIconAndTime() {
        service.store.device(IMEI).Events.add(event(10001, "20261217100000", 1));
        EventsTableActivity events = openEvents();
        ListView list = events.findViewById(R.id.list_events);
        assertEquals(6, list.getAdapter().getCount());
        // input 1 is labelled "SOS" with icon 10 in setting 59
        assertRow(list, 0, "SOS", "17/12/2026 10:00:00", R.mipmap.sosbutton_and);
        // Event 30052 gets its own string label but the same SOS icon as input 1.
        assertRow(list, 1, text(R.string.ev30052), "17/12/2026 09:30:00", R.mipmap.sosbutton_and);
        assertRow(list, 5, text(R.string.ev10026), "15/12/2026 10:15:00", R.mipmap.velocity_and);

        click(events, R.id.btnOrdenar);
        assertRow(list, 0, text(R.string.ev10026), "15/12/2026 10:15:00", R.mipmap.velocity_and);

        service.store.device(IMEI).Events.add(event(10009, "20261217110000", 1));
        click(events, R.id.ibtnRefresh);
        assertEquals(7, list.getAdapter().getCount());
        assertRow(list, 0, text(R.string.ev10009), "17/12/2026 11:00:00", R.mipmap.lowbattery_and);
    }

    @Test
    public void aPushNoticeOpensTheLatestEventsWithItsMessage() {
        openMap("demo", "demo1234");
        Intent push = new Intent(app(), MyGcmListenerService.class).putExtra("from", "gcm")
                .putExtra("message", "Seat Leon: SOS button pressed").putExtra("eventId", "30052");
        // The push arrives as a started command with an intent, unlike EventSoundTest, which calls
        // onMessageReceived directly.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        Notification notice = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
        // The screen is started from the intent the notification's content intent wraps, as
        // tapping the notice would.
        HistoricalActivtiy events = start(HistoricalActivtiy.class, shadowOf(notice.contentIntent).getSavedIntent());
        assertEquals("Seat Leon: SOS button pressed", dialogMessage());
        ListView list = events.findViewById(R.id.list_events);
        // Five rows: only the events the service started with.
        assertEquals(5, list.getAdapter().getCount());
        assertRow(list, 0, text(R.string.ev30052), "17/12/2026 09:30:00", R.mipmap.sosbutton_and);
    }

    @Test
    public void eventsOfADayAndTypeAreListed() {
        SelectEventsPeriodActivity period = openPeriod();
        // Months are given 1-based here; setDate converts them.
        setDate(period, R.id.datePickerFrom, 2026, 12, 15);
        setDate(period, R.id.datePickerTo, 2026, 12, 17);
        Spinner filter = period.findViewById(R.id.spinnerFiltre);
        // Position 23 of the filter is the SOS command entry; with 15 to 17 December and this
        // filter only event 30052 is listed.
        assertEquals(text(R.string.soscommand), filter.getItemAtPosition(23));
        filter.setSelection(23);
        // Delivers the spinner's selection callback before View is pressed.
        settle();
        click(period, R.id.btnView);
        EventsTableActivity events = next(period, EventsTableActivity.class);
        ListView list = events.findViewById(R.id.list_events);
        assertEquals(1, list.getAdapter().getCount());
        assertRow(list, 0, text(R.string.ev30052), "17/12/2026 09:30:00", R.mipmap.sosbutton_and);
    }

    /**
     * Row 1 of the untouched list is a 50001 event at 18:40 on 16/12/2026, whose map shows one
     * marker with an info window and can be shared.
     */
    @Test
    public void anEventRowOpensItsMapToShare() {
        EventsTableActivity events = openEvents();
        ListView list = events.findViewById(R.id.list_events);
        list.performItemClick(null, 1, 1);
        MapsEventActivity mapScreen = next(events, MapsEventActivity.class);
        GoogleMap map = map(mapScreen, R.id.map_event);
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        // The expected position differs from the 41.3851, 2.1734 that event() builds, so this row
        // is one of the service's own events.
        assertEquals(41.3860, marker.getPosition().latitude, 1e-4);
        assertEquals(2.1725, marker.getPosition().longitude, 1e-4);
        View info = map.getInfoWindowAdapter().getInfoContents(marker);
        assertEquals(text(R.string.ev50001), ((TextView) info.findViewById(R.id.marker_labelEve)).getText().toString());
        assertEquals("16/12/2026 18:40:00", ((TextView) info.findViewById(R.id.marker_labelEve2)).getText().toString());
        assertEquals(R.mipmap.zona_in, iconOf(info.findViewById(R.id.marker_iconEve)));

        click(mapScreen, R.id.ibtnShareEvent);
        Intent chooser = shadowOf(mapScreen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text prints the latitude without its trailing zero, 41.3860 as 41.386.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("lat=41.386&lon=2.1725"));
    }

    /**
     * An end date of tomorrow gives futurDay, a start after the end gives controlDate, and neither
     * reaches ListFilteredEvents; a valid day with no events still opens the list, empty.
     */
    @Test
    public void periodChecksDatesAndEmptyResults() {
        SelectEventsPeriodActivity period = openPeriod();
        // Tomorrow comes from the clock so the future-date check holds on any run day;
        // Calendar.MONTH is 0-based, hence the +1 before setDate takes it off again.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        setDate(period, R.id.datePickerFrom, 2026, 12, 15);
        setDate(period, R.id.datePickerTo, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1,
                tomorrow.get(Calendar.DAY_OF_MONTH));
        click(period, R.id.btnView);
        assertEquals(text(R.string.futurDay), dialogMessage());

        setDate(period, R.id.datePickerFrom, 2026, 12, 16);
        setDate(period, R.id.datePickerTo, 2026, 12, 15);
        click(period, R.id.btnView);
        assertEquals(text(R.string.controlDate), dialogMessage());
        assertFalse(service.calls.contains("ListFilteredEvents"));

        setDate(period, R.id.datePickerFrom, 2026, 12, 10);
        setDate(period, R.id.datePickerTo, 2026, 12, 10);
        click(period, R.id.btnView);
        EventsTableActivity events = next(period, EventsTableActivity.class);
        assertEquals(0, ((ListView) events.findViewById(R.id.list_events)).getAdapter().getCount());
    }

    /**
     * Stores 20 speed events at 09:00:10 to 09:00:29, one code 99999 and a 10009 without a fix.
     * Twenty rows show: 99999 is dropped, the fixless 10009 is newest on top, and 09:00:11 is
     * last, so 09:00:10, the oldest, is cut by the limit of 20.
     */
    @Test
    public void eventsWithoutDescriptionOrFixAndBeyondTwentyAreLeftOut() {
        java.util.List<JsonObject> stored = service.store.device(IMEI).Events;
        stored.clear();
        for (int i = 10; i < 30; i++) {
            // i runs from 10 to 29, so the two digits keep every GpsTime at 14 characters.
            stored.add(event(10026, "202612160900" + i, 1));
        }
        stored.add(event(99999, "20261216100000", 1));
        stored.add(event(10009, "20261216110000", 0));
        EventsTableActivity events = openEvents();
        ListView list = events.findViewById(R.id.list_events);
        assertEquals(20, list.getAdapter().getCount());
        assertRow(list, 0, text(R.string.ev10009), "16/12/2026 11:00:00", R.mipmap.lowbattery_and);
        assertRow(list, 19, text(R.string.ev10026), "16/12/2026 09:00:11", R.mipmap.velocity_and);
        // a row without a GPS fix opens no map
        list.performItemClick(null, 0, 0);
        // No screen was started by the click.
        assertNull(shadowOf(events).getNextStartedActivity());
    }

    /**
     * Grants fine location before the map opens, then reaches the list from the map's menu.
     */
    EventsTableActivity openEvents() {
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsShowActivity map = openMap("demo", "demo1234");
        menu(map, R.id.action_events);
        return next(map, EventsTableActivity.class);
    }

    /**
     * The period screen is opened from the list's search button, so it also runs the list screen
     * first.
     */
    SelectEventsPeriodActivity openPeriod() {
        EventsTableActivity events = openEvents();
        click(events, R.id.ibtnSearch);
        return next(events, SelectEventsPeriodActivity.class);
    }

    /**
     * Builds one event in the shape the service stores; Gson's parseString reads the unquoted keys
     * and single quotes leniently. Every built event has the same position, and fix sets GpsFix.
     */
    static JsonObject event(int code, String time, int fix) {
        return JsonParser.parseString("{EventCode:" + code + ",EventPosition:{Altitude:10,GpsFix:" + fix + ",GpsTime:'"
                + time + "',Heading:0,Latitude:41.3851,Longitude:2.1734,Speed:0}}").getAsJsonObject();
    }

    /**
     * getView with a null convertView inflates a fresh row, so the check does not depend on the
     * list having been laid out.
     */
    static void assertRow(ListView list, int position, String title, String time, int icon) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.sub)).getText().toString());
        assertEquals(icon, iconOf(row.findViewById(R.id.icon)));
    }

    /**
     * The resource id Robolectric recorded when the image's drawable was created.
     */
    static int iconOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * DatePicker months are 0-based, so 12 becomes 11.
     */
    static void setDate(Activity screen, int id, int year, int month, int day) {
        ((DatePicker) screen.findViewById(id)).updateDate(year, month - 1, day);
    }

}
