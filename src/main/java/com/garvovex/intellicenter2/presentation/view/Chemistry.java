/*
 * Reads chemistry entities from the application database, through an Activity context, and turns
 * the first IntelliChem's pH and ORP readings into a status code from 0 to 3.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.app.Activity;
import android.content.Context;

import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.List;

public class Chemistry {
    Context context;

    public Chemistry(Context context) {
        this.context = context;
    }

    private NextGenDB getDB() {
        // The Context must be an Activity with a NextGenApplication, or the casts throw
        // ClassCastException.
        NextGenApplication nextGenApplication = (NextGenApplication)((Activity)context).getApplication();
        return nextGenApplication.getDB();
    }

    public int getChemDeviceCount() {
        int count = getDB().getAllChemistry().size();
        return count;
    }

    // Reads the pH of the first IntelliChem (a chlorinator has no pH reading)
    public float getPhValue() {

        // Returns on the first entity, so only one IntelliChem is read. Unparseable text gives 0,
        // and an empty list gives 0 as well.
        List<Entity> entities = getDB().getAllChemistryIChem();
        for (Entity entity : entities) {
            String ph = entity.getParamString("PHVAL", "0.0");

            float phValue = 0;
            try {
                phValue =  Float.parseFloat(ph);
            }
            catch (Exception e) {
                phValue = 0;
            }
            return phValue;
        }

        return 0;// bad return
    }

    // Reads the ORP of the first IntelliChem
    public int getOrpValue() {

        List<Entity> entities = getDB().getAllChemistryIChem();
        for (Entity entity : entities) {
            // Decimal text such as "650.5" fails parseInt and reads as 0.
            String orp = entity.getParamString("ORPVAL", "0");

            int orpValue = 0;
            try {
                orpValue =  Integer.parseInt(orp);
            }
            catch (Exception e) {
                orpValue = 0;
            }
            return orpValue;
        }

        return 0;// bad return
    }

    // 0 = no data, 1 = good, 2 = okay, 3 = bad
    public int getChemistryStatusMode() {
        // The count includes all chemistry devices. A chlorinator with no IntelliChem reads pH and
        // ORP as 0, so the next check returns 0.
        if (getDB().getAllChemistry().size() == 0) {
            return 0;
        }

        float px = getPhValue();
        int ox = getOrpValue();

        if ((px == 0) && (ox == 0)) {
            return 0;
        }

        // Bad
        if ((px < 7.0f) || (px > 7.8f)) {
            return 3;
        }
        if ((ox < 500) || (ox > 900)) {
            return 3;
        }
        // Okay
        if ((px >= 7.0f) && (px < 7.2f)) {
            return 2;
        }
        if ((px > 7.6f) && (px <= 7.8f)) {
            return 2;
        }
        if ((ox >= 500) && (ox < 650)) {
            return 2;
        }
        if ((ox > 800) && (ox <= 900)) {
            return 2;
        }

        // Good
        return 1;
    }
}
