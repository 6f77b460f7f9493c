/*
 * Edits the system entity's personal fields (property name, owner name, phone and email) inline,
 * saving automatically. On creation it asks BackgroundService for the parameter list, and
 * setupData fills the fields from the local database's system entity. Leaving a field that differs
 * from the cached value schedules a save 3 seconds later. That save validates all four fields,
 * then either sends SETPARAMLIST and re-requests the parameters, or sends CREATEOBJECT when no
 * system entity was loaded. A save still pending when the fragment detaches runs at once.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.personalInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.PersonalInfoMapper;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseGeneralSettingsConfigurationFragment;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.HashMap;

import timber.log.Timber;

public class PersonalInfoConfigurationFragment extends BaseGeneralSettingsConfigurationFragment {
    private EditText name;
    private EditText ownerName;
    private EditText ownerPhone;
    private EditText ownerEmail;
    /**
     * Last values seen for each field. hasSettingsChanged compares the live text against these and
     * overwrites them, so a second blur without further edits does not save again.
     */
    private String nameString;
    private String ownerNameString;
    private String ownerPhoneString;
    private String ownerEmailString;
    /**
     * Pending debounced save. saveRunnable is non-null only between scheduling and running, which
     * is how onDetach knows a save is outstanding.
     */
    Handler handler;
    Runnable saveRunnable;

    private Entity personalInfo;

    public static PersonalInfoConfigurationFragment newInstance() {
        return new PersonalInfoConfigurationFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request goes out in onCreate, before any view exists, so the reply can arrive while
        // the fields are still being built.
        requestParamList();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, final Bundle savedInstanceState) {
        // Keeps the soft keyboard closed when the screen opens, so no field takes input until the
        // user taps it.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = inflater.inflate(R.layout.fragment_configure_personal_info, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        name = view.findViewById(R.id.name);
        ownerName = view.findViewById(R.id.owner_name);
        ownerPhone = view.findViewById(R.id.owner_phone);
        ownerEmail = view.findViewById(R.id.owner_email);

        // Fields and caches are filled before listeners are attached, so the first blur compares
        // against the loaded values rather than against null.
        setupData();
        initSaves();

        return view;
    }

    private void initSaves() {
        name.setOnFocusChangeListener(new MyFocusChanged());
        ownerName.setOnFocusChangeListener(new MyFocusChanged());
        ownerPhone.setOnFocusChangeListener(new MyFocusChanged());
        ownerEmail.setOnFocusChangeListener(new MyFocusChanged());
    }

    private class MyFocusChanged implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            // Only focus loss is acted on; gaining focus never schedules a save.
            if (!hasFocus) {
                if (hasSettingsChanged()) {
                    startSaveTask();
                }
            }
        }
    }

    /**
     * Every field is checked without stopping early, so each cached string is refreshed even after
     * a change has already been found. For example, if both name and phone were edited, both
     * caches are updated and a single true is returned.
     */
    private boolean hasSettingsChanged() {
        boolean hasChanged = false;

        final String name = this.name.getText().toString();
        if (!name.equals(nameString)) {
            hasChanged = true;
            nameString = name;
        }

        final String ownerEmail = this.ownerEmail.getText().toString();
        if (!ownerEmail.equals(ownerEmailString)) {
            hasChanged = true;
            ownerEmailString = ownerEmail;
        }

        final String ownerName = this.ownerName.getText().toString();
        if (!ownerName.equals(ownerNameString)) {
            hasChanged = true;
            ownerNameString = ownerName;
        }

        final String ownerPhone = this.ownerPhone.getText().toString();
        if (!ownerPhone.equals(ownerPhoneString)) {
            hasChanged = true;
            ownerPhoneString = ownerPhone;
        }

        return hasChanged;
    }

    @Override
    public void setupData() {
        // When this is null, saveAction later takes the create path instead of the update path.
        personalInfo = getDB().getSystem();
        HashMap<String, String> params = PersonalInfoMapper.getParams(personalInfo);

        name.setText(params.get("PROPNAME"));
        // The cache is read back from the view, not taken from params. A missing parameter set as
        // null shows as empty text, so caching "" keeps it equal to what getText later returns.
        nameString = name.getText().toString();

        ownerName.setText(params.get("NAME"));
        ownerNameString = ownerName.getText().toString();

        ownerPhone.setText(params.get("PHONE"));
        ownerPhoneString = ownerPhone.getText().toString();

        ownerEmail.setText(params.get("EMAIL"));
        ownerEmailString = ownerEmail.getText().toString();
    }

    @Override
    public void refreshData() {
        requestParamList();
    }

    /**
     * PersonalInfoConfiguration Fragment call this method to refresh the data
     */
    private void requestParamList() {
        // Asks for the full parameter list using the preferences request object; the same request
        // is reused by refreshData.
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("GETPARAMLIST");
        message.addToObjectList(RequestObject.buildRequestPreferences());

        Intent msgIntent = new Intent(getParentActivity(), BackgroundService.class);
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            startService(msgIntent);
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
    }

    /**
     * Builds a new SYSTEM entity from the four fields and sends it as CREATEOBJECT. Assigning
     * personalInfo here means later saves take the update path.
     */
    private void createPersonalInfo() {
        personalInfo = new Entity();
        personalInfo.setObjectType("SYSTEM");
        updateEntityParams(personalInfo);

        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("CREATEOBJECT");
        message.getObjectList().add(personalInfo);

        Context applicationContext = getContext().getApplicationContext();

        Intent msgIntent = new Intent(applicationContext, BackgroundService.class);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        try {
            requireActivity().startService(msgIntent);
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
    }

    private void updatePersonalInfo() {
        // Only the object name and the four edited parameters go into the update, not the rest of
        // the loaded entity.
        Entity entity = new Entity(personalInfo.getObjectName());
        updateEntityParams(entity);

        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(entity);

        Context applicationContext = getContext().getApplicationContext();

        Intent msgIntent = new Intent(applicationContext, BackgroundService.class);
        // Updates use their own action and extra key, unlike the command-message intents elsewhere
        // in this class.
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", message);
        try {
            startService(msgIntent);
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
    }

    private void updateEntityParams(final Entity entity) {
        entity.setParam("PROPNAME", name.getText().toString());
        entity.setParam("NAME", ownerName.getText().toString());
        entity.setParam("PHONE", ownerPhone.getText().toString());
        entity.setParam("EMAIL", ownerEmail.getText().toString());
    }

    /**
     * Re-reads the entity's parameters after an update, using the object name of the entity being
     * edited.
     */
    private void requestParams() {
        ObjectListMessage<RequestObject> message = PersonalInfoMapper.createRequestParamMessage(personalInfo.getObjectName());

        Intent msgIntent = new Intent(getParentActivity(), BackgroundService.class);
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            requireActivity().startService(msgIntent);
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
    }

    /**
     * Debounces saves. Each call cancels the earlier pending runnable, so blurs at 0 s and 2 s
     * give a single save at 5 s.
     */
    private void startSaveTask() {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
        }
        handler = new Handler();
        saveRunnable = new SaveRunnable();
        handler.postDelayed(saveRunnable, 3000);
    }

    private class SaveRunnable implements Runnable {

        @Override
        public void run() {
            // Cleared before saving so onDetach does not treat a save that has already run as
            // pending.
            saveRunnable = null;
            saveAction();
        }
    }

    private void saveAction() {
        // Fields are checked in order. The first blank or whitespace-only field gets focus and an
        // error, and nothing is sent.
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            name.requestFocus();
            name.setError(getString(R.string.login_error_field_required));
            return;
        }

        if (TextUtils.isEmpty(ownerName.getText().toString().trim())) {
            ownerName.requestFocus();
            ownerName.setError(getString(R.string.login_error_field_required));
            return;
        }

        if (TextUtils.isEmpty(ownerPhone.getText().toString().trim())) {
            ownerPhone.requestFocus();
            ownerPhone.setError(getString(R.string.login_error_field_required));
            return;
        }

        if (TextUtils.isEmpty(ownerEmail.getText().toString().trim())) {
            ownerEmail.requestFocus();
            ownerEmail.setError(getString(R.string.login_error_field_required));
            return;
        }

        // A loaded or created entity is updated and then re-read; otherwise a new one is created.
        if (personalInfo != null) {
            updatePersonalInfo();
            requestParams();
        } else {
            createPersonalInfo();
        }
    }

    @Override
    public void onDetach() {
        // Cancels the delayed post and runs the save synchronously, so edits made less than 3
        // seconds before leaving are not lost.
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
        super.onDetach();
    }
}
