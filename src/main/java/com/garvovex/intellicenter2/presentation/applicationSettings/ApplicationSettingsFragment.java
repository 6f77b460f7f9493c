/*
 * Builds the settings form with fixed app-version text, a build-time stamp, and the VER parameter
 * of entity _5451 when the database holds that entity. No options menu is offered, and
 * onActivityCreated adds nothing beyond the superclass call.
 */
package com.garvovex.intellicenter2.presentation.applicationSettings;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenFragment;

import java.util.Date;

public class ApplicationSettingsFragment extends NextGenFragment {
    private View settingsForm;

    public ApplicationSettingsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False keeps this fragment from contributing items to the host's options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        settingsForm = rootView.findViewById(R.id.settings_form);

        TextView version_appTv = (TextView) rootView.findViewById(R.id.version_app);
        TextView version_buildTv = rootView.findViewById(R.id.version_build);
        TextView build_dateTv = rootView.findViewById(R.id.build_date);

        // Both texts are hard-coded. The date comes from a constant millisecond value, formatted
        // with a 12-hour clock and AM/PM marker in the device's time zone.
        version_appTv.setText("Version = 8.5(123456726)");
        build_dateTv.setText("Date build " + ( DateFormat.format("yyyy-MM-dd hh:mm:ss a", new Date(1729594478530L) )));

        TextView ic_versionTv = rootView.findViewById(R.id.ic_version);
        // If the entity is absent, the version view is set to GONE, so it takes no space instead
        // of showing blank text.
        Entity model = NextGenApplication.getInstance().getDB().getEntity("_5451");

        if (model != null) {
            ic_versionTv.setText( model.getParamString( "VER") );
        }
        else {
            ic_versionTv.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
