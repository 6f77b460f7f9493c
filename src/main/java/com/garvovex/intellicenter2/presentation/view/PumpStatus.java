/*
 * Decides whether a pump counts as running and builds short text summaries of its readings. It
 * reads pump, body and circuit entities from the NextGenDB looked up once at construction.
 * isPumpPoweredOn branches on subtype: SINGLE and DUAL pumps follow the body or bodies named in
 * their BODY param, and every other subtype follows the circuits the database lists as affected by
 * the pump. A STATUS of ON, DLYON or OVRON counts as on. getDescription returns plain text and
 * getDescriptionUpdated returns font-tagged HTML; both return an empty string for SINGLE and DUAL
 * pumps.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.app.Activity;
import android.content.Context;

import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

public class PumpStatus {
    /**
     * Used only to locate the database in getDB.
     */
    Context context;
    NextGenDB db;


    public PumpStatus(Context context) {
        this.context = context;
        // Resolved once, so every later lookup uses this instance.
        this.db = getDB();
    }


    // single/dual pumps are on when one of their bodies is on,
    // other pumps when any circuit they affect is on.
    public boolean isPumpPoweredOn(Entity pump) {
        // getSubType must return non-null here, or the equals call throws.
        String subType = pump.getSubType();
        if (subType.equals("SINGLE") || subType.equals("DUAL")) {
            return isPumpBodyOn(pump);
        } else {
            return isAnyCircuitOn(pump);
        }
    }

    private boolean isAnyCircuitOn(Entity pump) {
        // Returns on the first affected circuit that is on; an empty list gives false.
        for (Entity entity : db.getAllPumpAffects(pump)) {
            String status = entity.getParamString("STATUS");
            if (status.equals("ON") || status.equals("DLYON") || status.equals("OVRON")) {
                return true;
            }
        }
        return false;
    }

    private boolean isPumpBodyOn(Entity pump) {
        // BODY may hold two body ids separated by a space
        String bodyId = pump.getParamString("BODY");
        String bodyA = "";
        String bodyB = "";
        // With two ids such as "B1 B2", each is checked in turn; any text after a second space is
        // ignored.
        if (bodyId.contains(" ")) {
            String[] split = bodyId.split(" ");
            bodyA = split[0];
            bodyB = split[1];
        } else {
            bodyA = bodyId;
            bodyB = "";
        }

        //body 1
        Entity body = db.getBody(bodyA);
        if (body != null) {
            // A body with no STATUS counts as OFF. If the first body is on, the second is never
            // looked up.
            String status = body.getParamString("STATUS", "OFF");
            if (status.equals("ON") || status.equals("DLYON") || status.equals("OVRON")) {
                return true;
            }
        }
        //body2
        if (bodyB.length() > 0) {
            body = db.getBody(bodyB);
            if (body != null) {
                String status = body.getParamString("STATUS", "OFF");
                if (status.equals("ON") || status.equals("DLYON") || status.equals("OVRON")) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }


    /**
     * Prefers the Activity's application object. If that cast fails, or the context is not an
     * Activity, the static NextGenApplication instance supplies the database.
     */
    public NextGenDB getDB() {
        if (context instanceof Activity) {
            try {
                Activity activity = (Activity) context;
                NextGenApplication application = (NextGenApplication) activity.getApplication();
                return application.getDB();
            } catch (Exception e) {
                return NextGenApplication.getInstance().getDB();
            }
        } else {
            return NextGenApplication.getInstance().getDB();

        }

    }

    /**
     * Builds comma-joined plain text and skips zero readings. FLOW shows GPM, SPEED shows RPM,
     * other subtypes show RPM then GPM, and all three add Watts. For example, RPM 2000, GPM 0 and
     * PWR 850 on another subtype give "2000 RPM , 850 Watts".
     */
    public String getDescription(Entity pump) {
        String my_ret = "";
        if (pump.getSubType().equals("SINGLE") || pump.getSubType().equals("DUAL")) {
        } else {
            if (pump.getSubType().equals("FLOW")) {
                String gpm = pump.getParamString("GPM", "");
                if (!gpm.equals("0")) {
                    my_ret = gpm + " GPM";
                }
            } else if (pump.getSubType().equals("SPEED")) {
                String rpm = pump.getParamString("RPM", "0");
                if (!rpm.equals("0")) {
                    my_ret = rpm + " RPM";
                }
            } else {
                String rpm = pump.getParamString("RPM", "0");
                if (!rpm.equals("0")) {
                    my_ret = rpm + " RPM";
                }

                String gpm = pump.getParamString("GPM", "0");
                if (!gpm.equals("0")) {
                    if (my_ret.length() > 0) {
                        my_ret = my_ret + " , " + gpm + " GPM";
                    } else {
                        my_ret = gpm + " GPM";
                    }
                }
            }
            String pwr = pump.getParamString("PWR", "0");
            if (!pwr.equals("0")) {
                if (my_ret.length() > 0) {
                    my_ret = my_ret + " , " + pwr + " Watts";
                } else {
                    my_ret = pwr + " Watts";
                }

            }
        }
        return my_ret;
    }

    /**
     * Unlike getDescription, zero readings still appear as "0 RPM", "0 GPM" or "0 kW". A pump
     * named VS gets RPM and power, and every other name gets RPM, flow and power, each wrapped in
     * fixed colour tags.
     */
    public String getDescriptionUpdated(Entity pump) {
        String my_ret = "";

        if (pump.getSubType().equals("SINGLE") || pump.getSubType().equals("DUAL")) {
        } else {

            if (pump.getName().equals("VS")) {
                String rpm = pump.getParamString("RPM", "0");
                if (rpm.equals("0")) {
                    rpm = "0 RPM";
                } else {
                    rpm = rpm + " RPM";
                }

                // Estimated power
                String pwr = pump.getParamString("PWR", "0");
                if (pwr.equalsIgnoreCase("0")) {
                    pwr = pwr + " kW";
                } else {
                    // PWR is treated as watts and shown in kilowatts as a float, e.g. "1500"
                    // becomes "1.5 kW"; non-numeric text makes parseFloat throw.
                    float powerFloat = Float.parseFloat(pwr) / 1000f;
                    pwr = powerFloat + " kW";
                }
                my_ret = "<font color=#0B3471><b>" + rpm + "</b></font>" +
                        "<font color=#2C2C2E> | Est. Power </font>" +
                        "<font color=#0B3471><b>" + pwr + "</b></font>";


            } else {
                String rpm = pump.getParamString("RPM", "0");
                if (rpm.equals("0")) {
                    rpm = "0 RPM";
                }
                else
                    rpm = rpm + " RPM";

                my_ret = "<font color=#0B3471><b>" + rpm + "</b></font>" +
                        "<font color=#2C2C2E> |</font";

                String gpm = pump.getParamString("GPM", "0");
                if (gpm.equals("0")) {
                    gpm = "0 GPM";
                }else
                    gpm = gpm + " GPM";
                my_ret = my_ret + "<font color=#2C2C2E> Est. Flow </font>" +
                        "<font color=#0B3471><b>" + gpm + "</b></font> <font color=#2C2C2E> | </font>";

                // Estimated power
                String pwr = pump.getParamString("PWR", "0");
                if (pwr.equalsIgnoreCase("0")) {
                    pwr = pwr + " kW";
                } else {
                    float powerFloat = Float.parseFloat(pwr) / 1000f;
                    pwr = powerFloat + " kW";
                }
                my_ret =  my_ret + "<font color=#2C2C2E> Est. Power </font>" +
                        "<font color=#0B3471><b>" + pwr + "</b></font";
            }
        }
        return my_ret;
    }
}
