/*
 * Application class whose static fields hold state shared between activities: the device, IMEI,
 * labels, Avisos text, event count, FECHA and PROMO flags, open-screen flags, a prefix list, and
 * the label and image caches edited by GalleryAdapter. Because the fields are static, every screen
 * sees the same values for the life of the process. Nothing here saves them, so they start over at
 * their defaults in a new process. Each accessor is a plain read or write.
 */
package com.lanravik.atlantiscar;

import android.support.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage Global variables between activities
 */
public class GlobalVars extends MultiDexApplication {

    public static final int ACTIVITY_MAIN = 1;
    public static final int ACTIVITY_LEGALNOTICE = 2;


    private static String imei;
    private static String AvisosS;
    private static String AvisosText;
    private static String dInLabel;
    private static String dOutLabel;
    private static Device dev;
    /**
     * LegalNoticeActivity adds one in onStart and removes one in onStop, so 0 at onRestart means
     * no counted screen was started in between.
     */
    private static int activities = 0;     // Number Activities open

    /**
     * Private and never assigned after this, so getappType always returns "2".
     */
    private static String appType = "2";
    public static int Shared = 0;
    public static boolean PROMO = false;
    public static boolean GUARDAFECHA = false;
    private static String FECHA = "";
    public static boolean OPENAPP = false;
    /**
     * setListPrefix replaces the list object instead of filling it, so anyone holding the old list
     * keeps the old contents.
     */
    public static List<Prefix> listPrefix = new ArrayList<>();

    private static String labelsCache = "";
    /**
     * Holds image titles in three pipe-separated slots, one for each of sensors 1 to 3. The
     * initial caches below are separate values, and the regular setters never change them.
     */
    private static String imagesEventsCache = "";
    private static String initialImagesCache = "";
    private static String initialLabelsCache = "";


    /**
     * Defaults to 0, while the String fields above such as imei default to null rather than empty.
     */
    private static int NumEv;

    public static List<Prefix> getListPrefix() {
        return GlobalVars.listPrefix;
    }
    public static void setListPrefix(List<Prefix> list) {
        GlobalVars.listPrefix = list;
    }
    /**
     * Boxed Boolean: the getter unboxes, so assigning null to this public field directly would
     * make getOpendev throw NullPointerException; the same holds for OpenEv and OpenSet.
     */
    public static Boolean Opendev = true;
    public static boolean getOpendev() {
        return Opendev;
    }
    public static void setOpendev(boolean opendev) {
        Opendev = opendev;
    }

    public static boolean getPROMO() {
        return PROMO;
    }
    public static boolean getGUARDAFECHA() {
        return GUARDAFECHA;
    }
    public static void setGUARDAFECHA(boolean GUARDAFECHA) {
        GlobalVars.GUARDAFECHA = GUARDAFECHA;
    }
    public static void setPROMO(boolean PROMO) {
        GlobalVars.PROMO = PROMO;
    }
    public static void setFECHA(String FECHA) {
        GlobalVars.FECHA = FECHA;
    }
    public static String getFECHA() {
        return FECHA;
    }

    public static Boolean OpenEv = true;
    public static boolean getOpenEv() {
        return OpenEv;
    }
    public static void setOpenEv(boolean openev) {
        OpenEv = openev;
    }
    public static Boolean OpenSet = true;
    public static boolean getOpenSet() {
        return OpenSet;
    }
    public static void setOpenSet(boolean openset) {
        OpenSet = openset;
    }

    public static void setInitialImagesCache (String data) { initialImagesCache = data;}
    public static void setInitialLabelsCache (String data) { initialLabelsCache = data; }
    public static String getInitialImagesCache () { return initialImagesCache; }
    public static String getInitialLabelsCache () { return initialLabelsCache;}


    public static String getImagesEventsCache () { return imagesEventsCache;}
    public static String getLabelsCache () { return labelsCache;}
    public static void setImagesEventsCache (String data) { imagesEventsCache = data;}
    public static void setLabelsCache (String data) { labelsCache = data; }

    public static String getdInLabelDB () { return dInLabel;}
    public static String getdOutLabelDB () { return dOutLabel;}
    public static int getActivities() { return activities;}
    public static Device getdev() {return dev;}
    public static void setdev(Device dadev) { GlobalVars.dev = dadev;}
    public static void setActivities(int activitiesVar) { activities = activitiesVar;}
    public static String getImeiDB () { return imei;}
    public static void setImei (String data) { imei = data;}
    public static void setdInLabelDB (String data) { dInLabel = data;}
    public static void setdOutLabelDB (String data) { dOutLabel = data;}

    /**
     * Unlike the rest, this is an instance field, so it is reached through the application object,
     * as in (GlobalVars) getApplicationContext().
     */
    private int versionLast = 1;
    public int getVersionLast() { return versionLast;}
    public void setVersionLast (int data) { versionLast = data;}
    public static String getappType () { return appType;}

    /**
     * Fixed at 20; no setter changes it.
     */
    private static int REFRESH_PERIOD = 20;
    public static int getRefreshTime () { return REFRESH_PERIOD;}

    public static int getNumEv() {return NumEv;}
    public static void setNumEv (int data) { NumEv = data;}
      public static String getAvisosS() {return AvisosS;}
    public static void setAvisosS (String data) { AvisosS = data;}
    public static String getAvisosText() {return AvisosText;}
    public static void setAvisosText (String data) { AvisosText = data;}
    public static boolean getOPENAPP() {return OPENAPP;}
    public static void setOPENAPP (boolean data) { OPENAPP = data;}

}
