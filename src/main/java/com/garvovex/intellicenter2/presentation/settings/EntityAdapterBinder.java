/*
 * Strategy an EntityConfigurationAdapter delegates to: it supplies the row layout, creates holders
 * wired to the click listener, and fills a holder from an Entity.
 */
package com.garvovex.intellicenter2.presentation.settings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.data.model.Entity;

public interface EntityAdapterBinder {
    int getLayoutResId();

    RecyclerView.ViewHolder createHolder(
            int viewType, View itemView,
            EntityConfigurationAdapter.OnItemClickListener onItemClickListener);

    void bind(RecyclerView.ViewHolder holder, Entity entity);
}
