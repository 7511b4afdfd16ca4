/*
 * Plain data holder for one remote control entry, made of an index, an integer id, an alias and a
 * code string, each set and read through an unchecked setter and getter.
 */
package com.lanravik.atlantiscar;

public class RemoteControl {
    private int index;
    private int idMando;
    private String alias;
    private String code;

    public int getIdMando() {
        return idMando;
    }

    public int getIndex() {
        return index;
    }

    public String getAlias() {
        return alias;
    }

    public String getCode() {
        return code;
    }

    public RemoteControl() {

    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIdMando(int idMando) {
        this.idMando = idMando;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
