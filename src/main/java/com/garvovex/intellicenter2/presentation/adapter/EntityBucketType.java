/*
 * Lists the kinds of entity bucket and gives null-tolerant checks for eight of them, the same
 * eight that EntityBucket ranks for sorting.
 */
package com.garvovex.intellicenter2.presentation.adapter;

public enum EntityBucketType {
    BODY,
    FEATURES,
    LIGHTS,
    PUMPS,
    CIRCUITS,
    CIRCUITS_FEATURES,
    CIRCUIT_GROUP,
    CHEMISTRY,
    HEATERS,
    HEATER_GROUPS,
    VALVES,
    COVERS,
    REMOTES,
    HISTORY,
    PERSONAL_INFO,
    LOCATION,
    NOTIFICATIONS,
    ADVANCED_SETTINGS,
    SCHEDULES,
    SECURITY;

    /**
     * Each check calls equals on the constant rather than on the argument, so passing null returns
     * false instead of throwing.
     */
    public static boolean isBody(EntityBucketType type) {
        return EntityBucketType.BODY.equals(type);
    }

    public static boolean isFeature(EntityBucketType type) {
        return EntityBucketType.FEATURES.equals(type);
    }

    public static boolean isPumps(EntityBucketType type) {
        return EntityBucketType.PUMPS.equals(type);
    }

    public static boolean isLight(EntityBucketType type) {
        return EntityBucketType.LIGHTS.equals(type);
    }

    public static boolean isChemistry(EntityBucketType type) {
        return EntityBucketType.CHEMISTRY.equals(type);
    }

    public static boolean isSchedules(EntityBucketType type) {
        return EntityBucketType.SCHEDULES.equals(type);
    }

    public static boolean isHistory(EntityBucketType type) {
        return EntityBucketType.HISTORY.equals(type);
    }

    public static boolean isHeaters(EntityBucketType type) {
        return EntityBucketType.HEATERS.equals(type);
    }
}
