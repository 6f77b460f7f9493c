/*
 * Binds entities to a RecyclerView of light rows. Each row shows a name, a subtitle and an image
 * taken from the light's colour, dimming or subtype parameters, plus an on/off switch.
 * onBindViewHolder picks the subtitle and image, then wires the switch. A toggle builds a
 * one-parameter STATUS entity, saves it through getDB, and sends it as a SETPARAMLIST message to
 * BackgroundService through sendUpdate. The switch is enabled only when Security grants lights
 * access, and the caller keeps ownership of the list.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.LightMode;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

public class LightListAdapter extends RecyclerView.Adapter<LightListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so
     * changes only reach the screen after a notify call.
     */
    List<Entity> allFeatures;
    /**
     * Used to build Security, to reach the database in getDB and to start the service in
     * sendUpdate.
     */
    Context context;

    public LightListAdapter(List<Entity> allFeatures, Context context) {
        this.allFeatures = allFeatures;
        this.context = context;
    }


    @Override
    public LightListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_feature_light_dashboard, parent, false);

        return new LightListAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(LightListAdapter.ViewHolder holder, int position) {

        // Built on each bind, so the switch's enabled state follows the access rights at bind
        // time.
        Security security = new Security(context);

        Entity light = allFeatures.get(position);
        holder.title_tv.setText(light.getName());
        // The card visibility and title drawable are reset on every bind because a recycled holder
        // may still carry another row's settings.
        holder.roundedCard.setVisibility(View.VISIBLE);
        holder.title_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (light.hasLightColorCapabilities()) {

            // The USE parameter names the current colour mode, shown as the subtitle. If no mode
            // matches it, the subtitle is blank and the image is left as the recycled view had it.
            LightMode lightMode = Entity.getLightMode(light.getParamString("USE"));
            holder.subTitle.setText(lightMode != null ? lightMode.getName() : "");
            if (lightMode != null) {

                setLightBackground(lightMode, holder.shapeableImageView);

            }

        } else if (light.isDimmable()) {

            // LIMIT is parsed as a double and truncated by intValue, so "75.6" shows as "White
            // 75%".
            String limit = light.getParamString("LIMIT");
            LightMode lightMode = new LightMode('D', "", "White", false);
            setLightBackground(lightMode, holder.shapeableImageView);

            if (limit != null && !limit.isEmpty()) {
                try {
                    Double limitValue = Double.parseDouble(limit);
                    holder.subTitle.setText(String.format("White %s%%", limitValue.intValue()));

                } catch (Exception e) {
                    // Any parse failure, such as a non-numeric LIMIT, shows "White --%" instead of
                    // failing the bind.
                    holder.subTitle.setText(String.format("White %s%%", "--"));
                }
            } else {
                String bar = "White --%";
                holder.subTitle.setText(bar);
            }

        } else {
            // The empty-string default keeps equals from being called on null when SUBTYP is
            // absent.
            String subtyp = light.getParamString("SUBTYP", "");
            if (subtyp.equals("LIGHT")) {
                holder.subTitle.setText("Light");
                holder.shapeableImageView.setImageResource(R.drawable.ic_no_color_svg);
            }
        }


        holder.on_off_switch.setEnabled(security.hasLightsAccess());
        // Detach the listener of a recycled holder so restoring the state sends no update
        holder.on_off_switch.setOnCheckedChangeListener(null);
        // Checked when STATUS is ON or DLYON, as decided by getStatusOnOff.
        holder.on_off_switch.setChecked(getStatusOnOff(light));

        holder.on_off_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                String updatedStatus = isChecked ? "ON" : "OFF";
                // The outgoing entity carries only the object name and the new STATUS, so only
                // that parameter is saved and sent.
                Entity entity = new Entity(light.getObjectName());
                entity.setParam("STATUS", updatedStatus);
                List<Entity> tempEntities = new ArrayList<>();
                tempEntities.add(entity);
                // The database save happens first and on its own; a failure inside sendUpdate is
                // swallowed and does not undo it.
                getDB().saveEntities(tempEntities);

                ObjectListMessage paramsMessage = new ObjectListMessage();
                paramsMessage.setCommand("SETPARAMLIST");
                List<Entity> entities = paramsMessage.getObjectList();
                entities.add(entity);
                sendUpdate(paramsMessage);

            }
        });
    }

    /**
     * Both ON and DLYON count as on; any other value, a missing STATUS or a null entity counts as
     * off.
     */
    public boolean getStatusOnOff(Entity entity) {

        if (entity == null) {
            return false;
        }

        Object status = entity.getParam("STATUS");
        if ("ON".equals(status)) {
            return true;
        } else if ("DLYON".equals(status)) {
            return true;
        }
        return false;
    }

    /**
     * Picks the swatch for a colour mode. Six case-sensitive flags map to fixed images, and every
     * other flag clears the image and shows a plain background colour instead.
     */
    private void setLightBackground(LightMode lightMode, ImageView shapeableImageView) {

        String color = lightMode.getFlag();
        switch (color) {

            case "y":

                shapeableImageView.setImageResource(R.drawable.partymode);
                break;

            case "b":

                shapeableImageView.setImageResource(R.drawable.caribbeanmode);
                break;


            case "S":

                shapeableImageView.setImageResource(R.drawable.californiasunsetmode);
                break;


            case "o":

                shapeableImageView.setImageResource(R.drawable.royalmode);
                break;

            case "a":

                shapeableImageView.setImageResource(R.drawable.americanmode);
                break;

            case "M":

                shapeableImageView.setImageResource(R.drawable.romancemode);
                break;

            default:
                // The image is cleared so that the background colour set below is not covered.
                shapeableImageView.setImageDrawable(null);
                if (color.equals("w") ||
                        color.equals("D")) {

                    shapeableImageView.setBackgroundColor(Color.parseColor("#ffffff"));

                } else {
                    // Only the first colour of the mode's background is used, and a first colour
                    // of exactly Color.WHITE is drawn as a fixed light grey.
                    int lightColor = lightMode.getBackgroundColor().getColors()[0];
                    if (lightColor == Color.WHITE) {
                        shapeableImageView.setBackgroundColor(Color.parseColor("#d8d8d8"));

                    } else {
                        shapeableImageView.setBackgroundColor(lightColor);
                    }
                }
                break;

        }
    }


    @Override
    public int getItemCount() {

        return allFeatures.size();
    }


    /**
     * Looks up the row's views once, when the holder is created, so that every later bind reuses
     * them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title_tv;
        public TextView subTitle;
        public SwitchCompat on_off_switch;
        public ImageView shapeableImageView;
        public CardView roundedCard;

        public ViewHolder(View itemView) {
            super(itemView);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            on_off_switch = (SwitchCompat) itemView.findViewById(R.id.on_off_switch);
            subTitle = (TextView) itemView.findViewById(R.id.subtitle_tv);
            shapeableImageView = itemView.findViewById(R.id.color_si);
            roundedCard = itemView.findViewById(R.id.image_card);
        }
    }

    /**
     * Prefers the database of the Activity's application. If that cast or call throws, or if the
     * context is not an Activity, the NextGenApplication singleton is used.
     */
    public NextGenDB getDB() {
        if (this.context instanceof Activity) {

            try {
                return ((NextGenApplication) ((Activity) this.context).getApplication()).getDB();
            } catch (Exception e) {
                return NextGenApplication.getInstance().getDB();
            }
        }

        return NextGenApplication.getInstance().getDB();
    }

    public void sendUpdate(ObjectListMessage paramsMessage) {
        // The message travels as an Intent extra under the PARAM_LIST key, and BackgroundService
        // receives it with the SEND_PARAM_UPDATE action.
        Intent sendIntent = new Intent(this.context, BackgroundService.class);
        sendIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        sendIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", paramsMessage);

        try {
            // Any exception from starting the service is dropped, so a failed start leaves only
            // the database save made by the switch listener.
            this.context.startService(sendIntent);
        } catch (Exception ex) {
        }
    }

}
