/*
 * Phone-sized list row for one installation, built on InstallationView. initChildViews finds the
 * row's text fields, hides the owner and address details, and wires a See More/See Less toggle
 * whose state lives in expanded. UpdateView runs on every bind: it fills those fields from the
 * Installation, colors the row by its online flag and sets up the connect button. In local mode
 * the row shows the host address in place of the name and labels the button Dashboard. It also
 * shows a masked numeric passcode field, loaded from and saved back through
 * LocalModeAuthentication under that host.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.application.model.LocalConnection;
import com.garvovex.intellicenter2.presentation.connections.LocalModeAuthentication;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;

import timber.log.Timber;

public class InstallationPhoneView  extends InstallationView {
   /**
    * Static, so one value is shared by every row; in remote mode UpdateView reads it to decide
    * whether the last remote property's row says Dashboard instead of Connect.
    */
   public static boolean comingBackToSystemsScreen = false;

    private TextView ownerName;
    private TextView ownerPhone;
    private TextView ownerEmail;
    private TextView addressLine1;
    private TextView addressLine2;
    private TextView onlineStatus;
    private TextView propertyId;
    private TextView passcodeLabel;
    private TextView propertyTimezone;
    private EditText localModeAdminPin;
    /**
     * Per-row toggle state. UpdateView reads it so that rebinding keeps the address lines shown or
     * hidden to match the current See More/See Less label.
     */
    private boolean expanded = false;
    private TextView seeMoreOrLess;
    /**
     * Kept so the next UpdateView can detach it before changing the passcode field; otherwise text
     * set during a later bind would be saved by the watcher from an earlier bind, under the
     * earlier host.
     */
    private TextWatcher passcodeWatcher;

    /**
     * Each entry is a display name and a UTC offset in whole hours, split at the first colon;
     * getTimezoneString matches the part after the colon.
     */
    private final String[] timeZones = new String[]{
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

    public InstallationPhoneView(Context context) {
        super(context);
    }

    @Override
    protected void initChildViews(View view) {
        super.initChildViews(view);
        ownerName = view.findViewById(R.id.owner_name);
        ownerPhone = view.findViewById(R.id.owner_phone);
        ownerEmail = view.findViewById(R.id.owner_email);
        propertyTimezone = view.findViewById(R.id.property_timezone);
        seeMoreOrLess = view.findViewById(R.id.see_more_or_less);
        addressLine1 = view.findViewById(R.id.address_line1);
        addressLine2 = view.findViewById(R.id.address_line2);
        propertyId = view.findViewById(R.id.pool_propertyID);
        onlineStatus = view.findViewById(R.id.online_status);
        localModeAdminPin = view.findViewById(R.id.local_mode_admin_pin);
        passcodeLabel = view.findViewById(R.id.passcode_label);
        poolName = view.findViewById(R.id.pool_name);
        btnConnect = view.findViewById(R.id.btn_connect);

        // Details start hidden to agree with expanded starting false.
        ownerName.setVisibility(View.GONE);
        ownerPhone.setVisibility(View.GONE);
        ownerEmail.setVisibility(View.GONE);
        propertyTimezone.setVisibility(View.GONE);
        addressLine1.setVisibility(View.GONE);
        addressLine2.setVisibility(View.GONE);



        // Flips expanded and shows or hides all six detail views together; it makes them visible
        // without checking whether UpdateView found data for them.
        seeMoreOrLess.setOnClickListener(view1 -> {
            if(expanded) {
                expanded = false;
                seeMoreOrLess.setText("See More");
                ownerName.setVisibility(View.GONE);
                ownerPhone.setVisibility(View.GONE);
                ownerEmail.setVisibility(View.GONE);
                propertyTimezone.setVisibility(View.GONE);
                addressLine1.setVisibility(View.GONE);
                addressLine2.setVisibility(View.GONE);
            }
            else {
                expanded = true;
                seeMoreOrLess.setText("See Less");
                ownerName.setVisibility(View.VISIBLE);
                ownerPhone.setVisibility(View.VISIBLE);
                ownerEmail.setVisibility(View.VISIBLE);
                propertyTimezone.setVisibility(View.VISIBLE);
                addressLine1.setVisibility(View.VISIBLE);
                addressLine2.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void UpdateView(Installation installation, int groupNumber, LocalConnection connection, boolean isLocal) {
        super.UpdateView(installation, groupNumber, connection, isLocal);
        // With a null installation nothing below runs, so every field keeps whatever the previous
        // bind set.
        if (installation != null) {
            try {
                String poolNameText = installation.getName();
                // A null or empty name becomes "--". The value is kept in poolNameText because
                // local mode later moves it to the status line.
                if(poolNameText == null || poolNameText.isEmpty())
                    poolNameText = "--";
                poolName.setText(poolNameText.isEmpty() ? "--" : poolNameText);

                // With no address the first line is hidden even when expanded; otherwise its
                // visibility follows expanded.
                String temp = installation.getAddress();
                if(temp == null)
                    addressLine1.setVisibility(GONE);
                else {
                    addressLine1.setText(temp);
                    addressLine1.setVisibility(expanded ? VISIBLE : GONE);
                }

                String city = installation.getCity();
                String state = installation.getState();
                String zipcode = installation.getZip();
                // The second line needs all three parts; if any one is null or empty it reads "--"
                // and is hidden. With city "A", state "B" and zip "C" it reads "A, B C".
                if(city == null || city.isEmpty() || state == null || state.isEmpty() || zipcode == null || zipcode.isEmpty()) {
                    temp = "--";
                    addressLine2.setVisibility(GONE);
                }
                else {
                    temp = city + ", " + state + " " + zipcode;
                    addressLine2.setVisibility(expanded ? VISIBLE : GONE);
                }
                addressLine2.setText(temp);


                ownerName.setText(installation.getOwnerName());

                temp = installation.getPhone();
                if(temp != null)
                    ownerPhone.setText("Phone: " + temp);

                temp = installation.getEmail();
                if(temp != null)
                    ownerEmail.setText("Email: " + temp);

                // getTimezoneString returns an empty string when the stored zone matches no table
                // entry, giving "Time Zone: " with nothing after it.
                temp = getTimezoneString(installation);
                if(temp != null)
                    propertyTimezone.setText("Time Zone: " + temp);


                // Reset on each bind because rows can be rebound; the local branch and the
                // returning-remote check below may replace it with Dashboard.
                btnConnect.setText("Connect");
                // Online rows get dark text, the colored rounded button and a click handler;
                // offline rows are greyed and the button is made non-clickable.
                if(installation.getConnected()) {
                    onlineStatus.setText("Online");
                    onlineStatus.setTextColor(context.getColor(R.color.material_green));
                    poolName.setTextColor(context.getColor(R.color.light_black));
                    propertyId.setTextColor(context.getColor(R.color.light_black));
                    ownerName.setTextColor(context.getColor(R.color.light_black));
                    ownerEmail.setTextColor(context.getColor(R.color.light_black));
                    ownerPhone.setTextColor(context.getColor(R.color.light_black));
                    propertyTimezone.setTextColor(context.getColor(R.color.light_black));
                    addressLine1.setTextColor(context.getColor(R.color.light_black));
                    addressLine2.setTextColor(context.getColor(R.color.light_black));
                    btnConnect.setTextColor(context.getColor(R.color.garvovex_blue_bright_ADA));
                    btnConnect.setBackgroundResource(R.drawable.shape_rounded_corners_garvovex_bright_blue_2dp);
                    btnConnect.setFocusable(false);
                    btnConnect.setOnClickListener(v -> {
                        LocalModeAuthentication localModeAuthentication = new LocalModeAuthentication(getContext());
                        // The PIN field's current text is stored for this connection's host before
                        // connecting. Then the keyboard the field may have raised is closed, using
                        // the clicked view's window token.
                        localModeAuthentication.savePasscodeForLocalProperty(connection.getHost(), localModeAdminPin.getText().toString());
                        connectToProperty();
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService
                                    (Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    });
                }
                else {
                    onlineStatus.setText("Offline");
                    onlineStatus.setTextColor(context.getColor(R.color.material_red));
                    poolName.setTextColor(context.getColor(R.color.medium_gray));
                    propertyId.setTextColor(context.getColor(R.color.medium_gray));
                    ownerName.setTextColor(context.getColor(R.color.medium_gray));
                    ownerEmail.setTextColor(context.getColor(R.color.medium_gray));
                    ownerPhone.setTextColor(context.getColor(R.color.medium_gray));
                    propertyTimezone.setTextColor(context.getColor(R.color.medium_gray));
                    addressLine1.setTextColor(context.getColor(R.color.medium_gray));
                    addressLine2.setTextColor(context.getColor(R.color.medium_gray));
                    btnConnect.setClickable(false);
                    btnConnect.setTextColor(context.getColor(R.color.medium_gray));
                    btnConnect.setBackgroundResource(R.drawable.shape_rounded_corners_grey_2dp);
                }

                // Detaching first means the setText calls below do not trigger a save, both the
                // one loading the saved passcode and the one clearing the field in remote mode.
                if (passcodeWatcher != null)
                    localModeAdminPin.removeTextChangedListener(passcodeWatcher);
                // ipAddress is reassigned, so the anonymous watcher below cannot capture it and
                // uses the final copy hostAddress instead.
                String ipAddress = "";
                if (isLocal) {
                    if(connection != null) {
                        final String hostAddress = connection.getHost();
                        ipAddress = hostAddress;
                        // The title shows the host address instead of the name; poolNameText still
                        // holds the name for the status line.
                        if(null != hostAddress) {
                            poolName.setText(ipAddress);
                            Typeface textFont = context.getResources().getFont(R.font.sfprotext_regular);
                            poolName.setTypeface(textFont);
                            poolName.setTextColor(Color.BLACK);
                            poolName.setTextSize(13); //  ('FontName', 'SF Pro Text', 'FontWeight', 'regular', 'FontSize', 13, 'color', 'black');
                        }
                    }

                    // In local mode the status line carries the property name rather than Online
                    // or Offline.
                    onlineStatus.setText(poolNameText);
                    onlineStatus.setTextColor(Color.BLACK);
                    onlineStatus.setTextSize(16);

                    btnConnect.setText("Dashboard");
                    seeMoreOrLess.setText("");
                    seeMoreOrLess.setVisibility(View.GONE);
                    propertyId.setText("");
                    propertyId.setVisibility(View.INVISIBLE);
                    passcodeLabel.setVisibility(View.VISIBLE);
                    LocalModeAuthentication lma = new LocalModeAuthentication(getContext());
                    // Loads the passcode saved for this host. The cursor is then moved to the end,
                    // and again on every focus change, so typing appends.
                    localModeAdminPin.setText(lma.loadPasscodeForLocalProperty(ipAddress));
                    localModeAdminPin.setVisibility(VISIBLE);
                    localModeAdminPin.setSelection(localModeAdminPin.getText().length());
                    // Numeric keypad, with the digits shown masked as dots.
                    localModeAdminPin.setInputType(InputType.TYPE_CLASS_NUMBER);
                    localModeAdminPin.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    localModeAdminPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            localModeAdminPin.setSelection(localModeAdminPin.getText().length());
                        }
                    });

                    final String hostAddress = ipAddress;
                    // Every edit saves the whole field text for the host captured at bind time,
                    // then moves the cursor back to the end.
                    passcodeWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            lma.savePasscodeForLocalProperty(hostAddress, editable.toString());
                            localModeAdminPin.setSelection(localModeAdminPin.getText().length());
                        }
                    };
                    localModeAdminPin.addTextChangedListener(passcodeWatcher);
                } else {
                    // Remote rows show the property UUID and hide the passcode field, clearing its
                    // text so a reused row shows no earlier passcode.
                    propertyId.setText("ID=" + installation.getPropertyUUID());
                    localModeAdminPin.setText("");
                    localModeAdminPin.setVisibility(View.GONE);
                    passcodeLabel.setVisibility(View.GONE);
                    // Compares against the property ID that connectToProperty saved through
                    // AutoLogin on the last remote connect.
                    if(comingBackToSystemsScreen) {
                        final AutoLogin autoLogin = new AutoLogin(context);
                        String lastConnectedRemotePropertyID = autoLogin.getLastConnectedRemotePropertyID();
                        if(lastConnectedRemotePropertyID.equals(installation.getPropertyUUID())) {
                            btnConnect.setText("Dashboard");
                        }
                    }
                }
            }
            catch (Exception e) {
                Timber.d("ERROR:********************** " + e.getMessage());
            }
        }
    }

    /**
     * Scans the table in order, splitting each entry at its first colon and comparing the offset
     * text with installation.getTimeZone() by equals. The first match returns the name before the
     * colon, so "-5" yields "Eastern Standard Time". No match, or any exception, returns an empty
     * string, never null.
     */
    private String getTimezoneString(Installation installation) {
        try {
            for (String timezone : timeZones) {
                int index = timezone.indexOf(":");
                String tz = timezone.substring(index + 1);
                if (tz.equals(installation.getTimeZone()) ) {
                    String curTz = timezone.substring(0, index);
                    return curTz;
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_connection;
    }
}
