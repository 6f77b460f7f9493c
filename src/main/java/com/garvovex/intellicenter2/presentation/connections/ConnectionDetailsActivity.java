/*
 * Hosts ConnectionDetailsFragment in the activity's content area, and closes the whole activity on
 * back instead of popping that fragment.
 */
package com.garvovex.intellicenter2.presentation.connections;

import android.os.Bundle;
import android.view.Menu;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.NextGenActivity;

public class ConnectionDetailsActivity extends NextGenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connections);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ConnectionDetailsFragment()).addToBackStack(null)
                    .commit();
        }
    }

    public void SetTitle (String title)
    {
        getActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Without this, back would first pop the back-stacked fragment and leave an empty screen.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
