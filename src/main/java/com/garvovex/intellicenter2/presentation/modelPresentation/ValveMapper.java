/*
 * Resolves a controller's children to their stored entities and names each after the circuit it
 * references; getSubtypeString passes the subtype through unchanged.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

public class ValveMapper {

    public static List<Entity> prepareCircuits(Entity controller, NextGenDB nextGenDB) {
        List<Entity> children = controller.getChildren();

        List<Entity> cirThroArr = new ArrayList<>();
        for (Entity child: children) {
            // Each child is looked up again in nextGenDB by object name, and entries whose CIRCUIT
            // isn't found are skipped rather than listed unnamed.
            Entity childEntity = nextGenDB.getEntity(child.getObjectName());
            Entity circuit = nextGenDB.getEntity(childEntity.getParamString("CIRCUIT"));
            if (circuit == null) {
                continue;
            }
            childEntity.setName(circuit.getName());
            cirThroArr.add(childEntity);
        }

        return cirThroArr;
    }

    public static String getSubtypeString(String subtype) {
        return subtype;
    }

}
