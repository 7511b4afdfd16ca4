/*
 * Adds two steps the account tests use to the shared JobTest helpers: choosing a spinner entry and
 * confirming an open dialog identified by its message text.
 */
package com.lanravik.atlantiscar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the account job tests. */
public abstract class AccountJobTest extends JobTest {

    static void pick(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        settle();
    }

    /** Presses OK on the shown dialog that has the given message. */
    static void okOn(int message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            // getShownDialogs can still list dialogs that have since closed, so isShowing is
            // checked as well; the first match gets its OK pressed.
            if (d.isShowing() && m != null && text(message).equals(m.getText().toString())) {
                click(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
                return;
            }
        }
        // Fails with the expected text when no open dialog matches.
        throw new AssertionError("no dialog " + text(message));
    }
}
