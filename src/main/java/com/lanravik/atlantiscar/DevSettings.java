/*
 * Holds three settings values (a flag, a parameter string and an integer configuration type), set
 * together by the constructor and then read or changed one at a time through getters and setters.
 */
package com.lanravik.atlantiscar;

public class DevSettings {
    boolean Activo;
    String parametres;
    int tipoConfiguracio;
    /**
     * Stores the values exactly as given, with no checks, so a null parametres stays null.
     */
    public DevSettings(boolean Activo, String parametres, int tipoConfiguracio)
    {
        this.Activo=Activo;
        this.parametres= parametres;
        this.tipoConfiguracio=tipoConfiguracio;
    }

    public boolean getActivo()
    {
        return this.Activo;
    }

    public void setActivo(boolean Activo)
    {
        this.Activo=Activo;
    }

    public String getparametres()
    {
        return this.parametres;
    }

    public void setparametres(String parametres)
    {
        this.parametres=parametres;
    }

    public int gettipoConfiguracio()
    {
        return this.tipoConfiguracio;
    }

    public void settipoConfiguracio(int tipoConfiguracio)
    {
        this.tipoConfiguracio=tipoConfiguracio;
    }


}
