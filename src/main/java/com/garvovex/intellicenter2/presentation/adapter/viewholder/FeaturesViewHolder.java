/*
 * Caches the widgets of a features row: title, a nested RecyclerView for the items, a no-items
 * panel, an individual/group radio pair, an expand arrow with its expandable body, and a menu
 * button. All lookups happen once in the constructor against the given row view.
 */
package com.garvovex.intellicenter2.presentation.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;

public class FeaturesViewHolder {

    public TextView titleTv;
    public RecyclerView recyclerView;
    public RelativeLayout noitem_rl;
    public ImageView catIv;
    public TextView noitemfoundTv;
    public RadioButton individualRb;
    public RadioButton groubRb;
    public RadioGroup radioGrp;
    public ImageView expandIv;
    public LinearLayout expandedLL;
    public Button features_menu_btn;

    /**
     * Ids such as title_tv, cat_iv and recycler_view are the same ones the other holders read. So
     * several holders can bind rows built from similar layouts, and any id absent from v leaves
     * its field null.
     */
    public FeaturesViewHolder(View v)
    {
        titleTv = (TextView)v.findViewById(R.id.title_tv);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        catIv = (ImageView) v.findViewById(R.id.cat_iv);

        individualRb = (RadioButton)v.findViewById(R.id.individualRb);
        groubRb = (RadioButton)v.findViewById(R.id.groubRb);
        radioGrp = (RadioGroup)v.findViewById(R.id.radioGrp);

        noitem_rl= (RelativeLayout) v.findViewById(R.id.noitem_rl);
        noitemfoundTv= (TextView) v.findViewById(R.id.no_itemfound_tv);

        expandIv = (ImageView) v.findViewById(R.id.expand_iv);
        expandedLL = (LinearLayout) v.findViewById(R.id.expandedLL);
        features_menu_btn= (Button) v.findViewById(R.id.features_menu_btn);
    }
}
