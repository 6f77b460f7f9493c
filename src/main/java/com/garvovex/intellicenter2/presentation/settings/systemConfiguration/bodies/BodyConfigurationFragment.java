/*
 * Settings screen that lists the pool bodies and lets each row be edited. The base class drives
 * the list through the hooks overridden here: the row binder, the click listener and the bodies
 * read from the local database. Pull-to-refresh asks BackgroundService to fetch fresh body data.
 * On detach, any row edit that is still waiting to be saved is sent before the screen goes away.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.bodies;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.RequestBuilder;

import java.util.List;

import timber.log.Timber;

public class BodyConfigurationFragment extends BaseConfigurationFragment {

	private BodyDetailAdapterBinder adapterBinder;

	private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(final Entity entity) {
		}

		@Override
		public void onItemLongClick(Entity entity) {

		}
	};

	public static BodyConfigurationFragment newInstance() {
		return new BodyConfigurationFragment();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Keeps the soft keyboard closed when the screen opens, even though each row has an
		// editable name field.
		getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The inflated layout must provide the list, empty_view and swipeRefreshLayout ids,
		// because the base class works through these three fields.
		View rootView = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
		emptyView = (TextView) rootView.findViewById(R.id.empty_view);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

		swipeRefreshLayout.setOnRefreshListener(this::refreshData);

		return rootView;
	}

	@Override
	public EntityAdapterBinder getAdapterBinder() {
		// Keeps the binder in the field so onDetach can flush its pending save. Each call builds a
		// new binder, and its constructor reads circuits and bodies from the database.
		return adapterBinder = new BodyDetailAdapterBinder(getParentActivity(), this);
	}

	@Override
	public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	@Override
	public List<Entity> getEntitiesFromDB() {
		return getDB().getAllBodies();
	}

	@Override
	public void refreshData() {
		// Stops the refresh spinner right away. Replies to the requests come back later through
		// the service, so there is nothing to wait for here.
		swipeRefreshLayout.setRefreshing(false);
		// The builder may return several messages for the BODY object type, and each one goes out
		// as its own service start.
		List<ObjectListMessage<RequestObject>> strings = RequestBuilder.buildRequestObjectData("BODY", getDB());

		for (ObjectListMessage<RequestObject> o : strings) {
			Intent intent = new Intent(this.getActivity(), BackgroundService.class);
			intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", o);
			intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
			// A failed start is only logged, so the loop still tries to send the remaining
			// messages.
			try {
				startService(intent);
			} catch (Exception e) {
				Timber.e(e.toString());
			}
		}
	}

	@Override
	public void onDetach() {
		// Sends a debounced save at once, so an edit made just before leaving the screen is not
		// lost.
		adapterBinder.onDetachAction();
		super.onDetach();
	}

}
