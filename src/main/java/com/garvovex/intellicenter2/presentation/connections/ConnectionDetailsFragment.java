/*
 * Shows the details of one installation and can open a web socket to it through BackgroundService,
 * either locally by host and port or through the cloud by token and property UUID. The
 * installation, local connection and group number arrive as intent extras on first creation and
 * are carried through saved state afterwards under the same keys. onCreateView must run first to
 * find the views that onActivityCreated fills in. While resumed the fragment listens on the Otto
 * bus, and a connected WebSocketEvent switches to HomeActivity.
 */
package com.garvovex.intellicenter2.presentation.connections;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.WebSocketEvent;
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.application.model.LocalConnection;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.squareup.otto.Subscribe;

public class ConnectionDetailsFragment extends BaseConnectionFragment {

    /**
     * Kept so connectToProperty can hide the whole screen once the open request is sent.
     */
    private View rootView;

    private TextView AddressLine1;
    private TextView AddressLine2;
    private TextView OwnerName;
    private TextView TimeZone;
    private TextView PhoneNumber;
    private TextView EmailAddress;
    private Button btnDelete;
    private Button btnConnect;
    private Button button_back_to_connections;

    private LocalConnection connection;
    private Installation installation;
    /**
     * Zero selects the local path in connectToProperty; any other value selects the cloud path.
     */
    private int groupNumber;

    // time zone names with their UTC offset, separated by a colon
    private final String[] timeZones = { "Samoa Standard Time:-11",  "Tahiti Time:-10",  "Alaska Standard Time:-9",  "Pacific Standard Time:-8",
    "Mountain Standard Time:-7",  "Central Standard Time:-6",  "Eastern Standard Time:-5",  "Chile Standard Time:-4",
    "French Guiana Time:-3",  "Fernando de Noronha Time:-2",    "Azores Time:-1",    "Greenwich Mean Time:0",  "Central European Time:1",
    "Eastern European Time:2",    "Eastern Africa Time:3",    "Georgia Standard Time:4",    "Pakistan Standard Time:5",
            "Bangladesh Standard Time:6",    "Western Indonesian Time:7",    "Australian Western Standard Time:8",  "Japan Standard Time:9",
            "Australian Eastern Standard Time:10",    "Solomon Islands Time:11",    "Marshall Islands Time:12",  "Apia Time:13",  "Kiritimati Time:14" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_connections_detail, container, false);

        AddressLine1 = (TextView) rootView.findViewById(R.id.address_line1);
        AddressLine2 = (TextView) rootView.findViewById(R.id.address_line2);
        OwnerName = (TextView) rootView.findViewById(R.id.owner_name);
        TimeZone = (TextView) rootView.findViewById(R.id.time_zone);
        PhoneNumber = (TextView) rootView.findViewById(R.id.phone);
        EmailAddress = (TextView) rootView.findViewById(R.id.email);

        btnDelete = (Button) rootView.findViewById(R.id.btn_remove);
        btnConnect = (Button) rootView.findViewById(R.id.btn_connect);

        button_back_to_connections = (Button) rootView.findViewById(R.id.button_back_to_connections);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh start reads the launching intent; after recreation the values come from
        // onSaveInstanceState, whose keys must stay in step with these. If the intent has no
        // extras, the fields stay null or 0 and no detail text is set.
        if (savedInstanceState == null) {
            final Bundle bundle = getActivity().getIntent().getExtras();

            if (bundle != null) {
                installation = (Installation) bundle.getSerializable("Installation");
                connection = (LocalConnection) bundle.getSerializable("Connection");
                groupNumber = bundle.getInt("Group");
            }
        } else {
            installation = (Installation) savedInstanceState.getSerializable("Installation");
            connection = (LocalConnection) savedInstanceState.getSerializable("Connection");
            groupNumber = savedInstanceState.getInt("Group");
        }

