/*
 * Shows a fixed three-row status list for pool chemistry: row 0 is pH, row 1 is ORP, and row 2 is
 * water temperature. Each value is read from a map by the same title text that the row displays.
 * pH and ORP readings are sorted into three bands by thresholds, and each band gets its own status
 * icon. The temperature row shows the number instead of an icon, with the unit taken from the
 * "MODE" parameter of a database entity. Callers swap the whole map through setList, which redraws
 * every row.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.Map;

public class ChemistryDashboardListAdapter extends RecyclerView.Adapter<ChemistryDashboardListAdapter.ViewHolder> {
    /**
     * Keyed by the exact row titles "pH Level", "ORP Level" and "Water Temp". onBindViewHolder
     * looks each one up by that text, and the row count is the map size.
     */
    private Map<String, Float> chemeistryList;
    NextGenDB nextGenDB;
    Context context;

    public ChemistryDashboardListAdapter(Map<String, Float> list, NextGenDB nextGenDB, Context context) {
        this.context=context;
        chemeistryList = list;
        this.nextGenDB=nextGenDB;
    }

    /**
     * Holds the title, the status icon and the value text view for one inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title_tv;
        public ImageView status_iv;
        public TextView waterTempTv;

        public ViewHolder(View itemView) {
            super(itemView);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            status_iv = (ImageView) itemView.findViewById(R.id.status_iv);
            waterTempTv = (TextView) itemView.findViewById(R.id.watertemp_value_tv);
        }
    }

    @Override
    public ChemistryDashboardListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_feature_chemistry_dashboard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChemistryDashboardListAdapter.ViewHolder holder, int position) {
        // Both visibilities are reset first because a recycled holder may still carry the hidden
        // icon or the shown text from another row.
        holder.status_iv.setVisibility(View.VISIBLE);
        holder.waterTempTv.setVisibility(View.GONE);
        if(position == 0){
            holder.title_tv.setText("pH Level");
            // A reading of 0 swaps the icon for the text view. Otherwise, for example, 6.9 gives
            // the red alert, 7.1 and 7.7 give the plain alert, and 7.4 gives the check mark.
            float value = chemeistryList.get("pH Level");
            if(value == 0){
                holder.status_iv.setVisibility(View.GONE);
                holder.waterTempTv.setVisibility(View.VISIBLE);
            }else if(value < 7.0f || value > 7.8f){
                holder.status_iv.setImageResource(R.drawable.ic_red_alert_svg);
            }else if((value >= 7.0f && value < 7.2f) || (value > 7.6f && value <= 7.8f)){
                holder.status_iv.setImageResource(R.drawable.ic_alert_svg);
            }else{
                holder.status_iv.setImageResource(R.drawable.ic_circle_checked);
            }
        }
        else if(position == 1) {
            holder.title_tv.setText("ORP Level");
            float value = chemeistryList.get("ORP Level");
            if(value == 0){
                holder.status_iv.setVisibility(View.GONE);
                holder.waterTempTv.setVisibility(View.VISIBLE);
            }
            // For example, 450 and 950 give the red alert, 600 and 850 give the plain alert, and
            // 700 gives the check mark.
            if (value < 500.0 || value > 900.0) {
                holder.status_iv.setImageResource(R.drawable.ic_red_alert_svg);
            } else if ((value >= 500 && value < 650) || (value > 800.0 && value <= 900.0)) {
                holder.status_iv.setImageResource(R.drawable.ic_alert_svg);
            } else {
                holder.status_iv.setImageResource(R.drawable.ic_circle_checked);
            }
        }
        else if(position == 2){
            holder.title_tv.setText("Water Temp");
            holder.status_iv.setVisibility(View.GONE);
            holder.waterTempTv.setVisibility(View.VISIBLE);
            // 999 is the value this code treats as "no temperature", and it is shown as a dash.
            if(chemeistryList.get("Water Temp") == 999){
                holder.waterTempTv.setText("-");
            }
            else{
                // "%.0f" rounds to a whole number, so 81.6 becomes a bold "82" followed by the
                // unit, for example "82ºF".
                holder.waterTempTv.setText(Html.fromHtml("<b>"+String.format("%.0f",chemeistryList.get("Water Temp"))+"</b>"+getTempUnit(nextGenDB)));
            }

        }

        // Removes any drawables set on the title's sides, so none linger on recycled rows.
        holder.title_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Replaces the map reference and redraws every row, since the adapter holds no per-row change
     * information.
     */
    public void setList(Map<String,Float > list){
        chemeistryList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return chemeistryList.size();
    }

    public Map<String,Float> getList(){
        return chemeistryList;
    }

    /**
     * Returns "ºC" only when the entity's MODE is "METRIC". "ENGLISH", any other mode and a
     * missing entity all give "ºF".
     */
    private String getTempUnit(NextGenDB nextGenDB1) {
        Entity next = nextGenDB1.getEntity("_5451");
        if (next != null) {
            String tempUnit = next.getParamString("MODE");
            if (tempUnit.equals("METRIC"))
                return "ºC";
            else if (tempUnit.equals("ENGLISH"))
                return "ºF";
        }
        return "ºF";
    }
}
