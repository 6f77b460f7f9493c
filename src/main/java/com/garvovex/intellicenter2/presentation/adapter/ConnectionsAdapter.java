/*
 * Feeds an expandable list with two fixed groups, local systems (group 0) and remote systems
 * (group 1). Each group has a visible list that the views read and a full copy that filter
 * rebuilds the visible list from. Every add goes to both lists, and local adds also store the
 * LocalConnection that rows look up by name. Each child row is built by a tablet or phone
 * installation view, chosen at bind time.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.application.model.LocalConnection;
import com.garvovex.intellicenter2.presentation.connections.DeleteConnectionListener;
import com.garvovex.intellicenter2.presentation.view.InstallationPhoneView;
import com.garvovex.intellicenter2.presentation.view.InstallationTabletView;
import com.garvovex.intellicenter2.presentation.view.InstallationView;
import com.garvovex.intellicenter2.util.Utilities;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ConnectionsAdapter extends BaseExpandableListAdapter {
    /**
     * Header texts. The remote header switches to the "Not logged in" form from a stored
     * preference.
     */
    public static final String LOCAL_TITLE = "Local Systems";
    public static final String REMOTE_TITLE = "Remote Systems";
    public static final String REMOTE_TITLE_DISCONNECTED = "Remote Systems (Not logged in)";

    /**
     * These group positions also serve as group ids.
     */
    public static final int LOCAL_CONNECTION = 0;
    public static final int REMOTE_CONNECTION = 1;

    private static final int CONNECTION_LIST_COUNT = 2;

    private final Context context;

    private final LayoutInflater layoutInflater;

    /**
     * The visible remote rows, which filter rebuilds.
     */
    private final List<Installation> remoteConnections;
    /**
     * The full remote copy, which filter reads and never changes.
     */
    private ArrayList<Installation> remoteConnectionsList;
    private final List<Installation> localConnections;
    private ArrayList<Installation> localConnectionsList;
    /**
     * Connection details for local rows, matched to an Installation by name in getLocalConnection.
     */
    private final List<LocalConnection> localConnectionData;
    private final DeleteConnectionListener deleteConnectionListener;
    /**
     * Each entry is "name:UTC offset". getTimezoneString splits on ":" and matches the offset part
     * against an installation's time zone.
     */
    private final String[] timeZones = {
            "Samoa Standard Time:-11",
            "Tahiti Time:-10",
            "Alaska Standard Time:-9",
            "Pacific Standard Time:-8",
            "Mountain Standard Time:-7",
            "Central Standard Time:-6",
            "Eastern Standard Time:-5",
            "Chile Standard Time:-4",
            "French Guiana Time:-3",
            "Fernando de Noronha Time:-2",
            "Azores Time:-1",
            "Greenwich Mean Time:0",
            "Central European Time:1",
            "Eastern European Time:2",
            "Eastern Africa Time:3",
            "Georgia Standard Time:4",
            "Pakistan Standard Time:5",
            "Bangladesh Standard Time:6",
            "Western Indonesian Time:7",
            "Australian Western Standard Time:8",
            "Japan Standard Time:9",
            "Australian Eastern Standard Time:10",
            "Solomon Islands Time:11",
            "Marshall Islands Time:12",
            "Apia Time:13",
            "Kiritimati Time:14"};

    public ConnectionsAdapter(Context context, DeleteConnectionListener listener) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        remoteConnections = new ArrayList<>();
        remoteConnectionsList = new ArrayList<>();
        localConnections = new ArrayList<>();
        localConnectionsList = new ArrayList<>();
        localConnectionData = new ArrayList<>();
        deleteConnectionListener = listener;
    }

    public List<LocalConnection> getLocalConnectionData() {
        return localConnectionData;
    }

    public List<Installation> getRemoteConnectionData() {
        return remoteConnections;
    }

    /**
     * A null array adds nothing but still notifies. Each entry goes through addRemote, so
     * duplicates replace earlier equal ones.
     */
    public void addRemoteList(Installation[] list) {
        if (list != null) {
            for (Installation inst : list) {
                addRemote(inst);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The full copy is cleared too, so filter("") does not bring cleared entries back.
     */
    public void clearRemoteList() {
        try {
            remoteConnections.clear();
            remoteConnectionsList.clear();
            notifyDataSetChanged();
        } catch(Exception e){
            Timber.e(e.getMessage());
        }
    }

    /**
     * An equal installation is replaced in place; otherwise the device is appended. The same is
     * then done in the full copy, so entries hidden by a filter are kept.
     */
    public void addRemote(Installation device) {
        addOrReplace(remoteConnections, device);
        addOrReplace(remoteConnectionsList, device);
    }

    /**
     * Builds an Installation from the connection's name and host with the flag true. It adds that
     * Installation to the visible and full local lists and adds the connection to
     * localConnectionData.
     */
    public void addLocal(LocalConnection connection) {
        addOrReplace(localConnectionData, connection);
        final Installation installation = new Installation(connection.getName(), connection.getHost(), true);
        addOrReplace(localConnections, installation);
        addOrReplace(localConnectionsList, installation);
    }

    /** Replaces an equal element in place, or appends the item when there is none. */
    private static <T> void addOrReplace(List<T> list, T item) {
        final int position = list.indexOf(item);
        if (-1 == position)
            list.add(item);
        else
            list.set(position, item);
    }

    /**
     * Returns the first stored connection whose name equals the device's name, or null if none is
     * found.
     */
    public LocalConnection getLocalConnection(Installation device) {
        try {
            for (LocalConnection connection : localConnectionData)
                if (connection.getName().equals(device.getName()))
                    return connection;
        }catch(ConcurrentModificationException e){
            //added this catch block because sometimes we get exceptions being
            //thrown here.. cannot do much... just catching to prevent crashes
            Timber.d("Concurrent Modification exception thrown here sometimes.. cannot do much.  just catching to prevent crashes.");
        }
        return null;
    }

    /**
     * The full local copy is cleared too and nothing is notified.
     */
    public void clearLocalList() {
        localConnections.clear();
        localConnectionData.clear();
        localConnectionsList.clear();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Installation getChild(final int groupPosition, final int childPosition) {
        // Any group other than LOCAL_CONNECTION is read as the remote group.
        if (groupPosition == LOCAL_CONNECTION)
            return localConnections.get(childPosition);
        else
            return remoteConnections.get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        // Remote rows get an empty LocalConnection, and only local rows get isLocal true.
        Installation device = null;
        LocalConnection activeConnection = null;
        boolean isLocal = false;
        if (groupPosition == ConnectionsAdapter.LOCAL_CONNECTION && localConnections.size() > childPosition) {
            device = localConnections.get(childPosition);

            activeConnection = getLocalConnection(device);
            isLocal = true;
        } else if (remoteConnections.size() > childPosition) {
            activeConnection = new LocalConnection("", "", 0);
            device = remoteConnections.get(childPosition);
        }

        final InstallationView installationView;
        // The row view class depends on screen type, and a tablet row also receives the delete
        // listener.
        if (Utilities.isTablet(context)) {
            installationView = new InstallationTabletView(context, deleteConnectionListener);
        } else {
            installationView = new InstallationPhoneView(context);
        }

        // Builds a fresh view on every call and does not reuse convertView.
        convertView = installationView.CreateView(layoutInflater, parent);
        convertView.setTag(installationView);
        installationView.UpdateView(device, groupPosition, activeConnection, isLocal);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == LOCAL_CONNECTION)
            return localConnections.size();
        else
            return remoteConnections.size();
    }

    @Override
    public long getCombinedChildId(final long groupId, final long childId) {
        // Remote child ids are offset by the local count. With 3 local rows, remote child 2 gets
        // 5, and local child 2 stays 2.
        if (LOCAL_CONNECTION == groupId) {
            return childId;
        }
        else {
            return childId + localConnections.size();
        }
    }

    @Override
    public long getCombinedGroupId(final long groupId) {
        return groupId;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        // Returns the visible list for the group, not a header label.
        return (groupPosition == LOCAL_CONNECTION) ? localConnections : remoteConnections;
    }

    @Override
    public int getGroupCount() {
        return CONNECTION_LIST_COUNT;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.row_connections_header, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (groupPosition == LOCAL_CONNECTION) {
            // For example, "Local Systems (3)". The count is the visible, filtered size.
            String label = LOCAL_TITLE + " (" + Integer.toString(localConnections.size()) + ")";
            holder.label.setText(label);
            holder.label.setTextColor(context.getColor(R.color.light_black));
        }
        else {
            String count = Integer.toString(remoteConnections.size());
            // The title depends on the stored login status, and the count is the visible remote
            // size.
            String label = (PreferenceSettings.getInstance(context).getLoggedInStatus()) ? REMOTE_TITLE : REMOTE_TITLE_DISCONNECTED;
            label += (" (" + count + ")");
            holder.label.setText(label);
            holder.label.setTextColor(context.getColor(R.color.light_black));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when the lists are filtered or rebuilt.
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Always false, so both group headers stay even when there are no connections.
        return false;
    }

    @Override
    public void onGroupCollapsed(final int groupPosition) {

    }

    @Override
    public void onGroupExpanded(final int groupPosition) {

    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    public void filter(String charText) {
        // Matching is case-insensitive because the query and each field are lowercased with the
        // default locale.
        charText = charText.toLowerCase(Locale.getDefault());
        remoteConnections.clear();
        localConnections.clear();
        // An empty query copies the full lists back into the visible ones.
        if (charText.length() == 0) {
            remoteConnections.addAll(remoteConnectionsList);
            localConnections.addAll(localConnectionsList);
            notifyDataSetChanged();
        } else {
            // Fields are tried in order with else-if, so each installation is added at most once.
            // A null field is skipped, not matched.
            for (Installation inst : remoteConnectionsList) {
                if (inst.getPropertyUUID()!=null && inst.getPropertyUUID().toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                else if (inst.getAddress()!=null && inst.getAddress().toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                else if (inst.getCity()!=null && inst.getCity().toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                else if (inst.getName()!=null && inst.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                else if (inst.getEmail()!=null && inst.getEmail().toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                else if (inst.getOwnerName()!=null && inst.getOwnerName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                else if (inst.getLocation()!=null && inst.getLocation().toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                else if (inst.getPhone()!=null && inst.getPhone().toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                else if (inst.getState()!=null && inst.getState().toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                else if (inst.getZip()!=null && inst.getZip().toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                else if (inst.getTimeZone()!=null   && getTimezoneString(inst).toLowerCase(Locale.getDefault()).contains(charText)) {
                    remoteConnections.add(inst);
                }
                notifyDataSetChanged();
            }
            // Local installations are matched only on UUID and name.
            for (Installation inst : localConnectionsList) {
                if (inst.getPropertyUUID()!=null && inst.getPropertyUUID().toLowerCase(Locale.getDefault()).contains(charText)) {
                    localConnections.add(inst);
                }
                else if (inst.getName()!=null && inst.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    localConnections.add(inst);
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the name for the installation's offset, or "" when nothing matches or an exception
     * is thrown.
     */
    private String getTimezoneString(Installation inst) {
        try {
            for (String time_zone_value : timeZones) {
                String[] split_array = time_zone_value.split(":");
                if (split_array[1].equals(inst.getTimeZone())) {
                    return split_array[0];
                }
            }
            return "";
        }catch (Exception e){
            return "";
        }
    }

    private static class ViewHolder {
        public TextView label;
    }
}
