/*
 * Describes one object to query: an object name under objnam and a list of key strings under keys.
 * Each static builder pairs a fixed object name with a single key string. The KEY_ constants list
 * parameter names separated by " : ", and some add " ? " followed by a filter such as OBJTYP=BODY.
 * The key list is changed in place through getKeys or addKey.
 */
package com.garvovex.intellicenter2.application.model.sockets.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestObject implements Serializable {

    /**
     * Values for objnam. The builders below use the last three.
     */
    public static final String OBJECT_NAME_ALL = "ALL";
    public static final String OBJECT_NAME_SYS_PREFS = "_5451";
    public static final String OBJECT_NAME_SECURITY = "UFFFE";
    public static final String OBJECT_NAME_GUESTS_SECURITY = "U0000";

    /**
     * After " ? " comes a condition on OBJTYP; the air-sensor key also tests SUBTYP, joined with
     * &. None of the builders below use these filtered keys.
     */
    public static final String KEY_BODY = "OBJNAM : SNAME : FILTER : TEMP : LOTMP : HITMP : OBJTYP : SUBTYP : HEATER : SHOMNU : LISTORD ? " +
            "OBJTYP=BODY";
    public static final String KEY_SENSE_AIR = "OBJNAM : STATUS : PROBE : OBJTYP : SUBTYP : SHOMNU : LISTORD ? " +
            "OBJTYP=SENSE&SUBTYP=AIR";
    public static final String KEY_CIRCUIT = "OBJNAM : SNAME : STATUS : OBJTYP : SUBTYP : SHOMNU : LISTORD ? " +
            "OBJTYP=CIRCUIT";
    public static final String KEY_HEATER = "OBJNAM : SNAME : PERMIT : STATUS : OBJTYP : SUBTYP : SHOMNU : READY : BODY : SHARE : LISTORD ? " +
            "OBJTYP=HEATER";
    public static final String KEY_PUMP = "OBJNAM : OBJTYP : SUBTYP  ? OBJTYP=PUMP";
    public static final String KEY_VALVE = "OBJNAM : OBJTYP : SUBTYP ? OBJTYP=VALVE";
    public static final String KEY_HEATER_COMBO = "OBJNAM : USE : ACT : HEATER : OBJTYP : SUBTYP : SHOMNU : LISTORD ? " +
            "OBJTYP=HCOMBO";
    /**
     * The keys from here on have no " ? " filter. Each builder pairs one of them with a named
     * object.
     */
    public static final String KEY_DELAY_DETAILS = "TIMOUT : SOURCE";
    public static final String KEY_SECURITY_ENABLE = "OBJTYP : SNAME : ENABLE : SHOMNU : PASSWRD";
    public static final String KEY_GUESTS_SECURITY_ENABLE = "OBJTYP : SNAME : ENABLE : PASSWRD";
    public static final String KEY_SYS_PREFS = "OBJNAM : OBJTYP : MODE : SHOMNU : AVAIL : PROPNAME : NAME : ADDRESS : CITY : STATE : ZIP : " +
            "COUNTRY : TIMZON : PHONE : PHONE2 : EMAIL : EMAIL2 : TEMPNC : START : STOP : VACFLO : VACTIM : VALVE : HEATING" +
            " : CIRCGRP" +
            " : VER : MANHT : UPDATE : IN : FRZ";

    @SerializedName(value = "objnam")
    private String objectName;

    /**
     * Final, so the list object itself never changes; callers add entries through getKeys or
     * addKey.
     */
    @SerializedName(value = "keys")
    private final List<String> keys;

    public RequestObject() {
        keys = new ArrayList<>();
    }

    /**
     * Targets the object named by delayName and asks for its TIMOUT and SOURCE parameters as one
     * key entry.
     */
    public static RequestObject buildRequestDelayDetails(String delayName) {
        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(delayName);
        requestObject.getKeys().add(RequestObject.KEY_DELAY_DETAILS);
        return requestObject;
    }

    /**
     * The two security builders differ only in object name and in whether SHOMNU is requested.
     */
    public static RequestObject buildRequestSecurity() {
        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(RequestObject.OBJECT_NAME_SECURITY);
        requestObject.getKeys().add(RequestObject.KEY_SECURITY_ENABLE);
        return requestObject;
    }

    public static RequestObject buildRequestGuestsSecurity() {
        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(RequestObject.OBJECT_NAME_GUESTS_SECURITY);
        requestObject.getKeys().add(RequestObject.KEY_GUESTS_SECURITY_ENABLE);
        return requestObject;
    }

    /**
     * Asks the system-preferences object for the long KEY_SYS_PREFS parameter list as a single key
     * entry.
     */
    public static RequestObject buildRequestPreferences() {
        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(RequestObject.OBJECT_NAME_SYS_PREFS);
        requestObject.getKeys().add(RequestObject.KEY_SYS_PREFS);
        return requestObject;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void addKey(String key) {
        keys.add(key);
    }
}
