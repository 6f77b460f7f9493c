/*
 * Fills a ListView with notification rows built from entities. Each row shows a formatted
 * timestamp, a two-line description split from SNAME, and an icon and background chosen by MODE.
 * getView reads two entities from the NotificationsActivity's database to decide whether a time
 * can be shown. It also calls notify_server for every row it binds, which sets that notification's
 * SHOMNU parameter to OFF through DUtils. Text colours are kept in each view's tag when the row is
 * first inflated, and they are restored before the MODE styling is applied.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.applicationSettings.NotificationsActivity;
import com.garvovex.intellicenter2.util.DUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private final List<Entity> data;
    private final Context mContext;

    /**
     * The inflater is fetched once from the context's system service and reused for every new row.
     */
    public NotificationListAdapter(Context context, List<Entity> data) {
        this.data = data;
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View vi = view;
        // A new row is inflated only when convertView is null; otherwise the recycled row is
        // rebound.
        if (view == null)
            vi = inflater.inflate(R.layout.row_notifications, null);
        final int pos = position;

        LinearLayout notificationLayoutContainer = vi.findViewById(R.id.linearLayout_notifications_container);
        ImageView typeIcon = vi.findViewById(R.id.imageView_notification_icon);
        TextView notificationDateTime = vi.findViewById(R.id.textView_notification_timeago);
        TextView notificationDescription = vi.findViewById(R.id.textView_notification_description);
        if (view == null) {
            // The inflated text colours are saved in the views' tags only on first inflation, so
            // later binds can restore them after a row has been recoloured.
            notificationDateTime.setTag(notificationDateTime.getTextColors());
            notificationDescription.setTag(notificationDescription.getTextColors());
        }

        Entity notificationItem = data.get(pos);

        DUtils.caveman(notificationItem.getParams().toString() + " > " + notificationItem.getObjectName());

        // Runs on every bind, so scrolling a notification back into view sends the SHOMNU update
        // again.
        notify_server(notificationItem.getObjectName());

        // The context must be a NotificationsActivity, or this cast throws.
        Entity systemEntity = ((NotificationsActivity) this.mContext).getDB().getEntity("_5451");
        Entity cmsEntity = ((NotificationsActivity) this.mContext).getDB().getEntity("_C10C");

        String date = "";

        // If either entity is missing, or MIN is null or empty, the date stays empty and the time
        // view shows blank text.
        if (systemEntity != null && cmsEntity != null) {

            String timezone = systemEntity.getParamString("TIMZON");
            String timeOffset = cmsEntity.getParamString("MIN");
            String timeMode = cmsEntity.getParamString("CLK24A");

            if (timeOffset != null && !timeOffset.equals("")) {
                String[] time = timeOffset.split(",");
                String hour = time[0];
                String min = time[1];
                String sec = time[2];


                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                cal.set(Calendar.MINUTE, Integer.parseInt(min));
                cal.set(Calendar.SECOND, Integer.parseInt(sec));
                long tOffset = cal.getTimeInMillis();
                tOffset = tOffset / 1000;

                // TIME holds seconds and is multiplied by 1000 because Date takes milliseconds.
                // The result is formatted in the device's default time zone with a 12-hour clock
                // and an AM/PM marker.
                Long timeStamp = Long.parseLong(notificationItem.getParamString("TIME")) * 1000;
                Date netDate = (new Date(timeStamp));
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mma");
                date = sdf.format(netDate);
            }

        }

        notificationDateTime.setText(date);
        String notificationText = notificationItem.getParamString("SNAME");
        String notificationDesc = "";
        // SNAME is split on colons, so "Pump:Low flow" gives "Pump" on the first line and " Low
        // flow" on the second. Any parts after a second colon are dropped, and text without a
        // colon shows an empty second line.
        String[] notificationSplit = notificationText.split(":");

        if (notificationSplit.length > 0) notificationDesc = notificationSplit[0];
        notificationDescription.setText(notificationDesc + "\n " + ((notificationSplit.length > 1) ? notificationSplit[1] : ""));
        // A missing MODE defaults to "2", the blue info style; a non-numeric MODE makes
        // Integer.valueOf throw.
        String mode = notificationItem.getParamString("MODE", "2");

        // Restoring the saved colours first undoes any colour that an earlier bind set on this
        // recycled row.
        notificationDateTime.setTextColor((ColorStateList) notificationDateTime.getTag());
        notificationDescription.setTextColor((ColorStateList) notificationDescription.getTag());
        switch (Integer.valueOf(mode)) {
            case 0:
                typeIcon.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_alert));
                notificationLayoutContainer.setBackground(this.mContext.getResources().getDrawable(R.drawable.shape_rounded_corners_red));
                break;
            case 1:
                typeIcon.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_alert));
                notificationLayoutContainer.setBackground(this.mContext.getResources().getDrawable(R.drawable.shape_rounded_corners_pink));
                break;
            case 2:
                typeIcon.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_info));
                notificationLayoutContainer.setBackground(this.mContext.getResources().getDrawable(R.drawable.shape_rounded_corners_blue));
                break;
            case 3:
                typeIcon.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_info));
                notificationLayoutContainer.setBackground(this.mContext.getResources().getDrawable(R.drawable.shape_rounded_corners_green));
                break;
            // Only this branch overrides the text colour. Rows bound in the other branches use
            // the colour the row had when it was inflated.
            default:
                typeIcon.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_info));
                notificationLayoutContainer.setBackground(this.mContext.getResources().getDrawable(R.drawable.shape_rounded_corners_white));
                notificationDateTime.setTextColor(Color.parseColor("#555555"));
                notificationDescription.setTextColor(Color.parseColor("#555555"));
                break;
        }

        return vi;
    }

    /**
     * Uses the adapter's context for the DUtils call and sends an entity that holds nothing but
     * the object name.
     */
    private void notify_server(String objectName) {

        // Turns the notification's SHOMNU flag off on the controller
        Entity argEntity = new Entity(objectName);

        DUtils.setParamOnEntityHelper(this.mContext, argEntity, "SHOMNU", "OFF");
    }

}
