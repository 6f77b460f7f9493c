/*
 * Caches the widgets of a lights row so binding code can reach them directly. These are the title,
 * a nested RecyclerView, a no-items panel with text and image, the individual/group radios, all-on
 * and all-off buttons with a container, expand controls and a features button. Every reference is
 * filled once in the constructor from the given row view.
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

public class LightViewHolder {
    public TextView titleTv;
    public RecyclerView recyclerView;
    public RelativeLayout noitem_rl;
    public ImageView catIv;
    public TextView noitemfoundTv;
    public ImageView noitemfoundIv;
    public RadioButton individualRb;
    public RadioButton groubRb;
    public RadioGroup radioGrp;
    public Button allLightsOnButton;
    public Button allLightsOffButton;
    public ImageView expandIv;
    public LinearLayout expandedLL;
    public LinearLayout allonOff_ll;
    public Button features_light_btn;
    /**
     * Declared as a plain View, so its lookup needs no cast and works whatever widget class
     * line_view is in the layout.
     */
    public View line_view;

    public LightViewHolder(View v)
    {
        titleTv = (TextView)v.findViewById(R.id.title_tv);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        catIv = (ImageView) v.findViewById(R.id.cat_iv);

        individualRb = (RadioButton)v.findViewById(R.id.individualRb);
        groubRb = (RadioButton)v.findViewById(R.id.groubRb);
        radioGrp = (RadioGroup)v.findViewById(R.id.radioGrp);
        allLightsOnButton = (Button) v.findViewById(R.id.all_lights_on);
        allLightsOffButton = (Button) v.findViewById(R.id.all_lights_off);
        noitem_rl= (RelativeLayout) v.findViewById(R.id.noitem_rl);
        noitemfoundTv= (TextView) v.findViewById(R.id.no_itemfound_tv);
        // Only this holder and PumpsViewHolder look up no_item_found_iv; the other list holders
        // keep just the no-items text.
        noitemfoundIv= (ImageView) v.findViewById(R.id.no_item_found_iv);

        expandIv = (ImageView) v.findViewById(R.id.expand_iv);
        expandedLL = (LinearLayout) v.findViewById(R.id.expandedLL);
        allonOff_ll = (LinearLayout) v.findViewById(R.id.allonOff_ll);
        line_view= v.findViewById(R.id.line_view);
        features_light_btn = (Button) v.findViewById(R.id.features_light_btn);
    }
}
