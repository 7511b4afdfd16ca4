/*
 * Mutable record for one prefix entry: numeric id, state name, the iso2 and iso3 strings and a
 * phone string. It is filled through the constructor in that order and changed through per-field
 * getters and setters.
 */
package com.lanravik.atlantiscar;

public class Prefix {


    int idPrefix;
    String nameState;
    String iso2;
    String iso3;
    String phone;


    /**
     * The arguments go straight into the fields without checks, so null or empty strings are
     * stored as given.
     */
    public Prefix(int idPrefix, String nameState, String iso2, String iso3, String phone){
        this.idPrefix=idPrefix;
        this.nameState=nameState;
        this.iso2=iso2;
        this.iso3=iso3;
        this.phone=phone;
    }

    public int getidPrefix(){
        return idPrefix;
    }

    public void setidPrefix(int idPrefix){
        this.idPrefix=idPrefix;
    }

    public String getnameState(){
        return nameState;
    }

    public void setnameState(String nameState){
        this.nameState=nameState;
    }

    public String getiso2(){
        return iso2;
    }

    public void setiso2(String iso2){
        this.iso2=iso2;
    }

    public String getiso3(){
        return iso3;
    }

    public void setiso3(String iso3){
        this.iso3=iso3;
    }

    public String getphone(){
        return phone;
    }

    public void setphone(String phone){
        this.phone=phone;
    }

}
