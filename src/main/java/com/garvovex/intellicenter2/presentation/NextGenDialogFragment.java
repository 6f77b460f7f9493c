/*
 * Base dialog fragment that forwards messages to BackgroundService by starting it with an intent
 * whose action and extra key tell the service what to do, resolves the shared database from the
 * application, and offers static helpers to close and open dialogs by tag. showDialog first queues
 * removal of any fragment with the same tag, then shows the new one as non-cancelable. All service
 * sends go through the hosting activity, so they need the fragment attached.
 */
package com.garvovex.intellicenter2.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.sockets.CommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestQuery;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.service.BackgroundService;

import timber.log.Timber;

public abstract class NextGenDialogFragment extends DialogFragment implements NextGenDB.DatabaseProvider,
        TraceFieldInterface {

    /**
     * Set only by _nr_setTrace; nothing in this class reads it.
     */
    public Trace _nr_trace;

    protected NextGenDialogFragment() {
    }

    public void sendUpdate(ObjectListMessage message) {
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", message);
        startService(intent);
    }

    public void sendCommand(CommandMessage aCommand) {
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", aCommand);
        startService(intent);
    }

    public void sendRequest(RequestQuery aRequest){
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        // Same action as sendCommand; the service can tell the two apart only by the REQUEST_QUERY
        // extra key.
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.REQUEST_QUERY", aRequest);
        startService(intent);
    }

    public void startService(Intent intent) {
        getApplicationContext().startService(intent);
    }

    /**
     * Returns the hosting activity, which is null once detached; startService then throws
     * NullPointerException.
     */
    public Context getApplicationContext() {
        return getActivity();
    }

    @Override
    public NextGenDB getDB() {
        // Any exception, such as a null activity or an application that is not a DatabaseProvider,
        // falls back to the application singleton.
        try {
            return ((NextGenDB.DatabaseProvider) getActivity().getApplication()).getDB();
        } catch (Exception e) {
            return NextGenApplication.getInstance().getDB();
        }
    }


    /*
    *  Dismiss the dialog if its active.
    */
    protected static void dismissDialog(FragmentManager fragmentManager, String dialogTag) {
        Timber.d("dismissDialog");
        // Dismiss the dialog if its active.
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment dialog = fragmentManager.findFragmentByTag(dialogTag);
            if (dialog != null) {
                // Removal is only queued; commit runs even when nothing matched, and the show
                // transaction queued afterwards runs after it, so the old dialog goes before the
                // new one appears.
                fragmentTransaction.remove(dialog);
            }
            // create & add the transaction to the transaction queue
            fragmentTransaction.commit();
            Timber.d("Closed.");
        } catch (Exception e) {
            // Exceptions, including a commit after state is saved, are logged and not rethrown.
            Timber.e(e, "Caught an Exception trying to close the dialog! (" + dialogTag + ")");
        }
    }

    /*
    *  Open the dialog.
    */
    protected static void showDialog(DialogFragment dialog, Bundle args, FragmentManager fragmentManager, String dialogTag) {
        // first dismiss the dialog if its active.
        dismissDialog(fragmentManager, dialogTag);

        // Open the dialog.
        Timber.d("showDialog");
        try {
            dialog.setArguments(args);
            // Back presses and outside touches will not close it; it must be dismissed in code,
            // for example through dismissDialog with the same tag.
            dialog.setCancelable(false);
            dialog.show(fragmentManager, dialogTag);
            Timber.d("Opened.");
        } catch (Exception e) {
            Timber.e(e, "Caught an Exception trying to open the dialog! (" + dialogTag + ")");
        }
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {
        }
    }
}
