/*
 * Lists a user's installations page by page, with each row showing the name and a connected or
 * disconnected icon. addPools appends a page and records the server's total. getView asks
 * UserPoolsFragment for the next page when it binds the last loaded row while fewer rows than that
 * total are loaded.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.presentation.manageUsers.UserPoolsActivity;
import com.garvovex.intellicenter2.presentation.manageUsers.UserPoolsFragment;

import java.util.ArrayList;

public class UserPoolsAdapter extends ArrayAdapter<Installation> {

    private final UserPoolsFragment manager;
    private final Context context;
    private final LayoutInflater layoutInflater;

    private final Drawable statusConnected;
    private final Drawable statusDisconnected;

    private int totalCount;
    private final  ArrayList<Installation> connections;

    public UserPoolsAdapter(Context context, ArrayList objects, UserPoolsFragment manager) {
        super(context, 0, objects);
        // This is the same list ArrayAdapter holds, so addPools and clearList grow or empty the
        // list that the paging check counts.
        this.connections = objects;
        this.manager = manager;
        this.context = context;

        this.layoutInflater = LayoutInflater.from(context);

        this.statusConnected = this.context.getResources().getDrawable(R.drawable.connection_connected);
        this.statusDisconnected = this.context.getResources().getDrawable(R.drawable.connection_disconnected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Installation connection = getItem(position);
        ViewHolder holder;

        if (convertView == null) {

            convertView = this.layoutInflater.inflate(R.layout.row_connection, parent, false);

            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.pool_name);
            holder.btn = (Button) convertView.findViewById(R.id.btn_connect);
            // The button starts hidden when the row is created; later binds set its text and
            // colour but not its visibility.
            holder.btn.setVisibility(View.GONE);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        holder.label.setText(connection.getName())
        ;
        if(connection.getConnected()){

            holder.label.setCompoundDrawablesWithIntrinsicBounds(this.statusConnected, null, null, null);
            holder.btn.setText("ONLINE");
            holder.btn.setTextColor(this.context.getResources().getColor(R.color.material_green));

        }else{

            holder.label.setCompoundDrawablesWithIntrinsicBounds(this.statusDisconnected, null, null, null);
            holder.btn.setText("OFFLINE");
            holder.btn.setTextColor(this.context.getResources().getColor(R.color.material_red));

        }

        // Example: with 20 installations loaded and a total of 45, binding position 19 gives
        // lastPos 20, which equals the size and is below 45, so one more page is requested. While
        // totalCount is still 0, nothing is fetched.
        int lastPos = position + 1;

        // Load the next page when the last loaded row is shown
        if (lastPos == this.connections.size() && lastPos < this.totalCount) {

            this.manager.getPools();
        }

        // A tap finishes the host activity when the context is a UserPoolsActivity; with any other
        // context, the cast throws and the exception is ignored.
        holder.btn.setOnClickListener(v -> {
            try {
                ((UserPoolsActivity)this.context).finish();
            }catch (Exception ex){}
        });

        return convertView;
    }


    public void addPools(Installation[] pools, int totalCount) {

        // The total is stored before the rows are added, so the next bind already checks against
        // it. An exception from addAll, such as one caused by a null array, is ignored.
        this.totalCount = totalCount;
        try {
            this.addAll(pools);

        } catch (Exception ex) {
        }
    }

    public void clearList() {

        this.clear();
    }

    private static class ViewHolder {

        public Button btn;
        public TextView label;
    }


}
