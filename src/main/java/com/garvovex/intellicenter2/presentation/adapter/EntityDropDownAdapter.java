/*
 * Shows each Entity held by this ArrayAdapter by its name in a spinner. The closed view and the
 * open list are both built by buildView from different platform layouts.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvovex.intellicenter2.data.model.Entity;

import java.util.LinkedList;

/**
 * An Adapter that displays Entity names in a spinner
 */
public class EntityDropDownAdapter extends ArrayAdapter<Entity> {
    private final LayoutInflater inflater;

    public EntityDropDownAdapter(Context context) {
        // Starts with an empty LinkedList. The resource id passed here is not used for rows,
        // because both overridden view methods inflate their own layout.
        super(context, android.R.layout.simple_list_item_1, new LinkedList<Entity>());
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * The layout is inflated only when convertView is null. A recycled view keeps its TextView in
     * a ViewHolder tag, so findViewById runs once per view.
     */
    public View buildView(int layout, int position, View convertView, ViewGroup parent) {
        Entity item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(item.getName());
        return convertView;
    }

    private static class ViewHolder {
        public TextView text;
    }
}
