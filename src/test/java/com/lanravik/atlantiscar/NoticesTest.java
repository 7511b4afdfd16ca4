/*
 * Adds a SIM notice to the first tracker and a friend request to the demo user in service.store,
 * then opens the notices list from the map's notices button. It checks the three rows, for low
 * credits, a SIM near expiry and pending friend requests, in that order. Clicking each row starts
 * the screen it concerns, and the SIM row passes its value on as the fechaExp extra.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import trackingservice.Store;

/** Notices (GetNotices) from the map's notices button, each opening the screen it is about. */
public class NoticesTest extends JobTest {

    @Test
    public void noticesShowCreditsSimAndFriendRequestsAndOpenTheirScreens() {
        JsonObject sim = new JsonObject();
        sim.addProperty("Typenotice", 2);
        // The value is two date-times joined by |; ManageSimPlan receives it unchanged.
        sim.addProperty("Valuenotice", "01/01/2020 00:00:00|12/31/2099 10:00:00");
        service.store.device("860000000000001").Notices.add(sim);
        Store.Request request = new Store.Request();
        request.From = "maria";
        request.To = "demo";
        // The request date is a compact year-month-day-hour-minute-second string.
        request.RequestDate = "20250101120000";
        service.store.requests.add(request);

        MapsShowActivity map = openMap("demo", "demo1234");
        click(map, R.id.ibtn_avisos);
        NoticesActivity notices = next(map, NoticesActivity.class);

        ListView list = notices.findViewById(R.id.list_notices);
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        assertEquals(text(R.string.fewCredits) + ":", title(list, 0));
        assertEquals(text(R.string.simnearExpired) + ":", title(list, 1));
        // The friend row counts requests: one request gives the tienes text, the number 1 and the
        // singular requestsFriendOne text.
        assertEquals(text(R.string.tienes) + " 1 " + text(R.string.requestsFriendOne), title(list, 2));

        // Each click passes the row's own view together with its position and id.
        list.performItemClick(rows.getView(0, null, list), 0, 0);
        assertEquals(ManageCredits.class.getName(), shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(rows.getView(1, null, list), 1, 1);
        Intent simPlan = shadowOf(notices).getNextStartedActivity();
        assertEquals(ManageSimPlan.class.getName(), simPlan.getComponent().getClassName());
        assertEquals("01/01/2020 00:00:00|12/31/2099 10:00:00", simPlan.getStringExtra("fechaExp"));
        list.performItemClick(rows.getView(2, null, list), 2, 2);
        next(notices, FriendsActivity.class);
    }

    /**
     * Builds the row view at the given position and reads the text of its title view.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }
}
