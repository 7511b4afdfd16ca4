/*
 * Tests friend circles between users of the tracking service: the three tables of FriendsActivity
 * for received requests, sent requests and accepted friends, sending and answering requests, and a
 * friend's options in ConfigFriendsActivity. Requests go straight into the service store through
 * request(), and friends() logs in, pauses the login screen and starts FriendsActivity directly.
 * Each result is checked both on screen, through row() and alias(), and in the store or
 * preferences, so every action must reach the service.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import trackingservice.Store;

/** The friend circle (FriendsActivity), requests between two users, and a friend's settings (ConfigFriendsActivity). */
public class FriendsTest extends JobTest {

    /**
     * Only maria and promo are seeded, so joan, listed under accepted, is already demo's friend in
     * the store. The location switch is clicked twice, and each click writes ShareLocationEnabled,
     * first false and then true.
     */
    @Test
    public void friendCircleShowsTablesSharesPositionAndEditsProfile() {
        request("maria", "demo");
        request("demo", "promo");
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnAmigos);
        FriendsActivity friends = next(settings, FriendsActivity.class);

        assertEquals("demo", ((TextView) friends.findViewById(R.id.txtNomPerfil)).getText().toString());
        assertEquals("maria", alias(friends, R.id.tableLayout, 0));
        assertEquals("promo", alias(friends, R.id.tableLayoutSend, 0));
        assertEquals("joan", alias(friends, R.id.tableLayoutAcept, 0));

        click(friends, R.id.swiLoc);
        assertFalse(service.store.user("demo").ShareLocationEnabled);
        click(friends, R.id.swiLoc);
        assertTrue(service.store.user("demo").ShareLocationEnabled);

