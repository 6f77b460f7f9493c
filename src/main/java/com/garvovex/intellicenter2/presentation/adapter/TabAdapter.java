/*
 * Supplies a view pager with one TabFragment per EntityBucket, in list order, with each tab titled
 * by its bucket's type.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garvovex.intellicenter2.presentation.tabs.TabFragment;

import java.util.ArrayList;

public class TabAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<EntityBucket> allBuckets;

    public TabAdapter(FragmentManager fm, ArrayList<EntityBucket> allBuckets) {
        super(fm);
        this.allBuckets = allBuckets;
    }


    @Override
    public Fragment getItem(int position) {

        // A new fragment is created each time the pager asks for a page; FragmentStatePagerAdapter
        // saves and restores the state of pages it removes.
        return TabFragment.newInstance(allBuckets.get(position));
    }

    @Override
    public int getCount() {

        return allBuckets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        EntityBucket bucket = allBuckets.get(position);
        switch (bucket.getEntityBucketType()) {

            case BODY:
                return "Pool(s)";
            case FEATURES:
                return "Features";
            case LIGHTS:
                return "Lights";
            case PUMPS:
                return "Pumps";
            case SCHEDULES:
                return "Schedules";
            case CHEMISTRY:
                return "Chemistry";
            case HISTORY:
                return "History";
        }


        // Reached only for a bucket type that none of the cases names, and that tab then has no
        // title.
        return null;

    }


}
