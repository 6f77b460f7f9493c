/*
 * Shows a paged, filterable and searchable list of installations for the current account, hosted
 * in UserPoolsFragment. The fragment asks for pages through getPoolList and getPools. Each request
 * becomes an intent to BackgroundService carrying a page size of 20, the page number, the status
 * filter and an optional search term. When a finished GetInstallationsEvent arrives, the fragment
 * adds the rows and calls clearLoadingFlag. The loadingMore and firstPageWanted fields are shared
 * between these calls, so only one page is in flight at a time, and a page-1 request made
 * meanwhile is replayed once the result lands. Menu actions change the filter or term, clear the
 * adapter and ask for page 1. Tapping a row opens the detail screen with the installation as JSON.
 */
package com.garvovex.intellicenter2.presentation.manageUsers;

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
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.login.LoginActivity;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.HashMap;

public class UserPoolsActivity extends NextGenActivity implements UserPoolsFragment.Callbacks {

    /**
     * Sent as the "filter" parameter with every request; the menu switches it between "all",
     * "Connected" and "Off-line".
     */
    private String filter = "all";
    /**
     * True from the moment a page is requested until the fragment calls clearLoadingFlag() for a
     * finished result. While it is true, further page requests are dropped, except that a first
     * page (a new filter, search or refresh) is requested again once the result arrives.
     */
    private boolean loadingMore = false;
    /**
     * Set when getPoolList(1) is called while loadingMore is true; clearLoadingFlag consumes it by
     * clearing the rows and sending page 1.
     */
    private boolean firstPageWanted = false;

    private SearchView searchView;
    private MenuItem searchItem;
    private UserPoolsFragment poolList;
    /**
     * Page number of the last request actually sent; getPools asks for the one after it.
     */
    private int page;
    private int totalCount;
    /**
     * Sent as "term" only when non-null and non-empty, so an empty submit behaves like no search.
     */
    private String searchTerm;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        toolbar = findViewById(R.id.tool_bar_user_list);
        setSupportActionBar(toolbar);

