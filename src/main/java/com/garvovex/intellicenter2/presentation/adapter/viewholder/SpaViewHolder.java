/*
 * Caches a spa row's title, temperature text, on/off switch and category icon; unlike
 * PoolViewHolder it has no steppers or expandable body.
 */
package com.garvovex.intellicenter2.presentation.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garvovex.intellicenter2.R;

public class SpaViewHolder {

    public TextView spaTitleTv;
    public TextView tempTv;
    public SwitchCompat onOffSwitch;
    public ImageView catIv;
    /**
     * The field is named spaTitleTv but reads the shared title_tv id.
     */
    public SpaViewHolder(View v)
    {
        spaTitleTv = (TextView)v.findViewById(R.id.title_tv);
        tempTv = (TextView)v.findViewById(R.id.temp_tv);
        onOffSwitch = (SwitchCompat) v.findViewById(R.id.on_off_switch);
        catIv = (ImageView) v.findViewById(R.id.cat_iv);
    }
}
