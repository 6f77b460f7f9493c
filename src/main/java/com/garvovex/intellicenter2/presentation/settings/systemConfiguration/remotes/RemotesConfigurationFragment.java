/*
 * Shows the stored remotes and sends controller commands to refresh or delete them. Its overrides
 * feed BaseConfigurationFragment: getEntitiesFromDB returns all remotes from the DB,
 * getAdapterBinder builds a RemotesAdapterBinder, getOnItemClickListener supplies the long-press
 * handler, and refreshData sends REMOTE request messages. Long-pressing a remote whose SUBTYP does
 * not end in IS4 asks for confirmation, then deleteEntity sends a DELETEOBJECT command naming the
 * object. The local list is left as is and only a toast is shown.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.remotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.MethodCommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.RequestBuilder;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class RemotesConfigurationFragment extends BaseConfigurationFragment {

    /**
     * Mirrors the last value passed to setMenuVisibility.
     */
    boolean visible;
    /**
     * Assigned only in getAdapterBinder. onDetach calls it, so getAdapterBinder must have run
     * before the fragment detaches.
     */
    private RemotesAdapterBinder adapterBinder;
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        // Plain taps do nothing. Only long presses act.
        @Override
        public void onItemClick(Entity entity) {
        }

        @Override
        public void onItemLongClick(Entity entity) {
            // Remotes whose SUBTYP parameter ends with IS4 cannot be deleted; a toast is shown
            // instead. Any other subtype gets a Yes/No dialog.
            if (!entity.getParam("SUBTYP").toString().endsWith("IS4")) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.remote_remove)
                        .setMessage(R.string.remote_remove_confirmation)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            deleteEntity(entity);
                        })
                        .setNegativeButton("No", null)
                        .show();
            } else {
                try {
                    NextGenToast.makeText(getParentActivity(), "Can't delete this remotes", Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Sends one SETCOMMAND/DELETEOBJECT message whose only argument is the entity's object name.
     * The message object goes into the intent as an extra, so it must be one of the Serializable
     * or Parcelable types putExtra accepts.
     */
    public void deleteEntity(Entity entity) {
        MethodCommandMessage message = new MethodCommandMessage();
        message.setCommand("SETCOMMAND");
        message.setMethod("DELETEOBJECT");
        message.setArguments(Collections.singletonList(entity.getObjectName()));

        Intent service = new Intent(getActivity(), BackgroundService.class);
        service.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        service.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        try {
            startService(service);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        // Shown even when startService failed, since that failure is only logged.
        Toast.makeText(getActivity(), "Delete request sent.  Please wait.", Toast.LENGTH_LONG).show();
    }

    public static RemotesConfigurationFragment newInstance() {
        return new RemotesConfigurationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while the list is shown.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Uses the heater configuration layout, which must provide the list, empty_view and
        // swipeRefreshLayout ids assigned below.
        View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        return view;
    }

    /**
     * The spinner is stopped before the requests go out, so it never waits for replies. Each built
     * message gets its own intent, and a failed start is logged without stopping the loop.
     */
    private void onRefreshData() {
        swipeRefreshLayout.setRefreshing(false);
        List<ObjectListMessage<RequestObject>> messages = RequestBuilder.buildRequestObjectData("REMOTE", getDB());
        for (ObjectListMessage<RequestObject> message : messages) {
            Intent service = new Intent(getActivity(), BackgroundService.class);
            service.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
            service.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
            try {
                startService(service);
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }

    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // Every call builds a new binder and replaces the stored one, so onDetach acts on the most
        // recent binder.
        return adapterBinder = new RemotesAdapterBinder(getContext(), this, this);
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        return getDB().getAllRemotes();
    }

    @Override
    public void refreshData() {
        onRefreshData();
    }

    @Override
    public void onDetach() {
        // The binder is cleaned up before the base class detaches.
        adapterBinder.onDetachAction();
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        this.visible = visible;
    }
}
