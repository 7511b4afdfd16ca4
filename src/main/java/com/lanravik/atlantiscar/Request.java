/*
 * Holds one request as an alias, a profile id, a request date kept as text and an integer state.
 * The constructor fills all four fields, and the setters overwrite them as given, with no checks.
 */
package com.lanravik.atlantiscar;

public class Request {
    String Alias;
    int idProfile;
    String RequestDate;
    int State;


    public Request(String _Alias, int _idProfile, String _RequestDate, int _State) {
        this. Alias =  _Alias;
        this. idProfile =  _idProfile;
        this.RequestDate =  _RequestDate;
        this.State =  _State;
    }

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String Alias) {
        this.Alias = Alias;
    }

    public int getidProfile() {
        return idProfile;
    }

    public void setidProfile(int idProfile) {
        this.idProfile =  idProfile;
    }

    public String getRequestDate() {
        return RequestDate;
    }

    public void setRequestDate(String RequestDate) {
        this.RequestDate = RequestDate;
    }


    public int getState() {
        return State;
    }

    public void setState(int State) {
        this.State = State;
    }
}
