/*
 * Mutable holder for one operator APN entry: its state, operator name, APN name, user name,
 * password, custom-APN flag and numeric id, all read and written through plain getters and
 * setters.
 */
package com.lanravik.atlantiscar;

public class Operador {
    int idApn;
    String stateApn;
    String operatorName;
    String apnName;
    String userName;
    String password;
    /**
     * Stored as an int, not a boolean; the code here gives no meaning to particular values.
     */
    int isCustomApn;


    /**
     * The arguments come in a different order than the fields. idApn is last, after isCustomApn,
     * so positional calls must follow this list.
     */
    public Operador(String stateApn, String operatorName, String apnName, String userName, String password, int isCustomApn, int idApn){
        this.stateApn=stateApn;
        this.operatorName=operatorName;
        this.apnName=apnName;
        this.userName=userName;
        this.password=password;
        this.isCustomApn=isCustomApn;
        this.idApn=idApn;
    }

    public int getidApn(){
        return idApn;
    }

    public void setidApn(int idApn){
        this.idApn=idApn;
    }

    public String getstateApn(){
        return stateApn;
    }

    public void setstateApn(String stateApn){
        this.stateApn=stateApn;
    }

    public String getoperatorName(){
        return operatorName;
    }

    public void setoperatorName(String operatorName){
        this.operatorName=operatorName;
    }

    public String getapnName(){
        return apnName;
    }

    public void setapnName(String apnName){
        this.apnName=apnName;
    }

    public String getuserName(){
        return userName;
    }

    public void setuserName(String userName){
        this.userName=userName;
    }

    public String getpassword(){
        return password;
    }

    public void setpassword(String password){
        this.password=password;
    }

    public int getisCustomApn(){
        return isCustomApn;
    }

    public void setisCustomApn(int isCustomApn){
        this.isCustomApn=isCustomApn;
    }

}
