/*
 * Entity models one object from the controller's object database as an ORMLite row: the object
 * name is the primary key, and the type, subtype and display name sit beside a serialized
 * parameter map and a serialized map of child entities. buildEntityObject turns a JSON object with
 * "objnam" and "params" into an Entity. It copies OBJTYP, SUBTYP, SNAME and SHOMNU into fields and
 * recursively turns an OBJLIST or CIRCUITS list into children keyed by object name. Typed getters
 * read parameter strings with fallbacks, and static predicates classify entities by type, subtype
 * and the SHOMNU flag string. Equality and hashing use the object name alone; the constants are
 * the shared vocabulary of type, subtype, parameter and status values.
 */
package com.garvovex.intellicenter2.data.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvovex.intellicenter2.application.model.LightMode;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Entity objects are used to access data pulled from the nextgen database.
 * <p/>
 * This is annotated for ORMLite. These annotations describe how to store this entity in the database.
 */
@DatabaseTable(tableName = "entity")
public class Entity implements Serializable {
    /**
     * Sentinel names used alongside real object names. HEATER_OFF is matched against child object
     * names by getHeatersBody, not against object types.
     */
    public static final String HEATER_DONT_CHANGE = "Dont Change";
    public static final String OBJECT_NONE_NAME = "00000";
    public static final String OBJECT_DONT_CHANGE = "00001";

    public static final String HEATER_OFF_NAME = "Heater Off";
    public static final String HEATER_OFF = "000FF";

    // object types
    public static final String OBJTYP_BODY = "BODY";
    public static final String OBJTYP_PUMP = "PUMP";
    public static final String OBJTYP_SYSTEM = "SYSTEM";
    public static final String OBJTYP_CIRCUIT = "CIRCUIT";
    public static final String OBJTYP_CIRCUIT_GROUP = "CIRCGRP";
    public static final String OBJTYP_SCHEDULE = "SCHED";
    public static final String OBJTYP_REMOTE = "REMOTE";
    public static final String OBJTYP_CHEM = "CHEM";
    public static final String OBJTYP_SENSOR = "SENSE";
    public static final String OBJTYP_VALVE = "VALVE";
    public static final String OBJTYP_PERMIT = "PERMIT";
    public static final String OBJTYP_HEATER = "HEATER";
    public static final String OBJTYP_PANEL = "PANEL";
    public static final String OBJTYP_CHILD = "CHILD";
    public static final String OBJTYP_EXTINSTR = "EXTINSTR";
    public static final String OBJTYP_STAMSG = "STAMSG";
    public static final String OBJTYP_MODULE = "MODULE";
    public static final String OBJTYP_PUMP_AFFECT = "PMPCIRC";
    public static final String OBJTYP_HCOMBO = "HCOMBO";

    // subtypes
    public static final String SUBTYP_OFF = "00000";
    public static final String SUBTYP_POOL = "POOL";
    public static final String SUBTYP_SPA = "SPA";
    public static final String SUBTYP_COVER = "COVER";
    public static final String SUBTYP_VALVE = "VALVE";
    public static final String SUBTYP_CHEM = "CHEM";
    public static final String SUBTYP_INTELLI = "INTELLI";
    public static final String SUBTYP_IS4 = "IS4";
    public static final String SUBTYP_IS10 = "IS10";
    public static final String SUBTYP_MAX_E_THERM = "MAX";
    public static final String SUBTYP_HCOMBO = "HCOMBO";
    public static final String SUBTYP_HEATER = "HEATER";
    public static final String SUBTYP_SINGLE = "SINGLE";
    public static final String SUBTYP_ENABLE = "ENABLE";
    public static final String SUBTYP_ICHLOR = "ICHLOR";
    public static final String SUBTYP_SOLAR = "SOLAR";
    public static final String SUBTYP_MASTER_TEMP = "MASTER";
    public static final String SUBTYP_ICHEM = "ICHEM";
    public static final String SUBTYP_LIGHT = "LIGHT";
    public static final String SUBTYP_DIMMER = "DIMMER";
    public static final String SUBTYP_GLOW_BRITE = "GLOW";
    public static final String SUBTYP_GLOW_BRITE_WHITE = "GLOWT";
    /**
     * Same value as SUBTYP_GLOW_BRITE_WHITE; either constant matches the same subtype.
     */
    public static final String SUBTYP_GLOWT = "GLOWT";
    public static final String SUBTYP_QT = "QT";
    public static final String SUBTYP_SAML = "SAML";
    public static final String SUBTYP_ETI250 = "ETI250";
    public static final String SUBTYP_COLORW = "COLORW";
    public static final String SUBTYP_MAGIC2 = "MAGIC2";
    public static final String SUBTYP_PHOTON = "PHOTON";
    public static final String SUBTYP_LEGACY = "LEGACY";
    public static final String SUBTYP_FLOW = "FLOW";
    public static final String SUBTYP_PUMP = "PUMP";
    public static final String SUBTYP_VSF = "VSF";
    public static final String SUBTYP_VS = "VS";
    public static final String SUBTYP_SPEED = "SPEED";
    public static final String SUBTYP_SPILL = "SPILL";
    public static final String SUBTYP_ULTRA = "ULTRA";
    public static final String SUBTYP_HYBRID = "HYBRID";
    public static final String SUBTYP_BOOST = "BOOST";
    public static final String SUBTYP_INTAKE = "INTAKE";
    public static final String SUBTYP_MASTER = "MASTER";
    public static final String SUBTYP_MASTER2 = "MASTER2";
    public static final String SUBTYP_BYPASS = "BYPASS";
    public static final String SUBTYP_RETURN = "RETURN";
    public static final String SUBTYP_GENERIC = "GENERIC";
    public static final String SUBTYP_AIR = "AIR";
    public static final String SUBTYP_HTPMP = "HTPMP";
    public static final String SUBTYP_LIGHT_SHOW = "LITSHO";
    public static final String SUBTYP_COLOR_CASCADE = "CLRCASC";
    public static final String SUBTYP_BODY = "BODY";
    public static final String SUBTYP_ALL = "ALL";
    public static final String SUBTYP_DUAL = "DUAL";
    public static final String SUBTYP_FLOOR = "FLOOR";
    public static final String SUBTYP_INCR = "INCR";
    public static final String SUBTYP_DECR = "DECR";
    public static final String SUBTYP_SPACMD = "SPACMD";
    public static final String SUBTYP_HOLD = "HOLD";
    public static final String SUBTYP_CIRCUIT_GROUP = "CIRCGRP";

