/*
 * Caches the title text and category image of a simple row, found once in the constructor through
 * the shared ids title_tv and cat_iv.
 */
package com.garvovex.intellicenter2.presentation.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;

public class CommonViewHolder {
    public TextView titleTv;
    public ImageView catIv;
    public CommonViewHolder(View v)
    {
        titleTv = (TextView)v.findViewById(R.id.title_tv);
        catIv = (ImageView) v.findViewById(R.id.cat_iv);
    }
}
