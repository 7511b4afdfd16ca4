/*
 * Walks the registration steps and checks what service.store holds, the SMS sent to the tracker
 * and the closing messages. Step 1 takes the tracker IMEI and SIM, step 2 the vehicle, and step 3
 * the account. vehicle and account fill and submit steps 2 and 3 and return the screen, so the
 * tests chain them after step 1. Other tests start a single step with hand-made extras and check
 * that each empty or out-of-range field gives its message and goes no further. An SMS-ready phone
 * is set before every test.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

/** Registering a new user, with or without a tracker, from the login screen. */
public class RegisterTest extends AccountJobTest {

    /**
     * Runs before each test so that the SMS sent at the end of a registration can go out.
     */
    @Before
    public void phoneReady() {
        smsReady();
    }

    /**
     * Fills step 2 with valid vehicle fields, picks the second make and model, and submits. The
     * given step 1 must already have started RegisterStep2New.
     */
    private static RegisterStep2New vehicle(Activity step1) {
        RegisterStep2New step2 = next(step1, RegisterStep2New.class);
        type(step2, R.id.edtDevice, "Megane");
        type(step2, R.id.edtCilindrada, "1500");
        type(step2, R.id.edtKms, "12000");
        type(step2, R.id.edtAny, "2015");
        type(step2, R.id.edtCodigoPostal, "08001");
        pick(step2, R.id.spinerMarca, 1);
        pick(step2, R.id.spinnerModel, 1);
        click(step2, R.id.btnNext1);
        return step2;
    }

    /**
     * Fills step 3 with the given user name, matching passwords and an email built from the name,
     * then submits; the screen is returned so the caller can follow where it goes.
     */
    private static RegisterStep3New account(Activity step2, String user) {
        RegisterStep3New step3 = next(step2, RegisterStep3New.class);
        type(step3, R.id.edtUsernamePlaceHolder, user);
        type(step3, R.id.edtPasswordPlaceHolder, "secret1");
        type(step3, R.id.edtConfirmPasswordPlaceHolder, "secret1");
        type(step3, R.id.edtEmailPlaceHolder, user + "@example.com");
        click(step3, R.id.btnRegister);
        return step3;
    }

    @Test
    public void newUserWithTrackerSetsItUpBySmsThenLogsIn() {
        // Type 13 makes the expected SMS the one ATLProtocol builds for that type and 12000 km.
        service.store.device("860000000000103").DeviceTypeId = 13;  // a VT10 that needs its operator: the type set up by SMS
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btnNewUser);
        RegisterStep1New step1 = next(main, RegisterStep1New.class);
        type(step1, R.id.edtIMEIPlaceHolder, "860000000000103");
        click(step1, R.id.buttonImei);
        // The IMEI is free, so step 1 shows the TextRegister notice, which is accepted before the
        // SIM fields are filled.
        assertEquals(text(R.string.TextRegister), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        pick(step1, R.id.spinnerPrefix, 1);
        // Prefix position 1 is +34 followed by the country name in the host's language.
        assertEquals("+34 " + new java.util.Locale("", "ES").getDisplayCountry(),
                ((Spinner) step1.findViewById(R.id.spinnerPrefix)).getSelectedItem());
        pick(step1, R.id.spinnerOperador, 1);
        type(step1, R.id.editNumber, "600111222");
        click(step1, R.id.btnNext1);
        RegisterStep3New step3 = account(vehicle(step1), "nou");

        // After step 3 the device holds the chosen operator's APN, the number joined to its prefix
        // without a space, the owner, the typed name, and model id 4 from the second make and
        // model.
        trackingservice.Store.Device d = service.store.device("860000000000103");
        assertEquals("airtelwap.es", d.Sim.getAsJsonObject("Apn").get("ApnName").getAsString());
        assertEquals("+34600111222", d.Msisdn);
        assertEquals("nou", d.Owner);
        assertEquals("Megane", d.DeviceName);
        assertEquals(4, d.Vehicle.get("IdModel").getAsInt());
        assertEquals("nou@example.com", service.store.user("nou").Email);
        // The register SMS goes to that same number, and its text is the low register command for
        // type 13 with the 12000 km typed in step 2.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(d.Msisdn, sms.getDestinationAddress());
        assertEquals(ATLProtocol.getLowRegisterCommand(13, 12000), sms.getText());
        // registerOK is accepted first; okOn then handles smsSentOk before the screen returns to
        // login.
        assertEquals(text(R.string.registerOK), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        okOn(R.string.smsSentOk);
        next(step3, MainActivity.class);
        leaveLogin();

        // The new account's first login lands on the legal notice.
        next(login("nou", "secret1"), LegalNoticeLoginActivity.class);
    }

    @Test
    public void newUserWithoutTrackerGetsAnOpenAppAccount() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btnNewUser);
        RegisterStep1New step1 = next(main, RegisterStep1New.class);
        // Without an IMEI, step 1 explains the open app account and, once that is accepted, goes
        // on to step 2, where only the device name is filled.
        click(step1, R.id.btnNoImei);
        assertEquals(text(R.string.infoOpenAPP), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        RegisterStep2New step2 = next(step1, RegisterStep2New.class);
        type(step2, R.id.edtDevice, "Mobil");
        click(step2, R.id.btnNext1);
        RegisterStep3New step3 = account(step2, "obert");

        // The last service call is RegisterAppUserOpenApp, and the new account's first device has
        // the typed name.
        assertEquals("RegisterAppUserOpenApp", service.calls.get(service.calls.size() - 1));
        assertEquals("Mobil", service.store.devicesOf("obert").get(0).DeviceName);
        okOn(R.string.registerOK);
        next(step3, MainActivity.class);
    }

