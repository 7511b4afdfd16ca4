/*
 * Mutable state kept for one Bluetooth device identified by its address. It holds connection
 * flags, the BluetoothGatt handle and its discovered services, the alarm and button services taken
 * from them, and the last-seen time, distance and location. It also holds a notification id and a
 * BluetoothBackgroundService.DisconnectionTimeout object. Every method is a plain getter or setter
 * with no checks. Callers that use the setters must keep related fields consistent, for example
 * that gattServiceAlarm belongs to the gatt currently stored.
 */
package com.lanravik.atlantiscar;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.location.Location;

import java.util.List;

public class PairedBeacon {

    private Boolean connected = false;                                            //Dice si estamos conectados al dispositivo
    /**
     * The only constructor overwrites name, address and notificationId, so these initial values
     * never reach a caller.
     */
    private String name = "Casco";                                                //Nombre del dispositivo por defecto
    private String address = "";                                                  //Direccion de Bluetooth
    /**
     * A Long wrapper starting at 0. setLastSeen accepts null, which would throw wherever a caller
     * unboxes the value.
     */
    private Long lastSeen = Long.valueOf(0);                                      //Hora de ultima advertencia
    private double lastDistance = 0;                                              //Ultima distancia con el dispositivo
    private Location lastLocation = null;                                         //Ultima localizacion válida con el dispositivo
    private int notificationId = 1;                                               //Id de notificacion unica para el dispositivo
    private BluetoothGattService gattServiceAlarm = null;                         //Servicio de Alarma
    private BluetoothGattService gattServiceButton = null;                        //Servicio de Boton
    private BluetoothGatt gatt;                                                   //Gatt del dispositivo
    /**
     * These boxed Boolean flags start false, but their setters accept null, which would throw if a
     * caller unboxes it in a condition.
     */
    private Boolean HasAlarm = false;                                             //Flag si el dispositivo tiene alarma
    private Boolean buttonService = false;                                        //Flag si el dispositivo tiene boton
    private Boolean ringEnabled = false;                                          //Flag si el dispositivo ha sonado
    private List<BluetoothGattService> services;                                  //Servicios del dispositivo
    private BluetoothBackgroundService.DisconnectionTimeout timoutDisc;            //Timeout de desconexion
    /**
     * Public, and read or written directly by callers, since it has no accessor.
     */
    public Boolean connectTried = false;


    public PairedBeacon(String address, String name) {
        this.address = address;
        this.name = name;
        // Taken from address.hashCode(), so the same address always yields the same id. The value
        // can be negative and two addresses can share one. A null address throws here.
        this.notificationId = address.hashCode();
    }


    public Boolean getRingEnabled() {
        return ringEnabled;
    }

    public void setRingEnabled(Boolean ringEnabled) {
        this.ringEnabled = ringEnabled;
    }

    public BluetoothGattService getGattServiceButton() {
        return gattServiceButton;
    }

    public void setGattServiceButton(BluetoothGattService gattServiceButton) {
        this.gattServiceButton = gattServiceButton;
    }

    public Boolean getButtonService() {
        return buttonService;
    }

    public void setButtonService(Boolean buttonService) {
        this.buttonService = buttonService;
    }

    /**
     * getTimeout and setTimeout read and write the timoutDisc field.
     */
    public BluetoothBackgroundService.DisconnectionTimeout getTimeout() {
        return timoutDisc;
    }

    public void setTimeout(BluetoothBackgroundService.DisconnectionTimeout discTimeout) {
        this.timoutDisc = discTimeout;
    }

    public Boolean getHasAlarm() {
        return HasAlarm;
    }

    public void setHasAlarm(Boolean hasAlarm) {
        HasAlarm = hasAlarm;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here.
     */
    public List<BluetoothGattService> getServices() {
        return services;
    }

    public void setServices(List<BluetoothGattService> services) {
        this.services = services;
    }

    public BluetoothGattService getGattServiceAlarm() {
        return gattServiceAlarm;
    }

    public void setGattServiceAlarm(BluetoothGattService gattService) {
        this.gattServiceAlarm = gattService;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location location) {
        this.lastLocation = location;
    }

    public double getLastDistance() {
        return lastDistance;
    }

    public void setLastDistance(double dis) {
        this.lastDistance = dis;
    }

    public Long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Long timeStamp) {
        this.lastSeen = timeStamp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
