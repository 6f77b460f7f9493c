/*
 * Holds outgoing fields without getters; setEmail writes the capitalized Email field while
 * setEmailRp writes the separate lowercase email field.
 */
package com.garvovex.intellicenter2.data.model.migrationModel;

public class SendDetectUserModel
{

    String email;
    String Email;
    String MigrationAccepted;

    public void setEmail(String email) {
        this.Email = email;
    }
    public void setEmailRp(String email) { this.email = email; }

    public void setMigrationAccepted(String migrationAccepted) {
        MigrationAccepted = migrationAccepted;
    }
}
