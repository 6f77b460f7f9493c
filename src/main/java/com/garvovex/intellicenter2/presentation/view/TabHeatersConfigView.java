/*
 * Lists every heater from the local store as a full-width heater control inside a rounded row on a
 * scrolling tab. The two-argument constructor inflates the layout and fills the list through
 * updateView, which clears and rebuilds all rows on each call. The view does not use the event
 * bus, so its rows change only when updateView runs.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.List;

public class TabHeatersConfigView extends TabView {

    private LinearLayout listContainer;

    private ViewGroup container;

    /**
     * Builds no layout and leaves listContainer null; updateView relies on the two-argument
     * constructor having run.
     */
    public TabHeatersConfigView(Context context) {
        super(context);
    }

    public TabHeatersConfigView(Context context, ViewGroup container) {
        super(context);

        this.container = container;

        initLayout();
    }

    private void initLayout() {

        View scrollView;

        scrollView = LayoutInflater.from(getContext()).inflate(R.layout.tab_features, container, false);

        listContainer = (LinearLayout) scrollView.findViewById(R.id.list_container);
        addView(scrollView);

        updateView();
    }

    private void addAllHeaters(List<Entity> heaters) {

        RelativeLayout rowView;
        ControlHeaterView contrHeater;

        // One margin size from resources, in pixels, is applied to all four sides of every row.
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_margin_small);

        for (Entity entity : heaters) {

            rowView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
            contrHeater = new ControlHeaterView(getContext());
            contrHeater.setEntity(entity);

            LinearLayout.LayoutParams margins;
            margins = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            margins.setMargins(padding, padding, padding, padding);

            rowView.addView(contrHeater);
            rowView.setLayoutParams(margins);

            listContainer.addView(rowView);
        }
    }

    @Override
    public void updateView() {
        // Old rows are removed first so that repeated calls don't duplicate heaters.
        listContainer.removeAllViews();
        addAllHeaters(getDB().getAllHeaters());
    }

}
