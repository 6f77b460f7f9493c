/*
 * Adds the normal margin from resources to the left, top and right of each RecyclerView item, with
 * no bottom offset.
 */
package com.garvovex.intellicenter2.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;

public class DefaultItemDecorator extends RecyclerView.ItemDecoration {

  private final int margin;

  public DefaultItemDecorator(Context context) {
    margin = context.getResources().getDimensionPixelSize(R.dimen.dimen_margin_normal);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // The bottom stays zero, so the gap between two items comes only from the next item's top
    // margin.
    outRect.set(margin, margin, margin, 0);
  }
}
