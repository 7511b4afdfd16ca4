/*
 * Holds one SIM/APN configuration record. The constructor sets all eight fields at once, and each
 * field has a plain getter and setter with no checks, so any string field may hold null.
 */
package com.lanravik.atlantiscar;

public class SimClass {

    /**
     * Fields are package-private, so code in this package can read or change them without going
     * through the accessors.
     */
    String ApnName, OperatorName, Username,Password,StateApn,Msisdn;
    int IdApn,IsCustomApn;

    /**
     * The parameters come in alphabetical order except msisdn, which is last, and this differs
     * from the field declaration order, so positional calls must follow this list.
     */
    public SimClass(String apnName, int idApn, int isCustomApn, String operatorName, String password, String stateApn, String username,String msisdn) {
        ApnName = apnName;
        IdApn = idApn;
        IsCustomApn = isCustomApn;
        OperatorName = operatorName;
        Password = password;
        StateApn = stateApn;
        Username = username;
        Msisdn=msisdn;
    }


    public String getApnName() {
        return ApnName;
    }

    public void setApnName(String apnName) {
        ApnName = apnName;
    }

    public int getIdApn() {
        return IdApn;
    }

    public void setIdApn(int idApn) {
        IdApn = idApn;
    }

    public int getIsCustomApn() {
        return IsCustomApn;
    }

    public void setIsCustomApn(int isCustomApn) {
        IsCustomApn = isCustomApn;
    }

    public String getOperatorName() {
        return OperatorName;
    }

    public void setOperatorName(String operatorName) {
        OperatorName = operatorName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getStateApn() {
        return StateApn;
    }

    public void setStateApn(String stateApn) {
        StateApn = stateApn;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getMsisdn() {
        return Msisdn;
    }

    public void setMsisdn(String msisdn) {
        Msisdn = msisdn;
    }
}