    @Test
    public void openAppUserAddsATracker() {
        service.store.device("860000000000103").DeviceTypeId = 13;  // a VT10 that needs its operator
        SettingsActivity settings = openSettings("maria", "maria1234");
        // An account without a tracker adds one from settings through the two open-flow steps.
        click(settings, R.id.btnBuy);
        Register1OpenActivity step1 = next(settings, Register1OpenActivity.class);
        type(step1, R.id.edtIMEIPlaceHolder, "860000000000103");
        click(step1, R.id.buttonImei);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // a French SIM in a phone of another country
        Spinner prefixes = step1.findViewById(R.id.spinnerPrefix);
        // The loop keeps the last prefix that starts with +33, so the SIM gets country FR whatever
        // the host locale is.
        for (int i = 0; i < prefixes.getCount(); i++) {
            if (prefixes.getItemAtPosition(i).toString().startsWith("+33 ")) pick(step1, R.id.spinnerPrefix, i);
        }
        pick(step1, R.id.spinnerOperador, 0);
        type(step1, R.id.editNumber, "600333444");
        click(step1, R.id.btnNext1);
        Register2OpenActivity step2 = next(step1, Register2OpenActivity.class);
        // Step 2 opens with the device name already filled in.
        assertEquals("Maria", ((TextView) step2.findViewById(R.id.edtDevice)).getText().toString());
        pick(step2, R.id.spinnerKilometros, 0);
        type(step2, R.id.edtKms, "5000");
        click(step2, R.id.btnNext1);

        trackingservice.Store.Device d = service.store.device("860000000000103");
        assertEquals("maria", d.Owner);
        assertEquals(5000, d.Vehicle.get("Kms").getAsInt());
        assertEquals("FR", d.Sim.getAsJsonObject("Apn").get("StateApn").getAsString());
        // The mileage goes by SMS to the new tracker's number, and device 900000000000003 is no
        // longer in the store.
        assertEquals("$WP+SETMILE=0000,1,5000", lastSms());
        assertEquals(null, service.store.device("900000000000003"));
        assertEquals(d.Msisdn, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(d.Msisdn.endsWith("600333444"));
        okOn(R.string.smsSentOk);
        next(step2, MainActivity.class);
    }

    /**
     * Builds the empty-field message: the field's name between the two halves of
     * fieldCannotBeEmpty, joined by single spaces.
     */
    private static String empty(int field) {
        return text(R.string.fieldCannotBeEmpty1) + " " + text(field) + " " + text(R.string.fieldCannotBeEmpty2);
    }

    @Test
    public void trackerAndPhoneChecks() {
        RegisterStep1New step1 = start(RegisterStep1New.class);
        // The demo car's IMEI gives the error 203 text, and the IMEI ending 999 gives the error
        // 202 text, both taken from WebService.getErrorMessage.
        type(step1, R.id.edtIMEIPlaceHolder, "860000000000001");
        click(step1, R.id.buttonImei);
        assertEquals(text(new WebService().getErrorMessage(203)), dialogMessage());
        type(step1, R.id.edtIMEIPlaceHolder, "860000000000999");
        click(step1, R.id.buttonImei);
        assertEquals(text(new WebService().getErrorMessage(202)), dialogMessage());

        type(step1, R.id.edtIMEIPlaceHolder, "860000000000103");
        click(step1, R.id.buttonImei);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // With the IMEI accepted but no number typed, btnNext1 asks for the msisdn.
        click(step1, R.id.btnNext1);
        assertEquals(empty(R.string.msisdn), dialogMessage());
        type(step1, R.id.editNumber, "600111222");
        Spinner operators = step1.findViewById(R.id.spinnerOperador);
        // The last operator entry makes the operator name and APN required in turn. Once both are
        // typed, btnNext starts step 2 with Cas 4 and the typed names as extras.
        pick(step1, R.id.spinnerOperador, operators.getCount() - 1);
        click(step1, R.id.btnNext);
        assertEquals(empty(R.string.OpName), dialogMessage());
        type(step1, R.id.editOperator, "Mine");
        click(step1, R.id.btnNext);
        assertEquals(empty(R.string.Apn), dialogMessage());
        type(step1, R.id.editApn, "mine.apn");
        click(step1, R.id.btnNext);
        Intent toStep2 = shadowOf(step1).getNextStartedActivity();
        assertEquals("4", toStep2.getStringExtra("Cas"));
        assertEquals("Mine", toStep2.getStringExtra("OperadorName"));
        assertEquals("mine.apn", toStep2.getStringExtra("ApnName"));
    }

    @Test
    public void vehicleChecks() {
        Intent fromStep1 = new Intent(app(), RegisterStep2New.class).putExtra("Cas", "1")
                .putExtra("IMEIPlaceHolder", "860000000000101").putExtra("Telefon", "600111222").putExtra("Prefix", "+34");
        RegisterStep2New step2 = start(RegisterStep2New.class, fromStep1);
        click(step2, R.id.btnNext1);
        assertEquals(empty(R.string.deviceName), dialogMessage());
        type(step2, R.id.edtDevice, "Megane");
        // The first failing field is the one reported: 20000 fails the displacement range, 5000000
        // the odometer range and 1899 the date range, while 1500, 12000 and 2015 pass.
        type(step2, R.id.edtCilindrada, "20000");
        click(step2, R.id.btnNext1);
        assertTrue(dialogMessage().endsWith(text(R.string.DisplacemntRange)));
        type(step2, R.id.edtCilindrada, "1500");
        click(step2, R.id.btnNext1);
        assertEquals(empty(R.string.Odometer), dialogMessage());
        type(step2, R.id.edtKms, "5000000");
        click(step2, R.id.btnNext1);
        assertTrue(dialogMessage().endsWith(text(R.string.OdomKRange)));
        type(step2, R.id.edtKms, "12000");
        type(step2, R.id.edtAny, "1899");
        click(step2, R.id.btnNext1);
        assertTrue(dialogMessage().endsWith(text(R.string.RangeDate)));
        type(step2, R.id.edtAny, "2015");
        click(step2, R.id.btnNext1);
        assertEquals(empty(R.string.CP), dialogMessage());
        // With the postcode still empty, no next activity has been started.
        assertNull(shadowOf(step2).getNextStartedActivity());

        // With Cas 5 only the device name is required, and step 3 receives Cilindrada 0 and
        // CodigoPostal as the string 0.
        step2 = start(RegisterStep2New.class, new Intent(app(), RegisterStep2New.class).putExtra("Cas", "5"));
        type(step2, R.id.edtDevice, "Mobil");
        click(step2, R.id.btnNext1);
        Intent toStep3 = shadowOf(step2).getNextStartedActivity();
        assertEquals(0, toStep3.getIntExtra("Cilindrada", -1));
        assertEquals("0", toStep3.getStringExtra("CodigoPostal"));
    }

    @Test
    public void accountChecks() {
        RegisterStep3New step3 = start(RegisterStep3New.class, new Intent(app(), RegisterStep3New.class).putExtra("Cas", "5"));
        click(step3, R.id.btnRegister);
        // The local checks run in order: an empty user name, an email without @, then passwords
        // that differ. None of them calls the service.
        assertEquals(empty(R.string.username), dialogMessage());
        type(step3, R.id.edtUsernamePlaceHolder, "demo");
        type(step3, R.id.edtPasswordPlaceHolder, "secret1");
        type(step3, R.id.edtConfirmPasswordPlaceHolder, "secret1");
        type(step3, R.id.edtEmailPlaceHolder, "demo.example.com");
        click(step3, R.id.btnRegister);
        // The email and mismatch messages carry fixed leading and trailing spaces, so the expected
        // strings include them.
        assertEquals("  " + text(R.string.emailPlaceHolder), dialogMessage());
        type(step3, R.id.edtEmailPlaceHolder, "demo@example.com");
        type(step3, R.id.edtConfirmPasswordPlaceHolder, "secret2");
        click(step3, R.id.btnRegister);
        assertEquals(" " + text(R.string.passwordsDoNotMatch) + " ", dialogMessage());
        assertTrue(service.calls.isEmpty());

        // With the passwords fixed the request reaches the service: a user name already in use
        // gives usernameExists, then an alias in use gives aliasExists.
        type(step3, R.id.edtConfirmPasswordPlaceHolder, "secret1");
        click(step3, R.id.btnRegister);
        assertEquals(text(R.string.usernameExists), dialogMessage());
        type(step3, R.id.edtUsernamePlaceHolder, "nou");
        type(step3, R.id.edtAliasHolder, "joan");
        click(step3, R.id.btnRegister);
        assertEquals(text(R.string.aliasExists), dialogMessage());

        // With no SIM, the Cas 5 registration still succeeds; the service has seen three calls
        // over the three attempts that passed the local checks.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        type(step3, R.id.edtAliasHolder, "nou");
        click(step3, R.id.btnRegister);
        assertEquals(text(R.string.registerOK), dialogMessage());
        assertEquals(3, service.calls.size());
    }
}