    public static final String SUBTYP_FRZ = "FRZ";


    // params
    public static final String PARAM_AVAIL = "AVAIL";
    public static final String PARAM_OBJNAM = "OBJNAM";
    public static final String PARAM_OBJTYP = "OBJTYP";
    public static final String PARAM_SUBTYP = "SUBTYP";
    public static final String PARAM_SNAME = "SNAME";
    public static final String PARAM_SHOMNU = "SHOMNU";
    /**
     * Alias of PARAM_SHOMNU with the same key, so both read and write one map entry.
     */
    public static final String PARAM_SHOWMNU = "SHOMNU";
    public static final String PARAM_RLY = "RLY";
    public static final String PARAM_PRIM = "PRIM";
    public static final String PARAM_SEC = "SEC";
    public static final String PARAM_SINDEX = "SINDEX";
    public static final String PARAM_SHARE = "SHARE";
    public static final String PARAM_SINGLE = "SINGLE";
    public static final String PARAM_PANID = "PANID";
    public static final String PARAM_ORPSET = "ORPSET";
    public static final String PARAM_ORPHI = "ORPHI";
    public static final String PARAM_ORPTNK = "ORPTNK";
    public static final String PARAM_ORPVAL = "ORPVAL";
    public static final String PARAM_ORPFED = "ORPFED";
    public static final String PARAM_ACT = "ACT";
    public static final String PARAM_NORMAL = "NORMAL";
    public static final String PARAM_ACT1 = "ACT1";
    public static final String PARAM_ACT2 = "ACT2";
    public static final String PARAM_ACT3 = "ACT3";
    public static final String PARAM_ACT4 = "ACT4";
    public static final String PARAM_BODY = "BODY";
    public static final String PARAM_READY = "READY";
    public static final String PARAM_ON = "ON";
    public static final String PARAM_OFF = "OFF";
    public static final String PARAM_DLSTIM = "DLSTIM";
    public static final String PARAM_STATUS = "STATUS";
    public static final String PARAM_ORPLO = "ORPLO";
    public static final String PARAM_PROBE = "PROBE";
    public static final String PARAM_PHSET = "PHSET";
    public static final String PARAM_PHHI = "PHHI";
    public static final String PARAM_PHLO = "PHLO";
    public static final String PARAM_PHVAL = "PHVAL";
    public static final String PARAM_PHFED = "PHFED";
    public static final String PARAM_PHTNK = "PHTNK";
    public static final String PARAM_SPEED = "SPEED";
    public static final String PARAM_PWR = "PWR";
    public static final String PARAM_CHLOR = "CHLOR";
    public static final String PARAM_CALC = "CALC";
    public static final String PARAM_CHILD = "CHILD";
    public static final String PARAM_BADGE = "BADGE";
    public static final String PARAM_COOLING = "COOLING";
    public static final String PARAM_ENABLE = "ENABLE";
    public static final String PARAM_BOOST = "BOOST";
    public static final String PARAM_PARENT = "PARENT";
    public static final String PARAM_HITMP = "HITMP";
    public static final String PARAM_LOTMP = "LOTMP";
    public static final String PARAM_PROPNAME = "PROPNAME";
    public static final String PARAM_VACFLO = "VACFLO";
    public static final String PARAM_VACTIM = "VACTIM";
    public static final String PARAM_SALT = "SALT";
    public static final String PARAM_CIRCUIT = "CIRCUIT";
    public static final String PARAM_CIRCUITS = "CIRCUITS";
    public static final String PARAM_VALVE = "VALVE";
    public static final String PARAM_TIME = "TIME";
    public static final String PARAM_TEMP = "TEMP";
    public static final String PARAM_DAY = "DAY";
    public static final String PARAM_OUT = "OUT";
    public static final String PARAM_IN = "IN";
    public static final String PARAM_STATIC = "STATIC";
    public static final String PARAM_LIST_ORD = "LISTORD";
    public static final String PARAM_HNAME = "HNAME";
    public static final String PARAM_HEATER = "HEATER";
    public static final String PARAM_SUPER = "SUPER";
    public static final String PARAM_LOCX = "LOCX";
    public static final String PARAM_LOCY = "LOCY";
    public static final String PARAM_SYNC = "SYNC";
    public static final String PARAM_SWIM = "SWIM";
    public static final String PARAM_SET = "SET";
    public static final String PARAM_START = "START";
    public static final String PARAM_STOP = "STOP";
    public static final String PARAM_RPM = "RPM";
    public static final String PARAM_GPM = "GPM";
    public static final String PARAM_PARTY = "PARTY";
    public static final String PARAM_ROYAL = "ROYAL";
    public static final String PARAM_PHONE = "PHONE";
    public static final String PARAM_EMAIL = "EMAIL";
    public static final String PARAM_ADDRESS = "ADDRESS";
    public static final String PARAM_CITY = "CITY";
    public static final String PARAM_ZIP = "ZIP";
    public static final String PARAM_COUNTRY = "COUNTRY";
    public static final String PARAM_USAGE = "USAGE";
    public static final String PARAM_NAME = "NAME";
    public static final String PARAM_FREEZE = "FREEZE";
    public static final String PARAM_UPDATE = "UPDATE";
    public static final String PARAM_PASSWRD = "PASSWRD";
    public static final String PARAM_MAX = "MAX";
    public static final String PARAM_ABS_MAX = "ABSMAX";
    public static final String PARAM_MIN = "MIN";
    public static final String PARAM_ABS_MIN = "ABSMIN";
    public static final String PARAM_CALIB = "CALIB";
    public static final String PARAM_MODE = "MODE";
    public static final String PARAM_USE = "USE";
    public static final String PARAM_SETTMP = "SETTMP";
    public static final String PARAM_SETTMPNC = "SETTMPNC";
    public static final String PARAM_HTSRC = "HTSRC";
    public static final String PARAM_HTMODE = "HTMODE";
    public static final String PARAM_ALK = "ALK";
    public static final String PARAM_CYACID = "CYACID";
    public static final String PARAM_QUALTY = "QUALTY";
    public static final String PARAM_CONCUR = "CONCUR";
    public static final String PARAM_VER = "VER";
    public static final String PARAM_MANUAL = "MANUAL";
    public static final String PARAM_MANHT = "MANHT";
    public static final String PARAM_PERMIT = "PERMIT";
    public static final String PARAM_BUTTONS = "BUTTONS";
    public static final String PARAM_FEATR = "FEATR";
    public static final String PARAM_GROUP = "GROUP";
    public static final String PARAM_MANOVR = "MANOVR";
    public static final String PARAM_STATE = "STATE";
    public static final String PARAM_CLOCK_FORMAT = "CLK24A";
    public static final String PARAM_LAST_TEMP = "LSTTMP";
    public static final String PARAM_LAST_TEMP_ENABLED = "TEMPNC";
    public static final String PARAM_PRIME_TIME = "PRIMTIM";
    /**
     * Same key as PARAM_PRIM, so both refer to one parameter.
     */
    public static final String PARAM_PRIME = "PRIM";
    public static final String PARAM_PRIM_FLOW = "PRIMFLO";
    public static final String PARAM_PUMP_MAXF = "MAXF";
    public static final String PARAM_PUMP_MINF = "MINF";
    public static final String PARAM_FILTER = "FILTER";
    public static final String PARAM_VOL = "VOL";
    public static final String PARAM_ASSIGN = "ASSIGN";
    public static final String PARAM_COMUART = "COMUART";
    public static final String PARAM_SOURCE = "SOURCE";

