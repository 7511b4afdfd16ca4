/*
 * Finds the app's launch intent through the package manager, starts the activity it names, and
 * checks that the user name field, the password field and the login button are on screen.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

/** The app starts: the launcher activity of the manifest shows the login screen. */
public class LauncherTest extends JobTest {

    @Test
    public void launcherShowsUserNamePasswordAndLogin() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Class.forName loads whatever activity the intent's component names, so the test follows
        // the manifest's launcher entry instead of naming a class itself.
        Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        assertTrue(screen.findViewById(R.id.edtUsername).isShown());
        assertTrue(screen.findViewById(R.id.edtPassword) instanceof EditText);
        assertTrue(screen.findViewById(R.id.edtPassword).isShown());
        assertTrue(screen.findViewById(R.id.btnLogin) instanceof Button);
        assertTrue(screen.findViewById(R.id.btnLogin).isShown());
    }
}
