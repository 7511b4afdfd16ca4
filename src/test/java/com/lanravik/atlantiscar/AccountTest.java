/*
 * Drives the account screens under Robolectric the way a user would, typing into fields, pressing
 * buttons and following the activities they start. Each test then checks the dialog shown, the
 * page loaded in a WebView, or the calls and store of service. Some tests change the default
 * locale to choose a language, and restoreLocale puts the saved one back after each test, so every
 * test starts in the same language.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs started from the login screen or the settings hub. */
public class AccountTest extends AccountJobTest {
    /**
     * Captured when JUnit builds the instance for each test, before that test changes the locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * The last URL the WebView was asked to load, as its Robolectric shadow records it.
     */
    private static String page(Activity screen, int webViewId) {
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void forgottenPasswordIsRequestedByUserNameOrEmail() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btnForgotten);
        AccessForgottenActivity forgotten = next(main, AccessForgottenActivity.class);
        type(forgotten, R.id.edtKnownUsername, "demo");
        click(forgotten, R.id.btnRequestUsername);
        assertEquals(text(R.string.recoverResultOK), dialogMessage());
        type(forgotten, R.id.edtKnownEmail, "joan@example.com");
        click(forgotten, R.id.btnRequestEmail);
        assertEquals(text(R.string.recoverResultOK), dialogMessage());
        // Two calls show that each button sent its own request; confirming the dialog then returns
        // to the login screen.
        assertEquals(2, service.calls.size());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        next(forgotten, MainActivity.class);
    }

    @Test
    public void forgottenPasswordChecks() {
        AccessForgottenActivity forgotten = start(AccessForgottenActivity.class);
        click(forgotten, R.id.btnRequestUsername);
        assertEquals(text(R.string.fieldCannotBeEmpty, text(R.string.username)), dialogMessage());
        type(forgotten, R.id.edtKnownEmail, "joan.example.com");
        click(forgotten, R.id.btnRequestEmail);
        assertEquals(text(R.string.emailFormatError), dialogMessage());
        // Both the empty user name and the malformed email are rejected before any request is
        // sent.
        assertTrue(service.calls.isEmpty());
        type(forgotten, R.id.edtKnownUsername, "nobody");
        click(forgotten, R.id.btnRequestUsername);
        // An unknown user does reach the service, and the screen shows the message for its error
        // code 205.
        assertEquals(text(new WebService().getErrorMessage(205)), dialogMessage());
    }

    @Test
    public void legalNoticeOfTheFirstLoginIsShown() {
        LegalNoticeLoginActivity legal = next(login("demo", "demo1234"), LegalNoticeLoginActivity.class);
        // On this login the short English legal notice opens.
        assertEquals("file:///android_asset/legal-short-en.html", page(legal, R.id.webView_legal_notice_login));
    }

    @Test
    public void legalPagesOpenFromLoginAndSettings() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btnDataP);
        DataProtectionActivity data = next(main, DataProtectionActivity.class);
        assertEquals("file:///android_asset/politic-short-en.html", page(data, R.id.webView_legal_notice));
        click(data, R.id.btnreadmore);
        assertEquals("file:///android_asset/politic-en.html",
                page(next(data, PrivacityPoliticActivity.class), R.id.webView_legal_notice));
        leaveLogin();

        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnLegalNotice);
        assertEquals("file:///android_asset/legal-en.html",
                page(next(settings, LegalNoticeActivity.class), R.id.webView_legal_notice));
        click(settings, R.id.btnPrivacity);
        assertEquals("file:///android_asset/politic-en.html",
                page(next(settings, PrivacityPoliticActivity.class), R.id.webView_legal_notice));
        click(settings, R.id.btnAboutUs);
        assertEquals("v 2.6.1", shown(next(settings, AboutUsActivity.class), R.id.txtVersion));
    }

    @Test
    public void legalPagesFollowTheLanguage() throws Exception {
        // Each row holds a language code, followed by the asset names expected for the short and
        // full legal notice and the short and full privacy policy.
        String[][] pages = {{"ca", "legal-shor-ca", "legal-ca", "politic-short-ca", "politic-ca"},
                {"es", "legal-short-es", "legal-es", "politic-short-es", "politic-es"}};
        for (String[] p : pages) {
            Locale.setDefault(new Locale(p[0], "ES"));
            assertEquals("file:///android_asset/" + p[1] + ".html",
                    page(start(LegalNoticeLoginActivity.class), R.id.webView_legal_notice_login));
            assertEquals("file:///android_asset/" + p[2] + ".html", page(start(LegalNoticeActivity.class), R.id.webView_legal_notice));
            assertEquals("file:///android_asset/" + p[3] + ".html", page(start(DataProtectionActivity.class), R.id.webView_legal_notice));
            assertEquals("file:///android_asset/" + p[4] + ".html", page(start(PrivacityPoliticActivity.class), R.id.webView_legal_notice));
            // Opening each asset shows that the expected file exists: a missing one throws and
            // fails the test, which is why the method declares Exception.
            for (int i = 1; i < p.length; i++) {
                app().getAssets().open(p[i] + ".html").close();
            }
        }
    }

    @Test
    public void helpButtonOpensTheManualInTheLanguage() {
        // A locale language code and the suffix of the manual's file name for that language.
        String[][] manuals = {{"en", "ENG"}, {"es", "CAST"}, {"ca", "CAT"}};
        for (String[] m : manuals) {
            Locale.setDefault(new Locale(m[0], "ES"));
            MainActivity main = start(MainActivity.class);
            click(main, R.id.btn_ayuda);
            Intent manual = shadowOf(main).getNextStartedActivity();
            // The help button passes the manual to another app with ACTION_VIEW instead of opening
            // a screen of its own.
            assertEquals(Intent.ACTION_VIEW, manual.getAction());
            assertEquals("http://www.carmanual.example/manualesPDF/MANUAL_CAR_ANDR_" + m[1] + ".pdf", manual.getDataString());
        }
    }

    @Test
    public void emailIsChanged() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnChangeUserEmail);
        ChangeUserEmailActivity change = next(settings, ChangeUserEmailActivity.class);
        type(change, R.id.edtEmailPlaceHolder, "new@example.com");
        click(change, R.id.btnChangeEmail);
        assertEquals(text(R.string.userEmailChangedOK), dialogMessage());
        // The stored user changed, not only the message on screen.
        assertEquals("new@example.com", service.store.user("demo").Email);

        // left with back before the answer: the change is kept and no dialog opens on the closed screen
        ShadowDialog.reset();
        click(settings, R.id.btnChangeUserEmail);
        change = next(settings, ChangeUserEmailActivity.class);
        type(change, R.id.edtEmailPlaceHolder, "other@example.com");
        // performClick is used here, with settle only after onBackPressed, so the screen closes
        // while the answer is still pending.
        change.findViewById(R.id.btnChangeEmail).performClick();
        change.onBackPressed();
        settle();
        assertEquals("other@example.com", service.store.user("demo").Email);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emailChecks() {
        ChangeUserEmailActivity change = start(ChangeUserEmailActivity.class);
        click(change, R.id.btnChangeEmail);
        assertEquals(text(R.string.fieldCannotBeEmpty, text(R.string.email)), dialogMessage());
        type(change, R.id.edtEmailPlaceHolder, "new.example.com");
        click(change, R.id.btnChangeEmail);
        assertEquals(text(R.string.emailFormatError), dialogMessage());
        // No request is sent for either invalid entry.
        assertTrue(service.calls.isEmpty());
    }

    @Test
    public void passwordIsChangedAndRememberedForTheNextLogin() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        leaveLogin();
        click(settings, R.id.btnChangeUserPassword);
        ChangeUserPasswordActivity change = next(settings, ChangeUserPasswordActivity.class);
        type(change, R.id.edtCurrentPasswordPlaceholder, "demo1234");
        type(change, R.id.edtNewPasswordPlaceholder, "nova5678");
        type(change, R.id.edtConfirmDesiredPassword, "nova5678");
        ((CheckBox) change.findViewById(R.id.checkBoxRecordar)).setChecked(true);
        click(change, R.id.btnChangePassword);
        assertEquals(text(R.string.userPasswordChangedOK), dialogMessage());
        assertEquals("nova5678", service.store.user("demo").Password);

        MainActivity main = start(MainActivity.class);
        assertEquals("nova5678", shown(main, R.id.edtPassword));
        click(main, R.id.btnLogin);
        Intent registration = shadowOf(main).getNextStartedService();
        // The login starts RegistrationIntentService. Robolectric only records started services,
        // so the test runs onHandleIntent itself and then settles, so that the app reaches the map
        // screen.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).get().onHandleIntent(registration);
        settle();
        next(main, MapsShowActivity.class);
    }

    @Test
    public void passwordChecks() {
        // Gives the screen a user to work with, since it is started directly without a login.
        prefs().edit().putString("user", "demo").commit();
        ChangeUserPasswordActivity change = start(ChangeUserPasswordActivity.class);
        click(change, R.id.btnChangePassword);
        // The empty-field message is built from two strings around the field name.
        assertEquals(text(R.string.fieldCannotBeEmpty1) + " " + text(R.string.currentPassword) + " " + text(R.string.fieldCannotBeEmpty2),
                dialogMessage());
        type(change, R.id.edtCurrentPasswordPlaceholder, "demo1234");
        type(change, R.id.edtNewPasswordPlaceholder, "nova5678");
        click(change, R.id.btnChangePassword);
        assertTrue(dialogMessage().contains(text(R.string.confirmNewPassword)));
        type(change, R.id.edtConfirmDesiredPassword, "nova5679");
        click(change, R.id.btnChangePassword);
        assertTrue(dialogMessage().contains(text(R.string.passwordsDoNotMatch)));
        // None of the checks so far reached the service. Only the wrong current password below
        // does, it is answered with error206, and the stored password stays unchanged.
        assertTrue(service.calls.isEmpty());
        type(change, R.id.edtCurrentPasswordPlaceholder, "wrong");
        type(change, R.id.edtConfirmDesiredPassword, "nova5678");
        click(change, R.id.btnChangePassword);
        assertEquals(text(R.string.error206), dialogMessage());
        assertEquals("demo1234", service.store.user("demo").Password);
    }
}
