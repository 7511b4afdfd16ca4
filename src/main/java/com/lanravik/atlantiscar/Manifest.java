/*
 * Defines the app's custom permission string as a nested constant.
 */
package com.lanravik.atlantiscar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanravik.atlantiscar.permission.C2D_MESSAGE";
    }
}
