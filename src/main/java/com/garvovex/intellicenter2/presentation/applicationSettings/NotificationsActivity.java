/*
 * Lists status messages from the local database, newest first, with a spinner that narrows them to
 * all, alerts or warnings. The spinner sets mode_filter, which update_views_notifications reads
 * each time it rebuilds the adapter. Rebuilds happen on spinner selection and whenever MyTimmer
 * finishes. onResume starts the timer and onPause cancels it.
 */
package com.garvovex.intellicenter2.presentation.applicationSettings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.adapter.NotificationListAdapter;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class NotificationsActivity extends NextGenActivity {

    private NotificationsActivity mContext;

    private Toolbar toolbar;

    private ListView listView_notifications;

    private Spinner spinner_notifications;

    private TextView empty;

    private NotificationListAdapter notificationListAdapter;

    /**
     * -1 means no filter; 0 and 1 are compared with each message's MODE parameter.
     */
    private int mode_filter=-1;

    private MyTimmer myTimmer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);


        /* Toolbar */
        toolbar = (Toolbar) findViewById(R.id.tool_bar_notifications);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.notifications));

        mContext = this;

        if( PreferenceSettings.getInstance(this).isLocalConnection() )
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local));
        else
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));

        listView_notifications = (ListView) findViewById(R.id.listView_notifications);
        spinner_notifications = (Spinner) findViewById(R.id.spinner_notifications);

        empty = (TextView) findViewById(R.id.empty);

        // setEmptyView below takes over this view's visibility and shows it whenever the list's
        // adapter is missing or has no rows.
        empty.setVisibility(View.GONE);

        listView_notifications.setEmptyView(empty);

        ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, new String[] { "All", "Alerts", "Warnings" });
        sp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        spinner_notifications.setAdapter(sp_adapter);
        spinner_notifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps positions to MODE values: All (0) → -1, Alerts (1) → 0, Warnings (2) → 1.
                // For example, choosing Warnings keeps only messages whose MODE is 1.
                switch(position) {

                    case 0:
                        mode_filter=-1;
                        break;
                    case  1:
                        mode_filter=0;
                        break;
                    case 2:
                        mode_filter=1;
                        break;
                    default:
                        mode_filter=-1;
                        break;
                }

                // Rebuilds at once so the new filter shows without waiting for the timer.
                update_views_notifications();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Rebuilds from scratch: it fetches all status messages, drops those whose MODE differs from
     * mode_filter, sorts by TIME descending and installs a new NotificationListAdapter.
     */
    private void update_views_notifications(){

        Timber.d("Updating views...");

        List<Entity> notifications = getDB().getAllStatusMessages();

        if( mode_filter!=-1 ){

            // Walks from the end so removing index i never shifts an element still to be checked.
            for(int i=notifications.size()-1;i>=0;i--){

                int mode = Integer.valueOf(
                        notifications.get(i).getParamString("MODE")
                );

                if(mode!=mode_filter){
                    notifications.remove(i);
                }

            }

        }

        // Comparing rhs to lhs reverses the order, so a larger TIME comes first: with TIME 200 and
        // 100, the 200 message is on top.
        Collections.sort(notifications, (lhs, rhs) -> Long.valueOf( rhs.getParamString("TIME"))
                .compareTo(Long.valueOf(lhs.getParamString("TIME"))));

        notificationListAdapter = new NotificationListAdapter(this, notifications);
        listView_notifications.setAdapter(notificationListAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list every 15 s while the screen is in front; onPause stops it.
        myTimmer = new MyTimmer(15 * 1000, 15 * 1000);
        myTimmer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try{
            myTimmer.cancel();
        }
        catch(Exception e){
            ;;
        }
    }

    /**
     * Skips the superclass and adds nothing; returning true still lets the framework show the
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * A CountDownTimer used as a repeating 15 s trigger; each finish refreshes the list and starts
     * the timer again.
     */
    public class MyTimmer extends CountDownTimer
    {
        public MyTimmer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            // Refreshes first, then restarts through the outer myTimmer field, which onResume set
            // to this instance; the cycle stops when onPause cancels it.
            update_views_notifications();
            // call timer again
            myTimmer.start();
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // still waiting
        }
    }
}
