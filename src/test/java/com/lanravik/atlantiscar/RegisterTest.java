package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

/** Registering a new user, with or without a tracker, from the login screen. */
public class RegisterTest extends AccountJobTest {

    @Before
    public void phoneReady() {
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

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
        service.store.device("860000000000103").DeviceTypeId = 13;  // a VT10 that needs its operator: the type set up by SMS
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btnNewUser);
        RegisterStep1New step1 = next(main, RegisterStep1New.class);
        type(step1, R.id.edtIMEIPlaceHolder, "860000000000103");
        click(step1, R.id.buttonImei);
        assertEquals(text(R.string.TextRegister), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        pick(step1, R.id.spinnerPrefix, 1);
        assertEquals("+34 " + new java.util.Locale("", "ES").getDisplayCountry(),
                ((Spinner) step1.findViewById(R.id.spinnerPrefix)).getSelectedItem());
        pick(step1, R.id.spinnerOperador, 1);
        type(step1, R.id.editNumber, "600111222");
        click(step1, R.id.btnNext1);
        RegisterStep3New step3 = account(vehicle(step1), "nou");

        trackingservice.Store.Device d = service.store.device("860000000000103");
        assertEquals("airtelwap.es", d.Sim.getAsJsonObject("Apn").get("ApnName").getAsString());
        assertEquals("+34600111222", d.Msisdn);
        assertEquals("nou", d.Owner);
        assertEquals("Megane", d.DeviceName);
        assertEquals(4, d.Vehicle.get("IdModel").getAsInt());
        assertEquals("nou@example.com", service.store.user("nou").Email);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(d.Msisdn, sms.getDestinationAddress());
        assertEquals(ATLProtocol.getLowRegisterCommand(13, 12000), sms.getText());
        assertEquals(text(R.string.registerOK), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        okOn(R.string.smsSentOk);
        next(step3, MainActivity.class);
        leaveLogin();

        next(login("nou", "secret1"), LegalNoticeLoginActivity.class);
    }

    @Test
    public void newUserWithoutTrackerGetsAnOpenAppAccount() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btnNewUser);
        RegisterStep1New step1 = next(main, RegisterStep1New.class);
        click(step1, R.id.btnNoImei);
        assertEquals(text(R.string.infoOpenAPP), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        RegisterStep2New step2 = next(step1, RegisterStep2New.class);
        type(step2, R.id.edtDevice, "Mobil");
        click(step2, R.id.btnNext1);
        RegisterStep3New step3 = account(step2, "obert");

        assertEquals("RegisterAppUserOpenApp", service.calls.get(service.calls.size() - 1));
        assertEquals("Mobil", service.store.devicesOf("obert").get(0).DeviceName);
        okOn(R.string.registerOK);
        next(step3, MainActivity.class);
    }

    @Test
    public void openAppUserAddsATracker() {
        SettingsActivity settings = openSettings("maria", "maria1234");
        click(settings, R.id.btnBuy);
        Register1OpenActivity step1 = next(settings, Register1OpenActivity.class);
        type(step1, R.id.edtIMEIPlaceHolder, "860000000000101");
        click(step1, R.id.buttonImei);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        type(step1, R.id.editNumber, "600333444");
        click(step1, R.id.btnNext1);
        Register2OpenActivity step2 = next(step1, Register2OpenActivity.class);
        assertEquals("Maria", ((TextView) step2.findViewById(R.id.edtDevice)).getText().toString());
        pick(step2, R.id.spinnerKilometros, 0);
        type(step2, R.id.edtKms, "5000");
        click(step2, R.id.btnNext1);

        trackingservice.Store.Device d = service.store.device("860000000000101");
        assertEquals("maria", d.Owner);
        assertEquals(5000, d.Vehicle.get("Kms").getAsInt());
        assertEquals(null, service.store.device("900000000000003"));
        assertEquals(d.Msisdn, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(d.Msisdn.endsWith("600333444"));
    }
}
