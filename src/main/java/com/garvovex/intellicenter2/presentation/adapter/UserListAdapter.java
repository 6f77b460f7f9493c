/*
 * Lists property users, each with an invitation status icon and a selection checkbox, and tells
 * the owning UserListFragment whether its delete button should be enabled. Selection is stored on
 * each PropertyUser. getSelectedUsers collects it by walking the same list that ArrayAdapter was
 * given, and refreshUsers and clearList change that list in place. The current account's own row
 * has no checkbox, so that user cannot be ticked in this list.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.data.model.PropertyUser;
import com.garvovex.intellicenter2.presentation.manageUsers.UserListFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends ArrayAdapter<PropertyUser> {

    private final UserListFragment fragment;
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final ArrayList<PropertyUser> userList;

    private final Drawable statusAccepted;
    private final Drawable statusBounced;
    private final Drawable statusExpired;
    private final Drawable statusNoResponse;
    private final Drawable statusSelf;


    public UserListAdapter(Context context, ArrayList objects, UserListFragment fragment) {
        super(context, 0, objects);
        // Keeps the list that ArrayAdapter was built on; ArrayAdapter's clear and addAll act on
        // that list, so userList follows them.
        this.userList = objects;
        this.fragment = fragment;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // The drawables are loaded once here and shared by all rows.
        this.statusAccepted = this.context.getResources().getDrawable(R.drawable.ic_checkbox_green);
        this.statusBounced = this.context.getResources().getDrawable(R.drawable.ic_invite_bounced);
        this.statusExpired = this.context.getResources().getDrawable(R.drawable.ic_mobile_alert);
        this.statusNoResponse = this.context.getResources().getDrawable(R.drawable.ic_invite_no_reponse);
        this.statusSelf = this.context.getResources().getDrawable(R.drawable.ic_checkbox_green);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PropertyUser user = getItem(position);
        PreferenceSettings.getInstance(getContext());
        ViewHolder holder;
        // A tick is kept on the user, and the checkbox is rebound from it on every bind.

        if (convertView == null) {

            convertView = this.layoutInflater.inflate(R.layout.row_user, parent, false);

            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text1);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);


            // Associate the holder with the view for later lookup.
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        holder.label.setText(user.userName);

        if (user.details != null && user.details.getStatus() != null) {
            // Statuses are compared with the upper-case words, such as "ACCEPTED". Any other
            // non-null status, including a lower-case "accepted", shows the no-response icon.
            if ("accepted".toUpperCase().equals(user.details.getStatus())) {

                holder.label.setCompoundDrawablesWithIntrinsicBounds(this.statusAccepted, null, null, null);

            } else if ("bounced".toUpperCase().equals(user.details.getStatus())) {

                holder.label.setCompoundDrawablesWithIntrinsicBounds(this.statusBounced, null, null, null);

            } else if ("expired".toUpperCase().equals(user.details.getStatus())) {

                holder.label.setCompoundDrawablesWithIntrinsicBounds(this.statusExpired, null, null, null);

            } else {
                holder.label.setCompoundDrawablesWithIntrinsicBounds(this.statusNoResponse, null, null, null);
            }
        } else {
            // With no details or no status, the icon is removed, which also clears any icon left
            // on a recycled row.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The listener reads the user from the checkbox tag, which is reset on each bind, so a
        // recycled row acts on its current user rather than the one it first showed.
        holder.checkBox.setOnClickListener(v -> {

            CheckBox checkbox = (CheckBox) v;
            PropertyUser u = (PropertyUser) checkbox.getTag();
            u.setSelected(checkbox.isChecked());
            // The delete button stays enabled while at least one user in the list is selected.
            fragment.setDeleteButtonEnabled((getSelectedUsers().size() > 0));

        });

        holder.checkBox.setTag(user);
        holder.checkBox.setChecked(user.isSelected());

        // Names are matched against the signed-in account without regard to case, and
        // currentEmailAccount must not be null.
        if (Security.currentEmailAccount.equalsIgnoreCase(user.userName)) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    public void clearList() {

        this.clear();
    }

    private static class ViewHolder {

        public CheckBox checkBox;
        public TextView label;
    }

    /**
     * Replaces the contents in place, so the selection flags now come from the newly passed
     * PropertyUser objects.
     */
    public void refreshUsers(List<PropertyUser> pools) {
        this.clear();
        this.addAll(pools);
        this.notifyDataSetChanged();
    }

    /**
     * Returns a new list of the selected users in list order; the list is empty when no user is
     * selected.
     */
    public ArrayList<PropertyUser> getSelectedUsers() {

        ArrayList<PropertyUser> users = new ArrayList<>();

        for (PropertyUser user : this.userList) {
            if (user.isSelected()) {
                users.add(user);
            }
        }

        return users;
    }
}
