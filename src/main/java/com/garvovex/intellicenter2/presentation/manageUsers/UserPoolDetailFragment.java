/*
 * Parses the pool from the "user_json" argument with Gson and fills the fixed text views of the
 * layout. With no arguments or no JSON it returns the layout unfilled. joinAddress builds a
 * two-line address from four optional fields, leaving out empty or null ones together with their
 * separators.
 */
package com.garvovex.intellicenter2.presentation.manageUsers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.PoolUserDetails;

/**
 * Shows one pool (installation) of the account: name, owner, contact, address and whether it is
 * on line. The pool arrives as Gson JSON of PoolUserDetails under "user_json".
 */
public class UserPoolDetailFragment extends Fragment {

    public static final String ARG_USER_JSON = "user_json";

    public UserPoolDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pool_detail, container, false);

        PoolUserDetails pool = null;
        if (getArguments() != null) {
            // Gson gives null for a null or empty string, which the check below handles; malformed
            // JSON throws instead.
            pool = new Gson().fromJson(getArguments().getString(ARG_USER_JSON), PoolUserDetails.class);
        }
        // Without a pool nothing is set, so the views keep the layout's own text.
        if (pool == null) {
            return root;
        }

        ((TextView) root.findViewById(R.id.pool_name)).setText(pool.poolName);
        ((TextView) root.findViewById(R.id.pool_owner_name)).setText(pool.ownerName);
        ((TextView) root.findViewById(R.id.pool_email)).setText(pool.email);
        ((TextView) root.findViewById(R.id.pool_phone)).setText(pool.phone);
        ((TextView) root.findViewById(R.id.pool_address)).setText(joinAddress(pool));
        // OnLine is absent from some answers; unknown is shown as off line.
        ((TextView) root.findViewById(R.id.pool_status)).setText(
                Boolean.TRUE.equals(pool.onLine) ? R.string.pool_status_online : R.string.pool_status_offline);
        return root;
    }

    /**
     * The street, then "city, state zip", skipping parts that are missing.
     */
    private static String joinAddress(PoolUserDetails pool) {
        // Traced: city "Springfield", no state and zip "12345" give "Springfield 12345". A state
        // alone gives just the state, with no leading comma or space.
        StringBuilder cityLine = new StringBuilder();
        if (pool.city != null && !pool.city.isEmpty()) {
            cityLine.append(pool.city);
        }
        if (pool.state != null && !pool.state.isEmpty()) {
            if (cityLine.length() > 0) {
                cityLine.append(", ");
            }
            cityLine.append(pool.state);
        }
        if (pool.zip != null && !pool.zip.isEmpty()) {
            if (cityLine.length() > 0) {
                cityLine.append(' ');
            }
            cityLine.append(pool.zip);
        }
        StringBuilder address = new StringBuilder();
        if (pool.address != null && !pool.address.isEmpty()) {
            address.append(pool.address);
        }
        // With both a street and a city line the result is "12 Main St\nSpringfield 12345". With
        // only one of them there is no newline, and with neither it is "".
        if (cityLine.length() > 0) {
            if (address.length() > 0) {
                address.append('\n');
            }
            address.append(cityLine);
        }
        return address.toString();
    }
}
