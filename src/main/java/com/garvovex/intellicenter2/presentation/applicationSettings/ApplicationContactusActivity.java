/*
 * Shows the contact-us screen. It inflates the layout, places an ApplicationContactusFragment in
 * the container on first creation, and wires a back image to normal back handling. The menu comes
 * from dashboard_other, and the contact-us entry is declined on this screen.
 */
package com.garvovex.intellicenter2.presentation.applicationSettings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.base.BaseActivity;

public class ApplicationContactusActivity extends BaseActivity {
    private ImageView ivBackContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);

        ivBackContact = findViewById(R.id.ivBackContact);

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();

            ApplicationContactusFragment fragment = new ApplicationContactusFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }

        ivBackContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getMenuResId() {
        return R.menu.dashboard_other;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Returning false before the super call keeps the base class from acting on this item and
        // reports it as unhandled.
        if (id == R.id.action_contact_us) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
