// Stand-in for Google Play services: a plain JVM version that lets the app run without the Play services app.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
