/*
 * Holds one entry for the notices list: an int array named Eventos, a phone, a device type id and
 * a name. The constructor sets everything except the name, which stays null until setName;
 * getEventos returns the stored array itself, so every holder sees changes made to it.
 */
package com.lanravik.atlantiscar;

public class AvisosClass {

    String Name;
    int[] Eventos;
    String Phone;
    int DeviceTypeId;

    public AvisosClass(int[] evento, String phone, int deviceTypeId) {
        Eventos = evento;
        Phone = phone;
        DeviceTypeId = deviceTypeId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public int getDeviceTypeId() {
        return DeviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        DeviceTypeId = deviceTypeId;
    }

    public int[] getEventos() {

        return Eventos;
    }

    public void setEventos(int[] eventos) {
        Eventos = eventos;
    }
}