    public static final String PARAM_SMTSRT = "SMTSRT";
    public static final String PARAM_SYS_TIME = "SYSTIM";
    public static final String PARAM_TIMZON = "TIMZON";
    /**
     * Alias of PARAM_TIMZON with the same key.
     */
    public static final String PARAM_TIMZONE = "TIMZON";

    public static final String PARAM_LIMIT = "LIMIT";
    public static final String PARAM_SELECT = "SELECT";
    public static final String PARAM_COVER = "COVER";
    public static final String PARAM_OBJLIST = "OBJLIST";
    public static final String PARAM_TIMOUT = "TIMOUT";

    public static final String PARAM_IGNORE = "IGNORE";
    public static final String PARAM_PRIOR = "PRIOR";
    public static final String PARAM_DONT_STOP = "DNTSTP";
    public static final String PARAM_SERVICE = "SERVICE";
    /**
     * Fixed object names for single system-wide objects, looked up by name rather than by type.
     */
    public static final String PRIORITY_SINGLETON = "_CFEA";
    public static final String PRIOR_RECENT = "RECENT";
    public static final String PRIOR_SPEED = "SPEED";
    public static final String PRIOR_CUSTOM = "CUSTOM";
    public static final String PARAM_COOL = "COOL";
    public static final String PARAM_HEATING = "HEATING";
    public static final String PARAM_DLY = "DLY";

    public static final String CANCEL_DELAY = "DLYCNCL";


    public static final String PREF_HTR_PREFIX = "HX";
    public static final String PREF_HTR_HTPUMP = "HXHTP";
    public static final String PREF_HTR_SOLAR = "HXSLR";
    public static final String PREF_HTR_ULTRA = "HXULT";

