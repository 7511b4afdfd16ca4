/*
 * Holds a single shared string constant, so every class using the "registrationComplete" key
 * spells it the same way.
 */
package com.lanravik.atlantiscar;

public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
