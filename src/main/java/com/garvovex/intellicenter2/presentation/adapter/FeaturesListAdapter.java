/*
 * Lists feature entities in a RecyclerView, each row with its name, an optional subtype icon and
 * an on/off switch. Flipping a switch builds a new Entity with the object name and the new STATUS.
 * That entity is saved to the local database and then sent as a SETPARAMLIST message to
 * BackgroundService through an intent. The database comes from the activity's application when the
 * context is an Activity, and from the NextGenApplication singleton otherwise.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

public class FeaturesListAdapter extends RecyclerView.Adapter<FeaturesListAdapter.ViewHolder> {
    /**
     * Held by reference, not copied. getItemCount and binding read it directly, so changes to the
     * caller's list show once the adapter is notified.
     */
    List<Entity> allFeatures;
    Context context;
    /**
     * When true, rows show an icon picked from the entity subtype; otherwise the icon view is
     * hidden.
     */
    boolean isIndividualFeature;


    public FeaturesListAdapter(Context context, boolean isIndividualFeature, List<Entity> allFeatures) {
        this.context = context;
        this.allFeatures= allFeatures;
        this.isIndividualFeature = isIndividualFeature;
    }

    // ViewHolder Class to handle Recycler View.
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title_tv;
        public SwitchCompat on_off_switch;
        public ImageView featureIv;

        public ViewHolder(View itemView) {
            super(itemView);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            on_off_switch = (SwitchCompat) itemView.findViewById(R.id.on_off_switch);
            featureIv = (ImageView) itemView.findViewById(R.id.color_si);
        }

    }

    @Override
    public int getItemCount() {
        return allFeatures.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_feature_dashboard, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Entity entity = allFeatures.get(position);
        holder.title_tv.setText(entity.getName());
        // Clears any compound drawables on the title so a recycled row shows none.
        holder.title_tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);


       // Both branches set visibility, so a recycled row never keeps the other mode's state.
       if(isIndividualFeature){
           holder.featureIv.setVisibility(View.VISIBLE);
           holder.featureIv.setImageResource(getFeatureIndividualDrawable(entity.getSubType()));
       }else{
           holder.featureIv.setVisibility(View.GONE);
       }


        // Detach the listener of a recycled row so setting the state sends no update
        holder.on_off_switch.setOnCheckedChangeListener(null);
        holder.on_off_switch.setChecked(getStatusOnOff(entity));
        // The listener captures the entity bound at this moment. Each bind replaces the listener,
        // so a recycled row acts on its current entity.
        holder.on_off_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String status = isChecked ? "ON" : "OFF";

                // A fresh Entity with the object name and the new STATUS is saved and sent, rather
                // than the bound entity with all its params.
                Entity updateEntity = new Entity(entity.getObjectName());
                updateEntity.setParam("STATUS", status);
                List<Entity> entityList = new ArrayList<>();
                entityList.add(updateEntity);

                // The local database is written before the service is asked to send, so the stored
                // state changes even if the send cannot be started.
                getDB().saveEntities(entityList);
                ObjectListMessage message = new ObjectListMessage();
                message.setCommand("SETPARAMLIST");
                message.getObjectList().add(updateEntity);
                sendUpdate(message);
            }
        });
    }
    /**
     * If the Activity's application cannot be cast to NextGenApplication or the call throws, this
     * falls back to the singleton instance.
     */
    public NextGenDB getDB(){
        if(context instanceof Activity) {
            try {
                return ((NextGenApplication) ((Activity) context).getApplication()).getDB();
            }catch (Exception e){
                return NextGenApplication.getInstance().getDB();
            }
        }
            return NextGenApplication.getInstance().getDB();
    }
    public void sendUpdate(ObjectListMessage objectListMessage){

        // Starts BackgroundService with the SEND_PARAM_UPDATE action and the message under the
        // PARAM_LIST extra. An exception from startService is caught and dropped.
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", objectListMessage);
        try {
            context.startService(intent);
        }catch (Exception e){
        }

    }

    /**
     * Returns whether or not the entity status is on (ON or DLYON).
     */
    public boolean getStatusOnOff(Entity entity) {
        if(entity == null){
            return false;
        }

        // STATUS is compared as an Object, so a missing or non-String value counts as off.
        Object status = entity.getParam("STATUS");

        if("ON".equals(status)){
            return true;
        }

        if("DLYON".equals(status)){
            return true;
        }

        return false;
    }


    /**
     * subType must not be null, since toUpperCase is called on it, which also makes matching
     * case-insensitive. Any subtype not listed gets the default icon, and several light subtypes
     * share ic_feature_light.
     */
    private int getFeatureIndividualDrawable(String subType) {

        subType=subType.toUpperCase();

        switch (subType) {

            case "SPA":
                return R.drawable.ic_feature_spa;

            case "SAML":
                return R.drawable.ic_feature_light;
            case "SPILL":
                return R.drawable.ic_feature_spillway;
            case "MASTER":
                return R.drawable.ic_feature_cleaner;
            case "POOL":
                return R.drawable.ic_feature_pool;
            case "GLOW":
                return R.drawable.ic_feature_light;
            case "LIGHT":
                return R.drawable.ic_feature_light;
            case "GLOWT":
                return R.drawable.ic_feature_light;
            case "INTELLI":
                return R.drawable.ic_feature_light;
            case "GENERIC":
                return R.drawable.ic_feature_genric;
            case "MAGIC2":
                return R.drawable.ic_feature_light;
            case "DIMMER":
                return R.drawable.ic_feature_light;
            case "CLRCASC":
                return R.drawable.ic_feature_light;
            case "COLORW":
                return R.drawable.ic_feature_light;
            case "PHOTON":
                return R.drawable.ic_feature_light;
            case "MAGIC1":
                return R.drawable.ic_feature_light;
            case "LITSHO":
                return R.drawable.ic_feature_light;
            case "CHEM":
                return R.drawable.ic_feature_chemrelay;
            default:
                return R.drawable.ic_feature_individal_default;

        }

    }
}
