/*
 * Pairs one PromoDetails with the last reported position data for that promotion: altitude, GPS
 * fix value, GPS time, heading, latitude, longitude and speed. The constructor sets every field at
 * once, and the accessors read or overwrite them one at a time without any checks or conversions.
 */
package com.lanravik.atlantiscar;

public class PromoLocation {

	/**
	 * Only the reference is held, so changes made to the PromoDetails object elsewhere are seen
	 * through getpromoD().
	 */
	PromoDetails promoD;
	int lastPosAltitude;
	int lastPosGpsFix;
	/**
	 * The GPS time stays a String and is never parsed here, so its format is whatever the caller
	 * supplied.
	 */
	String lastPosGpsTime;
	int lastPosHeading;
	/**
	 * Stored as float, which keeps about seven significant digits. A latitude such as 41.38
	 * therefore keeps roughly five decimal places.
	 */
	float lastPosLatitude;
	float lastPosLongitude;
	float lastPosSpeed;

	/**
	 * The order is the details object, then altitude, GPS fix, GPS time and heading, then the
	 * three floats latitude, longitude and speed. Swapping latitude and longitude still compiles.
	 */
	public PromoLocation(PromoDetails promoD, int lastPosAltitude,
			int lastPosGpsFix, String lastPosGpsTime, int lastPosHeading,
			float lastPosLatitude, float lastPosLongitude, float lastPosSpeed) {
		this.promoD = promoD;
		this.lastPosAltitude = lastPosAltitude;
		this.lastPosGpsFix = lastPosGpsFix;
		this.lastPosGpsTime = lastPosGpsTime;
		this.lastPosHeading = lastPosHeading;
		this.lastPosLatitude = lastPosLatitude;
		this.lastPosLongitude = lastPosLongitude;
		this.lastPosSpeed = lastPosSpeed;
	}

	public PromoDetails getpromoD() {
		return this.promoD;
	}

	public void setpromoD(PromoDetails promoD) {
		this.promoD = promoD;
	}

	public int getLastPosAltitude() {
		return this.lastPosAltitude;
	}

	public void setLastPosAltitude(int lastPosAltitude) {
		this.lastPosAltitude = lastPosAltitude;
	}

	public int getLastPosGpsFix() {
		return this.lastPosGpsFix;
	}

	public void setLastPosGpsFix(int lastPosGpsFix) {
		this.lastPosGpsFix = lastPosGpsFix;
	}

	public String getLastPosGpsTime() {
		return this.lastPosGpsTime;
	}

	public void setLastPosGpsTime(String lastPosGpsTime) {
		this.lastPosGpsTime = lastPosGpsTime;
	}

	public int getLastPosHeading() {
		return this.lastPosHeading;
	}

	public void setLastPosHeading(int lastPosHeading) {
		this.lastPosHeading = lastPosHeading;
	}

	public float getLastPosLatitude() {
		return this.lastPosLatitude;
	}

	public void setLastPosLatitude(float lastPosLatitude) {
		this.lastPosLatitude = lastPosLatitude;
	}

	public float getLastPosLongitude() {
		return this.lastPosLongitude;
	}

	public void setLastPosLongitude(float lastPosLongitude) {
		this.lastPosLongitude = lastPosLongitude;
	}

	public float getLastPosSpeed() {
		return this.lastPosSpeed;
	}

	public void setLastPosSpeed(float lastPosSpeed) {
		this.lastPosSpeed = lastPosSpeed;
	}
}
