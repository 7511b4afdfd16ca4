/*
 * Walks the SIM screens for pere's and joan's devices and the credits screen for demo. It checks
 * the SIM, APN and plan records in the store, the COMMTYPE SMS sent to the device's number, and
 * the shop link opened as a VIEW intent. ChangeSimOptions is reached from the hub's SIM number
 * button for pere, or from the last link of ManageSimPlan for a GPRS device. ManageSimPlan shows
 * the plan dates, the months left and four links.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

/** SIM operator and APN, SIM plan (dates, renew, change plan) and alert credits. */
public class SimPlanAndCreditsTest extends DeviceJobTest {
    /** as shipped: pere's VT10 that the app sets up by SMS (ComType 3), joan's tracker with a SIM plan (ComType 2) */
    private static final String PERE = "860000000000005", JOAN = "860000000000002";

    /**
     * Reads the text a TextView of the given activity shows.
     */
    private static String textOf(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Logs in as pere and taps the SIM number button, which for this device opens the SIM options.
     */
    private ChangeSimOptions openSimOptions() {
        SettingsActivity settings = openSettings("pere", "pere1234");
        click(settings, R.id.btnChangeDeviceMSISDN);
        return next(settings, ChangeSimOptions.class);
    }

    @Test
    public void changeSimOperatorAndApn() {
        smsReady();
        ChangeSimOptions s = openSimOptions();
        Spinner operator = s.findViewById(R.id.spinnerOperador);
        // The spinner opens on its first operator, and choosing index 1 makes btnChange2 visible.
        assertEquals("Movistar movistar.es", operator.getSelectedItem().toString());
        operator.setSelection(1);
        settle();
        assertEquals(View.VISIBLE, s.findViewById(R.id.btnChange2).getVisibility());
        click(s, R.id.btnChange2);
        // Index 1 stores IdApn 2 and its APN record. It then sends the APN, user and password
        // fields of COMMTYPE to pere's number and leaves the other fields empty.
        JsonObject apn = service.store.device(PERE).Sim.getAsJsonObject("Apn");
        assertEquals("Vodafone", apn.get("OperatorName").getAsString());
        assertEquals("airtelwap.es", apn.get("ApnName").getAsString());
        assertEquals(2, service.store.device(PERE).Sim.get("IdApn").getAsInt());
        assertEquals("+34 600000005", lastSmsTo());
        assertEquals("$WP+COMMTYPE=0000,,,,airtelwap.es,wap@wap,wap125,,,", lastSms());
        assertEquals(text(R.string.changeSimDetails), dialogMessage());
        // Confirming the details dialog returns to the settings hub.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        next(s, SettingsActivity.class);
    }

    @Test
    public void otherOperatorNeedsNameAndApn() {
        smsReady();
        ChangeSimOptions s = openSimOptions();
        Spinner operator = s.findViewById(R.id.spinnerOperador);
        // The last spinner entry is the custom operator, which shows the operator field.
        operator.setSelection(operator.getCount() - 1);
        settle();
        assertEquals(View.VISIBLE, s.findViewById(R.id.editOperator).getVisibility());
        // The operator name is checked first, then the APN, and ChangeSim is not called while
        // either is empty.
        click(s, R.id.btnChange);
        assertEquals(text(R.string.fieldCannotBeEmpty1) + " " + text(R.string.OpName) + " " + text(R.string.fieldCannotBeEmpty2), dialogMessage());
        type(s, R.id.editOperator, "Simyo");
        click(s, R.id.btnChange);
        assertEquals(text(R.string.fieldCannotBeEmpty1) + " " + text(R.string.Apn) + " " + text(R.string.fieldCannotBeEmpty2), dialogMessage());
        assertFalse(service.calls.contains("ChangeSim"));
        type(s, R.id.editApn, "orangeworld");
        click(s, R.id.btnChange);
        JsonObject apn = service.store.device(PERE).Sim.getAsJsonObject("Apn");
        assertEquals("Simyo", apn.get("OperatorName").getAsString());
        // A typed operator is stored with IsCustomApn 1; with no user or password, the fields
        // after the APN stay empty.
        assertEquals(1, apn.get("IsCustomApn").getAsInt());
        assertEquals("$WP+COMMTYPE=0000,,,,orangeworld,,,,,", lastSms());
    }

    @Test
    public void simPlanDatesRenewAndChangePlan() {
        SettingsActivity settings = openSettings("joan", "joan1234");
        click(settings, R.id.btnChangeDeviceMSISDN);
        ManageSimPlan s = next(settings, ManageSimPlan.class);
        // Start and end dates are shown as dd/MM/yyyy, and the expiry line contains 3 months.
        assertEquals("15/01/2026", textOf(s, R.id.txtIni));
        assertEquals("16/04/2027", textOf(s, R.id.txtFi));
        assertTrue(textOf(s, R.id.valuefechaExp).contains(" 3 " + text(R.string.meses)));
        ListView links = s.findViewById(R.id.list_links);
        assertEquals(4, links.getCount());
        // The first link asks for confirmation, then opens the shop page in a VIEW intent.
        shadowOf(links).performItemClick(0);
        settle();
        assertEquals(text(R.string.renoveUrl), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent shop = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://www.gps-service.example/shop", shop.getDataString());
        // The second link offers the Annual plan, and confirming it moves joan's device to plan 2.
        shadowOf(links).performItemClick(1);
        settle();
        assertTrue(dialogMessage().contains("Annual"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, service.store.device(JOAN).Plan.get("IdPlan").getAsInt());
        assertEquals(text(R.string.changeSimSuccess), dialogMessage());
    }

    @Test
    public void creditsAndBuyingMore() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnManageCredits);
        ManageCredits s = next(settings, ManageCredits.class);
        // demo has 10 credits, and the more credits button opens the same shop page.
        assertEquals("10", textOf(s, R.id.txtCredits));
        click(s, R.id.buttonMoreCredits);
        Intent shop = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://www.gps-service.example/shop", shop.getDataString());
    }

    @Test
    public void changeSimFromThePlanSwitchesItsType() {
        smsReady();
        // With demo's device on GPRS, the last plan link leads, after the norenove dialog, to the
        // SIM options.
        service.store.device(IMEI).ComType = 2;
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnChangeDeviceMSISDN);
        ManageSimPlan plan = next(settings, ManageSimPlan.class);
        ListView links = plan.findViewById(R.id.list_links);
        shadowOf(links).performItemClick(links.getCount() - 1);
        settle();
        assertEquals(text(R.string.norenove), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ChangeSimOptions s = next(plan, ChangeSimOptions.class);
        Spinner operator = s.findViewById(R.id.spinnerOperador);
        operator.setSelection(1);
        settle();
        click(s, R.id.btnChange2);
        // Index 1 on this device sends broadband as the APN, with user and password empty.
        assertEquals("$WP+COMMTYPE=0000,,,,broadband,,,,,", lastSms());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        operator.setSelection(operator.getCount() - 1);
        settle();
        type(s, R.id.editOperator, "Simyo");
        type(s, R.id.editApn, "orangeworld");
        type(s, R.id.editUsername, "u");
        type(s, R.id.editPassword, "p");
        // A custom operator with user and password sets TypeSim 3 and the new APN name. The SMS
        // carries the user and then the password right after the APN.
        click(s, R.id.btnChange);
        assertEquals(3, service.store.device(IMEI).Sim.get("TypeSim").getAsInt());
        assertEquals("orangeworld", service.store.device(IMEI).Sim.getAsJsonObject("Apn").get("ApnName").getAsString());
        assertEquals("$WP+COMMTYPE=0000,,,,orangeworld,u,p,,,", lastSms());
    }
}
