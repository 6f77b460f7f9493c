/*
 * Holds direct references to the widgets of one chemistry row, looked up once from the row view so
 * binding code can read and set them without searching again.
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

public class ChemistryViewHolder {
    public TextView poolTitleTv;
    public RecyclerView recyclerView;
    public RelativeLayout noitem_rl;
    public ImageView catIv;
    public TextView noitemfoundTv;
    public Button featuresChemistryBtn;
    public ImageView expandIv;
    public LinearLayout expandedLL;
    /**
     * Each lookup searches only v's subtree. An id missing from the inflated layout leaves its
     * field null, and a widget of the wrong type throws ClassCastException here rather than at
     * bind time.
     */
    public ChemistryViewHolder(View v)
    {
        poolTitleTv = (TextView)v.findViewById(R.id.title_tv);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        catIv = (ImageView) v.findViewById(R.id.cat_iv);
        noitem_rl = (RelativeLayout) v.findViewById(R.id.noitem_rl);
        noitemfoundTv = (TextView) v.findViewById(R.id.no_itemfound_tv);
        featuresChemistryBtn = (Button) v.findViewById(R.id.features_chemistry_btn);
        expandIv = (ImageView) v.findViewById(R.id.expand_iv);
        expandedLL = (LinearLayout) v.findViewById(R.id.expandedLL);
    }
}
