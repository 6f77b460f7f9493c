/*
 * Works out which settings the current account may use from a string of permission letters. The
 * constructor reads the DB at once: it finds the entity named by the static currentEmailAccount
 * and takes its "security" parameter, default "UFFFE", as a role name. It then scans the tokens
 * for an entity with that name and copies that entity's SHOMNU string. Each has...Access method
 * just checks whether its single letter appears in that string. If no token matches, the full
 * admin string stays in force.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security;

import android.content.Context;

import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.List;

public class Security extends NextGenDB {

    /**
     * Static, so it is shared by every instance and read during construction. It must be set
     * before a Security is built. An empty value makes isLocal true.
     */
    public static String currentEmailAccount = "";
    private final String adminPermissions = "vogqkzactefluphmnbxiPS";
    /**
     * Starts as the full admin set, so a null token list or no matching role keeps every admin
     * letter.
     */
    private String rolePermissions = adminPermissions;
    private boolean isAdmin = false;

    public Security(Context context) {
        super(context);
        loadSettings();
    }

    public boolean isLocal() {
        return currentEmailAccount.length() == 0;
    }

    public String getRolePermissions() {
        return rolePermissions;
    }

    private void loadSettings() {
        Entity emailEntity = getEntityByObjectNameIgnoreCase(currentEmailAccount);
        String securityRole = "UFFFE";
        if (emailEntity != null) {
            securityRole = emailEntity.getParamString("security", "UFFFE");
            // True only when the account entity exists and its role equals UFFFE ignoring case.
            // With no entity it stays false even though the role defaults to UFFFE.
            isAdmin = emailEntity.getParamString("security", "UFFFE").equalsIgnoreCase("UFFFE");
        }

        List<Entity> accounts = getAllTokens();
        if (accounts == null) return;

        // No break here, so if several tokens share the role name, the last one wins.
        for (Entity account : accounts) {
            if (account.getObjectName().equals(securityRole)) {
                // A matching token without SHOMNU falls back to the admin set.
                rolePermissions = account.getParamString("SHOMNU", adminPermissions);
            }
        }
    }

    private boolean hasPermission(String permission) {
        // A case-sensitive substring test, so "p" and "P" are different permissions. With
        // rolePermissions "pl", hasPoolAccess is true and hasPoolTempAccess is false.
        return rolePermissions.contains(permission);
    }

    public boolean isAdmin() {
        return isAdmin;
    }
    public boolean hasVacationModeAccess() {
        return hasPermission("v");
    }
    public boolean hasSupportAccess() {
        return hasPermission("o");
    }
    public boolean hasGeneralSettingsAccess() {
        return hasPermission("g");
    }
    public boolean hasAlertsNotificationAccess() {
        return hasPermission("q");
    }
    public boolean hasUserPortalAccess() {
        return hasPermission("i");
    }
    public boolean hasGroupsAccess() {
        return hasPermission("k");
    }
    public boolean hasRemotesAccess() {
        return hasPermission("w");
    }
    public boolean hasAdvancedSettingsAccess() {
        return hasPermission("a");
    }
    public boolean hasChemistryAccess() {
        return hasPermission("c");
    }
    public boolean hasStatusAccess() {
        return hasPermission("t");
    }
    public boolean hasDeleteStatusAccess() {
        return hasPermission("r");
    }
    public boolean hasSchedulesAccess() {
        return hasPermission("e");
    }
    public boolean hasFeaturesAccess() {
        return hasPermission("f");
    }
    public boolean hasLightsAccess() {
        return hasPermission("l");
    }
    public boolean hasPoolAccess() {
        return hasPermission("p");
    }
    public boolean hasPoolHeatSourceAccess() {
        return hasPermission("h");
    }
    public boolean hasPoolTempAccess() { return hasPermission("P"); }
    public boolean hasSpaAccess() {
        return hasPermission("m");
    }
    public boolean hasSpaHeatSourceAccess() {
        return hasPermission("n");
    }
    public boolean hasSpaTempAccess() { return hasPermission("S"); }
    public boolean hasHistoryAccess() {
        return hasPermission("u");
    }
    public boolean hasMultiBodyDrawerAccess() {
        return hasPermission("b");
    }
    public boolean hasServiceModeAccess() {
        return hasPermission("x");
    }
    public boolean hasSystemConfigAccess() {
        return hasPermission("C");
    }

    public String getAdminPermissions() {
        return adminPermissions;
    }
    /**
     * Returns a fixed count.
     */
    public int getTotalPossiblePermissions() {
        return 21;
    }
}
