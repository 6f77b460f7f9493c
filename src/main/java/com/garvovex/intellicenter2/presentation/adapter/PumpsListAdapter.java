/*
 * Shows pumps in a RecyclerView. Each row has the pump name, a power indicator and an HTML
 * subtitle taken from PumpStatus, and row taps are reported to an optional
 * OnPumpItemClickListener. setList swaps the backing list and redraws every row, and getList
 * returns the same list reference that the adapter binds from.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.view.OnPumpItemClickListener;
import com.garvovex.intellicenter2.presentation.view.PumpStatus;

import java.util.List;

public class PumpsListAdapter extends RecyclerView.Adapter<PumpsListAdapter.ViewHolder> {

    private List<Entity> listPumps;
    private final OnPumpItemClickListener onItemClickListener;
    Context context;


    public PumpsListAdapter(List<Entity> listPumps, Context context, OnPumpItemClickListener onItemClickListener) {
        this.listPumps = listPumps;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public PumpsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_feature_pumps_dashboard, parent, false);
        return new PumpsListAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(PumpsListAdapter.ViewHolder holder, int position) {

        final Entity pumpEntity = listPumps.get(position);
        holder.title_tv.setText(pumpEntity.getName());

        // PumpStatus is built on each bind. When isPumpPoweredOn is true the row gets a green icon
        // at full opacity; otherwise it gets a grey icon at half opacity.
        PumpStatus pumpStatus = new PumpStatus(this.context);
        if (pumpStatus.isPumpPoweredOn(pumpEntity)) {

            holder.title_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_svg, 0, 0, 0);
            holder.title_tv.setAlpha(1f);
            holder.subTitle.setAlpha(1f);

        } else {

            holder.title_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gray_svg, 0, 0, 0);
            holder.title_tv.setAlpha(0.50f);
            holder.subTitle.setAlpha(0.50f);

        }

        if (TextUtils.isEmpty(pumpStatus.getDescriptionUpdated(pumpEntity))) {
            holder.subTitle.setText("");
            // An empty description collapses the subtitle to a fixed height of 9 pixels.
            holder.subTitle.setHeight(9);
        } else {
            // setHeight fixes the height in pixels, so a recycled row restores the line limits
            // saved in its holder to size the text by lines again.
            holder.subTitle.setMinLines(holder.subTitleMinLines);
            holder.subTitle.setMaxLines(holder.subTitleMaxLines);
            holder.subTitle.setText(Html.fromHtml(pumpStatus.getDescriptionUpdated(pumpEntity)));
        }

        // The listener captures the position at bind time and passes it unchanged to
        // onItemClicked; with a null listener, taps do nothing.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClicked(pumpEntity, position);
            }
        });
    }

    /**
     * Replaces the reference rather than copying the list, then redraws all rows.
     */
    public void setList(List<Entity> list) {
        this.listPumps = list;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {

        return listPumps.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title_tv;
        public TextView subTitle;
        public SwitchCompat on_off_switch;
        final int subTitleMinLines;
        final int subTitleMaxLines;

        public ViewHolder(View itemView) {

            super(itemView);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            subTitle = (TextView) itemView.findViewById(R.id.subtitle_tv);
            // The layout's line limits are recorded before any bind can change them, so
            // onBindViewHolder can restore them later.
            subTitleMinLines = subTitle.getMinLines();
            subTitleMaxLines = subTitle.getMaxLines();
        }


    }

    public List<Entity> getList() {
        return this.listPumps;
    }

}
