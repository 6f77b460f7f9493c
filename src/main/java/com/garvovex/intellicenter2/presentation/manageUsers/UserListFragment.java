/*
 * Shows users in a ListView backed by a UserListAdapter. It forwards row taps and the invite and
 * delete buttons to the host activity through Callbacks. It never builds requests itself:
 * getUsers, onActivityCreated and onResume all call the host's getUserList, so the host must be a
 * UserListActivity. While resumed it listens on the bus. A GetUsersEvent replaces the adapter rows
 * on the UI thread, and a UserChangedEvent or UserAddedEvent shows a toast and then triggers
 * another fetch. When no activity is attached, mCallbacks points to a do-nothing implementation.
 */
package com.garvovex.intellicenter2.presentation.manageUsers;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.GetUsersEvent;
import com.garvovex.intellicenter2.application.bus.events.UserAddedEvent;
import com.garvovex.intellicenter2.application.bus.events.UserChangedEvent;
import com.garvovex.intellicenter2.data.model.PropertyUser;
import com.garvovex.intellicenter2.presentation.NextGenFragment;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.adapter.UserListAdapter;
import com.garvovex.intellicenter2.util.DialogFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * A fragment representing a list of Users.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class UserListFragment extends NextGenFragment {

    /**
     * UserListActivity adds the fragment under this tag and looks it up by the same tag after
     * recreation.
     */
    public static final String FRAGMENT_TAG = "fragment_users_list";
    /**
     * Argument key that UserListActivity fills from its own launching intent.
     */
    public static final String BYPASS_AUTO_GET_USERS = "bypass_auto_get_users";

    private Button inviteUserButton;
    private Button deleteUsersButton;
    private TextView emptyText;
    /**
     * Created in onCreateView, so getListAdapter returns null before the view exists.
     */
    private UserListAdapter adapter;
    public ListView listView;

    public UserListAdapter getListAdapter() {
        return adapter;
    }

    /**
     * Starts as the no-op implementation so that callbacks fired before onAttach do nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    public void getUsers() {
        // The cast fails for any other host type, and getActivity is null once the fragment is
        // detached.
        UserListActivity activity = (UserListActivity) getActivity();
        activity.getUserList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UserListActivity activity = (UserListActivity) getActivity();
        // On a fresh start this fetch runs before onResume, which starts another one.
        activity.getUserList();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_users_list, container, false);
        // A new adapter with an empty list is made each time the view is created; rows arrive only
        // through GetUsersEvent.
        adapter = new UserListAdapter(getContext(), new ArrayList<PropertyUser>(), this );

        inviteUserButton = (Button) root.findViewById(R.id.invite_user_button);
        deleteUsersButton = (Button) root.findViewById(R.id.delete_users_button);
        listView = (ListView) root.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setVisibility(View.INVISIBLE);
        listView.setEmptyView(emptyText);
        DialogFactory.createGenericErrorDialog(getActivity(), "No Users Found");

        // Delete starts disabled and is turned on only through setDeleteButtonEnabled.
        deleteUsersButton.setEnabled(false);

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The clicked position indexes the adapter's current rows.
            PropertyUser user = adapter.getItem(i);
            mCallbacks.onItemSelected(user);
        });

        inviteUserButton.setOnClickListener(v -> {
            mCallbacks.showaddUser();
        });

        deleteUsersButton.setOnClickListener(v -> {
            // Passes the adapter's selection at the moment of the click.
            mCallbacks.deleteUsers(adapter.getSelectedUsers());
        });

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering before the fetch means a reply posted to the bus finds this fragment already
        // subscribed.
        BusProvider.getUInstance().register(this);

        // A failing cast or a missing activity is logged and not rethrown, so resuming continues.
        try
        {
            Timber.d(">>>>>> refreshing <<<<<<<");
            UserListActivity activity = (UserListActivity) getActivity();
            activity.getUserList();
        }
        catch (Exception e)
        {
            Timber.e("one more call to get the userslist...");
        }
    }

    @Override
    public void onPause()
    {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void allUsersEventAvailable (GetUsersEvent event)
    {
        Log.i("users", event.getUserList().toString());

        // Otto delivers on the posting thread, so the adapter update is moved to the UI thread.
        getActivity().runOnUiThread(() -> adapter.refreshUsers(event.getUserList()));
    }

    @Subscribe
    public void userChangedEvent(UserChangedEvent event)
    {
        getActivity().runOnUiThread(() -> {
            boolean isError = event.isError();

            try {
                if (isError) {
                    NextGenToast.makeTextError(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    NextGenToast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Do nothing
            }
        });
        // The refetch runs on the calling thread right away and does not wait for the toast to be
        // shown.
        getUsers();
    }

    @Subscribe
    public void userAddedEvent(UserAddedEvent event)
    {
        getActivity().runOnUiThread(() -> {
            boolean isError = event.isError();

            try {
                if (isError) {
                    NextGenToast.makeTextError(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    NextGenToast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Do nothing
            }
        });
        getUsers();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time if the host cannot receive item, add or delete callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, taps go to the no-op callbacks instead of the departed activity.
        mCallbacks = sDummyCallbacks;
    }

    public void setDeleteButtonEnabled(boolean enabled) {
        // deleteUsersButton exists only after onCreateView, so calling this earlier throws.
        deleteUsersButton.setEnabled(enabled);
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(PropertyUser user);
        void showaddUser();
        /**
         * Receives the adapter's currently selected users.
         */
        void deleteUsers(ArrayList<PropertyUser> deleteList);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(PropertyUser user) {
        }

        @Override
        public void showaddUser() {
        }

        @Override
        public void deleteUsers(ArrayList<PropertyUser> deleteList) {
        }
    };
}
