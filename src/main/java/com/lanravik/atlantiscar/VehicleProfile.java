/*
 * Carries eight values, AnyVehiculo, Cilindrada, CodiPais, Cp, IdMarca, IdModel, Kms and IdMovil,
 * all set by one constructor, with a getter and setter each and no checks on the values.
 */
package com.lanravik.atlantiscar;

public class VehicleProfile {
    /**
     * Argument order differs from the field order, with IdModel sixth, Kms seventh and IdMovil
     * last, so callers must follow this signature. There is no no-argument constructor, so every
     * field is set at creation.
     */
    public VehicleProfile(int AnyVehiculo,int Cilindrada,String CodiPais,String Cp,int IdMarca,int IdModel,int Kms, int IdMovil){
        this.AnyVehiculo=AnyVehiculo;
        this.Cilindrada=Cilindrada;
        this.CodiPais=CodiPais;
        this.Cp=Cp;
        this.IdMarca=IdMarca;
        this.IdModel=IdModel;
        this.Kms=Kms;
        this.IdMovil = IdMovil;

    }

    int IdMovil;
    int AnyVehiculo;
    int Cilindrada;
    String CodiPais;
    String Cp;
    int IdMarca;
    int Kms;
    int IdModel;

    public int getIdMovil() {
        return IdMovil;
    }

    public void setIdMovil(int idMovil) {
        IdMovil = idMovil;
    }

    public int getAnyVehiculo() {
        return AnyVehiculo;
    }

    public void setAnyVehiculo(int anyVehiculo) {
        AnyVehiculo = anyVehiculo;
    }

    public int getCilindrada() {
        return Cilindrada;
    }

    public void setCilindrada(int cilindrada) {
        Cilindrada = cilindrada;
    }

    public String getCodiPais() {
        return CodiPais;
    }

    public void setCodiPais(String codiPais) {
        CodiPais = codiPais;
    }

    public String getCp() {
        return Cp;
    }

    public void setCp(String cp) {
        Cp = cp;
    }

    public int getIdMarca() {
        return IdMarca;
    }

    public void setIdMarca(int idMarca) {
        IdMarca = idMarca;
    }

    public int getKms() {
        return Kms;
    }

    public void setKms(int kms) {
        Kms = kms;
    }

    public void setIdModel(int idModel) {
        this.IdModel = idModel;
    }

    public int getIdModel() {

        return IdModel;
    }


}
