/*
 * Lists users through a UserListFragment and drives every fetch. getUserList packs the current
 * filter and search term into a RequestUsers and sends a FETCH_USERS intent to BackgroundService.
 * Status menu items, refresh, and search submission each update that state, clear the adapter, and
 * fetch again. As the fragment's Callbacks it opens the detail and add screens and runs a
 * two-dialog delete. The delete sends one DELETE_USER request for each selected user except the
 * logged-in account. The fragment reference is found again by its tag after recreation.
 */
package com.garvovex.intellicenter2.presentation.manageUsers;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestUsers;
import com.garvovex.intellicenter2.data.model.PropertyUser;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;

/**
 * An activity representing a list of Users. It hosts a UserListFragment
 * and implements the UserListFragment.Callbacks interface to listen for
 * item selections.
 */
public class UserListActivity extends NextGenActivity implements UserListFragment.Callbacks {

    /**
     * Set as the support action bar in onCreate; its title color shows whether the connection is
     * local or remote.
     */
    private Toolbar toolbar;

    /**
     * One of "all", "noresponse", "bounced", "expired" or "accepted", set by the status menu
     * items. It stays in effect for later refreshes and searches until another status is chosen.
     */
    private String filter = "all";
    /**
     * Set to an empty string on a fresh start and replaced by each submitted query. Every later
     * fetch reuses it, including refreshes and filter changes.
     */
    private String searchTerm;

    /**
     * Captured in onCreateOptionsMenu; the action_search branch uses it, so the menu must be
     * created first.
     */
    private SearchView searchView;
    /**
     * Stored when search is opened so the submit listener can collapse it.
     */
    private MenuItem searchItem;

    /**
     * This is assigned on a fresh start, and found again by its tag after recreation.
     */
    private UserListFragment userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        toolbar = (Toolbar) findViewById(R.id.tool_bar_user_list);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setTitle("Manage Users");

