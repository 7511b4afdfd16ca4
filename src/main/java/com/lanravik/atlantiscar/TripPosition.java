/*
 * Holds one trip point's coordinates, street address, fix time and fix flag as plain bean
 * properties; being Serializable, it can be put in an Intent extra or a Bundle.
 */
package com.lanravik.atlantiscar;

import java.io.Serializable;

/**
 * Start or end point of a trip. gpsTime is "yyyyMMddHHmmss"; posValida is the GpsFix (0 = no fix).
 */
public class TripPosition implements Serializable {
    private double latitude;
    private double longitude;
    /**
     * Address and time start empty rather than null, so callers can read them before they are set.
     */
    private String address = "";
    private String gpsTime = "";
    /**
     * Stays 0 until setPosValida is called.
     */
    private int posValida;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    public int getPosValida() {
        return posValida;
    }

    public void setPosValida(int posValida) {
        this.posValida = posValida;
    }
}
