package com.garvovex.intellicenter2.presentation.connections;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.GetInstallationsEvent;
import com.garvovex.intellicenter2.application.bus.events.RequestTimeoutEvent;
import com.garvovex.intellicenter2.application.bus.events.WebSocketEvent;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.application.model.LocalConnection;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.adapter.ConnectionsAdapter;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

/**
 * The systems list: local (group 0) and remote (group 1) installations. It asks its activity for
 * the remote list each time it resumes unless "bypass_auto_get_connections" is set, fills the list from
 * GetInstallationsEvent and opens the dashboard once a row's web socket is connected (a local one
 * only with the right passcode). While it shows, it discovers the controllers on the local network
 * and lists them in the local group.
 */
public class ConnectionsFragment extends BaseConnectionFragment implements DeleteConnectionListener {

    /** The DNS-SD service type that controllers advertise on the local network. */
    public static final String SERVICE_TYPE = "_http._tcp";

    private ConnectionsAdapter connectionsAdapter;
    private ExpandableListView connectionsForm;
    private NsdManager.DiscoveryListener discoveryListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connections, container, false);

        connectionsForm = rootView.findViewById(R.id.connections_list);
        connectionsAdapter = new ConnectionsAdapter(getContext(), this);
        connectionsForm.setAdapter(connectionsAdapter);
        connectionsForm.expandGroup(ConnectionsAdapter.LOCAL_CONNECTION);
        connectionsForm.expandGroup(ConnectionsAdapter.REMOTE_CONNECTION);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        Bundle arguments = getArguments();
        boolean bypass = arguments != null && arguments.getBoolean("bypass_auto_get_connections", false);
        if (!bypass && getActivity() instanceof RefreshListener) {
            ((RefreshListener) getActivity()).refreshData();
        }
        discoverLocalSystems();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        if (discoveryListener != null) {
            ((NsdManager) getContext().getSystemService(Context.NSD_SERVICE)).stopServiceDiscovery(discoveryListener);
            discoveryListener = null;
        }
        super.onPause();
    }

    /**
     * Resolves each controller found and adds it to the local group; the adapter has no removal,
     * so a lost one stays listed.
     */
    private void discoverLocalSystems() {
        final NsdManager nsdManager = (NsdManager) getContext().getSystemService(Context.NSD_SERVICE);
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Timber.d("Local discovery failed: " + errorCode);
                discoveryListener = null;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        Timber.d("Could not resolve " + serviceInfo.getServiceName() + ": " + errorCode);
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        addLocalConnection(LocalConnection.build(serviceInfo));
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
            }
        };
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    /** A service whose name gives no controller name is not a controller: the rows match by name. */
    private void addLocalConnection(final LocalConnection connection) {
        if (connection.getName() == null || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            connectionsAdapter.addLocal(connection);
            refreshGroups();
        });
    }

    public ConnectionsAdapter getConnectionsAdapter() {
        return connectionsAdapter;
    }

    public ExpandableListView getConnectionsForm() {
        return connectionsForm;
    }

    public void ClearRemoteList() {
        if (connectionsAdapter != null) {
            connectionsAdapter.clearRemoteList();
            refreshGroups();
        }
    }

    @Override
    public void deleteConnection(Installation installation) {
        if (installation != null) {
            confirmDeleteProperty(installation);
        }
    }

    /**
     * Collapses and expands each group again, so the list re-reads its rows.
     */
    private void refreshGroups() {
        for (int group = 0; group < connectionsAdapter.getGroupCount(); group++) {
            connectionsForm.collapseGroup(group);
            connectionsForm.expandGroup(group);
        }
    }

    private void hideProgress() {
        if (getActivity() instanceof ProgressListener) {
            ((ProgressListener) getActivity()).hideProgressBar();
        }
    }

    @Subscribe
    public void connectionsEventAvailable(final GetInstallationsEvent event) {
        if (event == null || event.isRunning() || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            hideProgress();
            if (event.getConnections() == null) {
                showErrorToast(R.string.connections_load_error, Toast.LENGTH_LONG);
                return;
            }
            connectionsAdapter.addRemoteList(event.getConnections());
            refreshGroups();
        });
    }

    /**
     * A row hides the list while its socket opens: connected goes to the dashboard, anything else
     * brings the list back.
     */
    @Subscribe
    public void webSocketEventAvailable(final WebSocketEvent event) {
        if (event == null || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (event.isConnected() && !localPasscodeAccepted()) {
                ((NextGenActivity) getActivity()).handleLogoffToSystem(getString(R.string.local_passcode_refused));
            } else if (event.isConnected()) {
                Intent homeIntent = new Intent(getContext(), HomeActivity.class);
                startActivity(homeIntent);
                finish();
            } else {
                hideProgress();
                connectionsForm.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A local connection to a system whose local-mode security is on needs the passcode kept for
     * that IP to match the system's admin PIN; a remote one is checked by the account service.
     */
    private boolean localPasscodeAccepted() {
        if (!PreferenceSettings.getInstance(getContext()).isLocalConnection()) {
            return true;
        }
        LocalModeAuthentication authentication = new LocalModeAuthentication(getContext());
        String ip = getContext().getSharedPreferences("PREFS", Context.MODE_PRIVATE)
                .getString(ConnectionsActivity.last_connected_local_ip_address, "");
        return !authentication.isLocalModeSecurityEnabled()
                || authentication.isLocalModeAdminPinCorrect(authentication.loadPasscodeForLocalProperty(ip));
    }

    @Subscribe
    public void requestTimeoutEvent(final RequestTimeoutEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> connectionsForm.setVisibility(View.VISIBLE));
        }
    }
}
