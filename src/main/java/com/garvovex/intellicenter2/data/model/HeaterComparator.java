/*
 * Sorts heater Entity objects by subtype rank: 000FF first, then GENERIC, HCOMBO, HTPMP and SOLAR,
 * with any other or null subtype last.
 */
package com.garvovex.intellicenter2.data.model;

import java.util.Comparator;

public class HeaterComparator implements Comparator<Entity> {
    @Override
    public int compare(Entity heater1, Entity heater2) {
        // Ranks lie in 1..6, so the difference stays in -5..5; GENERIC against SOLAR gives 2 - 5 =
        // -3.
        return assignLevel(heater1) - assignLevel(heater2);
    }

    public int assignLevel(Entity heater) {
        String type = heater.getSubType();
        if ("000FF".equals(type)) {
            return 1;
        } else if ("GENERIC".equals(type)) {
            return 2;
        } else if ("HCOMBO".equals(type)) {
            return 3;
        } else if ("HTPMP".equals(type)) {
            return 4;
        } else if ("SOLAR".equals(type)) {
            return 5;
        }
        return 6;
    }
}
