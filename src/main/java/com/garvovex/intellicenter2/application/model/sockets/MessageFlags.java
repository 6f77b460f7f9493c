/*
 * Holds one string per status-message category on top of the inherited command envelope, keyed in
 * JSON by upper-case names such as SYSTEM, PUMP and ICHLOR. Every field starts as an empty string,
 * so a category missing from incoming JSON reads as "" rather than null. QueryResponseMessageFlags
 * carries an instance of this class as its answer payload.
 */
package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageFlags extends CommandMessage implements Serializable {

    @SerializedName(value = "SYSTEM")
    private String system = "";

    @SerializedName(value = "CIRCUIT")
    private String circuit = "";

    @SerializedName(value = "PUMP")
    private String pump = "";

    /**
     * The Java name schlor is kept in the getter and setter, while the JSON key is ICHLOR.
     */
    @SerializedName(value = "ICHLOR")
    private String schlor = "";

    @SerializedName(value = "ICHEM")
    private String ichem = "";

    @SerializedName(value = "ULTRA")
    private String ultra = "";

    @SerializedName(value = "HCOMBO")
    private String hybrid = "";

    /**
     * The JSON key MAX maps to the connectedHeater field.
     */
    @SerializedName(value = "MAX")
    private String connectedHeater = "";

    /**
     * Only the inherited constructor runs, so each instance still gets a new message ID.
     */
    public MessageFlags() {

    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getCircuit() {
        return circuit;
    }

    public void setCircuit(String circuit) {
        this.circuit = circuit;
    }

    public String getPump() {
        return pump;
    }

    public void setPump(String pump) {
        this.pump = pump;
    }

    public String getSchlor() {
        return schlor;
    }

    public void setSchlor(String schlor) {
        this.schlor = schlor;
    }

    public String getIchem() {
        return ichem;
    }

    public void setIchem(String ichem) {
        this.ichem = ichem;
    }

    public String getUltra() {
        return ultra;
    }

    public void setUltra(String ultra) {
        this.ultra = ultra;
    }

    public String getHybrid() {
        return hybrid;
    }

    public void setHybrid(String hybrid) {
        this.hybrid = hybrid;
    }

    public String getConnectedHeater() {
        return connectedHeater;
    }

    public void setConnectedHeater(String connectedHeater) {
        this.connectedHeater = connectedHeater;
    }
}
