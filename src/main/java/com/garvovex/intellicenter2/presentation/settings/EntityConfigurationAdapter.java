/*
 * RecyclerView adapter that lists Entity objects and leaves layout, holder creation and binding to
 * an EntityAdapterBinder. Each holder receives the shared OnItemClickListener when it is created.
 * Rows are refreshed all at once whenever setData replaces the list.
 */
package com.garvovex.intellicenter2.presentation.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

public class EntityConfigurationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final EntityAdapterBinder adapterBinder;
    private final OnItemClickListener onItemClickListener;
    /**
     * Starts empty so getItemCount works before setData; setData then keeps the caller's list
     * object itself.
     */
    private List<Entity> entities = new ArrayList<>();

    public EntityConfigurationAdapter(Context context, EntityAdapterBinder adapterBinder, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.adapterBinder = adapterBinder;
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(List<Entity> entities) {
        this.entities = entities;
        // Full refresh of every row, with no per-item change events.
        notifyDataSetChanged();
    }

    public List<Entity> getEntities() {
        return entities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                adapterBinder.getLayoutResId(), parent, false);

        // viewType here equals the row position (see getItemViewType), so the binder can choose a
        // holder per row.
        return adapterBinder.createHolder(viewType, itemView, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Entity entity = entities.get(position);

        adapterBinder.bind(holder, entity);
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder created for row 3 is only reused for row
        // 3.
        return position;
    }

    /**
     * Both callbacks receive the Entity bound to the touched row.
     */
    public interface OnItemClickListener {
        void onItemClick(Entity entity);

        void onItemLongClick(Entity entity);
    }
}
