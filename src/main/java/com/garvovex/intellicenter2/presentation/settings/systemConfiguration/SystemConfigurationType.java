/*
 * Seven configuration categories, each with a fixed display title that getTitle returns. values()
 * lists them in the order they are declared here.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

public enum SystemConfigurationType {
    GENERAL_SETTINGS("General Settings"),
    CIRCUITS("Circuits"),
    BODIES("Bodies"),
    CHEMISTRY("Chemistry control"),
    OTHER_EQUIPMENT("Other equipment"),
    PUMPS("Pumps"),
    REMOTES("Remotes");

    private final String title;

    SystemConfigurationType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
