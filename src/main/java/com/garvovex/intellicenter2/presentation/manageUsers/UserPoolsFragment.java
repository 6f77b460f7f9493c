/*
 * Lists installations inside UserPoolsActivity and relays results and clicks back to it. In
 * onActivityCreated it installs an empty adapter, hides the list and asks the activity for page 1.
 * While resumed it listens on the bus: a finished GetInstallationsEvent is added to the adapter,
 * the activity's loading flag is cleared and the list is shown. A UserChangedEvent is shown as a
 * toast. Row clicks go through Callbacks, which the host activity must implement.
 */
package com.garvovex.intellicenter2.presentation.manageUsers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.GetInstallationsEvent;
import com.garvovex.intellicenter2.application.bus.events.UserChangedEvent;
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.presentation.NextGenListFragment;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.adapter.UserPoolsAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class UserPoolsFragment extends NextGenListFragment {
    public static final String FRAGMENT_TAG = "user_pools_fragment";
    /**
     * Argument key that the activity fills from its launching intent.
     */
    public static final String BYPASS_AUTO_GET_POOLS = "bypass_auto_get_pools";

    private UserPoolsAdapter adapter;

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = dummyCallbacks;

    public interface Callbacks {
        void onItemSelected(Installation pool);
    }

    /**
     * No-op callbacks used while detached, so onListItemClick never needs a null check.
     */
    private static final Callbacks dummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Installation pool) {
        }
    };

    public UserPoolsFragment() {
    }

    /**
     * Forwards to the host activity's next-page request; the cast requires the host to be
     * UserPoolsActivity.
     */
    public void getPools() {
        ((UserPoolsActivity)getActivity()).getPools();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts empty and is given this fragment.
        adapter = new UserPoolsAdapter(getContext(), new ArrayList<Installation>(), this);
        setListAdapter(adapter);

        setEmptyText(getString(R.string.pool_list_empty));
        // The list stays hidden until the first finished result arrives in
        // connectionsEventAvailable.
        setListShown(false);

        ((UserPoolsActivity) getActivity()).getPoolList(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribed only between onResume and onPause, so events posted outside that window do
        // not reach this fragment.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);

        super.onPause();
    }

    @Override
    public UserPoolsAdapter getListAdapter() {
        return adapter;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        Installation pool = adapter.getItem(position);
        mCallbacks.onItemSelected(pool);
    }

    @Subscribe
    public void connectionsEventAvailable(final GetInstallationsEvent event) {
        // Events still marked as running are ignored; only a finished one adds rows and its total
        // count, then frees the activity for the next request.
        if (event != null) {
            if (!event.isRunning()) {
                adapter.addPools(event.getConnections(), event.getTotalCount());
                ((UserPoolsActivity) getActivity()).clearLoadingFlag();
                setListShown(true);
            }
        }
    }

    @Subscribe
    public void userChangedEvent(final UserChangedEvent event) {
        // The toast is shown on the UI thread, because the bus calls subscribers on whatever
        // thread posted the event; toast failures are ignored.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isError = event.isError();
                try {
                    if (isError) {
                        NextGenToast.makeTextError(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        NextGenToast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } catch(Exception e) {}
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing here at attach time prevents a bad cast later when a row is clicked.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = dummyCallbacks;
    }
}
