package com.garvovex.intellicenter2.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves room under the last row of a list so the floating action button does not cover it.
 */
public class FABItemDecorator extends RecyclerView.ItemDecoration {

    /**
     * A normal FAB (56dp) with its 16dp margins above and below.
     */
    private static final float FAB_SPACE_DP = 88f;

    private final RecyclerView.Adapter adapter;
    private final int fabSpace;

    public FABItemDecorator(RecyclerView.Adapter adapter, Context context) {
        this.adapter = adapter;
        this.fabSpace = Utilities.getDIPvalue(context, FAB_SPACE_DP);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == adapter.getItemCount() - 1) {
            outRect.bottom = fabSpace;
        }
    }
}
