/*
 * Opens the settings screen by inflating activity_settings and, on first creation only, adding an
 * ApplicationSettingsFragment to its container.
 */
package com.garvovex.intellicenter2.presentation.applicationSettings;

import android.os.Bundle;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.NextGenActivity;

public class ApplicationSettingsActivity extends NextGenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (savedInstanceState == null) {
            // The bundle is empty; attaching it means the fragment's getArguments() is non-null.
            Bundle arguments = new Bundle();

            ApplicationSettingsFragment fragment = new ApplicationSettingsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

}