    public static final String CLOCK_12 = "AMPM";
    public static final String CLOCK_24 = "HR24";


    public static final String CLOCK_SINGLETON = "_C10C";
    public static final String CLOCK_SOURCE_SINGLETON = "_C105";
    public static final String SINGLETON_AIR_SENSOR = "_A135";
    public static final String SINGLETON_STATUS_MESSAGE = "_57A7";
    public static final String SYSTEM_SINGLETON = "_5451";
    public static final String SECURITY_SINGLETON = "UFFFE";
    public static final String GUESTS_SECURITY_SINGLETON = "U0000";

    /**
     * Static object names compared with objectName, not with objectType.
     */
    public static final String STATIC_OBJ_ALL_LIGHTS_ON = "_A111";
    public static final String STATIC_OBJ_ALL_LIGHTS_OFF = "_A110";

    public static final String SOURCE_LOCAL = "LOCAL";
    public static final String SOURCE_URL = "URL";

    /**
     * STATUS values read by isPoweredOn; only ON, DLYOFF and OVRON count as powered.
     */
    public static final String STATUS_OFF = "OFF";
    public static final String STATUS_ON = "ON";
    public static final String STATUS_OFF_DELAY = "DLYOFF";
    public static final String STATUS_ON_DELAY = "DLYON";
    public static final String STATUS_OVR_OFF = "OVROFF";
    public static final String STATUS_OVR_ON = "OVRON";
    public static final String STATUS_SENSE_OK = "OK";
    public static final String STATUS_SENSE_NONE = "NONE";
    public static final String STATUS_SENSE_ERROR = "ERR";

    public static final String SYSTEM_METRIC = "METRIC";
    public static final String SYSTEM_ENGLISH = "ENGLISH";

    /**
     * Single-character flags searched for with String.contains in the SHOMNU string, so the check
     * is case-sensitive and order-independent; "e" (cooling enabled) is separate from "c" (cooling
     * capable).
     */
    public static final String SHOMNU_COOLING_ENABLED = "e";
    public static final String SHOMNU_COOLING = "c";
    public static final String SHOMNU_HEATING = "h";
    public static final String SHOMNU_FEATURE_ON = "w";
    public static final String SHOMNU_LIGHT = "l";
    public static final String SHOMNU_FEATURE = "f";

    public static final String PARAM_PANEL_TYPE_SINGLE = "SINGLE";
    public static final String PARAM_PANEL_TYPE_DUAL = "DUAL";
    public static final String PARAM_PANEL_TYPE_SHARED = "SHARE";
    public static final String SHOMNU_SETTING = "s";
    public static final String CIRCUIT_PREFIX_FEATR = "FTR";
    public static final String CIRCUIT_PREFIX_SPECIAL = "X";

    /**
     * Unlike the lower-case SHOMNU flags above, isDimmable looks for this one in the USAGE
     * parameter.
     */
    public static final String SHOMNU_DIMMER = "D";

    /**
     * Primary key of the table. equals and hashCode use it, and so does a parent's children map
     * key.
     */
    @DatabaseField(columnName = "object_name", id = true)
    private String objectName;

    @DatabaseField(columnName = "object_type")
    private String objectType;

    @DatabaseField(columnName = "sub_type")
    private String subType;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Every constructor here sets -1 or copies another entity's value, and the class has no
     * setter.
     */
    @DatabaseField(columnName = "object_revision")
    private final Long revision;

