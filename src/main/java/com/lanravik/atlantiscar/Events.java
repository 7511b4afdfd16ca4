/*
 * Records one event as an event code plus the GPS data reported with it: altitude, fix, time,
 * heading, latitude, longitude and speed. Because it implements Serializable, an instance can be
 * passed through an Intent extra or a Bundle.
 */
package com.lanravik.atlantiscar;

import java.io.Serializable;

public class Events implements Serializable {

    int eventCode;
    int altitude;
    int gpsFix;
    String gpsTime;
    int heading;
    float latitude;
    float longitude;
    /**
     * Speed is an int here, while Device keeps its last speed as a float.
     */
    int speed;

    /**
     * This is the only constructor, so every event must be built with all eight values; the
     * setters then change them one at a time without checks.
     */
    public Events(int eventCode, int altitude, int gpsFix, String gpsTime, int heading, float latitude, float longitude, int speed)
    {
        this.eventCode=eventCode;
        this.altitude=altitude;
        this.gpsFix=gpsFix;
        // The time is kept as the string it was given; no format is parsed or enforced.
        this.gpsTime=gpsTime;
        this.heading=heading;
        this.latitude=latitude;
        this.longitude=longitude;
        this.speed=speed;
    }

    public int getEventCode()
    {
        return this.eventCode;
    }

    public void setEventCode(int eventCode)
    {
        this.eventCode=eventCode;
    }

    public int getAltitude()
    {
        return this.altitude;
    }

    public void setAltitude(int altitude)
    {
        this.altitude=altitude;
    }

    public int getGpsFix()
    {
        return this.gpsFix;
    }

    public void setGpsFix(int gpsFix)
    {
        this.gpsFix=gpsFix;
    }

    public String getGpsTime()
    {
        return this.gpsTime;
    }

    public void setGpsTime(String gpsTime)
    {
        this.gpsTime=gpsTime;
    }

    public int getHeading()
    {
        return this.heading;
    }

    public void setHeading(int heading)
    {
        this.heading=heading;
    }
    public float getLatitude()
    {
        return this.latitude;
    }

    public void setLatitude(float latitude)
    {
        this.latitude=latitude;
    }

    public float getLongitude()
    {
        return this.longitude;
    }

    public void setLongitude(float longitude)
    {
        this.longitude=longitude;
    }

    public int getSpeed()
    {
        return this.speed;
    }
    public void setSpeed(int speed)
    {
        this.speed=speed;
    }
}
