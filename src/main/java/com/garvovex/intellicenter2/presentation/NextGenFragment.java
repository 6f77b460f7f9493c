/*
 * Base fragment that keeps a usable context after detaching: onAttach remembers the activity, and
 * getContext tries the current activity, then that remembered one, then the application context.
 * startService, getAccount, showErrorToast and the logoff path all use this context. handleLogoff
 * clears local tables and stops the notify timer, asks BackgroundService to close the web socket,
 * marks the connection disconnected, removes stored authentication and finishes the activity.
 */
package com.garvovex.intellicenter2.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.ConnectionStatus;

import timber.log.Timber;

public abstract class NextGenFragment extends Fragment implements NextGenDB.DatabaseProvider, TraceFieldInterface {

    public Trace _nr_trace;
    /**
     * Set in onAttach only for Activity contexts and never cleared, so it can outlive the
     * attachment.
     */
    protected Activity mActivity;

    public void startService(Intent intent) {
        /*
         If this fragment does not have a context, don't let it throw an exception.
        */
        try {
            // Only IllegalStateException and NullPointerException are caught and logged at debug
            // level; the intent is then dropped, and other exceptions still propagate.
            getContext().startService(intent);
        } catch (IllegalStateException ise) {
            Timber.d("Service error:  illegal state exception");
        } catch (NullPointerException npe) {
            Timber.d("Service error:  null pointer exception");
        }
    }

    public AccountDetails getAccount() {
        return PreferenceSettings.getInstance(getContext()).getAccount();
    }

    @Override
    public Context getContext() {
        Activity parentActivity = getParentActivity();
        if (parentActivity != null) {
            return parentActivity;
        } else {
            NextGenApplication app = NextGenApplication.getInstance();
            return app.getApplicationContext();
        }
    }

    @Nullable
    protected Activity getParentActivity() {
        // Example: a fragment detached after being attached gets mActivity; one never attached to
        // an Activity gets null, and getContext then falls back to the application context.
        Activity parentActivity = getActivity();

        if (parentActivity != null) {
            return parentActivity;
        } else {
            if (mActivity != null) {
                return mActivity;
            } else {
                return null;
            }
        }
    }

    @Override
    public void onAttach(Context aContext) {
        super.onAttach(aContext);

        if (aContext instanceof Activity) {
            this.mActivity = (Activity) aContext;
        }
    }

    @Override
    public NextGenDB getDB() {
        try {
            // Casts to NextGenApplication; a null activity or any other failure falls back to the
            // singleton's database.
            return ((NextGenApplication) getActivity().getApplication()).getDB();
        } catch (Exception e) {
            return NextGenApplication.getInstance().getDB();
        }
    }

    public void showErrorToast(int aStringId, int aTime) {
        NextGenToast.makeTextError(getContext(), aStringId, aTime).show();
    }

    public void finish() {
        Activity activity = getActivity();
        // Does nothing when detached, so handleLogoff still completes without an activity.
        if (activity != null) {
            activity.finish();
        }
    }

    public void handleLogoff(String loginToken) {

        NextGenDB db = getDB();

        // With no database, only the table clearing and timer stop are skipped; the rest of the
        // logoff still runs.
        if (db != null) {
            getDB().clearAllTables();
            db.stopNotifyTimer();
        }

        // getContext falls back to the application context, so building the intent does not
        // throw when detached.
        Intent socketClosedIntent = new Intent(getContext(), BackgroundService.class);
        socketClosedIntent.putExtra("CLOSE_SOCKET_BY_HAND", true);
        socketClosedIntent.setAction("com.garvovex.intellicenter2.action.CLOSE_WEB_SOCKET");
        startService(socketClosedIntent);

        ConnectionStatus.getInstance().disconnected();
        PreferenceSettings.getInstance(getContext()).removeStoredAuthentication();
        finish();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {
        }
    }
}
