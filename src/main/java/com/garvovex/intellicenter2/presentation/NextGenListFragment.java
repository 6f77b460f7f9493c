/*
 * List-fragment base with the same activity tracking, context fallback, database lookup and trace
 * field as NextGenFragment. Unlike it, startService, getAccount, showErrorToast and finish call
 * getActivity directly with no fallback or catch, so those need the fragment attached.
 */
package com.garvovex.intellicenter2.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.data.NextGenDB;

public abstract class NextGenListFragment extends ListFragment implements NextGenDB.DatabaseProvider,
        TraceFieldInterface {

    public Trace _nr_trace;
    protected Activity mActivity;

    public void startService(Intent intent) {
        // Throws NullPointerException when detached, and any failure from startService propagates
        // to the caller.
        getActivity().startService(intent);
    }

    public AccountDetails getAccount() {
        return PreferenceSettings.getInstance(getActivity()).getAccount();
    }

    @Override
    public Context getContext() {
        // The fallback helps only callers of getContext; the methods here that use getActivity do
        // not benefit.
        Activity parentActivity = getParentActivity();
        if (parentActivity != null) {
            return parentActivity;
        } else {
            NextGenApplication app = NextGenApplication.getInstance();
            return app.getApplicationContext();
        }
    }

    @Override
    public void onAttach(Context aContext) {
        super.onAttach(aContext);

        if (aContext instanceof Activity) {
            // Kept after detach, so getParentActivity can still return it once getActivity is
            // null.
            this.mActivity = (Activity) aContext;
        }
    }

    @Nullable
    protected Activity getParentActivity() {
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
    public NextGenDB getDB() {
        try {
            // Any failure, including a null activity, falls back to the singleton's database.
            return ((NextGenApplication) getActivity().getApplication()).getDB();
        } catch (Exception e) {
            return NextGenApplication.getInstance().getDB();
        }
    }

    public void showErrorToast(int aStringId, int aTime) {
        NextGenToast.makeTextError(getActivity(), aStringId, aTime).show();
    }

    public void finish() {
        // No null check, unlike NextGenFragment.finish; calling this while detached throws.
        getActivity().finish();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {
        }
    }
}