        if (installation != null) {

            String address = installation.getAddress();
            // Each missing or empty field is shown as "--".
            AddressLine1.setText(address == null || address.isEmpty() ? "--" : address);

            String city = installation.getCity();
            String state = installation.getState();
            String zip = installation.getZip();

            // The second line needs all three parts: city "A", state "B" and zip "1" give "A, B
            // 1", but if any of them is null or empty the whole line becomes "--".
            city = city == null || city.isEmpty() || state == null || state.isEmpty() || zip == null || zip.isEmpty() ? "--" : city +", "+state+" "+zip;
            AddressLine2.setText(city);

            String ownerName = installation.getOwnerName();
            OwnerName.setText(ownerName == null || ownerName.isEmpty() ? "--" : ownerName);

            String phone = installation.getPhone();
            PhoneNumber.setText(phone == null || phone.isEmpty() ? "--" : phone);

            String email = installation.getEmail();
            EmailAddress.setText(email == null || email.isEmpty() ? "--" : email);

            // installation.getTimeZone() is compared with the offset after the colon, so "-5"
            // shows "Eastern Standard Time". If nothing matches, or any exception is thrown, the
            // label keeps the text it already had.
            try{
                for(String str:timeZones){
                    if(str.split(":")[1].equals(installation.getTimeZone())){
                        TimeZone.setText(str.split(":")[0]);
                        break;
                    }
                }
            } catch (Exception e) {

            }

            btnDelete.setVisibility(View.GONE);
            // When connected, the connect button gets the open action; otherwise it is relabelled
            // as offline in red. In both cases the lines below then disable and hide it along with
            // the delete button.
            if(installation.getConnected())
                btnConnect.setOnClickListener((View v) -> connectToProperty());
            else {
                btnConnect.setText(getResources().getString(R.string.installation_offline_button));
                btnConnect.setTextColor(getResources().getColor(R.color.material_red));
            }
            btnConnect.setEnabled(false);
            btnConnect.setVisibility(View.GONE);

            btnDelete.setEnabled(false);
            btnDelete.setVisibility(View.GONE);
        }

        // The back button finishes the hosting activity, returning to the previous screen in the
        // task.
        button_back_to_connections.setOnClickListener((View v) -> getActivity().finish());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onActivityCreated; the model objects are stored
        // as Serializable.
        outState.putSerializable("Installation", installation);
        outState.putSerializable("Connection", connection);
        outState.putInt("Group", groupNumber);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration follows resume and pause, so bus events reach this fragment only while it
        // is in the foreground, and each register has a matching unregister.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {

        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void webSocketEventAvailable(WebSocketEvent event) {
        if (event != null) {
            // Only a connected event leads anywhere; a null or disconnected event leaves the
            // screen as it is.
            if (event.isConnected()) {
                // go to the home screen
                Intent homeIntent = new Intent(getContext(), HomeActivity.class);
                homeIntent.putExtra("RequestData", true);
                startActivity(homeIntent);
                finish();
            }
        }
    }

    public void connectToProperty() {

        Intent openIntent = new Intent(getContext(), BackgroundService.class);
        openIntent.setAction("com.garvovex.intellicenter2.action.OPEN_WEB_SOCKET");
        // opening local system?
        if (groupNumber == 0) {
            openIntent.putExtra("com.garvovex.intellicenter2.extra.IP_ADDRESS", connection.getHost());
            openIntent.putExtra("com.garvovex.intellicenter2.extra.PORT", connection.getPort());
        } // or cloud
        else {
            openIntent.putExtra("com.garvovex.intellicenter2.extra.TOKEN", getAccount().getToken());
            openIntent.putExtra("com.garvovex.intellicenter2.extra.PROPERTY", installation.getPropertyUUID());
        }
        startService(openIntent);
        // The outcome is not awaited here; the screen is hidden, and a later connected
        // WebSocketEvent handled by webSocketEventAvailable moves on to HomeActivity.
        rootView.setVisibility(View.GONE);
    }

    private int getImageResource(String imageName) {
        // Drops the last four characters, the length of an extension such as ".png", so "pool.png"
        // becomes "pool", which is then looked up as a drawable in this app's package.
        // getIdentifier returns 0 when no such drawable exists, and a name shorter than four
        // characters makes substring throw.
        String drawable = String.format(imageName.substring(0, imageName.length() - 4));
        return getContext().getResources().getIdentifier(drawable, "drawable", getContext().getPackageName());
    }
}
