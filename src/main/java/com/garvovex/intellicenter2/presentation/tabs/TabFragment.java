/*
 * Supplies one pager page for an entity bucket, picking the page view from the bucket's type.
 * newInstance stores the bucket as a JSON string in the fragment arguments, and onCreateView
 * decodes it, so a page can be rebuilt from its arguments alone. Schedules switch to a vacation
 * view when vacation mode is active, and a body bucket's view receives the bucket's first entity.
 * Types without a case get the inflated pumps layout.
 */
package com.garvovex.intellicenter2.presentation.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.NextGenFragment;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucket;
import com.garvovex.intellicenter2.presentation.settings.schedules.Schedules;
import com.garvovex.intellicenter2.presentation.view.TabBodyListView;
import com.garvovex.intellicenter2.presentation.view.TabChemistryView;
import com.garvovex.intellicenter2.presentation.view.TabFeaturesView;
import com.garvovex.intellicenter2.presentation.view.TabHistoryView;
import com.garvovex.intellicenter2.presentation.view.TabLightsView;
import com.garvovex.intellicenter2.presentation.view.TabPumpsNewView;
import com.garvovex.intellicenter2.presentation.view.TabScheduleView;
import com.garvovex.intellicenter2.presentation.view.TabVacationView;
import com.garvovex.intellicenter2.presentation.view.TabView;

public class TabFragment extends NextGenFragment
{

    public static final String ARG_CHOSEN_BUCKET = "chosen_bucket";
    public static final String ARG_BUCKETS = "buckets";

    /**
     * Only the chosen bucket is stored, serialised by Gson under ARG_CHOSEN_BUCKET.
     */
    public static TabFragment newInstance(EntityBucket chosen_bucket)
    {
        TabFragment fragment = new TabFragment();

        Bundle args = new Bundle();

        Gson gson = new Gson();
        String chosen_bucket_bunny = gson.toJson(chosen_bucket);

        args.putString(ARG_CHOSEN_BUCKET, chosen_bucket_bunny);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * bucket travels in the arguments rather than in a field.
     */
    public TabFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated on every call, but returned only by the default case.
        View ret = inflater.inflate(R.layout.tab_pumps_new, container, false);

        Gson gson = new Gson();
        // The fragment must come from newInstance, so that the arguments and this key are present
        // when decoding.
        String chosen_bucket_bunny = getArguments().getString(ARG_CHOSEN_BUCKET);
        EntityBucket chosenBucket = gson.fromJson(chosen_bucket_bunny, EntityBucket.class);

        switch (chosenBucket.getEntityBucketType())
        {
            case PUMPS:
                TabView returnView = new TabPumpsNewView(getContext(), container);
                return returnView;

            case SCHEDULES:
                Schedules schedules = new Schedules(getContext());
                // Vacation mode takes priority over the normal schedule list.
                if (schedules.isVacationModeActive())
                {
                    return new TabVacationView(getContext(), container);
                }
                return new TabScheduleView(getContext(), container);

            case CHEMISTRY:
                return new TabChemistryView(getContext(), container);

            case LIGHTS:
                return new TabLightsView(getContext(), container);

            case HISTORY:
                return new TabHistoryView(getContext(), container);

            case FEATURES:
                return new TabFeaturesView(getContext(), container);

            case BODY:
                TabBodyListView tab = new TabBodyListView(getContext(), container);
                // The body view gets the bucket's first entity, which may carry extra entities
                // merged in by the activity's grouping step.
                tab.setEntity(chosenBucket.getFirstEntity());
                return tab;

            default:
                return ret;
        }
    }
}
