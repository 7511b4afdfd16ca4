// Stand-in for Google Play services: a plain JVM version that lets the app run without the Play services app.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
