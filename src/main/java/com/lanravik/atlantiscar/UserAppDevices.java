/*
 * Holds one app device record: description, token, idIdioma, platform id, whether push is accepted
 * and the record id, with a getter and setter per field and no other logic.
 */
package com.lanravik.atlantiscar;

public class UserAppDevices {

    /**
     * Leaves the strings null, the ints 0 and pushReception false.
     */
    public UserAppDevices(){

    }

    /**
     * pushReception is a Boolean unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public UserAppDevices(String deviceDesc, String deviceToken,int idIdioma,int platformId, Boolean pushReception,int userAppDeviceId) {
        this.deviceDesc = deviceDesc;
        this.deviceToken = deviceToken;
        this.idIdioma= idIdioma;
        this.platformId=platformId;
        this.pushReception=pushReception;
        this.userAppDeviceId=userAppDeviceId;
    }

    int userAppDeviceId;
    String deviceToken;
    int idIdioma;
    int platformId;
    boolean pushReception;
    String deviceDesc;

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public int getIdIdioma() {
        return idIdioma;
    }

    public void setIdIdioma(int idIdioma) {
        this.idIdioma = idIdioma;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public boolean isPushReception() {
        return pushReception;
    }

    public void setPushReception(boolean pushReception) {
        this.pushReception = pushReception;
    }

    public int getUserAppDeviceId() {
        return userAppDeviceId;
    }

    public void setUserAppDeviceId(int userAppDeviceId) {
        this.userAppDeviceId = userAppDeviceId;
    }

}
