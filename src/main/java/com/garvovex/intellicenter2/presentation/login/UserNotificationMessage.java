/*
 * Shows a firmware update dialog with a choice to open the download page or to stop showing it.
 * The choice to stop is saved as "NO" in a private SharedPreferences file, and each call to
 * displayMessage reads that value first and returns early when it is set.
 */
package com.garvovex.intellicenter2.presentation.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class UserNotificationMessage {

    String firwareDownloadLink = "https://www.vendor.example/software-downloads/controller-download.html";
    String intelliCenter2AppLink = "https://play.google.com/store/apps/details?id=com.example.controller";

    String title = "Important: Update your firmware to 1.064";
    String message = "For more information, visit the download page.";

    String visitDownloadPageMessage = "Firmware 1.064 download page";
    String doNotShowMessage = "Do not show this message again";
    String updateAppMessage = "Install IntelliCenter2";

    String USER_NOTIFICATION_PREFS = "USER_NOTIFICATION_PREFS";
    /**
     * The saved flag lives under this exact key, so a different key string would not see earlier
     * dismissals.
     */
    String showUserNotificationMessageKey = "ShowUserNotificationMessageV1.064";

    String YES = "YES";
    String NO ="NO";

    /**
     * Used to reach SharedPreferences, to build the dialog and to start the browser activity.
     */
    private final Context context;


    public UserNotificationMessage(final Context context){
        this.context = context;
    }

    private void setShowUserNotificationMessage(String value){
        final SharedPreferences prefs =
                context.getApplicationContext()
                        .getSharedPreferences(USER_NOTIFICATION_PREFS, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(showUserNotificationMessageKey, value);
        editor.apply();
    }

    private String getShowUserNotificationMessage() {
        final SharedPreferences prefs =
                context.getApplicationContext()
                        .getSharedPreferences(USER_NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        // Defaults to YES, so the dialog shows until the user has dismissed it.
        return prefs.getString(showUserNotificationMessageKey, YES);
    }

    public void displayMessage(){

        // Only the exact value NO suppresses the dialog; any other stored value shows it.
        if(getShowUserNotificationMessage().equals(NO)) return;

        // `which` in the click handler indexes this array, so the branches match on option text
        // rather than position.
        final String[] options = { visitDownloadPageMessage, doNotShowMessage};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The 'which' argument contains the index position
                // of the selected item

                if(visitDownloadPageMessage.equals(options[which])){
                    // ACTION_VIEW with an https URI is handled by a browser or another app that
                    // opens links.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(firwareDownloadLink));
                    context.startActivity(browserIntent);
                }
                else if(updateAppMessage.equals(options[which])){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intelliCenter2AppLink));
                    context.startActivity(browserIntent);
                }
                else if(doNotShowMessage.equals(options[which])){
                    //user dismissed the message.
                    setShowUserNotificationMessage(NO);
                }

            }
        });
        // Picking a list item closes the dialog; only the "do not show" choice changes the stored
        // flag.
        builder.show();
    }

}
