/*
 * Plain mutable holder for one model: its own id and name plus idMake and idVehicleType as bare
 * ints, so any link to a Marca or a vehicle type rests on callers matching those numbers; values
 * are stored without checks.
 */
package com.lanravik.atlantiscar;

public class Model {
    int idMake;
    int idModel;
    String modelName;
    int idVehicleType;

    public Model(int idMake, int idModel, String modelName, int idVehicleType) {
        this.idMake = idMake;
        this.idModel = idModel;
        this.modelName = modelName;
        this.idVehicleType = idVehicleType;
    }

    public int getidMake() { return idMake; }

    public void setidMake(int idMake) { this.idMake = idMake; }

    public int getidModel() { return idModel; }

    public void setidModel(int idModel) { this.idModel = idModel; }

    public String getmodelName() { return modelName; }

    public void setmodelName(String modelName) { this.modelName = modelName; }

    public int getidVehicleType() { return idVehicleType; }

    public void setidVehicleType(int idVehicleType) { this.idVehicleType = idVehicleType; }

}
