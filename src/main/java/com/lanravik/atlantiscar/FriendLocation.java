/*
 * Holds one friend's last reported position (altitude, fix value, time string, heading, latitude,
 * longitude, speed) together with the Friends record it belongs to. The constructor sets all eight
 * fields in one call, and each getter and setter reads or replaces a single field with no checks
 * or conversion.
 */
package com.lanravik.atlantiscar;

public class FriendLocation {
    /**
     * Kept by reference, so changes made through the Friends setters on that same object are seen
     * here as well.
     */
    Friends friend;

    int lastPosAltitude;
    int lastPosGpsFix;
    /**
     * Stored as the raw string given; nothing here parses it, so its format is whatever the caller
     * supplies.
     */
    String lastPosGpsTime;
    int lastPosHeading;
    /**
     * A float keeps about seven significant digits, so a value such as 41.387917 can come back
     * slightly rounded.
     */
    float lastPosLatitude;
    float lastPosLongitude;
    float lastPosSpeed;

    public FriendLocation(Friends friend,int lastPosAltitude, int lastPosGpsFix, String lastPosGpsTime, int lastPosHeading, float lastPosLatitude, float lastPosLongitude, float lastPosSpeed) {
        this.friend = friend;
        this.lastPosAltitude = lastPosAltitude;
        this.lastPosGpsFix = lastPosGpsFix;
        this.lastPosGpsTime = lastPosGpsTime;
        this.lastPosHeading = lastPosHeading;
        this.lastPosLatitude = lastPosLatitude;
        this.lastPosLongitude = lastPosLongitude;
        this.lastPosSpeed = lastPosSpeed;
    }

    public Friends getfriend() {
        return friend;
    }

    /**
     * Despite the parameter name Locked, this replaces the linked Friends object, not a flag.
     */
    public void setfriend(Friends Locked) {
        this.friend = Locked;
    }

    public int getLastPosAltitude() {
        return lastPosAltitude;
    }

    public void setLastPosAltitude(int lastPosAltitude) {
        this.lastPosAltitude = lastPosAltitude;
    }

    public int getLastPosGpsFix() {
        return lastPosGpsFix;
    }

    public void setLastPosGpsFix(int lastPosGpsFix) {
        this.lastPosGpsFix = lastPosGpsFix;
    }

    public String getLastPosGpsTime() {
        return lastPosGpsTime;
    }

    public void setLastPosGpsTime(String lastPosGpsTime) {
        this.lastPosGpsTime = lastPosGpsTime;
    }

    public int getLastPosHeading() {
        return lastPosHeading;
    }

    public void setLastPosHeading(int lastPosHeading) {
        this.lastPosHeading = lastPosHeading;
    }

    public float getLastPosLatitude() {
        return lastPosLatitude;
    }

    public void setLastPosLatitude(float lastPosLatitude) {
        this.lastPosLatitude = lastPosLatitude;
    }

    public float getLastPosLongitude() {
        return lastPosLongitude;
    }

    public void setLastPosLongitude(float lastPosLongitude) {
        this.lastPosLongitude = lastPosLongitude;
    }

    public float getLastPosSpeed() {
        return lastPosSpeed;
    }

    public void setLastPosSpeed(float lastPosSpeed) {
        this.lastPosSpeed = lastPosSpeed;
    }
}
