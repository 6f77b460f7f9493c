/*
 * Renders rows of light modes, each with a name and an icon. A check mark is made visible when a
 * mode's code equals the "USE" parameter of the light chosen in the owning fragment. getView fills
 * or reuses a row, stores its holder in a shared field, and then calls setLightBackground. That
 * method works on that field, so it always acts on the row just bound. refresh replaces the
 * adapter's contents with a new list.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.LightBackgroundColor;
import com.garvovex.intellicenter2.application.model.LightMode;
import com.garvovex.intellicenter2.presentation.tabs.LightColorListFragment;
import com.garvovex.intellicenter2.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ColorListAdapter extends ArrayAdapter<LightMode> {
    /**
     * Set by each getView call and read by setLightBackground, so it refers to the row most
     * recently bound.
     */
    private ViewHolder holder;
    private final ArrayList<LightMode> lightModes;
    private final Context context;
    private final LightColorListFragment fragment;

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout.
     */
    public ColorListAdapter(Context context, ArrayList objects, final LightColorListFragment fragment) {
        super(context, 0, objects);
        lightModes = objects;
        this.fragment = fragment;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    private static class ViewHolder {
        public TextView label;
        public RelativeLayout lightMode;
        public ImageView icon;
    }

    private final LayoutInflater layoutInflater;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LightMode mode = getItem(position);
        // A new row gets its views looked up once and its holder stored in the tag. A recycled row
        // reuses that holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_light_mode, parent, false);
            ColorListAdapter.ViewHolder viewHolder = new ViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.light_mode_label);
            viewHolder.lightMode = (RelativeLayout) convertView.findViewById(R.id.light_mode);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
            holder = viewHolder;
        } else {
            holder = (ColorListAdapter.ViewHolder) convertView.getTag();
        }

        holder.label.setText(mode.getName());
        holder.lightMode.setTag(holder);

        // Compares the chosen light's "USE" parameter with this mode's code. Only the match shows
        // the icon, and INVISIBLE keeps the row's layout the same either way.
        if (fragment.getChosenLight().getParamString("USE").equals(mode.getCode())) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }

        // Must run after holder is assigned above, because setLightBackground reads the field and
        // not a parameter.
        setLightBackground(mode);
        return convertView;
    }


    /**
     * Six one-letter flags map to fixed image backgrounds. Any other flag paints the icon with the
     * first colour in the mode's background colour list.
     */
    private void setLightBackground(LightMode lightMode) {
        holder.label.setText(lightMode.getName());
        switch (lightMode.getFlag()) {
            case "b":
                holder.icon.setBackgroundResource(R.drawable.caribbeanmode);
                break;
            case "M":
                holder.icon.setBackgroundResource(R.drawable.romancemode);
                break;
            case "o":
                holder.icon.setBackgroundResource(R.drawable.royalmode);
                break;
            case "S":
                holder.icon.setBackgroundResource(R.drawable.californiasunsetmode);
                break;
            case "a":
                holder.icon.setBackgroundResource(R.drawable.americanmode);
                break;
            case "y":
                holder.icon.setBackgroundResource(R.drawable.partymode);
                break;
            default:
                final int color = lightMode.getBackgroundColor().getColors()[0];
                holder.icon.setBackgroundColor(color);
        }
    }

    private void setLightModeBackground(LightMode lightMode) {
        final LightBackgroundColor backgroundColor = lightMode.getBackgroundColor();
        if (backgroundColor.getColors().length == 1) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(backgroundColor.getColors()[0]);

            gradientDrawable.setStroke(Utilities.getDIPvalue(getContext(), 1), backgroundColor.getBorderColor());
            holder.lightMode.setBackground(gradientDrawable);
        }
        else {
            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    LinearGradient lg = new LinearGradient(0, 0, width, height, backgroundColor.getColors(), backgroundColor.getColorPositions(), Shader.TileMode.CLAMP);
                    return lg;
                }
            };
            PaintDrawable paintDrawable = new PaintDrawable();
            paintDrawable.setShape(new RectShape());
            paintDrawable.setShaderFactory(shaderFactory);
            holder.lightMode.setBackground(paintDrawable);
        }
        holder.label.setTextColor(backgroundColor.getTexColor());
        holder.icon.setColorFilter(backgroundColor.getTexColor(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Clears the adapter's items, adds the new modes and redraws.
     */
    public void refresh(List<LightMode> lightModes){
        clear();
        addAll(lightModes);
        notifyDataSetChanged();
    }

    public void clearList(){
        clear();
    }

}
