/*
 * Shows heater entities in a spinner, labelling each by its subtype instead of its name. The label
 * for a combo heater depends on the whole list: convertSubTypeToLabel asks containsSubType whether
 * any item in the adapter is solar or a heat pump.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.LinkedList;

public class HeaterAdapter extends ArrayAdapter<Entity> {
    private final LayoutInflater inflater;

    public HeaterAdapter(Context context) {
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
     * Uses the same holder reuse as the other spinner adapter: it inflates and tags once when
     * convertView is null, and otherwise reuses the tagged TextView.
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

        viewHolder.text.setText(convertSubTypeToLabel(item.getSubType()));
        return convertView;
    }

    /**
     * Each known subtype maps to a string resource, except HOLD, which returns fixed text. Null or
     * unknown subtypes give the unknown label.
     */
    public String convertSubTypeToLabel(String subType){
        if("000FF".equals(subType)){
            return getContext().getString(R.string.heat_off);
        }

        if("HOLD".equals(subType)){
            return "Dont Change";
        }

        if("GENERIC".equals(subType)){
            return getContext().getString(R.string.heat_generic);
        }

        if("SOLAR".equals(subType)){
            return getContext().getString(R.string.heat_solar);
        }

        if("HTPMP".equals(subType)){
            return getContext().getString(R.string.heat_htpmp);
        }

        // Solar is checked first. If the list holds both a SOLAR and an HTPMP item, HCOMBO reads
        // as the solar combo label; with neither, it uses the plain combo label.
        if("HCOMBO".equals(subType)){
            if(containsSolar()){
                return getContext().getString(R.string.heat_hcombo_solar);
            }else if(containsHeatPump()){
                return getContext().getString(R.string.heat_hcombo_htpmp);
            }
            return getContext().getString(R.string.heat_hcombo);
        }

        return getContext().getString(R.string.unknown);
    }


    public boolean containsSolar(){
        return containsSubType("SOLAR");
    }

    public boolean containsHeatPump(){
        return containsSubType("HTPMP");
    }

    /**
     * Scans the items in order on each call, so labelling an HCOMBO row can take two full passes.
     * subTypeVal must not be null, and items with a null subtype never match.
     */
    public boolean containsSubType(String subTypeVal){
        for(int i=0;i < getCount();i++) {
           Entity entity = getItem(i);
           if (subTypeVal.equals(entity.getSubType())) {
               return true;
           }
        }

        return false;
    }



    private static class ViewHolder {
        public TextView text;
    }
}