        PreferenceSettings settings = PreferenceSettings.getInstance(this);
        if (settings.isLocalConnection()) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local));
        }
        else {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        }

        if (savedInstanceState == null) {
            // The bypass flag is copied from the launching intent into the fragment arguments,
            // defaulting to false when the extra is absent.
            Bundle args = new Bundle(1);
            args.putBoolean(UserListFragment.BYPASS_AUTO_GET_USERS,
                    getIntent().getBooleanExtra(UserListFragment.BYPASS_AUTO_GET_USERS, false));
            UserListFragment fragment = new UserListFragment();
            fragment.setArguments(args);

            userList = fragment;
            // Adding with FRAGMENT_TAG lets the recreation branch below find the same fragment
            // again.
            getSupportFragmentManager().beginTransaction().add(R.id.container, userList, UserListFragment.FRAGMENT_TAG).commit();
            searchTerm = "";
        } else {
            userList = (UserListFragment) getSupportFragmentManager().findFragmentByTag(UserListFragment.FRAGMENT_TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_users, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        switch (i) {
            case R.id.action_logoff: {
                handleLogoff("");
                return true;
            }
            case android.R.id.home: {
                handleHome();
                return true;
            }
            case R.id.action_refresh: {

                // Both checks are needed because the fragment may be absent and its adapter exists
                // only after the fragment's view is created.
                if (userList != null) {
                    if (userList.getListAdapter() != null) {
                        userList.getListAdapter().clearList();
                    }
                }

                getUserList();
                return true;
            }
            // Each status item follows the same pattern: set filter, clear the shown rows, and
            // fetch again. For example, choosing bounced fetches with filter "bounced" and the
            // current search term.
            case R.id.status_no_response: {
                filter = "noresponse";
                if (userList != null) {
                    if (userList.getListAdapter() != null) {
                        userList.getListAdapter().clearList();
                    }
                }
                getUserList();
                return true;
            }
            case R.id.status_bounced: {
                filter = "bounced";
                if (userList != null) {
                    if (userList.getListAdapter() != null) {
                        userList.getListAdapter().clearList();
                    }
                }
                getUserList();
                return true;
            }
            case R.id.status_expired: {
                filter = "expired";
                if (userList != null) {
                    if (userList.getListAdapter() != null) {
                        userList.getListAdapter().clearList();
                    }
                }
                getUserList();
                return true;
            }
            case R.id.status_accepted: {
                filter = "accepted";
                if (userList != null) {
                    if (userList.getListAdapter() != null) {
                        userList.getListAdapter().clearList();
                    }
                }
                getUserList();
                return true;
            }
            case R.id.status_all: {
                filter = "all";
                if (userList != null) {
                    if (userList.getListAdapter() != null) {
                        userList.getListAdapter().clearList();
                    }
                }
                getUserList();
                return true;
            }
            case R.id.action_search: {

                // Opens the search field with a submit button. Each tap installs a new query
                // listener in place of the previous one.
                searchView.setIconified(false);
                searchView.setSubmitButtonEnabled(true);
                searchItem = item;

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // For example, submitting "pool" sets searchTerm to "pool" and fetches
                        // with the current filter. The view is then iconified, collapsed, and the
                        // old rows are cleared.
                        searchTerm = query;
                        getUserList();
                        searchView.setIconified(true);
                        searchItem.collapseActionView();

                        if (userList != null) {
                            if (userList.getListAdapter() != null) {
                                userList.getListAdapter().clearList();
                            }
                        }

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning true handles typing without fetching, so a request is sent
                        // only on submit.
                        return true;
                    }
                });

                return true;
            }
        }

        // Items without a case here, including ones that open submenus, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request sorted by "email" ascending. For example, filter "bounced" with an empty
     * search term gives buildUserList("email", "asc", "bounced", ""). The request object travels
     * as an intent extra to BackgroundService.
     */
    public void getUserList() {
        RequestUsers requestUsers = new RequestUsers();
        requestUsers.buildUserList("email", "asc", filter, searchTerm);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.FETCH_USERS");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", requestUsers);

        startService(intent);

        // Any exception from showing the toast is swallowed, so it cannot affect the request that
        // has already been started.
        try {
            NextGenToast.makeText(this, "Loading ...", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Do nothing
        }
    }
    
    @Override
    public void onItemSelected(PropertyUser user) {
        // Start the detail activity for the selected user.
        Intent detailIntent = new Intent(this, PersonDetailActivity.class);
        Gson gson = new Gson();
        // The user is serialized to JSON under "user_json", the key PersonDetailActivity parses.
        detailIntent.putExtra("user_json", gson.toJson(user));
        startActivity(detailIntent);
    }

    @Override
    public void showaddUser() {
        Intent addIntent = new Intent(this, AddUserActivity.class);
        startActivity(addIntent);
    }

    @Override
    public void deleteUsers(ArrayList<PropertyUser> userList) {
        // OK leads to the notify dialog, and Cancel does nothing. The users to delete are read
        // again from the adapter in deleteUsers(boolean) once the second dialog is answered.
        new AlertDialog.Builder(this)
                .setTitle("Delete?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    notifyUser();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Both buttons delete the selected users. They differ only in the NOTIFY flag, true for Yes
     * and false for No.
     */
    private void notifyUser() {
        new AlertDialog.Builder(this)
                .setTitle("Notify?")
                .setMessage("Would you like an e-mail notice sent to this account to let them know they have been removed from this pool?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    deleteUsers(true);
                })
                .setNegativeButton("No", (dialog, which) -> {
                    deleteUsers(false);
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void deleteUsers(boolean notify) {
        PreferenceSettings.getInstance(getApplicationContext());

        // The selection is read when the dialog is answered, so userList and its adapter must
        // exist at that point.
        ArrayList<PropertyUser> deleteList = userList.getListAdapter().getSelectedUsers();
        for (PropertyUser p : deleteList) {

            // Never delete the account that is currently logged in
            if (Security.currentEmailAccount.equals(p.userName)) {
                continue;
            }

            Intent intent = new Intent(this, BackgroundService.class);
            intent.setAction("DELETE_USER");
            intent.putExtra("EMAIL", p.userName);
            // Status comes from the user's details object, so each selected user must carry
            // non-null details.
            intent.putExtra("STATUS", p.details.getStatus());
            intent.putExtra("NOTIFY", notify);

            // One service start per user; this method does not refresh the list or navigate.
            startService(intent);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause()
    {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

}
