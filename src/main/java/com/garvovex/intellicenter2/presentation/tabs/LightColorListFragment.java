package com.garvovex.intellicenter2.presentation.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.LightMode;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenFragment;
import com.garvovex.intellicenter2.presentation.adapter.ColorListAdapter;

import java.util.ArrayList;

/**
 * Lists the color modes the chosen light supports. The host activity must implement Callbacks, or
 * onAttach throws.
 */
public class LightColorListFragment extends NextGenFragment {
    /**
     * Argument key: JSON of the light currently being displayed
     */
    public static final String CHOSEN_LIGHT = "chosen_light";
    public static final String FRAGMENT_TAG = "fragment_light_color_list";
    private TextView emptyText;
    private Button cancelButton;

    private Entity chosenLight;

    /**
     * Color list
     */
    public ListView listView;
    private ColorListAdapter adapter;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Interface callback for selecting a light mode.
         */
        void onItemSelected(LightMode lightMode);

        /**
         * Interface callback for canceling dialog.
         */
        void cancelActivity();

    }

    /**
     * No-op callbacks used while the fragment is not attached
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(LightMode lightMode) {}

        @Override
        public void cancelActivity() { }
    };

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LightColorListFragment() {
    }

    /**
     * Gets the color list adapter for list.
     *
     * @return the color view adapter
     */
    public ColorListAdapter getListAdapter() {
        return this.adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_color_list, container, false);

        adapter = new ColorListAdapter(getContext(), new ArrayList<LightMode>(), this);
        Gson g = new Gson();
        // CHOSEN_LIGHT must be in the arguments. Only the object name from this parsed copy is
        // used, because updateView reloads the current entity from the database.
        chosenLight = GsonInstrumentation.fromJson(g, getArguments().getString(CHOSEN_LIGHT), Entity.class);

        this.emptyText = (TextView) view.findViewById(R.id.empty);
        this.cancelButton = (Button) view.findViewById(R.id.cancel_btn);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Starts hidden. Once emptyText is set as the empty view, AdapterView shows either the
        // list or emptyText, depending on whether the adapter has items.
        listView.setVisibility(View.INVISIBLE);
        listView.setEmptyView(this.emptyText);
        this.emptyText.setText("No Colors Available");

        // Goes through mCallbacks, which is the no-op instance while detached, so a click after
        // detach does nothing.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            LightMode lightMode = adapter.getItem(position);
            mCallbacks.onItemSelected(lightMode);
        });

        cancelButton.setOnClickListener(view1 -> mCallbacks.cancelActivity());

        updateView();
        return view;

    }

    private void updateView() {

        // Without a database or a light, or if the light is no longer stored, the list stays empty
        // and "No Colors Available" shows.
        if (chosenLight == null || getDB() == null) return;
        chosenLight = getDB().getEntity(chosenLight.getObjectName());
        if (chosenLight == null) return;
        ArrayList<LightMode> colorsToDisplay = new ArrayList<>();
        // A mode is listed only if it is a color and its flag occurs as a substring of the light's
        // USAGE string. A USAGE holding no flags gives an empty list.
        for (LightMode lightMode : Entity.getLightModes()) {
            String usage = chosenLight.getParamString("USAGE", "");
            if (usage != null) {
                if (lightMode.isColor() && usage.contains(lightMode.getFlag())) {
                    colorsToDisplay.add(lightMode);
                }
            }
        }
        // Replaces the whole adapter content with the filtered modes.
        adapter.refresh(colorsToDisplay);

    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }


    /**
     * Returns the copy reloaded by updateView, or null if the light was missing from the database.
     * If the database was unavailable, it returns the copy parsed from the arguments.
     */
    public Entity getChosenLight() {
        return this.chosenLight;
    }
}
