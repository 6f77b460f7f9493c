package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.NextGenFragment;
import com.garvovex.intellicenter2.util.DefaultItemDecorator;

/**
 * Lists the System Configuration sections and opens the tabbed screen of the one the user picks.
 */
public class SystemConfigurationFragment extends NextGenFragment implements SystemConfigurationAdapter.OnItemClickListener {

    /**
     * Back stack tag used by the tablet screens to find and pop this pane.
     */
    public static final String NAME = "SystemConfigurationFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_configuration, container, false);

        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new DefaultItemDecorator(getContext()));
        list.setAdapter(new SystemConfigurationAdapter(getContext(), this));
        return view;
    }

    @Override
    public void onItemClicked(String configurationType) {
        // A click before any row is bound reports null, which the tab screen cannot switch on.
        if (configurationType != null) {
            startActivity(SystemConfigurationTabActivity.getStartIntent(getContext(), configurationType));
        }
    }
}