        // The title colour tells the user whether the session uses a local or a remote connection.
        if (PreferenceSettings.getInstance(this).isLocalConnection()) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local));
        } else {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        }

        // Only a first create adds a fragment, passing on the BYPASS_AUTO_GET_POOLS extra from the
        // launching intent; after recreation the fragment manager has already restored it, so it
        // is looked up by its tag.
        if (savedInstanceState == null) {
            UserPoolsFragment fragment = new UserPoolsFragment();
            Bundle bundle = new Bundle(1);
            bundle.putBoolean(UserPoolsFragment.BYPASS_AUTO_GET_POOLS,
                    getIntent().getBooleanExtra(UserPoolsFragment.BYPASS_AUTO_GET_POOLS, false));
            fragment.setArguments(bundle);
            poolList = fragment;
            getSupportFragmentManager().beginTransaction().add(R.id.container, poolList, UserPoolsFragment.FRAGMENT_TAG).commit();
            page = 1;
            totalCount = 0;
            searchTerm = "";
        } else {
            poolList = (UserPoolsFragment) getSupportFragmentManager().findFragmentByTag(UserPoolsFragment.FRAGMENT_TAG);
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the toolbar home button.
        handleHome();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_pools, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // The search view is kept so that selecting the search item can configure it later.
        searchView = (SearchView) myActionMenuItem.getActionView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home: {
                handleHome();
                return true;
            }
            case R.id.action_logoff: {
                // Log off user
                handleLogoff("");
                return true;
            }
            case R.id.action_refresh: {
                // Refresh keeps the current filter and term, drops the shown rows and starts again
                // from page 1.
                poolList.getListAdapter().clearList();
                getPoolList(1);
                return true;
            }
            case R.id.action_search: {
                searchView.setIconified(false);
                searchView.setSubmitButtonEnabled(true);
                searchItem = item;
                // The listener is installed each time the search item is selected. Submitting
                // stores the query, asks for page 1 with it, collapses the search view and clears
                // the current rows.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        {
                            searchTerm = query;
                            getPoolList(1);
                            searchView.setIconified(true);
                            searchItem.collapseActionView();
                            poolList.getListAdapter().clearList();
                        }
                        return true;
                    }

                    // Typing alone starts no search; only a submit does.
                    public boolean onQueryTextChange(String newText) {
                        return true;
                    }
                });
                return true;
            }
            case R.id.status_all: {
                // Each status option swaps the filter, clears the rows and restarts at page 1.
                filter = "all";
                poolList.getListAdapter().clearList();
                getPoolList(1);
                return true;
            }
            case R.id.status_connected: {
                filter = "Connected";
                poolList.getListAdapter().clearList();
                getPoolList(1);
                return true;
            }
            case R.id.status_disconnected: {
                filter = "Off-line";
                poolList.getListAdapter().clearList();
                getPoolList(1);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends at most one GET_CONNECTIONS request to BackgroundService. The result reaches the
     * fragment on the bus, and the fragment then calls clearLoadingFlag. Example: while page 3 is
     * loading, a filter change calls getPoolList(1); nothing is sent and firstPageWanted becomes
     * true; when page 3 arrives, clearLoadingFlag clears the list and sends page 1 with the new
     * filter.
     */
    public void getPoolList(int page) {
        // If a request is still in flight, nothing is sent now and this.page keeps its old value;
        // a first page is sent when that request's result arrives.
        if (loadingMore) {
            // A dropped request for a later page leaves the flag as it was, so an earlier page-1
            // request is not lost.
            firstPageWanted |= page == 1;
            return;
        }

        loadingMore = true;
        this.page = page;

        // Example: page 3 with filter "Connected" and term "abc" gives pageSize=20, page=3,
        // filter=Connected, term=abc.
        HashMap<String, String> arrayExtra = new HashMap<>();
        arrayExtra.put("pageSize", "20");
        arrayExtra.put("page", Integer.toString(this.page));
        arrayExtra.put("filter", filter);
        if (searchTerm != null && !searchTerm.isEmpty()) {
            arrayExtra.put("term", searchTerm);
        }

        // With an account but no token, the task is cleared and the login screen is started; the
        // method continues past this block.
        if (getAccount() != null) {
            if (getAccount().getToken() == null) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(intent);
            }
        }

        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.GET_CONNECTIONS");
        if (getAccount() != null) {
            // The token extra is added only when an account exists.
            intent.putExtra("com.garvovex.intellicenter2.extra.TOKEN", getAccount().getToken());
        }
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", arrayExtra);
        startService(intent);
        // Any exception while showing the toast is ignored, so it cannot stop the request that was
        // already started.
        try {
            NextGenToast.makeText(getApplication(), "Loading ...", Toast.LENGTH_LONG).show();
        } catch(Exception e) {}
    }

    /**
     * Asks for the page after the last one sent, e.g. page 2 after page 1; it is dropped if a
     * request is still in flight.
     */
    public void getPools() {
        getPoolList(page + 1);
    }

    /**
     * Called by the fragment after a finished result has been added to the adapter.
     */
    public void clearLoadingFlag() {
        loadingMore = false;
        // The rows just added belong to the filter or term that was replaced meanwhile.
        if (firstPageWanted) {
            firstPageWanted = false;
            poolList.getListAdapter().clearList();
            getPoolList(1);
        }
    }

    /**
     * Callback method from {@link UserPoolsFragment.Callbacks}
     * indicating that the given installation was selected.
     */
    @Override
    public void onItemSelected(Installation pool) {
        // The installation's JSON carries the names that UserPoolDetailActivity reads.
        Intent intent = new Intent(this, UserPoolDetailActivity.class);
        // The installation is passed to the detail screen as Gson JSON under "user_json".
        intent.putExtra("user_json", new Gson().toJson(pool));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus registration lasts only while the activity is resumed; onPause undoes it.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }
}
