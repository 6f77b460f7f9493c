/*
 * Backs a list view with bodies of water, keeping them in the list passed to the constructor.
 * addUnique inserts or replaces an entry by equality and then notifies the view.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garvovex.intellicenter2.application.model.BodyOfWater;

import java.util.ArrayList;

public class ChemistryListAdapter extends ArrayAdapter<BodyOfWater> {
    private final Context context;
    private final ArrayList<BodyOfWater> bodiesOfwater;
    public ChemistryListAdapter(Context context, int resource, ArrayList<BodyOfWater> objects) {
        super(context, resource, objects);
        this.context = context;
        this.bodiesOfwater = objects;
    }

    @Override
    public int getCount(){
        return bodiesOfwater.size();
    }

    @Override
    public long getItemId(int position){
        // The id is just the position, so ids change when entries move.
        return position;
    }

    @Override
    public BodyOfWater getItem(int position){
        return bodiesOfwater.get(position);
    }

    public void addUnique(BodyOfWater UpdatedBodyOfWater) {
        // indexOf uses BodyOfWater equality, so a replaced entry keeps its position.
        int position = bodiesOfwater.indexOf(UpdatedBodyOfWater);
        if (-1 == position)
            //if not present, add the new body of water to the list
            bodiesOfwater.add(UpdatedBodyOfWater);
        else
            //if present replace the one in the list
            bodiesOfwater.set(position, UpdatedBodyOfWater);
        notifyDataSetChanged();
    }

    public ArrayList<BodyOfWater> getAll(){
        // Returns the backing list itself, so callers who change it change what the adapter shows.
        return bodiesOfwater;
    }
}
