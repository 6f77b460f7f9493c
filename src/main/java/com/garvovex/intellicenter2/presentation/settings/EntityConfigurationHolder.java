/*
 * Base view holder that remembers the Entity last bound to it and forwards taps and long presses
 * on the whole row to the adapter's listener with that entity.
 */
package com.garvovex.intellicenter2.presentation.settings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.data.model.Entity;

public class EntityConfigurationHolder extends RecyclerView.ViewHolder {

    protected Entity entity;

    public Entity getEntity(){
        return entity;
    }

    public EntityConfigurationHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        super(itemView);
        // The lambdas read the entity field at touch time, so they report whatever bind last set,
        // or null before any bind.
        itemView.setOnClickListener(view -> onItemClickListener.onItemClick(entity));
        itemView.setOnLongClickListener(view -> {
            onItemClickListener.onItemLongClick(entity);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        });
    }
    
    public void bind(Entity entity) {
        this.entity = entity;
    }
}
