/*
 * Holds one device's identity (name, type id, imei, msisdn), its last reported position (altitude,
 * GPS fix, GPS time as a string, heading, latitude, longitude, speed), its communication type,
 * odometer reading, and Marca and Model strings. The fields are package-private, so code in the
 * same package can read and write them without the getters and setters. Nothing is validated, and
 * unset fields keep Java defaults: zero for numbers, null for strings.
 */
package com.lanravik.atlantiscar;

public class Device {

    String deviceName;
    int deviceTypeId;
    String imei;
    int lastPosAltitude;
    int lastPosGpsFix;
    String lastPosGpsTime;
    int lastPosHeading;
    float lastPosLatitude;
    float lastPosLongitude;
    float lastPosSpeed;
    String msisdn;
    int comType;
    String Marca;
    String Model;
    int odom;
    /**
     * Declared with void, so this is an ordinary method named Device, not a constructor; new
     * Device() uses the implicit no-argument constructor and leaves every field at its default.
     */
    public void Device()
    {}
    /**
     * Also a void method rather than a constructor: it must be called on an existing object, and
     * it fills every field except Marca and Model.
     */
    public void Device(String deviceName, int deviceTypeId, String imei,int lastPosAltitude, int lastPosGpsFix, String lastPosGpsTime, int lastPosHeading, float lastPosLatitude, float lastPosLongitude, float lastPosSpeed, String msisdn, int comType, int odom)
    {
        this.deviceName=deviceName;
        this.deviceTypeId=deviceTypeId;
        this.imei=imei;
        this.lastPosAltitude=lastPosAltitude;
        this.lastPosGpsFix=lastPosGpsFix;
        this.lastPosGpsTime=lastPosGpsTime;
        this.lastPosHeading=lastPosHeading;
        this.lastPosLatitude=lastPosLatitude;
        this.lastPosLongitude=lastPosLongitude;
        this.lastPosSpeed=lastPosSpeed;
        this.msisdn=msisdn;
        this.comType=comType;
        this.odom=odom;
    }

    public int getcomType()
    {
        return this.comType;
    }

    public void setcomType(int comType)
    {
        this.comType=comType;
    }


    public String getDeviceName()
    {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName=deviceName;
    }

    public int getDeviceTypeId()
    {
        return this.deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId)
    {
        this.deviceTypeId=deviceTypeId;
    }

    public String getImei()
    {
        return this.imei;
    }

    public void setImei(String imei)
    {
        this.imei=imei;
    }

    public int getLastPosAltitude()
    {
        return this.lastPosAltitude;
    }

    public void setLastPosAltitude(int lastPosAltitude)
    {
        this.lastPosAltitude=lastPosAltitude;
    }

    public int getLastPosGpsFix()
    {
        return this.lastPosGpsFix;
    }

    public void setLastPosGpsFix(int lastPosGpsFix)
    {
        this.lastPosGpsFix=lastPosGpsFix;
    }

    public String getLastPosGpsTime()
    {
        return this.lastPosGpsTime;
    }
    public void setLastPosGpsTime (String lastPosGpsTime)
    {
        this.lastPosGpsTime=lastPosGpsTime;
    }

    public int getLastPosHeading()
    {
        return this.lastPosHeading;
    }

    public void setLastPosHeading(int lastPosHeading)
    {
        this.lastPosHeading=lastPosHeading;
    }
    public float getLastPosLatitude()
    {
        return this.lastPosLatitude;
    }
    public void setLastPosLatitude(float lastPosLatitude)
    {
        this.lastPosLatitude=lastPosLatitude;
    }
    public float getLastPosLongitude()
    {
        return this.lastPosLongitude;
    }
    public void setLastPosLongitude(float lastPosLongitude)
    {
        this.lastPosLongitude=lastPosLongitude;
    }

    public float getLastPosSpeed()
    {
        return this.lastPosSpeed;
    }

    public void setLastPosSpeed(float lastPosSpeed)
    {
        this.lastPosSpeed=lastPosSpeed;
    }

    public String getMsisdn()
    {
        return this.msisdn;
    }

    public void setMsisdn(String msisdn)
    {
        this.msisdn=msisdn;
    }

    /**
     * Marca and Model are only ever set through their setters, so they stay null until those are
     * called.
     */
    public String getMarca()
    {
        return this.Marca;
    }
    public void setMarca(String Marca)
    {
        this.Marca=Marca;
    }

    public String getModel()
    {
        return this.Model;
    }
    public int getOdom()
    {
        return this.odom;
    }
    public void setModel(String Model)
    {
        this.Model=Model;
    }
    /**
     * Overwrites the odometer value outright; nothing here adds to or compares with the previous
     * reading.
     */
    public void setOdom(int Odom)
    {
        this.odom=Odom;
    }
}
