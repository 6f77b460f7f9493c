/*
 * Caches the widgets of a pumps row: title, a nested RecyclerView, category icon, a no-items panel
 * with text and image, expand controls and a features button. The constructor fills each field
 * once from the given row view.
 */
package com.garvovex.intellicenter2.presentation.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;

public class PumpsViewHolder {

    public TextView titleTv;
    public RecyclerView recyclerView;
    public RelativeLayout noitem_rl;
    public ImageView catIv;
    public TextView noitemfoundTv;
    public ImageView noitemfoundIv;
    public ImageView expandIv;
    public LinearLayout expandedLL;
    public Button features_pumps_btn;

    /**
     * A layout missing one of these ids leaves that field null, so callers must check it before
     * use. A widget of the wrong type fails its cast here.
     */
    public PumpsViewHolder(View v)
    {
        titleTv = (TextView)v.findViewById(R.id.title_tv);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        catIv = (ImageView) v.findViewById(R.id.cat_iv);

        noitem_rl= (RelativeLayout) v.findViewById(R.id.noitem_rl);
        noitemfoundTv= (TextView) v.findViewById(R.id.no_itemfound_tv);
        noitemfoundIv= (ImageView) v.findViewById(R.id.no_item_found_iv);

        expandIv = (ImageView) v.findViewById(R.id.expand_iv);
        expandedLL = (LinearLayout) v.findViewById(R.id.expandedLL);
        features_pumps_btn = (Button) v.findViewById(R.id.features_pumps_btn);
    }
}
