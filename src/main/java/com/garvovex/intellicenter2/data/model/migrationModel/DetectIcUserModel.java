/*
 * Holds a user's migration record as a plain bean of int and string fields, with a getter and
 * setter for each and no logic, parsing or validation. Unset ints read as 0 and unset strings as
 * null, so a caller cannot tell an absent value from a real 0.
 */
package com.garvovex.intellicenter2.data.model.migrationModel;

public class DetectIcUserModel {

    /**
     * Flag-like values such as UserRegistration, MigrationComplete, OverrideMigration,
     * PasswordUpdated and IsMigrationCountdownEnabled are ints, not booleans, so callers compare
     * them to numbers and any int is accepted.
     */
    private int UserRegistration;
    private String UserId;
    /**
     * MigrationStatus is free text; the class does not limit it to a set of values.
     */
    private String MigrationStatus;
    /**
     * DaysLeft and PopupDaysLeft are stored independently; nothing here keeps one in step with the
     * other or stops negatives.
     */
    private int DaysLeft;
    /**
     * Date-time values stay as the raw strings given; no format is checked or parsed.
     */
    private String StartDateTime;
    private String LastLogin;
    private int MigrationComplete;
    private int PopupDaysLeft;
    private String MigrationCompleteDateTime;
    private int OverrideMigration;
    private String OverrideMigrationDateTime;
    private int PasswordUpdated;
    private int IsMigrationCountdownEnabled;

    public int getUserRegistration() {
        return UserRegistration;
    }

    public void setUserRegistration(int userRegistration) {
        UserRegistration = userRegistration;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getMigrationStatus() {
        return MigrationStatus;
    }

    public void setMigrationStatus(String migrationStatus) {
        MigrationStatus = migrationStatus;
    }

    public int getDaysLeft() {
        return DaysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        DaysLeft = daysLeft;
    }

    public String getStartDateTime() {
        return StartDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        StartDateTime = startDateTime;
    }

    public String getLastLogin() {
        return LastLogin;
    }

    public void setLastLogin(String lastLogin) {
        LastLogin = lastLogin;
    }

    public int getMigrationComplete() {
        return MigrationComplete;
    }

    public void setMigrationComplete(int migrationComplete) {
        MigrationComplete = migrationComplete;
    }

    public int getPopupDaysLeft() {
        return PopupDaysLeft;
    }

    public void setPopupDaysLeft(int popupDaysLeft) {
        PopupDaysLeft = popupDaysLeft;
    }

    public String getMigrationCompleteDateTime() {
        return MigrationCompleteDateTime;
    }

    public void setMigrationCompleteDateTime(String migrationCompleteDateTime) {
        MigrationCompleteDateTime = migrationCompleteDateTime;
    }

    public int getOverrideMigration() {
        return OverrideMigration;
    }

    public void setOverrideMigration(int overrideMigration) {
        OverrideMigration = overrideMigration;
    }

    public String getOverrideMigrationDateTime() {
        return OverrideMigrationDateTime;
    }

    public void setOverrideMigrationDateTime(String overrideMigrationDateTime) {
        OverrideMigrationDateTime = overrideMigrationDateTime;
    }

    public int getPasswordUpdated() {
        return PasswordUpdated;
    }

    public void setPasswordUpdated(int passwordUpdated) {
        PasswordUpdated = passwordUpdated;
    }

    public int getIsMigrationCountdownEnabled() {
        return IsMigrationCountdownEnabled;
    }

    public void setIsMigrationCountdownEnabled(int isMigrationCountdownEnabled) {
        IsMigrationCountdownEnabled = isMigrationCountdownEnabled;
    }

}
