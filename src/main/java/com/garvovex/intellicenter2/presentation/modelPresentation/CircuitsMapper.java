/*
 * Helpers for circuit entities. They filter and order a circuit list for display, build a
 * REQUESTPARAMLIST query for one circuit, map SUBTYP codes to labels, and resolve a circuit
 * group's members through the database.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CircuitsMapper {
     /**
      * Changes the given list in place and returns that same list, so the list must be mutable.
      * Example: HNAMEs [Lights, Pool, Spa, Aux] sort to [Aux, Lights, Pool, Spa]; the SPA pass
      * gives [Spa, Aux, Lights, Pool], and the POOL pass gives [Pool, Spa, Aux, Lights].
      */
     public static List<Entity> prepareCircuits(List<Entity> circuits) {
        Iterator<Entity> iterator = circuits.iterator();
        Entity entity;
        while(iterator.hasNext()) {
            entity = iterator.next();
            String objNam = entity.getObjectName();
            // Objects whose name starts with "X" or "FTR" are dropped; removing through the
            // iterator avoids a ConcurrentModificationException.
            if (objNam.startsWith("X") || objNam.startsWith("FTR")) {
                iterator.remove();
            }
        }

        // String.compareTo is case-sensitive, so every uppercase initial sorts before every
        // lowercase one, e.g. "Zone" before "aux".
        Collections.sort(circuits, (lhs, rhs) -> {
            String hNameLhs = lhs.getParamString("HNAME");
            String hNameRhs = rhs.getParamString("HNAME");

            return hNameLhs.compareTo(hNameRhs);
        });

        // Iterate over copies, since entries are moved within the list
        for (Entity bodyCircuitType : new ArrayList<>(circuits)) {
            // Each match is moved to index 0, so several matches end up in reverse of their sorted
            // order.
            if (bodyCircuitType.getParamString("HNAME").equalsIgnoreCase("SPA")) {
                circuits.remove(bodyCircuitType);
                circuits.add(0, bodyCircuitType);
            }
        }

        // This pass runs after the SPA pass, so pool entries end up ahead of spa entries.
        for (Entity bodyCircuitType : new ArrayList<>(circuits)) {
            if (bodyCircuitType.getParamString("HNAME").equalsIgnoreCase("POOL")) {
                circuits.remove(bodyCircuitType);
                circuits.add(0, bodyCircuitType);
            }
        }

        return circuits;
    }

    /**
     * Returns a message with a single request object for the given uid.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String uid) {
        ObjectListMessage<RequestObject> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("REQUESTPARAMLIST");
        List<String> keys = new ArrayList<>();
        keys.add("HNAME");
        keys.add("SNAME");
        keys.add("OBJTYP");
        keys.add("FREEZE");
        keys.add("DNTSTP");
        keys.add("FEATR");
        keys.add("SUBTYP");
        keys.add("TIME");
        keys.add("STATUS");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(uid);
        requestObject.getKeys().addAll(keys);
        objectListMessage.addToObjectList(requestObject);

        return objectListMessage;
    }

    /**
     * Unlisted codes give "--"; for example, "DIMMER" gives "Light (Dimmer)".
     */
    public static String getSubtype(String type) {
        String description = "--";

        switch (type) {
            case "POOL": description = "Filter Circuit (Single | Share)"; break;
            case "SPA": description = "Spa Circuit"; break;

            case "LIGHT": description = "Light (Generic)"; break;
            case "SAML": description = "Light (Sam/Sal)"; break;
            case "CLRCASC": description = "Light (Color Cascade)"; break;
            case "COLORW": description = "Light (Color Wheel)"; break;
            case "DIMMER": description = "Light (Dimmer)"; break;

            case "MAGIC2": description = "Light (Magic Stream)"; break;
            case "GLOW": description = "Light (Glow Brite)"; break;
            case "GLOWT": description = "Light (Glow Brite White)"; break;
            case "INTELLI": description = "Light (IntelliBrite)"; break;
            case "PHOTON": description = "Light (PG2000)"; break;
            case "LITSHO": description = "Circuit Group: Light Show"; break;

            case "RETURN": description = "Service Drain"; break;
            case "INTAKE": description = "Service Fill"; break;
            case "FLOOR": description = "Floor Cleaner"; break;
            case "MASTER": description = "Master Cleaner"; break;
            case "MASTER2": description = "Master Cleaner 2"; break;

            case "FRZ": description = "Freeze"; break;
            case "SPILL": description = "Spillway Valve"; break;
            case "CHEM": description = "Chem Relay"; break;

            case "GENERIC": description = "Generic"; break;

            case "BOOST": description = "Heater Boost"; break;
            case "BYPASS": description = "Heater Bypass"; break;
            case "ENABLE": description = "Heater Enable"; break;

            case "CIRCGRP": description = "Circuit Group"; break;

            case "INCR": description = "Pump Increment"; break;
            case "DECR": description = "Pump Decrement"; break;
        }
        return description;
    }

    /**
     * Gives one entry per child, in child order, looked up by the child's CIRCUIT parameter; a
     * reference not found in the database becomes a null entry.
     */
    public static List<Entity> prepareCircuitsForCircuitGroup(Entity cg, NextGenDB database) {
        List<Entity> childList = cg.getChildren();
        List<Entity> circuitList = new ArrayList<>();
        for (Entity child : childList) {
            Entity circuit = database.getEntity(child.getParamString("CIRCUIT"));
            circuitList.add(circuit);
        }
        return circuitList;
    }

    /**
     * Only when the group has no children at all are the space-separated references in CHILD used
     * instead, keeping just those found. Example: CHILD "A B" with only A in the database yields
     * [A].
     */
    public static List<Entity> prepareCircuitsForCircuitGroupLG(Entity cg, NextGenDB database) {
        List<Entity> circuitList = prepareCircuitsForCircuitGroup(cg, database);
        if (circuitList.isEmpty()) {
            String part[] = cg.getParamString("CHILD").split(" ");
            for (String ref: part) {
                Entity entity = database.getEntity(ref);
                if (entity != null) {
                    circuitList.add(entity);
                }
            }
        }
        return circuitList;
    }
}