    /**
     * Stored as one Java-serialized column, so every value put in the map must itself be
     * Serializable for a database write to succeed.
     */
    @DatabaseField(columnName = "params", dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> params;

    /**
     * Final, so the map object is never swapped; its contents change through setChild, addChildren
     * and attachChildren. Because it is serialized into the parent's row, child entities are
     * stored inside that row.
     */
    @DatabaseField(columnName = "children", dataType = DataType.SERIALIZABLE)
    private final HashMap<String, Entity> children;

    /**
     * isFeature and isLight read this field, while hasCoolingCapabilities and the related checks
     * read the SHOMNU map entry. The two can differ after setParams or setParam.
     */
    @DatabaseField(columnName = "shomnu")
    private String shomnu;

    /**
     * ORMLite needs a no-argument constructor to create rows. This one yields an empty name, type,
     * subtype and display name, empty maps and a null shomnu.
     */
    public Entity() {
        this("");
    }

    public Entity(String objectName) {
        this(objectName, "", "");
    }

    public Entity(String objectName, String objectType, String subType) {
        this(objectName, objectType, subType, "");
    }

    /**
     * All chained constructors end here; shomnu is not set, so it stays null.
     */
    public Entity(String objectName, String objectType, String subType, String name) {
        this.objectName = objectName;
        this.objectType = objectType;
        this.subType = subType;
        this.name = name;
        this.revision = -1L;
        this.params = new HashMap<>();
        this.children = new HashMap<>();
    }

    // Copies the identifying fields and shares the params map; children start out empty
    public Entity(Entity another) {
        objectName = another.objectName;
        objectType = another.objectType;
        subType = another.subType;
        name = another.name;
        revision = another.revision;
        // Both entities hold the same map object, so setParam or addParams on the copy also
        // changes the original's parameters.
        params = another.params;
        children = new HashMap<>();
        // Runs on the shared map, so any "objnam" entry is removed from the original too. shomnu
        // is not copied, so isFeature and isLight return false for the copy until addParams
        // supplies a SHOMNU string.
        removeReservedParams();
    }


    public String getObjectName() {
        return objectName;
    }

    /**
     * Replaces the map reference only. subType and shomnu are not synced from it and "objnam" is
     * not stripped, unlike addParams.
     */
    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getSubType() {
        return subType;
    }

    /**
     * Updates the field only; the SUBTYP entry in params keeps its old value.
     */
    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getName() {
        return name;
    }

    public String getShomnu() {
        return shomnu;
    }

    public Long getRevision() {
        return revision;
    }

    /**
     * An absent key gives "" because the null default is turned into an empty string. A key stored
     * with a null value still returns null.
     */
    public String getParamString(String paramName) {
        return getParamString(paramName, null);
    }

    /**
     * Falls back to defaultValue when the key is absent or its value does not parse. For example,
     * "12" gives 12, while "12.5", a null value or a non-String value (the cast inside
     * getParamString throws) all give defaultValue because every exception is caught.
     */
    public int getParamInt(String paramName, int defaultValue) {
        if (params.containsKey(paramName)) {
            try {
                return Integer.parseInt(getParamString(paramName));
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Same rules as getParamInt, parsed as a long, so values beyond int range such as "3000000000"
     * still parse.
     */
    public long getParamLong(String paramName, long defaultValue) {
        if (params.containsKey(paramName)) {
            try {
                return Long.parseLong(getParamString(paramName));
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Only an absent key uses the default, and a null default becomes "". A present key returns
     * its value cast to String, even when that value is empty.
     */
    public String getParamString(String paramName, String defaultValue) {
        if (params.containsKey(paramName)) {
            return (String) params.get(paramName);
        } else {
            if (defaultValue == null)
                defaultValue = "";
            return defaultValue;
        }
    }

    /**
     * True when the stored string is ON, IN or OUT. defaultValue is ORed in, so passing true makes
     * the result true whatever is stored; an absent key reads as "" and yields defaultValue.
     */
    public boolean getParamBool(String paramName, boolean defaultValue) {
        return getParamString(paramName).equals(Entity.PARAM_ON) || getParamString(paramName).equals(Entity.PARAM_IN) || getParamString(paramName).equals(Entity.PARAM_OUT) || defaultValue;
    }

    /**
     * An absent key reads as "" and gives false; any value other than ON, IN or OUT, such as OFF,
     * also gives false.
     */
    public boolean getParamBool(String paramName) {
        return getParamString(paramName).equals(Entity.PARAM_ON) || getParamString(paramName).equals(Entity.PARAM_IN) || getParamString(paramName).equals(Entity.PARAM_OUT);
    }

    /**
     * Returns the raw stored object without casting; null means either an absent key or a stored
     * null.
     */
    public Object getParam(String param) {
        if (params.containsKey(param)) {
            return params.get(param);
        } else {
            return null;
        }
    }

    /**
     * Shows "--" when the parameter is absent or an empty string.
     */
    public String getParamStringWithDefault(String param) {
        if (!getParamString(param).isEmpty()) {
            return getParamString(param);
        } else {
            return "--";
        }
    }

    /**
     * Stores booleans as "ON"/"OFF" strings, the form getParamBool reads back; true round-trips as
     * true.
     */
    public void setParam(String param, boolean value) {
        setParam(param, value ? PARAM_ON : PARAM_OFF);
    }

    /**
     * Stores the decimal string, for example 7 as "7", so getParamInt and getListOrder can parse
     * it back.
     */
    public void setParam(String param, int value) {
        setParam(param, String.valueOf(value));
    }

    /**
     * Every write strips the lowercase "objnam" key, so that key never stays in params. The
     * uppercase OBJNAM key is not affected.
     */
    public void setParam(String paramName, Object param) {
        params.put(paramName, param);
        removeReservedParams();
    }

    public void setObjectType(String type) {
        objectType = type;
    }

    /**
     * A SUBTYP or SHOMNU entry also updates its field so the field and the map agree; OBJTYP and
     * SNAME are not copied to their fields. A null map adds nothing.
     */
    public void addParams(Map<String, Object> newParams) {
        if (newParams != null) {
            params.putAll(newParams);
            // containsKey is used here, so an explicit null SUBTYP clears subType.
            if (newParams.containsKey(PARAM_SUBTYP))
                subType = (String) newParams.get(PARAM_SUBTYP);
            // instanceof is used here, so a null or non-String SHOMNU leaves the field unchanged.
            if (newParams.get(PARAM_SHOMNU) instanceof String)
                shomnu = (String) newParams.get(PARAM_SHOMNU);
        }
        // Runs even when newParams is null.
        removeReservedParams();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Returns the live map; changes made through it alter this entity's children directly.
     */
    public HashMap<String, Entity> getChildrenMap() {
        return children;
    }

    /**
     * A fresh list that is safe to modify. Its order follows HashMap iteration, not the order in
     * which children were added.
     */
    public List<Entity> getChildren() {
        List<Entity> result = new ArrayList<>(children.values());
        return result;
    }

    public Entity getChild(String childName) {
        if (children.containsKey(childName)) {
            return children.get(childName);
        } else {
            return null;
        }
    }

    /**
     * Replaces any child already stored under childName. The key is taken as given and need not
     * match the child's object name.
     */
    public void setChild(String childName, Entity child) {
        children.put(childName, child);
    }

    /**
     * A duplicate key overwrites the existing child; a null map is ignored.
     */
    public void addChildren(Map<String, Entity> newChildren) {
        if (newChildren != null) {
            children.putAll(newChildren);
        }
    }

    /**
     * Reads the SHOMNU map entry, which gives "" when absent. The null check only matters when
     * SHOMNU was stored as null.
     */
    public Boolean hasCoolingCapabilities() {
        String shomnu = getParamString(PARAM_SHOMNU);
        return  shomnu != null && shomnu.contains(SHOMNU_COOLING);
    }

    public Boolean hasHeatingCapabilities() {
        String shomnu = getParamString(PARAM_SHOMNU);
        return  shomnu != null && shomnu.contains(SHOMNU_HEATING);
    }

    /**
     * Looks for the "e" flag, which is separate from the "c" capability flag, so an entity can be
     * cooling-capable without cooling enabled.
     */
    public Boolean hasCoolingEnabled() {
        String shomnu = getParamString(PARAM_SHOMNU);
        return  shomnu != null && shomnu.contains(SHOMNU_COOLING_ENABLED);
    }

    /**
     * Builds the full mode list on every call and returns true as soon as USAGE contains the flag
     * of any mode marked as color. Non-color modes never count.
     */
    public Boolean hasLightColorCapabilities() {
        for (LightMode lightMode : Entity.getLightModes()) {
            if (lightMode.isColor() && getParamString(PARAM_USAGE).contains(lightMode.getFlag()))
                return true;
        }
        return false;
    }

    /**
     * Filters direct children by HEATER type only; the order follows HashMap iteration.
     */
    public List<Entity> getHeaters() {
        List<Entity> result = new LinkedList<>();
        for (Entity entity: getChildren()) {
            if (OBJTYP_HEATER.equals(entity.getObjectType())) {
                result.add(entity);
            }
        }
        return result;
    }
    /**
     * Also includes the child named HEATER_OFF whatever its type, so a heater-off choice can
     * appear in the list alongside real heaters.
     */
    public List<Entity> getHeatersBody() {
        List<Entity> result = new LinkedList<>();
        for (Entity entity : getChildren()) {
            if (OBJTYP_HEATER.equals(entity.getObjectType()) || HEATER_OFF.equals(entity.getObjectName())) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Looks up the current stored copy by object name. When the lookup returns null, this instance
     * is returned unchanged, so the result is never null.
     */
    public Entity refresh(NextGenDB db) {
        Entity entity = db.getEntity(objectName);
        if (entity != null) {
            return entity;
        } else {
            return this;
        }
    }

    /**
     * Counts ON, the off-delay state DLYOFF and OVRON as powered. OFF, DLYON, OVROFF, an absent
     * STATUS and non-String values all give false, since List.contains compares with equals.
     */
    public Boolean isPoweredOn() {
        if (getParam(PARAM_STATUS) == null) {
            return false;
        } else {
            return Arrays.asList(STATUS_ON, STATUS_OFF_DELAY, STATUS_OVR_ON).contains(getParam(PARAM_STATUS));
        }
    }

    /**
     * Needs isLight, which requires CIRCUIT type with "l" in the shomnu field, and also "D" in the
     * USAGE parameter. A light without a shomnu field is never dimmable.
     */
    public boolean isDimmable() {
        if (isLight(this) && getParamString(PARAM_USAGE).contains(SHOMNU_DIMMER) ) {
            return true;
        }
        return false;
    }

    /**
     * Removes the lowercase key under which buildEntityObject receives the object name. After any
     * write the name lives only in objectName.
     */
    public void removeReservedParams() {
        getParams().remove("objnam");
    }



    /**
     * Returns the live map, which a copy made with the copy constructor may share.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }


    /**
     * Delegates to buildEntityObject, so it returns null when the JSON cannot be read.
     */
    public static Entity buildEntity(JSONObject jsonObject) {
        return buildEntityObject(jsonObject);
    }

    // Turns nested OBJLIST and CIRCUITS lists into child entities
    private static void attachChildren(Entity object) throws JSONException{
        // Only an ArrayList value is expanded. Each element is converted back to a JSONObject and
        // built recursively, so nested lists in grandchildren become children too. Children with
        // the same object name overwrite each other, and the last one wins.
        if(object.params.containsKey("OBJLIST") &&  object.params.get("OBJLIST") instanceof ArrayList){
            ArrayList<Object> tmp = (ArrayList<Object>)object.params.get("OBJLIST");
            // Clearing first makes the list replace any earlier children instead of merging with
            // them.
            object.children.clear();
            for (Object objtmp : tmp) {
                Entity child = buildEntityObject(new JSONObject(JsonHelper.toJSON(objtmp).toString()));
                object.children.put(child.getObjectName(), child);
            }
            // The list is dropped from params once it has been turned into children, so it is not
            // stored twice in the row.
            object.params.remove("OBJLIST");
        }
        // Runs after OBJLIST and clears children again, so when both lists are present only the
        // CIRCUITS entries remain as children.
        if(object.params.containsKey("CIRCUITS") && object.params.get("CIRCUITS")instanceof ArrayList) {
            if (object.params.containsKey("CIRCUITS") && object.params.get("CIRCUITS") instanceof ArrayList) {
                ArrayList<Object> tmp = (ArrayList<Object>) object.params.get("CIRCUITS");
                object.children.clear();
                for (Object objtmp : tmp) {
                    Entity child = buildEntityObject(new JSONObject(JsonHelper.toJSON(objtmp).toString()));
                    object.children.put(child.getObjectName(), child);
                }
                object.params.remove("CIRCUITS");
            }
        }
    }

    public static Entity buildEntityObject(JSONObject requestBody) {
        Entity entity = new Entity();
        try {
            // optString gives "" when "objnam" is missing, so objectName is never null here.
            entity.objectName = requestBody.optString("objnam");
            // Without "params", the type, subtype and name stay "", params stays an empty map and
            // shomnu stays null.
            if(requestBody.has("params")) {
                final JSONObject params = requestBody.getJSONObject("params");
                entity.objectType = params.optString("OBJTYP");
                entity.subType = params.optString("SUBTYP");
                entity.name = params.optString("SNAME");
                // This builder and addParams are the only places that set the shomnu field; every
                // constructor leaves it null.
                entity.shomnu = params.optString("SHOMNU");
                // The map keeps OBJTYP, SUBTYP, SNAME and SHOMNU as entries as well, so those
                // values exist both in fields and in params.
                entity.params = JsonHelper.toMap(params);
            }
            // Runs even without "params"; with an empty map it does nothing.
            attachChildren(entity);
            return entity;
        } catch (final JSONException e) {
            Timber.e(e, "Failed to build a new Entity");
            return null;
        }
    }


    // helpers

    public static boolean isBody(Entity object) {
        // The static predicates accept null and return false for it.
        return object != null
                && OBJTYP_BODY.equals(object.getObjectType());
    }

    /**
     * A body counts as shared only when SHARE is a non-empty string. An absent SHARE gives "" and
     * so false.
     */
    public static boolean isSharedBody(Entity object) {
        String share = object != null ? object.getParamString(PARAM_SHARE,"") : "";
        return object != null
                && OBJTYP_BODY.equals(object.getObjectType()) && share.length()>0;
    }


    public static boolean isPump(Entity object) {
        return object != null
                && OBJTYP_PUMP.equals(object.getObjectType());
    }

    public static boolean isSchedule(Entity object) {
        return object != null
                && OBJTYP_SCHEDULE.equals(object.getObjectType());
    }

    /**
     * Builds on isBody, so the subtype only matters for BODY objects.
     */
    public static boolean isPool(Entity object) {
        return isBody(object)
                && SUBTYP_POOL.equals(object.getSubType());
    }

    public static boolean isSpa(Entity object) {
        return isBody(object) && SUBTYP_SPA.equals(object.getSubType());
    }

    /**
     * Reads the shomnu field, not the SHOMNU entry in params, so an entity built by the
     * constructors alone never qualifies.
     */
    public static boolean isFeature(Entity object) {
        return object != null
                && OBJTYP_CIRCUIT.equals(object.getObjectType()) && object.getShomnu() != null && object.getShomnu().contains(SHOMNU_FEATURE);
    }

    public static boolean isLight(Entity object) {
        return object != null
                && OBJTYP_CIRCUIT.equals(object.getObjectType()) && object.getShomnu() != null && object.getShomnu().contains(SHOMNU_LIGHT);
    }

    /**
     * A light whose subtype contains CIRCGRP or LITSHO as a substring. Plain lights with other
     * subtypes are excluded.
     */
    public static boolean isLightGroup(Entity object) {
        return (object != null
                && OBJTYP_CIRCUIT.equals(object.getObjectType()) && object.getShomnu() != null && object.getShomnu().contains(SHOMNU_LIGHT)) &&
                (object.getSubType().contains( Entity.SUBTYP_CIRCUIT_GROUP ) || object.getSubType().contains( Entity.SUBTYP_LIGHT_SHOW) );
    }

    /**
     * The literal "SENSE" equals OBJTYP_SENSOR.
     */
    public static boolean isAir(Entity object) {
        return object != null
                && "SENSE".equals(object.getObjectType()) && SUBTYP_AIR.equals(object.getSubType());
    }

    public static boolean isChemistry(Entity object) {
        return object != null && OBJTYP_CHEM.equals(object.getObjectType());
    }

    public static boolean isHeater(Entity object) {
        return object != null
                && OBJTYP_HEATER.equals(object.getObjectType());
    }

    /**
     * Checks the subtype only, so an entity of any object type with subtype ICHLOR matches.
     */
    public static boolean isIChlor(Entity object) {
        return object != null
                && SUBTYP_ICHLOR.equals(object.getSubType());
    }

    /**
     * Needs BOOST exactly "ON" and LISTORD exactly "1". An absent parameter reads as "" and fails;
     * "01" also fails because the check compares strings, not numbers.
     */
    public static boolean isPrimingPumpAffect(Entity object) {
        return object != null && object.getParamString(PARAM_BOOST).equals(PARAM_ON) && object.getParamString(PARAM_LIST_ORD).equals("1");
    }


    /**
     * Identity is the object name alone: two entities with the same name but different params or
     * children are equal. getClass is compared, so a subclass instance never equals a plain
     * Entity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Entity entity = (Entity) o;
        return !(objectName != null ? !objectName.equals(entity.objectName) : entity.objectName != null);
    }

    /**
     * Uses the same field as equals, so equal entities share a hash and work as HashMap or HashSet
     * keys.
     */
    @Override
    public int hashCode() {
        return objectName != null ? objectName.hashCode() : 0;
    }

    /**
     * String conversion shows the display name rather than the object name.
     */
    @Override
    public String toString() {
        return name;
    }


    /**
     * The last matching child seen wins. With several such children, which one is returned depends
     * on HashMap order; the result is null when there is none.
     */
    public Entity getIntelliChlor() {
        Entity chlor = null;
        for (Entity entity : getChildren()) {
            if (OBJTYP_CHEM.equals(entity.getObjectType()) && SUBTYP_ICHLOR.equals(entity.getSubType())) {
                chlor = entity;
            }
        }
        return chlor;
    }

    /**
     * Same scan as getIntelliChlor with subtype ICHEM; null when no child matches.
     */
    public Entity getIntelliChem() {
        Entity chem = null;
        for (Entity entity : getChildren()) {
            if (OBJTYP_CHEM.equals(entity.getObjectType()) && SUBTYP_ICHEM.equals(entity.getSubType())) {
                chem = entity;
            }
        }
        return chem;
    }

    /**
     * For example, "3" gives 3, while an absent LISTORD (parseInt of null throws) or a non-numeric
     * value gives 0 and logs an error.
     */
    public int getListOrder() {
        return convertToInt(getParam(PARAM_LIST_ORD));
    }

    /**
     * Any failure, whether a bad cast, null or a non-numeric string, is logged and yields 0, so 0
     * cannot be told apart from a stored "0".
     */
    protected int convertToInt(Object input) {
        int num = 0;
        try {
            String inputString = (String) input;
            num = Integer.parseInt(inputString);
        } catch (Exception e) {
            Timber.e(e, "Could not convert string to int!");
        }
        return num;
    }

    /**
     * Scans the whole list and keeps the last mode whose code equals the argument. It returns null
     * for an unknown or null code.
     */
    public static LightMode getLightMode(String code) {
        LightMode retMode = null;
        for (LightMode mode : Entity.getLightModes()) {
            if (mode.getCode().equals(code))
                retMode = mode;
        }
        return retMode;
    }

    /**
     * Builds a new list on every call, so callers may modify it freely. It holds 28 modes: 9
     * non-color control modes first, then 19 color modes, and hasLightColorCapabilities only
     * considers the color ones.
     */
    public static ArrayList<LightMode> getLightModes() {
        ArrayList<LightMode> modeList = new ArrayList<>();
        Boolean notColor = false;
        Boolean color = true;
        modeList.add(new LightMode('u', "THUMP", "Thumper", notColor));
        modeList.add(new LightMode('m', "MODE", "Mode", notColor));
        modeList.add(new LightMode('t', "RESET", "Reset", notColor));
        modeList.add(new LightMode('h', "HOLD", "Capture", notColor));
        modeList.add(new LightMode('Q', "RECALL", "Recall", notColor));
        modeList.add(new LightMode('r', "SET", "Color Set", notColor));
        modeList.add(new LightMode('p', "STOP", "Rotate Stop", notColor));
        modeList.add(new LightMode('s', "SWIM", "Color Swim", notColor));
        modeList.add(new LightMode('c', "SYNC", "Color Sync", notColor));
        modeList.add(new LightMode('y', "PARTY", "Party Mode", color));
        modeList.add(new LightMode('M', "ROMAN", "Romance", color));
        modeList.add(new LightMode('b', "CARIB", "Caribbean", color));
        modeList.add(new LightMode('a', "AMERCA", "American", color));
        modeList.add(new LightMode('S', "SSET", "Sunset", color));
        modeList.add(new LightMode('o', "ROYAL", "Royal", color));
        modeList.add(new LightMode('w', "WHITER", "White", color));
        modeList.add(new LightMode('g', "GREENR", "Green", color));
        modeList.add(new LightMode('l', "BLUER", "Blue", color));
        modeList.add(new LightMode('T', "MAGNTAR", "Magenta", color));
        modeList.add(new LightMode('e', "REDR", "Red", color));
        modeList.add(new LightMode('i', "WHITE", "Sam White", color));
        modeList.add(new LightMode('G', "LITGRN", "Sam Light Green", color));
        modeList.add(new LightMode('n', "GREEN", "Sam Green", color));
        modeList.add(new LightMode('q', "AQUA", "Sam Aqua", color));
        modeList.add(new LightMode('B', "BLUE", "Sam Blue", color));
        modeList.add(new LightMode('A', "MAGNTA", "Sam Magenta", color));
        modeList.add(new LightMode('R', "RED", "Sam Red", color));
        modeList.add(new LightMode('L', "LITRED", "Sam Light Red", color));
        return modeList;
    }
}
