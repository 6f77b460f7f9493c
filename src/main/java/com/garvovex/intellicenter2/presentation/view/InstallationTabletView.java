/*
 * Tablet-sized list row for one installation, built on InstallationView with the
 * row_connection_tablet layout. Each UpdateView tints the title and button by local or remote mode
 * and enables the connect button only for a connected installation. The row shows either the host
 * with its saved passcode or the property UUID. A delete button passes the bound installation to
 * the listener given at construction.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.application.model.LocalConnection;
import com.garvovex.intellicenter2.presentation.connections.DeleteConnectionListener;
import com.garvovex.intellicenter2.presentation.connections.LocalModeAuthentication;

public class InstallationTabletView extends InstallationView {

    /**
     * May be null, in which case the delete button does nothing.
     */
    private final DeleteConnectionListener listener;
    private TextView ipAddressTextView;
    private EditText localModeAdminPin;

    public InstallationTabletView(Context context, DeleteConnectionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initChildViews(View view) {
        super.initChildViews(view);
        View deleteButton = view.findViewById(R.id.delete_connection_btn);

        // Reads the installation field at click time, so it reports whatever the most recent
        // UpdateView bound.
        deleteButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.deleteConnection(installation);
            }
        });
        ipAddressTextView = view.findViewById(R.id.pool_ipaddress);
        localModeAdminPin = view.findViewById(R.id.local_mode_admin_pin);
    }

    @Override
    public void UpdateView(Installation installation, int groupNumber, LocalConnection connection, boolean isLocal) {
        super.UpdateView(installation, groupNumber, connection, isLocal);
        if(installation != null) {
            String poolNameText = installation.getName();
            if(poolNameText == null || poolNameText.isEmpty())
                poolNameText = "--";
            poolName.setText(poolNameText.isEmpty()  ? "--" : poolNameText);
            // Local rows use the local color for the title and button, remote rows the remote
            // color; the title's enabled state mirrors the connected flag.
            if (isLocal)
                poolName.setTextColor(getResources().getColor(R.color.connection_local));
            else
                poolName.setTextColor(getResources().getColor(R.color.connection_remote));

            poolName.setEnabled(installation.getConnected());
            // A connected row gets an active button whose click stores the PIN field's text for
            // the host and then connects. A disconnected row gets a disabled button dimmed to 30%
            // opacity and stripped of its click handler, so a handler from an earlier bind cannot
            // fire.
            if(installation.getConnected()) {
                btnConnect.setEnabled(true);
                btnConnect.setFocusable(false);
                btnConnect.setOnClickListener(v -> {
                    LocalModeAuthentication localModeAuthentication = new LocalModeAuthentication(getContext());
                    localModeAuthentication.savePasscodeForLocalProperty(connection.getHost(), localModeAdminPin.getText().toString());
                    connectToProperty();
                });
                btnConnect.setAlpha(1);
                btnConnect.setTextColor(getResources().getColor(R.color.white));
                if (isLocal)
                    btnConnect.setBackgroundColor(getResources().getColor(R.color.connection_local));
                else
                    btnConnect.setBackgroundColor(getResources().getColor(R.color.connection_remote));
                poolName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connection_connected, 0, 0, 0);
            }
            else {
                btnConnect.setEnabled(false);
                btnConnect.setAlpha((float)0.3);
                btnConnect.setOnClickListener(null);
                btnConnect.setBackgroundColor(getResources().getColor(R.color.connection_remote));
                poolName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connection_disconnected, 0, 0, 0);
            }


            // Unlike the phone row, no text watcher is attached, so a typed passcode is stored
            // only when Connect is pressed. Remote rows clear and hide the field so a reused row
            // shows no earlier passcode.
            if (isLocal) {
                ipAddressTextView.setText(connection.getHost());
                LocalModeAuthentication localModeAuthentication = new LocalModeAuthentication(getContext());
                String adminPin = localModeAuthentication.loadPasscodeForLocalProperty(connection.getHost());
                localModeAdminPin.setText(adminPin);
                localModeAdminPin.setVisibility(View.VISIBLE);
            } else {
                ipAddressTextView.setText("ID=" + installation.getPropertyUUID());
                localModeAdminPin.setText("");
                localModeAdminPin.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_connection_tablet;
    }
}
