/*
 * Shows the stored covers in the shared configuration list, and asks the background service for
 * fresh cover data when the list is refreshed. The base fragment drives the list through
 * getAdapterBinder, getOnItemClickListener, getEntitiesFromDB and refreshData, while onCreateView
 * gives it the recycler, empty view and swipe layout it works on. A refresh sends two command
 * messages through a BackgroundService intent, one for cover parameters and one for cover
 * circuits; the list itself is filled only from the database. The binder built in getAdapterBinder
 * is kept so that onDetach can release it, so onDetach relies on getAdapterBinder having run
 * first.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.covers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.CoverMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DialogFactory;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class CoverConfigurationFragment extends BaseConfigurationFragment {

    /**
     * Holds the last binder created by getAdapterBinder; each call replaces it, so onDetach
     * reaches only the most recent one.
     */
    private CoverDetailAdapterBinder adapterBinder;
    @Override
    public EntityAdapterBinder getAdapterBinder() {
        adapterBinder = new CoverDetailAdapterBinder(this, getParentActivity());
        return adapterBinder;
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public static CoverConfigurationFragment newInstance() {
        return new CoverConfigurationFragment();
    }

    /**
     * Taps do nothing, and a long press only shows an error snack bar on the activity's content
     * view, so covers can't be removed from this screen.
     */
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {

        }

        @Override
        public void onItemLongClick(Entity entity) {
            DialogFactory.showErrorSnackBar(getContext(),
                    getParentActivity().findViewById(android.R.id.content),
                    "Cannot delete covers").show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden whenever this window takes focus.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = inflater.inflate(R.layout.fragment_cover_configuration, container, false);

        // These fields are inherited from the base fragment, which needs them set here before it
        // fills the list or toggles the empty view.
        recyclerView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        return view;
    }


    private void requestCovers() {

        // The mapper's message is used as a list of request objects without a type check, hence
        // the unchecked suppression.
        @SuppressWarnings("unchecked")
        ObjectListMessage<RequestObject> messages = CoverMapper.
                createGetParamMessage();

        // The service receives the message as an extra, and the SEND_COMMAND_MESSAGE action tells
        // it to send it; if the service fails to start, the error is logged and the refresh ends
        // quietly.
        Intent bgIntent = new Intent(getParentActivity(), BackgroundService.class);
        bgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", messages);
        bgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            startService(bgIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

    }

    private void requestCoverCircuits() {
        ObjectListMessage<RequestObject> messages = CoverMapper.createGetCoverCircuitsMessage();
        Intent bgIntent = new Intent(getParentActivity(), BackgroundService.class);
        bgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", messages);
        bgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            startService(bgIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        // With no database, the list falls back to empty rather than null, so callers can iterate
        // it without a check.
        if (null != getDB()) {
            return getDB().getAllCovers();
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void refreshData() {
        // The refresh indicator is cleared at once, as on the other tabs; the list follows the
        // stored answers.
        swipeRefreshLayout.setRefreshing(false);
        this.requestCovers();
        this.requestCoverCircuits();
    }

    @Override
    public void onDetach() {
        // Releases the binder before the base detach; adapterBinder is null here unless
        // getAdapterBinder has run.
        adapterBinder.onDetachAction();
        super.onDetach();
    }
}
