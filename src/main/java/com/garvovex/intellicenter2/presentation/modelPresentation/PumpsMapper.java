/*
 * Lists the circuits a pump drives, in the order the pump's settings call for. prepareCircuits
 * filters NextGenDB's pump-affect entries to those whose PARENT is this pump, names each after its
 * CIRCUIT, sorts them by SPEED or LISTORD depending on PRIOR, trims to one for a SINGLE pump and
 * re-sorts by BOOST for a DUAL pump; compareNumeric supplies the ordering for every sort.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PumpsMapper {

    public static List<Entity> prepareCircuits(Entity pump, NextGenDB nextGenDB) {
        List<Entity> pumpEffects = nextGenDB.getAllPumpsAffect();

        List<Entity> children = new ArrayList<>();
        for (Entity child: pumpEffects) {
            String parentName = child.getParamString("PARENT");
            if (parentName.equals(pump.getObjectName())) {
                Entity circuit= nextGenDB.getEntity(child.getParamString("CIRCUIT"));
                if (circuit != null) {
                    // Renames the pump-affect entry itself to its circuit's name; entries whose
                    // CIRCUIT isn't found are skipped.
                    child.setName(circuit.getName());
                    children.add(child);
                }
            }
        }

        String pumpPrior = pump.getParamString("PRIOR");

        // SPEED and LISTORD are compared as numbers; values that aren't numbers sort after them as text.
        if (pumpPrior.equals("SPEED")) {
            Collections.sort(children, (ch, ch2) -> {
                String circuitId1 = ch.getParamString("SPEED");
                String circuitId2 = ch2.getParamString("SPEED");
                return compareNumeric(circuitId1, circuitId2);
            });
        } else {
            Collections.sort(children, (ch, ch2) -> {
                String circuitId1 = ch.getParamString("LISTORD");
                String circuitId2 = ch2.getParamString("LISTORD");
                return compareNumeric(circuitId1, circuitId2);
            });
        }

        String pumpSubtype = pump.getParamString("SUBTYP");
        // After sorting, a SINGLE pump keeps only the first entry; subList returns a view of the
        // sorted list rather than a copy.
        if ("SINGLE".equals(pumpSubtype) && children.size() > 1) {
            children = children.subList(0, 1);
        }

        // Collections.sort is stable, so DUAL entries with equal BOOST keep the SPEED or LISTORD
        // order set above.
        if ("DUAL".equals(pumpSubtype)) {
            Collections.sort(children, (ch, ch2) -> {
                String number1 = ch.getParamString("BOOST");
                String number2 = ch2.getParamString("BOOST");
                return compareNumeric(number1, number2);
            });
        }

        return children;
    }

    /**
     * Numbers compare by value, a number sorts before any non-number, and two non-numbers compare
     * as text: "2" vs "10" gives -1, "5" vs "x" gives -1, and "b" vs "a" gives 1.
     */
    private static int compareNumeric(String a, String b) {
        Double x = toNumber(a);
        Double y = toNumber(b);
        if (x != null && y != null) return Double.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    /**
     * Returns null instead of throwing when the trimmed text isn't a number, so " 7 " reads as 7.0
     * and "abc" as null.
     */
    private static Double toNumber(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
