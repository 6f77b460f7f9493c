/*
 * Hosts the add-user fragment in R.id.container, offers log off from its menu, and sends both Up
 * and Back to the user list screen. It is registered on the event bus only between onResume and
 * onPause.
 */
package com.garvovex.intellicenter2.presentation.manageUsers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.presentation.NextGenActivity;

public class AddUserActivity extends NextGenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new AddUserFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_logoff: {
                // Delegates to the shared base-activity logoff handler with an empty string and
                // consumes the item.
                handleLogoff("");
                return true;
            }
            case android.R.id.home: {
                Intent intent = new Intent(AddUserActivity.this, UserListActivity.class);
                // Up goes to UserListActivity through an explicit intent rather than through any
                // declared parent.
                navigateUpTo(intent);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is overridden to do the same as Up instead of simply finishing this activity.
        Intent intent = new Intent(AddUserActivity.this, UserListActivity.class);
        navigateUpTo(intent);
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
        // Unregistering before super.onPause mirrors registering after super.onResume, so bus
        // delivery covers only the resumed span.
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

}
