/*
 * Edits personal information in a modal dialog. It adds itself to the activity's fragment manager
 * when created through newInstance. An entity passed in is stored serialized in the arguments and
 * loaded into the four fields after the views exist. Save validates every field, then updates and
 * re-reads the entity, or creates a new SYSTEM entity when none was given. The dialog closes only
 * after a request is sent.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.personalInfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.PersonalInfoMapper;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.Utilities;

import java.util.HashMap;

import timber.log.Timber;

public class PersonalInfoConfigureDialog extends DialogFragment {
    /**
     * Argument key for the serialized entity; its absence puts the dialog in create mode.
     */
    private static final String EXTRA_PERSONAL_INFO = "extra_personal_info";

    private EditText name;
    private EditText ownerName;
    private EditText ownerPhone;
    private EditText ownerEmail;


    private Entity personalInfo;

    public static PersonalInfoConfigureDialog newInstance(final FragmentActivity parentActivity) {
        return newInstance(parentActivity, null);
    }

    /**
     * Builds the dialog and shows it at once by adding it to the activity's fragment manager. It
     * returns null only when no manager is available.
     */
    public static PersonalInfoConfigureDialog newInstance(final FragmentActivity parentActivity, final Entity personalInfo) {
        final FragmentManager manager = parentActivity.getSupportFragmentManager();
        if (manager == null) return null;

        final PersonalInfoConfigureDialog dialog = new PersonalInfoConfigureDialog();

        // With a null entity no arguments are set, and setupBundleData returns early, leaving the
        // fields blank.
        if (personalInfo != null) {
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_PERSONAL_INFO, personalInfo);
            dialog.setArguments(args);
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(dialog, "personalInfoConfigDialog");
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state, without throwing.
        transaction.commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyCustomDialog);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_configure_personal_info, null);

        name = dialogView.findViewById(R.id.name);
        ownerName = dialogView.findViewById(R.id.owner_name);
        ownerName = dialogView.findViewById(R.id.owner_name);
        ownerPhone = dialogView.findViewById(R.id.owner_phone);
        ownerEmail = dialogView.findViewById(R.id.owner_email);

        // Create the dialog
        return new AlertDialog.Builder(getActivity(), R.style.MyCustomDialog)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", (dialog, id) -> PersonalInfoConfigureDialog.this.dismiss())
                .setView(dialogView)
                .create();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog has assigned the EditText fields, so they can be filled here.
        setupBundleData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Button listeners are set in onResume because the AlertDialog's buttons exist only once
        // the dialog is shown. The positive button is built with a null listener so this one can
        // replace it.
        Utilities.setDialogWidth(this.getActivity(), getDialog(), 0.85f);
        setupDialogButtons();
    }

    /**
     * Overriding the shown button's click listener stops the automatic dismiss, so a failed
     * validation keeps the dialog open.
     */
    private void setupDialogButtons() {
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            // Checks the same four required fields, in the same order, as the inline settings
            // screen.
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

            // personalInfo is non-null only when an entity came in the arguments.
            if (personalInfo != null) {
                updatePersonalInfo();
                requestParams();
            } else {
                createPersonalInfo();
            }

            // Reached only after a request was sent; every validation failure returns before this
            // point.
            dismiss();
        });
    }


    private void setupBundleData() {
        final Bundle arguments = getArguments();
        // Missing arguments or a missing key leave personalInfo null and the fields empty.
        if (arguments == null) return;
        if (!arguments.containsKey(EXTRA_PERSONAL_INFO)) return;

        personalInfo = (Entity) arguments.getSerializable(EXTRA_PERSONAL_INFO);
        if (personalInfo != null) {
            HashMap<String, String> params = PersonalInfoMapper.getParams(personalInfo);

            name.setText(params.get("PROPNAME"));
            ownerName.setText(params.get("NAME"));
            ownerPhone.setText(params.get("PHONE"));
            ownerEmail.setText(params.get("EMAIL"));
        }
    }

    /**
     * Sends the four fields as a new SYSTEM entity with CREATEOBJECT.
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
        // Carries only the object name plus the four edited parameters.
        Entity entity = new Entity(personalInfo.getObjectName());
        updateEntityParams(entity);

        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(entity);

        Context applicationContext = getContext().getApplicationContext();

        Intent msgIntent = new Intent(applicationContext, BackgroundService.class);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", message);
        try {
            requireActivity().startService(msgIntent);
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

    private void requestParams() {
        // Requests the entity's parameters again so the stored copy reflects the update.
        ObjectListMessage<RequestObject> message = PersonalInfoMapper.createRequestParamMessage(personalInfo.getObjectName());

        Intent msgIntent = new Intent(getActivity(), BackgroundService.class);
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            requireActivity().startService(msgIntent);
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
    }
}
