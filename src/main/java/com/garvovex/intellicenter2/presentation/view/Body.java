/*
 * Wraps one body entity and a Context, and reads the application's NextGenDB to build heater
 * names, icon ids, labels, temperature strings and heater choice lists for a body. Most instance
 * methods take the body entity as an argument rather than reading the stored field. Heater naming
 * always goes through getHeaterNameToUse, which picks a subtype-based mapping or a MODE-code
 * mapping from the body's MODE parameter. getAvailableHeaters reuses that mapping by writing MODE
 * codes onto the passed body entity, then restores the original value, sorts the entries, filters
 * them to the body and puts an OFF entry first. The static getBodyLastWaterTemp picks one body by
 * priority and parses its last temperature.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.schedules.Schedules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class Body {
    Entity body;
    /**
     * Must be an Activity whose Application is a NextGenApplication, because getDB casts it to
     * both.
     */
    Context context;

    public Body(Context context, Entity body) {
        this.body = body;
        this.context = context;
    }

    /**
     * The database is looked up again on every call; any other Context type throws
     * ClassCastException at the cast.
     */
    private NextGenDB getDB() {
        NextGenApplication nextGenApplication = (NextGenApplication) ((Activity) context).getApplication();
        return nextGenApplication.getDB();
    }


    // Returns true if body type is pool
    public boolean isPool(Entity body) {
        // Exact, case-sensitive compare of the subtype, so "pool" or "Pool" is not treated as a
        // pool.
        return body.getSubType().equals("POOL");
    }

    /**
     * True if any schedule with the same SNAME is running according to Schedules and also has the
     * same MODE as the body. The two different fallback strings mean a body and a schedule that
     * both lack MODE never match. The loop does not stop at the first hit, and it builds a new
     * Schedules object for every schedule whose name matches.
     */
    public boolean isBodyUnderScheduledHeating(Entity body_entity) {
        boolean bRC = false;

        List<Entity> schedules = getDB().getAllSchedules();
        for (Entity s : schedules) {
            if ((s.getParamString("SNAME").equals(body_entity.getParamString("SNAME"))) &&
                    new Schedules(context).isScheduleRunning(s)) {
                String actualMode = body_entity.getParamString("MODE", "NoCrash1");
                String ssdulerMode = s.getParamString("MODE", "NoCrash2");
                if (actualMode.equals(ssdulerMode)) {
                    bRC = true;
                }
            }
        }
        return bRC;
    }

    /**
     * Returns "00000" when no running schedule with the body's SNAME has a non-empty HEATER. The
     * loop does not break, so when several running schedules match, the last one in list order
     * wins.
     */
    public String getScheduledHeaterObject(Entity body_entity) {
        String strRC = "00000";
        List<Entity> schedules = getDB().getAllSchedules();
        for (Entity s : schedules) {
            if ((s.getParamString("SNAME").equals(body_entity.getParamString("SNAME"))) &&
                    new Schedules(context).isScheduleRunning(s)) {
                String heaterId = s.getParamString("HEATER", "");
                if (heaterId.length() > 0)
                    strRC = heaterId;
            }
        }
        return strRC;
    }

    public String getCurrentHeaterObjectName(Entity body_entity) {
        // The "00000" fallback is the same id that getNewHeatModeName treats as OFF and that
        // getAvailableHeaters uses for its OFF entry.
        return body_entity.getParamString("HTSRC", "00000");
    }

    public String getCurrentHeaterName(String heaterObjectName, Entity body_entity) {
        String heaterName="OFF";
        Entity heater = getDB().getEntityByObjectName(heaterObjectName);
        // An object name that is not in the database gives "OFF" without the body's MODE being
        // read.
        if (heater == null)
            return heaterName;

        heaterName = getHeaterNameToUse(heaterObjectName, heater.getSubType(), body_entity);

        // Add the solar temp so user knows
        if (heaterName.equalsIgnoreCase("Solar Only") || heaterName.equalsIgnoreCase("Solar Preferred")) {
            // Only the two solar names get the reading appended, taken from the PROBE parameter of
            // the entity with this fixed object name. For example, "Solar Only" with a PROBE of
            // "82" becomes "Solar Only (82°)". If that entity is missing, the name is returned
            // unchanged.
            Entity entity = getDB().getEntityByObjectName("SSS11");
            if (entity != null) {
                String temp = entity.getParamString("PROBE");
                heaterName = heaterName + " (" + temp + "°)";
            }
        }
        return heaterName;
    }

    public String getHeaterNameToUse(String objectName, String subType, Entity entity) {
        String heatModeName = "OFF";
        String mode = entity.getParamString("MODE", "");

        // An empty MODE, or the literal text "MODE", selects the subtype-only mapping. For
        // example, MODE "" with subtype SOLAR gives "Solar Only", while MODE "4" with subtype
        // SOLAR gives "Solar Preferred".
        if (mode.length()==0 || mode.equalsIgnoreCase("MODE"))
            heatModeName = getOldHeatModeName(objectName, subType);
        else
            heatModeName = getNewHeatModeName(mode, subType, objectName);
        return heatModeName;
    }

    /**
     * The subtype alone decides the name, except for HEATER, where the object name prefix picks a
     * preferred variant. Unknown subtypes, and HEATER entries with any other prefix, stay "OFF".
     * All compares are case-sensitive here, unlike the case-insensitive checks in
     * getNewHeatModeName.
     */
    private String getOldHeatModeName(String objectName, String subType) {
        String heatModeName = "OFF";
        if (subType.equals("GENERIC"))
            heatModeName = "Heater";
        else if (subType.equals("MAX"))
            heatModeName = "Max-E-Therm";
        else if (subType.equals("MASTER"))
            heatModeName = "MasterTemp";
        else if (subType.equals("ETI250"))
            heatModeName = "ETI250";
        else if (subType.equals("ULTRA"))
            heatModeName = "UltraTemp Only";
        else if (subType.equals("SOLAR"))
            heatModeName = "Solar Only";
        else if (subType.equals("HTPMP"))
            heatModeName = "Heat Pump Only";
        else if (subType.equals("HCOMBO") || subType.equals("HYBRID"))
            heatModeName = "Hybrid";
        else if (subType.equals("HEATER")) {
            if (objectName.startsWith("HXSLR"))
                heatModeName = "Solar Preferred";
            else if (objectName.startsWith("HXULT"))
                heatModeName = "UltraTemp Preferred";
            else if (objectName.startsWith("HXHTP"))
                heatModeName = "Heat Pump Preferred";
        }
        return heatModeName;
    }

    private String getNewHeatModeName(String mode, String subType, String objectName) {
        String heatModeName = "OFF";

        // A "00000" subtype or object name means no heater, so it returns OFF before the mode is
        // looked at.
        if (subType.equals("00000") || objectName.equals("00000")) {
            return "OFF";
        }

        // GENERIC gives "Heater" whatever the mode code is.
        if (subType.equals("GENERIC"))
            heatModeName = "Heater";
        else {
            // Codes not listed here, "2" among them, fall to the default "Heater". Codes 7 to 10
            // map to the four hybrid names.
            switch (mode) {
                case "1":
                    heatModeName = "OFF";
                    break;
                case "0":
                    heatModeName = "Don't Change";
                    break;
                case "3":
                    heatModeName = "Solar Only";
                    break;
                case "4":
                    heatModeName = "Solar Preferred";
                    break;
                case "5":
                    // Code 5 depends on the subtype and prefix: ULTRA gives "UltraTemp Only",
                    // HTPMP gives "Heat Pump Only", and a HEATER entry with an HXULT or HXHTP
                    // prefix gives the preferred name. Anything else gives "Hybrid (Gas)".
                    if (subType.equalsIgnoreCase("ULTRA"))
                        heatModeName = "UltraTemp Only";
                    else if (subType.equalsIgnoreCase("HTPMP"))
                        heatModeName = "Heat Pump Only";
                    else if (subType.equalsIgnoreCase("HEATER") && objectName.startsWith("HXULT"))
                        heatModeName = "UltraTemp Preferred";
                    else if (subType.equalsIgnoreCase("HEATER") && objectName.startsWith("HXHTP"))
                        heatModeName = "Heat Pump Preferred";
                    else
                        heatModeName = "Hybrid (Gas)";
                    break;
                case "6":
                    // Code 6 differs from code 5 only for ULTRA and HTPMP, which give the
                    // preferred names. For example, mode "6" with subtype HEATER and object name
                    // HXHTP gives "Heat Pump Preferred".
                    if (subType.equalsIgnoreCase("ULTRA"))
                        heatModeName = "UltraTemp Preferred";
                    else if (subType.equalsIgnoreCase("HTPMP"))
                        heatModeName = "Heat Pump Preferred";
                    else if (subType.equalsIgnoreCase("HEATER") && objectName.startsWith("HXULT"))
                        heatModeName = "UltraTemp Preferred";
                    else if (subType.equalsIgnoreCase("HEATER") && objectName.startsWith("HXHTP"))
                        heatModeName = "Heat Pump Preferred";
                    else
                        heatModeName = "Hybrid (Gas)";
                    break;
                case "8":
                    heatModeName = "Hybrid (Heat Pump)";
                    break;
                case "9":
                    heatModeName = "Hybrid (Hybrid)";
                    break;
                case "10":
                    heatModeName = "Hybrid (Dual)";
                    break;
                case "11":
                    heatModeName = "MasterTemp";
                    break;
                case "12":
                    heatModeName = "Max-E-Therm";
                    break;
                case "13":
                    heatModeName = "ETI250";
                    break;
                case "7":
                    heatModeName = "Hybrid (Gas)";
                    break;
                default:
                    heatModeName = "Heater";
            }
        }
        return heatModeName;
    }

    public int getHeatingModeImageResource(Entity body_entity) {
        // Uses HTMODE, not MODE. "2" gives the sun icon, "1" and "3" to "8" give the fire icon,
        // and "9" and "10" give the snowflake.
        String mode = body_entity.getParamString("HTMODE", "OFF");

        if (mode.equals("2"))
            return R.drawable.ic_sun;
        else if (mode.equals("1"))
            return R.drawable.ic_fire;
        else if (mode.equals("3"))
            return R.drawable.ic_fire;
        else if (mode.equals("4"))
            return R.drawable.ic_fire;
        else if (mode.equals("5"))
            return R.drawable.ic_fire;
        else if (mode.equals("6"))
            return R.drawable.ic_fire;
        else if (mode.equals("7"))
            return R.drawable.ic_fire;
        else if (mode.equals("8"))
            return R.drawable.ic_fire;
        else if (mode.equals("9"))
            return R.drawable.ic_snowflake_svg;
        else if (mode.equals("10"))
            return R.drawable.ic_snowflake_svg;

        // Any other value, including "0" and the "OFF" fallback, returns -1, so callers must check
        // for it before using the result as a drawable id.
        return -1;
    }

    public String getPoolSpaRowHeaterLabel(Entity body_entity) {
        // The HTMODE numbering is separate from the MODE codes. Here "3" is "Heat Pump", while
        // MODE "3" names "Solar Only".
        String mode = body_entity.getParamString("HTMODE", "OFF");
        String label = "";

        // Only "0" gives "OFF". Unlisted values such as "8" or "9", and a missing HTMODE (the
        // "OFF" fallback), give an empty label.
        if (mode.equals("0")==false) { // add the heating mode here
            if (mode.equals("1") == true) {
                label = "Gas Heater";
            } else if (mode.equals("2") == true) {
                label = "Solar";
            } else if (mode.equals("3") == true) {
                label = "Heat Pump";
            } else if (mode.equals("4") == true) {
                label = "UltraTemp";
            } else if (mode.equals("5") == true) {
                label = "Hybrid";
            } else if (mode.equals("6") == true) {
                label = "MasterTemp";
            } else if (mode.equals("7") == true) {
                label = "Max-E-Therm";
            } else if (mode.equals("10") == true) {
                label = "Solar Cooling";
            } else if (mode.equals("11") == true) {
                label = "UltraTemp Cooling";
            } else if (mode.equals("12") == true) {
                label = "ETI250";
            }
        } else {
            label = "OFF";
        }

        return label;
    }

    public String getBodyTempValueString(Entity body_entity) {
        // A null body gives an empty string before the database is touched.
        if (body_entity == null) {
            return "";
        }

        // Get the server supplied temperature value;
        String temp = body_entity.getParamString("LSTTMP", "");
        NextGenDB db = getDB();
        if (db == null) {
            return "";
        }
        Entity system = db.getSystem();
        // With no system entity, an empty string is returned even if a reading exists.
        if (system == null) {
            return "";
        }
        String mode = system.getParamString("MODE", "ENGLISH");
        // Both branches append the same degree sign, so the result does not depend on the unit
        // mode.
        if (mode.equals("METRIC") == true) {
            temp = temp + "°";
        } else {
            temp = temp + "°";
        }

        return temp;
    }

    public String getLastTempValueString(Entity body_entity) {
        String temp = body_entity.getParamString("LSTTMP", "");
        // An empty reading returns "" before the database is touched. The body must be non-null,
        // since a method is called on it first.
        if (temp.length() == 0) {
            return "";
        }

        NextGenDB db = getDB();
        if (db == null) {
            return "";
        }

        Entity system = db.getSystem();
        if (system == null) {
            return "";
        }

        String mode = system.getParamString("MODE", "ENGLISH");
        if (mode.equals("METRIC") == true) {
            temp = temp + "°";
        } else {
            temp = temp + "°";
        }

        return temp;
    }

    public String getLastTempValueStringWithoutDegree(Entity body_entity) {
        // Returns the raw LSTTMP text with no degree sign, which lets getBodyLastWaterTemp parse
        // it as a number. It still returns "" when the database or the system entity is missing.
        String temp = body_entity.getParamString("LSTTMP", "");
        if (temp.length() == 0) {
            return "";
        }

        NextGenDB db = getDB();
        if (db == null) {
            return "";
        }

        Entity system = db.getSystem();
        if (system == null) {
            return "";
        }

        String mode = system.getParamString("MODE", "ENGLISH");
        return temp;
    }

    /**
     * True only when at least one body circuit has FREEZE set to ON and is itself ON, and at least
     * one circuit of subtype FRZ is ON. Empty lists give false.
     */
    public boolean isFreezeProtectOn() {
        boolean bFreezeIsOn = false;

        int bodyFrzIsOn  = 0;
        int circuitFrzIsOn  = 0;

        // Check new bodies for FRZ on
        List<Entity> circuits = getDB().getAllCircuitsForBodies();
        for (Entity c : circuits) {
            // getParam is checked for null before equals, because FREEZE may be absent. STATUS is
            // then read without a fallback.
            if (c.getParam("FREEZE")!=null && c.getParam("FREEZE").equals("ON")) {
                if (c.getParamString("STATUS").equals("ON")) {
                    bodyFrzIsOn = 1;
                    Timber.d("*******FREEZE ON****** " + c.getName());
                }
            }
        }

        // Check new circuit for FRZ on
        circuits = getDB().getCircuitsBySubType("FRZ");
        for (Entity c : circuits) {
            if (c.getParamString("STATUS").equals("ON")) {
                circuitFrzIsOn = 1;
            }
        }

        // both circuits need to be on for this to be true
        if (bodyFrzIsOn!=0 && circuitFrzIsOn!=0)
            bFreezeIsOn = true;

        return bFreezeIsOn;
    }

    public boolean isFreezeProtectOn_old() {
        // Requires the entity with this fixed object name to exist, because its result is used
        // without a null check. A FRZ value of "1" means on, and a missing FRZ counts as "0".
        Entity entity = getDB().getEntityByObjectName("_5451");
        String freezeProtect = entity.getParamString("FRZ", "0");

        if (freezeProtect.equals("1")) {
            return true;
        }
        return false;
    }

    //returns the heaters assigned to the specified body type
    public List<Entity> getAvailableHeaters(Entity theSpecifiedBody) {
        List<Entity> returnHeaters = new ArrayList<>();

        List<Entity> myHeaters = getDB().getAllHeaters();
        // Saved so that MODE can be put back after the loop below overwrites it. A missing MODE is
        // restored as "" rather than removed.
        String originalMode = theSpecifiedBody.getParamString("MODE", "");

        // GenericHeaterExist will only be set if a generic heater for that body type is found
        // The master, max, eti250 count as generic
        boolean genericHeaterExist = false;
        boolean solarHeaterExist = false;
        boolean heatPumpExist = false;
        boolean ultraHeaterExist = false;
        // Only the detection pass is inside the try. After an exception, the flags set so far are
        // kept and the list is still built.
        try {
            for (Entity e : myHeaters) {

                // Get its assigned bodies
                String body = e.getParamString("BODY", "");
                String heaterType = e.getSubType();

                // Is this heater for the body type we care about?
                if (theSpecifiedBody.getObjectName() != null) {
                    // BODY is tested with a substring match. HEATER-subtype entries, the
                    // preferred-mode pseudo heaters, are left out of detection.
                    if ((body.contains(theSpecifiedBody.getObjectName())) && (!heaterType.equals("HEATER"))) {
                        // MASTER, ETI250 and MAX count as a generic heater for the preferred-mode
                        // rule.
                        if (heaterType.equals("GENERIC") || heaterType.equals("MASTER") || heaterType.equals("ETI250") || heaterType.equals("MAX")) {
                            genericHeaterExist = true;
                        } else if (heaterType.equals("SOLAR")) {
                            solarHeaterExist = true;
                        } else if (heaterType.equals("ULTRA")) {
                            ultraHeaterExist = true;
                        } else if (heaterType.equals("HTPMP")) {
                            heatPumpExist = true;
                        } else if (heaterType.equals("HYBRID")) {
                            // Nothing
                        } else if (heaterType.equals("HCOMBO")) {
                            // Nothing
                        }
                    }
                }
            }
        }//try
        catch (Exception e) {
            Timber.tag("Exception").d(e.toString());
        }
        // Every heater is processed here, including heaters of other bodies. The filter after
        // sorting removes those. A heater whose subtype matches none of the branches gets no
        // entry.
        for (Entity e : myHeaters) {
            String heaterType= e.getSubType();

            // Hybrid heaters get one entry per hybrid mode
            if (e.getSubType().equals("HCOMBO") || e.getSubType().equals("HYBRID")) {
                // getHeaterNameToUse reads the body's MODE, so MODE is set before each name lookup
                // and the same code is stored on the entry. Example: a HYBRID heater yields
                // "Hybrid (Gas)", "(Heat Pump)", "(Hybrid)" and "(Dual)" for 7 to 10. The body
                // entity's own MODE is put back after the loop.
                theSpecifiedBody.setParam("MODE", "7");
                Entity entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                entity.setParam("MODE", "7");
                returnHeaters.add(entity);
                theSpecifiedBody.setParam("MODE", "8");
                entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                entity.setParam("MODE", "8");
                returnHeaters.add(entity);
                theSpecifiedBody.setParam("MODE", "9");
                entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                entity.setParam("MODE", "9");
                returnHeaters.add(entity);
                theSpecifiedBody.setParam("MODE", "10");
                entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                entity.setParam("MODE", "10");
                returnHeaters.add(entity);
            } else if (e.getSubType().equals("GENERIC")) {
                // Code 2 is not listed in getNewHeatModeName, but GENERIC returns "Heater" before
                // the mode is read.
                theSpecifiedBody.setParam("MODE", "2");
                Entity entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                entity.setParam("MODE", "2");
                returnHeaters.add(entity);
            } else if ((!e.getObjectName().startsWith("HX")) && (e.getSubType().equals("SOLAR"))) {
                // Code 3 gives "Solar Only". Names starting with HX are kept for the preferred
                // branch below.
                theSpecifiedBody.setParam("MODE", "3");
                Entity entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                entity.setParam("MODE", "3");
                returnHeaters.add(entity);
            } else if ((!e.getObjectName().startsWith("HX")) && ((e.getSubType().equals("ULTRA")) || (e.getSubType().equals("HTPMP")))) {
                // Code 5 gives "UltraTemp Only" for ULTRA and "Heat Pump Only" for HTPMP.
                theSpecifiedBody.setParam("MODE", "5");
                Entity entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                entity.setParam("MODE", "5");
                returnHeaters.add(entity);
            } else if (e.getObjectName().startsWith("HX")) {
                // Add preferred modes only if a generic heater is installed for the body
                if (genericHeaterExist==true) {
                    // HXSLR needs a solar heater on the body and uses code 4, "Solar Preferred".
                    // HXHTP and HXULT both use code 6, and for a HEATER subtype the HXHTP or HXULT
                    // prefix decides which preferred name is shown.
                    if ((e.getObjectName().equals("HXSLR")) && (solarHeaterExist==true)) {
                        theSpecifiedBody.setParam("MODE", "4");
                        Entity entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                        entity.setParam("MODE", "4");
                        returnHeaters.add(entity);
                    } else if ((e.getObjectName().equals("HXHTP")) && (heatPumpExist==true)) {
                        theSpecifiedBody.setParam("MODE", "6");
                        Entity entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType,theSpecifiedBody));
                        entity.setParam("MODE", "6");
                        returnHeaters.add(entity);
                    } else if ((e.getObjectName().equals("HXULT")) && (ultraHeaterExist==true)) {
                        theSpecifiedBody.setParam("MODE", "6");
                        Entity entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                        entity.setParam("MODE", "6");
                        returnHeaters.add(entity);
                    }
                }
            } else if (e.getSubType().equals("MASTER")) {
                // Codes 11, 12 and 13 map back to "MasterTemp", "Max-E-Therm" and "ETI250" in
                // getNewHeatModeName.
                theSpecifiedBody.setParam("MODE", "11");
                Entity entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                entity.setParam("MODE", "11");
                returnHeaters.add(entity);
            } else if (e.getSubType().equals("MAX")) {
                theSpecifiedBody.setParam("MODE", "12");
                Entity entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                entity.setParam("MODE", "12");
                returnHeaters.add(entity);
            } else if (e.getSubType().equals("ETI250")) {
                theSpecifiedBody.setParam("MODE", "13");
                Entity entity = new Entity(e.getObjectName(), "HEATER", e.getSubType(), getHeaterNameToUse(e.getObjectName(),heaterType, theSpecifiedBody));
                entity.setParam("MODE", "13");
                returnHeaters.add(entity);
            }
        }
        // Must run after the last setParam above, otherwise the caller's body entity keeps the
        // last trial code.
        theSpecifiedBody.setParam("MODE", originalMode);

        // Sort the items into display order
        Collections.sort(returnHeaters, new Comparator<Entity>() {
            public int compare(Entity hater1, Entity hater2) {
                int val1 = getHeaterListOrder(hater1.getSubType(), hater1.getObjectName());
                int val2 = getHeaterListOrder(hater2.getSubType(), hater2.getObjectName());
                return val1-val2;
            }
        });

        // Make sure there's no way we'd try to use a heater linked to the other body config
        List<Entity> returnHeaters2 = filterHeatersAssignedToBodyOnly(returnHeaters, theSpecifiedBody);

        // Add the OFF item at the top
        Entity wait = new Entity("00000", "HEATER", "00000", "OFF");
        // Added after filtering, so it is never removed. Code 1 maps to "OFF" in
        // getNewHeatModeName.
        wait.setParam("MODE", "1");
        returnHeaters2.add(0, wait);

        return returnHeaters2;
    }

    /**
     * Looks each entry's heater up again by object name. It keeps the entry only if that heater's
     * BODY parameter contains the body's object name, where a missing BODY reads as "INVALID".
     * Entries whose heater is not in the database are dropped. Input order is kept, so the sorted
     * order survives.
     */
    private List<Entity> filterHeatersAssignedToBodyOnly(List<Entity> returnHeaters, Entity theSpecifiedBody) {

        List<Entity> returnHeaters2 = new ArrayList<>();

        for (Entity e : returnHeaters) {
            String objectName = e.getObjectName();
            String heaterType= e.getParamString("SUBTYP");

            Entity entity = getDB().getEntity(objectName);

            if (entity!= null) {
                // Get its assigned bodies
                String body = entity.getParamString("BODY", "INVALID");

                // Is this heater for the body type we care about?
                if (body.contains(theSpecifiedBody.getObjectName())) {
                    if (heaterType != "HEATER") {
                        returnHeaters2.add(e);
                    }
                }
            }
        }

        return returnHeaters2;
    }


    /**
     * Gives a display rank where lower sorts first: 0 for "00000" or other HEATER names, 1
     * generic, 2 HXSLR, 3 solar, 4 HXHTP, 5 heat pump, 6 HXULT, 7 ultra, 8 master, 9 max, 10
     * hybrid, 11 ETI250, and 100 for anything else, HCOMBO included.
     */
    private int getHeaterListOrder(String heaterType, String strObjectName) {
        final int defaultOrder = 100;

        final int hybrid = 10;
        final int generic = 1;
        final int solarPreferred = 2;
        final int solar = 3;
        final int heatPumpPreferred = 4;
        final int htpmp = 5;
        final int ultraPreferred = 6;
        final int ultra = 7;
        final int master = 8;
        final int max = 9;
        final int eti = 11;
        final int none = 0;

        int order = defaultOrder;

        // Upper-casing makes the subtype match case-insensitive. Object names are still compared
        // exactly.
        heaterType = heaterType.toUpperCase();
        switch (heaterType) {
            case "00000":
                order = none;
                break;
            case "HYBRID":
                order =  hybrid;
                break;
            case "GENERIC":
                order =  generic;
                break;
            case "SOLAR":
                order =  solar;
                break;
            case "ULTRA":
                order =  ultra;
                break;
            case "HTPMP":
                order =  htpmp;
                break;
            case "MASTER":
                order =  master;
                break;
            case "MAX":
                order =  max;
                break;
            case "ETI250":
                order =  eti;
                break;
            case "HEATER":
                // Preferred-mode entries; any other name sorts first
                if (strObjectName.equals("HXSLR"))
                    order =  solarPreferred;
                else if (strObjectName.equals("HXHTP"))
                    order =  heatPumpPreferred;
                else if (strObjectName.equals("HXULT"))
                    order =  ultraPreferred;
                else
                    order =  none;
                break;
            default:
                order =  defaultOrder;
                break;
        }

        return order;
    }

    /**
     * Checks in this order: a powered-on pool, then a powered-on non-pool body, then any pool,
     * then the first body. "999" marks "nothing found yet", and each later stage runs only while
     * the text is still "999". Context must be an Activity, as getDB requires.
     */
    public static Float getBodyLastWaterTemp(List<Entity> mBodies,Context context) {

        String temp="999";

        int t;

        // try to get a powered-on pool
        for (t=0; t< mBodies.size(); t++) {
            Body bodyHelper = new Body(context, mBodies.get(t));
            if (mBodies.get(t).isPoweredOn()) {
                if (bodyHelper.isPool(mBodies.get(t))) {
                    // A found body with an empty reading returns "", which stops the later stages
                    // and then becomes 999. For example, a powered-on pool with no LSTTMP gives
                    // 999.0 even when a spa has a reading.
                    temp = bodyHelper.getLastTempValueStringWithoutDegree(mBodies.get(t));
                    break;
                }
            }
        }

        // try to get any powered-on body that is not a pool
        if (temp.equalsIgnoreCase("999")) {
            for (t=0; t< mBodies.size(); t++) {
                Body bodyHelper = new Body(context, mBodies.get(t));
                if (mBodies.get(t).isPoweredOn()==true) {
                    if (bodyHelper.isPool(mBodies.get(t))==false) {
                        temp = bodyHelper.getLastTempValueStringWithoutDegree(mBodies.get(t));
                        break;
                    }
                }
            }

            // try to get any pool
            if (temp.equalsIgnoreCase("999")) {
                for (t=0; t< mBodies.size(); t++) {
                    Body bodyHelper = new Body(context, mBodies.get(t));
                    if (bodyHelper.isPool(mBodies.get(t))==true) {
                        temp = bodyHelper.getLastTempValueStringWithoutDegree(mBodies.get(t));
                        break;
                    }
                }

                // fall back to the first body
                if (temp.equalsIgnoreCase("999")) {
                    if (mBodies != null) {
                        if (mBodies.size() > 0) {
                            Body bodyHelper = new Body(context, mBodies.get(0));
                            temp = bodyHelper.getLastTempValueStringWithoutDegree(mBodies.get(0));
                        }
                    }
                }
            }
        }

        // Empty text becomes "999", so a missing reading comes back as 999.0.
        if (TextUtils.isEmpty(temp))
            temp="999";

        // Non-numeric LSTTMP text throws NumberFormatException here.
        Float waterTemperature = Float.parseFloat(temp);

        return waterTemperature;
    }
}
