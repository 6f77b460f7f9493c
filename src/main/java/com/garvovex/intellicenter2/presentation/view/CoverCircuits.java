/*
 * Looks up the application's database through the hosting Activity and answers whether a circuit
 * counts as cover-disabled; for every input the answer is false.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.app.Activity;
import android.content.Context;

import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

public class CoverCircuits {

    Context context;

    public CoverCircuits(Context context) {
        this.context = context;
    }

    /**
     * context must be an Activity whose application is a NextGenApplication, or the casts throw
     * ClassCastException.
     */
    private NextGenDB getDB() {
        return ((NextGenApplication) ((Activity) context).getApplication()).getDB();
    }

    boolean isCoverCircuitDisabled(Entity currentCircuit) {

        // The status of each cover is read but does not change the result
        for (Entity circuit : getDB().getAllCovers()) {
            circuit.getParamString("STATUS", "OFF").equals("ON");
        }
        return false;
    }
}
