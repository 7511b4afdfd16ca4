/*
 * Drives logins and checks where each one ends. A known user is saved to preferences, accepts the
 * legal notice and reaches the map. A wrong password shows the error206 text after a LoginAppV2
 * call. An empty password shows a message naming the field and makes no call.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Log in from the launcher screen against the tracking-service stand-in. */
public class LoginTest extends JobTest {

    @Test
    public void knownUserAcceptsTheLegalNoticeThenReachesTheMap() {
        LegalNoticeLoginActivity legal = next(login("demo", "demo1234"), LegalNoticeLoginActivity.class);
        // A successful login leaves both credentials in the shared preferences under user and
        // password.
        assertEquals("demo", prefs().getString("user", ""));
        assertEquals("demo1234", prefs().getString("password", ""));
        click(legal, R.id.btnAcceptLegalNoticeLogin);
        next(legal, MapsShowActivity.class);
        // the next log in goes straight on to the map
        next(login("demo", "demo1234"), MapsShowActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServiceError() {
        MainActivity main = login("demo", "wrong");
        assertEquals(text(R.string.error206), dialogMessage());
        assertTrue(service.calls.contains("LoginAppV2"));
    }

    @Test
    public void emptyFieldShowsItsMessageAndSendsNothing() {
        login("demo", "");
        // The field check runs before any request, so service.calls stays empty.
        assertTrue(dialogMessage().contains(text(R.string.password)));
        assertTrue(service.calls.isEmpty());
    }
}
