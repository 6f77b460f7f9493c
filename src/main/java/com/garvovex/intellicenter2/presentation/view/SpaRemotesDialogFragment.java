/*
 * Shows a yes/cancel dialog that offers to disable every spa-side remote when the flag given to
 * newInstance is true, or to enable them all when it is false. The flag lives in the fragment
 * arguments, so onCreateDialog and updateStatus read the same value, even after the fragment is
 * recreated. Confirming walks getDB().getAllRemotes() and, for each remote, saves and sends a
 * SETPARAMLIST message with the opposite ENABLE value, while cancel only dismisses.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenDialogFragment;

import java.util.Collections;

public class SpaRemotesDialogFragment extends NextGenDialogFragment {

    private final static String EXTRA_REMOTES_ENABLED = "remotes_enabled";

    public static SpaRemotesDialogFragment newInstance(boolean remotesEnabled) {
        final SpaRemotesDialogFragment instance = new SpaRemotesDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean(EXTRA_REMOTES_ENABLED, remotesEnabled);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean remotesEnabled = getArguments().getBoolean(EXTRA_REMOTES_ENABLED);
        final String message = remotesEnabled ? getString(R.string.would_you_like_to_disable_all_spa_sides_remotes) : getString(R.string.would_you_like_to_enable_all_spa_sides_remotes);
        final String positive = remotesEnabled ? getString(R.string.yes_disable_all) : getString(R.string.yes_enable_all);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setPositiveButton(positive, (dialogInterface, i) -> {
            updateStatus();
        })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                    dismiss();
                });
        return builder.create();
    }

    private void updateStatus() {
        // Inverts the flag: true (remotes on, so disabling was offered) gives "OFF" and false
        // gives "ON", matching the button text chosen in onCreateDialog.
        final String status = getArguments().getBoolean(EXTRA_REMOTES_ENABLED) ? "OFF" : "ON";
        for (Entity spa : getDB().getAllRemotes()) {
            ObjectListMessage message = new ObjectListMessage();
            message.setCommand("SETPARAMLIST");
            // A new entity holding only the remote's object name, so the saved list and the
            // message carry just ENABLE, and each remote gets its own message.
            Entity e = new Entity(spa.getObjectName());
            e.setParam("ENABLE", status);
            getDB().saveEntities(Collections.singletonList(e));
            message.getObjectList().add(e);
            sendCommand(message);
        }
    }
}
