/*
 * Groups history series by the JSON key of each: the temperature series hold EntityTemp points,
 * the usage series hold EntityUsage on/off points, the Orp and Ph levels hold ChemLevel readings
 * and the two feed series hold ChemFeed flags. Each list starts empty, so a key missing from the
 * JSON leaves an empty series when Gson builds the object through its no-argument constructor,
 * while an explicit null in the JSON replaces the list with null.
 */
package com.garvovex.intellicenter2.presentation.history.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GraphData {

    @SerializedName("PoolSideTemp")
    @Expose
    public List<EntityTemp> poolSideTemp = new ArrayList<EntityTemp>();
    @SerializedName("SolarTemp")
    @Expose
    public List<EntityTemp> solarTemp = new ArrayList<EntityTemp>();
    @SerializedName("PoolTemp")
    @Expose
    public List<EntityTemp> poolTemp = new ArrayList<EntityTemp>();
    @SerializedName("SpaTemp")
    @Expose
    public List<EntityTemp> spaTemp = new ArrayList<EntityTemp>();
    @SerializedName("PoolUsage")
    @Expose
    public List<EntityUsage> poolUsage = new ArrayList<EntityUsage>();
    @SerializedName("SpaUsage")
    @Expose
    public List<EntityUsage> spaUsage = new ArrayList<EntityUsage>();
    @SerializedName("OrpLevel")
    @Expose
    public List<ChemLevel> oRPLevel = new ArrayList<ChemLevel>();
    @SerializedName("PhLevel")
    @Expose
    public List<ChemLevel> phLevel = new ArrayList<ChemLevel>();
    @SerializedName("LightUsage")
    @Expose
    public List<EntityUsage> lightUsage = new ArrayList<EntityUsage>();
    @SerializedName("SolarUsage")
    @Expose
    public List<EntityUsage> solarUsage = new ArrayList<EntityUsage>();
    @SerializedName("HeaterUsage")
    @Expose
    public List<EntityUsage> heaterUsage = new ArrayList<EntityUsage>();
    /**
     * Feed lists hold 1 or 0 flags, not measured amounts; see ChemFeed.
     */
    @SerializedName("PhFeed")
    @Expose
    public List<ChemFeed> phFeed = new ArrayList<ChemFeed>();
    @SerializedName("OrpFeed")
    @Expose
    public List<ChemFeed> orpFeed = new ArrayList<ChemFeed>();
}
