package com.garvovex.intellicenter2.presentation.manageUsers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.UserAddedEvent;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.squareup.otto.Subscribe;

/**
 * Invites a user to the pool by e-mail: sends ADD_USER with the address under "EMAIL" through
 * BackgroundService, then waits for the UserAddedEvent. On success the screen closes and the user
 * list fetches again; on error the message shows and the address can be corrected.
 */
public class AddUserFragment extends Fragment {

    private EditText emailInput;
    private Button inviteButton;

    public AddUserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_user, container, false);
        emailInput = root.findViewById(R.id.add_user_email);
        inviteButton = root.findViewById(R.id.add_user_button);
        inviteButton.setOnClickListener(v -> addUser());
        return root;
    }

    private void addUser() {
        String email = emailInput.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.add_user_invalid_email));
            return;
        }
        // One invitation at a time: the button comes back with the answer.
        inviteButton.setEnabled(false);

        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.setAction("ADD_USER");
        intent.putExtra("EMAIL", email);
        getActivity().startService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void userAddedEvent(UserAddedEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Otto delivers on the posting thread.
        getActivity().runOnUiThread(() -> {
            if (getActivity() == null) {
                return;
            }
            if (event.isError()) {
                NextGenToast.makeTextError(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
                inviteButton.setEnabled(true);
            } else {
                NextGenToast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
        });
    }
}
