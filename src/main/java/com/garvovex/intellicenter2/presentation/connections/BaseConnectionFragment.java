/*
 * Asks the user to confirm removing an installation and, on confirmation, has BackgroundService
 * delete it and then logs the account off. confirmDeleteProperty builds the yes/no dialog, and
 * only its yes button leads to deleteProperty. Subclasses can also call deleteProperty directly to
 * skip the prompt.
 */
package com.garvovex.intellicenter2.presentation.connections;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.presentation.NextGenFragment;
import com.garvovex.intellicenter2.service.BackgroundService;

public class BaseConnectionFragment extends NextGenFragment {

    public void confirmDeleteProperty(final Installation installation) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View confirmDia = inflater.inflate(R.layout.dialog_confirm_cancel, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The dialog is created before the buttons are wired so each listener can capture it and
        // dismiss it; its custom view is attached just before show.
        final AlertDialog logoffDialog = alertDialogBuilder.create();

        Button yesButton = (Button) confirmDia.findViewById(R.id.btn_yes);
        Button noButton = (Button) confirmDia.findViewById(R.id.btn_no);

        yesButton.setOnClickListener((View v) -> {
            logoffDialog.dismiss();
            deleteProperty(installation);
        });
        noButton.setOnClickListener((View v) -> logoffDialog.dismiss());

        logoffDialog.setView(confirmDia);
        logoffDialog.show();
    }

    public void deleteProperty(Installation installation) {

        // The DELETE_POOL action is sent with the account token and the installation's property
        // UUID as extras.
        Intent deletePoolIntent = new Intent(getContext(), BackgroundService.class);
        deletePoolIntent.setAction("DELETE_POOL");
        deletePoolIntent.putExtra("com.garvovex.intellicenter2.extra.TOKEN", getAccount().getToken());
        deletePoolIntent.putExtra("com.garvovex.intellicenter2.extra.PROPERTY", installation.getPropertyUUID());
        startService(deletePoolIntent);

        // The log-off is requested right after the delete intent is sent, not after any reply from
        // the service.
        handleLogoff("Logged Off");
    }
}