        click(friends, R.id.btnConfigProfile);
        dialogType(R.id.edtAlias, "demo2");
        dialogType(R.id.edtProfileInfo, "Weekend driver");
        // The update changes the stored alias and info and the name at the top of the screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnUpadateProfile));
        assertEquals("demo2", service.store.user("demo").Alias);
        assertEquals("Weekend driver", service.store.user("demo").ShortProfileInfo);
        assertEquals("demo2", ((TextView) friends.findViewById(R.id.txtNomPerfil)).getText().toString());
    }

    /**
     * Demo invites maria; maria then logs in and accepts the row with the positive button, and the
     * friendship is stored and listed under accepted.
     */
    @Test
    public void inviteByAliasAndTheOtherUserAcceptsIt() {
        FriendsActivity friends = friends("demo", "demo1234");
        invite(friends, "maria");
        assertEquals(text(R.string.okrequest), dialogMessage());
        assertEquals("maria", alias(friends, R.id.tableLayoutSend, 0));

        // A second login in the same test, so this screen belongs to maria.
        friends = friends("maria", "maria1234");
        click(row(friends, R.id.tableLayout, 0));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.managedrequest2), dialogMessage());
        assertNotNull(service.store.friend("demo", "maria"));
        assertEquals("demo", alias(friends, R.id.tableLayoutAcept, 0));
    }

    /**
     * Negative on a received request and positive on a sent one both leave State -1 in the store
     * and empty both tables; indexes 0 and 1 follow the order request() added them.
     */
    @Test
    public void rejectAReceivedRequestAndCancelASentOne() {
        request("maria", "demo");
        request("demo", "promo");
        FriendsActivity friends = friends("demo", "demo1234");
        click(row(friends, R.id.tableLayout, 0));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(text(R.string.managedrequest), dialogMessage());
        assertEquals(-1, service.store.requests.get(0).State);

        click(row(friends, R.id.tableLayoutSend, 0));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.managedrequest), dialogMessage());
        assertEquals(-1, service.store.requests.get(1).State);
        assertEquals(0, ((TableLayout) friends.findViewById(R.id.tableLayout)).getChildCount());
        assertEquals(0, ((TableLayout) friends.findViewById(R.id.tableLayoutSend)).getChildCount());
        assertNull(service.store.friend("demo", "maria"));
    }

    /**
     * Renames joan locally, flips both switches and picks colour 7 before saving: VisibleOnMap and
     * LocationEnabled turn false in the service, alias and colour go to preferences, and joan's
     * marker is gone from demo's map. Delete then removes the link in both directions and returns
     * to the friends screen.
     */
    @Test
    public void configureAFriendThenDeleteIt() {
        FriendsActivity friends = friends("demo", "demo1234");
        click(row(friends, R.id.tableLayoutAcept, 0).findViewById(R.id.btnConfig));
        ConfigFriendsActivity config = next(friends, ConfigFriendsActivity.class);

        type(config, R.id.edtAliasB, "Johnny");
        click(config, R.id.swBloq);
        click(config, R.id.swVisible);
        click(config, R.id.btnColor);
        // The colour is the radio button tagged 7, the value later read back as demo3color.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rgAviso2).findViewWithTag("7"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdate));
        // Both the colour dialog's update and the screen's own update are pressed before the
        // message is checked.
        click(config, R.id.btnUpdate);
        assertEquals(text(R.string.profileFriend), dialogMessage());
        assertFalse(service.store.friend("demo", "joan").VisibleOnMap);
        assertFalse(service.store.friend("demo", "joan").LocationEnabled);
        assertEquals("Johnny", prefs().getString("demo3alias", null));
        assertEquals(7, prefs().getInt("demo3color", 0));
        assertFalse(joanOnDemosMap());

        click(config, R.id.btnDelete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(service.store.friend("demo", "joan"));
        assertNull(service.store.friend("joan", "demo"));
        next(config, FriendsActivity.class);
        assertFalse(joanOnDemosMap());
    }

    /**
     * Opens demo's map anew and looks for the marker tagged 3/FRIEND, the tag of joan's marker.
     */
    private static boolean joanOnDemosMap() {
        for (Marker m : map(openMap("demo", "demo1234"), R.id.map).getMarkers()) {
            if ("3/FRIEND".equals(m.getTag())) return true;
        }
        return false;
    }

    /**
     * Blank input is refused in all three places, a new request, one's own alias and a friend's
     * alias; each shows fillfriends, nothing is stored, and none of the three service calls is
     * made.
     */
    @Test
    public void blankAliasIsRefusedAndNothingSent() {
        FriendsActivity friends = friends("demo", "demo1234");
        invite(friends, "  ");
        assertEquals(text(R.string.fillfriends), dialogMessage());

        click(friends, R.id.btnConfigProfile);
        dialogType(R.id.edtAlias, " ");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnUpadateProfile));
        assertEquals(text(R.string.fillfriends), dialogMessage());
        assertEquals("demo", service.store.user("demo").Alias);

        click(row(friends, R.id.tableLayoutAcept, 0).findViewById(R.id.btnConfig));
        ConfigFriendsActivity config = next(friends, ConfigFriendsActivity.class);
        type(config, R.id.edtAliasB, " ");
        click(config, R.id.btnUpdate);
        assertEquals(text(R.string.fillfriends), dialogMessage());
        assertNull(prefs().getString("demo3alias", null));
        assertFalse(service.calls.contains("NewFriendRequest") || service.calls.contains("SetUserProfile")
                || service.calls.contains("UpdateFriendOptionsV2"));
    }

    /**
     * An unknown alias gives error329, an existing friend (joan) or someone with a pending request
     * (maria) gives error330, and one's own alias gives error332; only the seeded request remains.
     */
    @Test
    public void requestErrorsShowTheirMessages() {
        request("demo", "maria");
        FriendsActivity friends = friends("demo", "demo1234");
        invite(friends, "nobody");
        assertEquals(text(R.string.error329), dialogMessage());
        invite(friends, "joan");
        assertEquals(text(R.string.error330), dialogMessage());
        invite(friends, "maria");
        assertEquals(text(R.string.error330), dialogMessage());
        invite(friends, "demo");
        assertEquals(text(R.string.error332), dialogMessage());
        assertEquals(1, service.store.requests.size());
    }

    /**
     * A request added straight to the store as if sent earlier, with a fixed date; State is left
     * as constructed.
     */
    private void request(String from, String to) {
        Store.Request request = new Store.Request();
        request.From = from;
        request.To = to;
        request.RequestDate = "20250101120000";
        service.store.requests.add(request);
    }

    /**
     * Skips the map and settings screens; leaveLogin pauses the login screen so it stops waiting
     * for push registration.
     */
    private static FriendsActivity friends(String user, String password) {
        login(user, password);
        leaveLogin();
        return start(FriendsActivity.class);
    }

    /** Opens the new-friend dialog, types the alias and sends it. */
    private static void invite(FriendsActivity friends, String alias) {
        click(friends, R.id.btnNew);
        dialogType(R.id.edtAliasB, alias);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonAdd));
    }

    private static void dialogType(int id, String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    /**
     * Row i of the table layout, or null when the table has fewer rows.
     */
    private static View row(Activity activity, int table, int i) {
        return ((TableLayout) activity.findViewById(table)).getChildAt(i);
    }

    /**
     * The alias shown in the row's tv_no view.
     */
    private static String alias(Activity activity, int table, int i) {
        return ((TextView) row(activity, table, i).findViewById(R.id.tv_no)).getText().toString();
    }
}
