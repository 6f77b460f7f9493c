/*
 * Shows one user's details, passed as a JSON string in the "user_json" extra. That string is
 * parsed into a PropertyUser for the title and the menu check, and it is forwarded unchanged to
 * PersonDetailFragment. Deleting takes two dialogs: a confirmation, then a choice about sending a
 * removal e-mail. Either answer starts a DELETE_USER request to BackgroundService built from the
 * e-mail and status text shown in the fragment's views, then returns to the user list. The delete
 * item is hidden when the decrypted stored username equals this user's name.
 */
package com.garvovex.intellicenter2.presentation.manageUsers;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.data.model.PropertyUser;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.login.AwsEncryptedPassword;
import com.garvovex.intellicenter2.service.BackgroundService;

/**
 * An activity representing a single Person detail screen. It is
 * mostly just a 'shell' activity containing nothing more than a
 * PersonDetailFragment.
 */
public class PersonDetailActivity extends NextGenActivity {

    /**
     * Parsed from "user_json" in onCreate. setTitle and onPrepareOptionsMenu both read userName
     * from it, so the extra must be present.
     */
    private PropertyUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);

        Gson gson = new Gson();
        user = gson.fromJson(getIntent().getStringExtra("user_json"), PropertyUser.class);

        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The raw JSON string is forwarded rather than the parsed object, so the fragment
            // parses its own copy.
            arguments.putString("user_json", getIntent().getStringExtra("user_json"));
            PersonDetailFragment fragment = new PersonDetailFragment();
            fragment.setArguments(arguments);
            // Added only on a fresh start; after recreation the fragment manager restores the
            // existing fragment.
            getFragmentManager().beginTransaction().add(R.id.person_detail_container, fragment).commit();
        }

        setTitle(user.userName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_deleteUser:
                // OK moves on to the notify dialog, and Cancel does nothing. No request is sent
                // until the second dialog is answered.
                new AlertDialog.Builder(this)
                        .setTitle("Delete?")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            notifyUser();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return true;
            case R.id.action_logoff: {
                handleLogoff("");
                return true;
            }
            case android.R.id.home:
                Intent intent = new Intent(PersonDetailActivity.this, UserListActivity.class);
                navigateUpTo(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both buttons delete the user. They differ only in the NOTIFY flag sent to the service, true
     * for Yes and false for No.
     */
    private void notifyUser() {
        new AlertDialog.Builder(this)
                .setTitle("Notify?")
                .setMessage("Would you like an e-mail notice sent to this account to let them know they have been removed from this pool?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    deleteUser(true);
                })
                .setNegativeButton("No", (dialog, which) -> {
                    deleteUser(false);
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The e-mail and status are read from the text shown in the fragment's views, not from the
     * user field. Those views must already exist in the layout when this runs.
     */
    private void deleteUser(boolean notify) {
        Intent intent = new Intent(PersonDetailActivity.this, BackgroundService.class);
        intent.setAction("DELETE_USER");
        intent.putExtra("EMAIL", ((TextView) findViewById(R.id.user_email)).getText().toString());
        intent.putExtra("STATUS", ((TextView) findViewById(R.id.user_status)).getText().toString());
        intent.putExtra("NOTIFY", notify);
        startService(intent);

        // Returns to the list right after starting the service, without waiting for the delete to
        // finish.
        intent = new Intent(PersonDetailActivity.this, UserListActivity.class);
        navigateUpTo(intent);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PersonDetailActivity.this, UserListActivity.class);
        navigateUpTo(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_details, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The logged-in user cannot delete their own account
        MenuItem item = menu.findItem(R.id.action_deleteUser);
        PreferenceSettings settings = PreferenceSettings.getInstance(this);
        // The stored username is decrypted before the comparison. The result must be non-null,
        // because equals is called on it.
        String email = new AwsEncryptedPassword().decryptString(settings.getUsername());
        // For example, if the decrypted value equals user.userName, the delete item is hidden and
        // the signed-in account cannot remove itself from this screen.
        if (email.equals(user.userName)) {
            item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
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

}
