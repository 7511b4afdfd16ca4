/*
 * Opens vehicle maintenance from the settings screen for the demo account. It checks that the list
 * shows the account's two entries in order, that the add screen offers the same two choices, and
 * that tapping an entry opens the change screen.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;

/** Vehicle maintenance from the settings: the list, a new one and a change, as far as the code goes. */
public class MaintenanceTest extends DeviceJobTest {

    @Test
    public void listAddAndChangeMaintenance() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnMantenimiento);
        ManageVehicleMaintenance s = next(settings, ManageVehicleMaintenance.class);
        ListView list = s.findViewById(R.id.list_events);
        assertEquals(2, list.getCount());
        // The adapter builds each row as a bare TextView, so the row text is read straight off the
        // view.
        assertEquals("Cambio de neum\u00e1ticos", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Filtros de aceite", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        click(s, R.id.buttonAdd);
        NewMaintenance add = next(s, NewMaintenance.class);
        // The radio group's first child is a container, and the choices are that container's
        // children.
        ViewGroup choices = (ViewGroup) ((ViewGroup) add.findViewById(R.id.rgMantenimiento)).getChildAt(0);
        assertEquals(2, choices.getChildCount());
        // The choice label keeps two trailing spaces, so the expected text includes them.
        assertEquals("Filtros de aceite  ", ((RadioButton) choices.getChildAt(1)).getText().toString());
        // Tapping the second entry in the list opens ChangeMaintenance.
        shadowOf(list).performItemClick(1);
        next(s, ChangeMaintenance.class);
    }
}
