package com.garvovex.intellicenter2.presentation.manageUsers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.PropertyUser;

/**
 * Shows one user of the pool: the e-mail address and the invitation status. The user arrives as
 * Gson JSON under "user_json". PersonDetailActivity reads both texts back when deleting the user,
 * so they hold the raw values.
 */
public class PersonDetailFragment extends Fragment {

    public static final String ARG_USER_JSON = "user_json";

    public PersonDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_person_detail, container, false);
        TextView userEmail = root.findViewById(R.id.user_email);
        TextView userStatus = root.findViewById(R.id.user_status);

        PropertyUser user = null;
        if (getArguments() != null) {
            user = new Gson().fromJson(getArguments().getString(ARG_USER_JSON), PropertyUser.class);
        }
        if (user != null) {
            userEmail.setText(user.userName);
            if (user.details != null && user.details.getStatus() != null) {
                userStatus.setText(user.details.getStatus());
            }
        }
        return root;
    }
}
