/*
 * Shows one pool user's details from the "user_json" extra. The extra is parsed into
 * PoolUserDetails and also forwarded unchanged to UserPoolDetailFragment on a fresh start. The
 * menu handles log off and Up; Up returns to UserPoolsActivity, while Back returns to
 * UserListActivity. The activity is registered on the bus only between onResume and onPause.
 */
package com.garvovex.intellicenter2.presentation.manageUsers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.data.model.PoolUserDetails;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.service.BackgroundService;

/**
 * An activity representing a single pool user detail screen.
 *
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a UserPoolDetailFragment.
 */
public class UserPoolDetailActivity extends NextGenActivity {

    /**
     * Parsed from "user_json" in onCreate; its installationId identifies the pool.
     */
    private PoolUserDetails user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool_detail);

        Gson gson = new Gson();
        // The activity keeps its own parsed copy while the fragment receives the raw string and
        // parses it separately.
        user = gson.fromJson(getIntent().getStringExtra("user_json"), PoolUserDetails.class);

        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("user_json", getIntent().getStringExtra("user_json"));
            UserPoolDetailFragment fragment = new UserPoolDetailFragment();
            fragment.setArguments(arguments);
            // Added only on a fresh start; after recreation the fragment manager restores the
            // existing fragment.
            getFragmentManager().beginTransaction()
                    .add(R.id.pool_detail_container, fragment)
                    .commit();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        switch (i) {
            case R.id.action_logoff: {
                handleLogoff("");
                return true;
            }
            case android.R.id.home:
                // Up targets UserPoolsActivity, while Back targets UserListActivity.
                navigateUpTo(new Intent(this, UserPoolsActivity.class));
                return true;
        }
        // Items without a case here fall through to the base class, including any other item from
        // the shared user_details menu.
        return super.onOptionsItemSelected(item);
    }

    private void deletePool(boolean delete) {
        if (delete) {
            Intent intent = new Intent(this, BackgroundService.class);
            intent.setAction("DELETE_POOL");
            intent.putExtra("com.garvovex.intellicenter2.extra.TOKEN", getAccount().getToken());
            intent.putExtra("com.garvovex.intellicenter2.extra.PROPERTY", user.installationId);
            startService(intent);

            startActivity(new Intent(UserPoolDetailActivity.this, UserPoolsActivity.class));
            navigateUpTo(new Intent(UserPoolDetailActivity.this, UserListActivity.class));
        }

    }

    @Override
    public void onBackPressed()
    {
        // Back skips UserPoolsActivity and goes straight to the user list.
        navigateUpTo(new Intent(UserPoolDetailActivity.this, UserListActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the same user_details menu as PersonDetailActivity, but only log off and Up
        // have cases in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.user_details, menu);
        return true;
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
