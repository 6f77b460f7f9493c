/*
 * Collects a four-digit PIN, its confirmation and two enable flags in a dialog. On Save it either
 * creates a new PERMIT object or updates an existing one along with the entity "U0000", and sends
 * each change to BackgroundService as an intent. The optional entity comes through the arguments
 * bundle set by newInstance. onActivityCreated reads that entity into the fields, and onResume
 * sizes the dialog and installs the Save handler, which checks the input before saving. The two
 * boolean fields mirror the checkboxes and are toggled by taps on their containers.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.SecurityMapper;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.Utilities;

import java.util.Collections;

import timber.log.Timber;

public class SecurityConfigureDialog extends DialogFragment implements TraceFieldInterface {

    private static final String EXTRA_ENTITY = "extra_entity";
    public Trace _nr_trace;
    @BindView(R.id.pin)
    EditText pin;
    @BindView(R.id.confirm_pin)
    EditText confirm_pin;
    @BindView(R.id.security_checkbox)
    CheckBox securityCheckbox;
    @BindView(R.id.gsecurity_checkbox)
    CheckBox gSecurityCheckbox;
    /**
     * Null means create mode. It is set from the arguments bundle in setupBundleData, or by
     * createSecurity once a new object is built.
     */
    private Entity security;
    /**
     * Kept equal to the checkbox state, because both toggle methods write the flipped flag back
     * into their checkbox.
     */
    private boolean showAsSecurity;
    private boolean showAsGSecurity;

    public SecurityConfigureDialog() {
        // Required empty public constructor
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    /**
     * With no entity, no arguments are set, so security stays null and Save takes the create path.
     */
    public static SecurityConfigureDialog newInstance(FragmentActivity activity) {
        return newInstance(activity, null);
    }

    /**
     * Returns null when no fragment manager is available. commitAllowingStateLoss keeps the commit
     * from throwing if the activity has already saved its state.
     */
    public static SecurityConfigureDialog newInstance(FragmentActivity activity, Entity entity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return null;
        }
        SecurityConfigureDialog dialogFragment = new SecurityConfigureDialog();
        // setup arguments
        if (entity != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_ENTITY, entity);
            dialogFragment.setArguments(bundle);
        }
        // displays the fragment
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialogFragment, "locationConfigDialog");
        ft.commitAllowingStateLoss();
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before the AlertDialog is built here.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyCustomDialog);
        LayoutInflater factory = LayoutInflater.from(getContext());
        final View textEntryView = factory.inflate(R.layout.dialog_configure_security, null);
        ButterKnife.bind(this, textEntryView);

        // The Save button gets a null listener here; setupDialogButtons later replaces it with its
        // own handler. Because of that, a failed check leaves the dialog open instead of closing
        // it.
        return new AlertDialog.Builder(getActivity(), R.style.MyCustomDialog)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", (dialog, i) -> dismiss())
                .setView(textEntryView)
                .create();
    }

    @OnClick(R.id.security_container)
    void dtsClickSecurity() {
        showAsSecurity = !showAsSecurity;
        securityCheckbox.setChecked(showAsSecurity);
    }

    @OnClick(R.id.gsecurity_container)
    void dtsClickGSecurity() {
        showAsGSecurity = !showAsGSecurity;
        gSecurityCheckbox.setChecked(showAsGSecurity);
    }


    /**
     * Makes two writes in sequence. First "U0000" gets only ENABLE, taken from gSecurityCheckbox.
     * Then a fresh entity named after the edited object gets ENABLE and PASSWRD via
     * updateEntityParamsGS. Each write is saved to the local database before it is sent as a
     * SETPARAMLIST message.
     */
    private void updateSecurity() {
        Entity system = new Entity("U0000");
        updateEntityParamsS(system);
        getDb().saveEntities(Collections.singletonList(system));

        ObjectListMessage<Entity> paramList = new ObjectListMessage<>();
        paramList.setCommand("SETPARAMLIST");
        paramList.getObjectList().add(system);
        Intent requestIntent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        requestIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        requestIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", paramList);
        // A startService failure is only logged, so the second update below still runs if this one
        // fails.
        try {
            requireActivity().startService(requestIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        // Needs security to be non-null; the Save handler calls this method only in that case.
        system = new Entity(security.getObjectName());
        updateEntityParamsGS(system);
        getDb().saveEntities(Collections.singletonList(system));

        ObjectListMessage<Entity> paramListGS = new ObjectListMessage<>();
        paramListGS.setCommand("SETPARAMLIST");
        paramListGS.getObjectList().add(system);

        Intent requestIntentNew = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        requestIntentNew.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        requestIntentNew.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", paramListGS);
        try {
            requireActivity().startService(requestIntentNew);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

    }

    private void updateEntityParamsGS(Entity system) {
        system.setParam("ENABLE", securityCheckbox.isChecked());
        system.setParam("PASSWRD", pin.getText().toString().trim());
    }

    private void updateEntityParamsS(Entity system) {
        system.setParam("ENABLE", gSecurityCheckbox.isChecked());
    }

    /**
     * After updating, asks BackgroundService for the edited object's parameters. SecurityMapper
     * builds the request from the object name.
     */
    private void requestParams() {
        ObjectListMessage<RequestObject> paramRequestList = SecurityMapper.createRequestParamMessage(security.getObjectName());
        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", paramRequestList);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            requireActivity().startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupBundleData();
    }

    @Override
    public void onResume() {
        // The positive button exists only once the dialog has been shown. Each resume installs the
        // handler again, replacing the previous one.
        super.onResume();
        Utilities.setDialogWidth(getActivity(), getDialog(), 0.85f);
        setupDialogButtons();
    }

    private void setupDialogButtons() {
        // The cast depends on onCreateDialog returning an AlertDialog.
        Button button = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(view -> {
            String pinStr = pin.getText().toString().trim();
            String confirmPin = confirm_pin.getText().toString().trim();
            View focusView;

            // The checks run in this order: pin empty, confirm empty, pin length, confirm length,
            // match. Each failure marks only one field and returns. For example, "123" in both
            // fields fails the pin length check, while "1234" against "1243" fails only the match
            // check on confirm. Because input is trimmed, " 1234 " counts as four characters.
            if (TextUtils.isEmpty(pinStr)) {
                focusView = pin;
                focusView.requestFocus();
                pin.setError(getString(R.string.login_error_field_required));
                return;
            }
            if (TextUtils.isEmpty(confirmPin)) {
                focusView = confirm_pin;
                focusView.requestFocus();
                confirm_pin.setError(getString(R.string.login_error_field_required));
                return;
            }
            if (pinStr.length() != 4) {
                focusView = pin;
                focusView.requestFocus();
                pin.setError(getString(R.string.err_pin_length));
                return;
            }
            if (confirmPin.length() != 4) {
                focusView = confirm_pin;
                focusView.requestFocus();
                confirm_pin.setError(getString(R.string.err_pin_length));
                return;
            }

            if (!pinStr.equals(confirmPin)) {
                focusView = confirm_pin;
                focusView.requestFocus();
                confirm_pin.setError(getString(R.string.err_confirm_pin));
                return;
            }

            // dismiss is reached only after every check passes. An existing object is updated and
            // then its parameters are requested again; otherwise a new one is created.
            if (security != null) {
                updateSecurity();
                requestParams();
            } else {
                createSecurity();
            }
            dismiss();
        });
    }

    /**
     * Builds a new PERMIT entity with ENABLE and PASSWRD and sends it as a CREATEOBJECT command.
     * Unlike updateSecurity, it writes nothing to the local database. It also assigns the security
     * field.
     */
    private void createSecurity() {
        security = new Entity();
        security.setObjectType("PERMIT");
        updateEntityParamsGS(security);

        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("CREATEOBJECT");
        objectListMessage.getObjectList().add(security);

        Intent requestIntent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        requestIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        requestIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", objectListMessage);
        try {
            requireActivity().startService(requestIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    /**
     * Runs only when the bundle holds the entity key. A null entity shows a toast and closes the
     * dialog. Otherwise both PIN fields get the stored PASSWRD, so an unchanged Save passes the
     * match check. The two checkboxes take ENABLE from the entity and from "U0000".
     */
    private void setupBundleData() {
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey(EXTRA_ENTITY)) {
            security = (Entity) bundle.getSerializable(EXTRA_ENTITY);
            if (security == null) {
                Toast.makeText(getContext(), "Error opening security", Toast.LENGTH_SHORT).show();
                dismiss();
            } else {
                Entity system = ((NextGenApplication) getActivity().getApplicationContext()).getDB().getEntity("U0000");
                pin.setText(security.getParamString("PASSWRD"));
                confirm_pin.setText(security.getParamString("PASSWRD"));
                showAsSecurity = security.getParamBool("ENABLE");
                securityCheckbox.setChecked(showAsSecurity);

                showAsGSecurity = system.getParamBool("ENABLE");
                gSecurityCheckbox.setChecked(showAsGSecurity);
            }
        }
    }

    private NextGenDB getDb() {
        return ((NextGenApplication) getActivity().getApplication()).getDB();
    }
}
