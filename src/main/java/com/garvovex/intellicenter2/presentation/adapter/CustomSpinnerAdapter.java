/*
 * Renders string items as HTML in both the spinner's closed view and its drop-down rows, so markup
 * such as "<b>Pool</b>" shows as bold "Pool".
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private final ArrayList<String> items;

    public CustomSpinnerAdapter(final Context context, int resource, final ArrayList<String> objs) {
        super(context, resource, objs);
        this.items = objs;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The base adapter builds the row from the given resource, and the cast needs that row to
        // be a TextView. The plain text it sets is then replaced by the parsed HTML.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(Html.fromHtml(items.get(position)));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getDropDownView(position, convertView, parent);
        row.setText(Html.fromHtml(items.get(position)));
        return row;
    }

}
