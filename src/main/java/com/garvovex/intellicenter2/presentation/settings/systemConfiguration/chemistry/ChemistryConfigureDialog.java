/*
 * Dialog for creating a chemistry object or editing an existing one. If newInstance is given an
 * entity, it stores that entity in the arguments, and its presence there is what puts the dialog
 * in edit mode. onCreateDialog inflates the views, and onActivityCreated fills the lists and
 * defaults before setupBundleData loads the entity's params over them. The Save button creates
 * through CREATEOBJECT, or edits by sending SETPARAMLIST and then asking for fresh params.
 * updateEntityParams builds the params for both paths, so create and edit send the same fields.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.chemistry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.ChemistryMapper;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class ChemistryConfigureDialog extends DialogFragment
{


    /**
     * newInstance writes the same key as a literal string, so the two must stay equal.
     */
    private static final String EXTRA_CHEMISTRY = "extra_chemistry";
    private EditText name;
    private Spinner typeSpinner;
    private Spinner bodySpinner;
    private Spinner channelSpinner;
    /**
     * Non-null means edit mode, which both the Save handler and the name check depend on;
     * createChemistry also assigns it just before the dialog closes.
     */
    private Entity chemistry;
    private ArrayList<String> chemistryTypes;
    private List<Entity> bodyEntities;
    private ArrayList<String> bodyNames;
    /**
     * Raw subtype code that drives both updateView and the params written by updateEntityParams.
     */
    private String currentType;
    private View output1;
    private View output2;
    private TextView output1Body;
    private TextView output2Body;
    private View outputLabel;
    /**
     * One-based channel number, equal to the spinner position plus one, so position 0 gives
     * channel 1.
     */
    private int currentChannel;
    private ParamControllerView outputController1;
    private ParamControllerView outputController2;
    private ParamControllerView timeoutController;
    private CheckBox superChlorCheckbox;
    private View superChlorContainer;
    /**
     * Toggled by clicks on the container rather than by the checkbox itself; the checkbox only
     * mirrors this flag.
     */
    private boolean superChlorEnabled;
    private View timeoutContainer;


    private ArrayList<String> channels;

    /**
     * Creates and shows the dialog with no entity, so it opens in create mode.
     */
    public static ChemistryConfigureDialog newInstance(FragmentActivity fragmentActivity)
    {
        return newInstance(fragmentActivity, null);
    }

    public static ChemistryConfigureDialog newInstance(
            FragmentActivity fragmentActivity,
            Entity chemistry)
    {

        FragmentManager fragmentManager =
                fragmentActivity.getSupportFragmentManager();
        // Returns null and adds nothing when there is no fragment manager.
        if (fragmentManager == null)
        {
            return null;
        }
        final ChemistryConfigureDialog dialog = new ChemistryConfigureDialog();
        // Arguments are attached only when editing; without them setupBundleData returns early and
        // the dialog stays in create mode.
        if (chemistry!= null)
        {
            final Bundle args = new Bundle();
            args.putSerializable("extra_chemistry", chemistry);
            dialog.setArguments(args);
        }
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // Display Fragment as a dialog
        ft.add(dialog, "chemistryConfigDialog");
        // Lets the transaction commit even after the activity has saved its state; the cost is
        // that the dialog can be lost on restore.
        ft.commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Style has to be set before the dialog is built for it to take effect.
        setStyle(STYLE_NO_TITLE, R.style.MyCustomDialog);
        final View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_configure_chemistry, null);
        name = rootView.findViewById(R.id.name);
        output1 = rootView.findViewById(R.id.output1);
        output2 = rootView.findViewById(R.id.output2);
        outputLabel = rootView.findViewById(R.id.output_label);
        superChlorContainer = rootView.findViewById(R.id.chlor_container);
        timeoutContainer = rootView.findViewById(R.id.timeout_container);
        output1Body = rootView.findViewById(R.id.output1_body);
        output2Body = rootView.findViewById(R.id.output2_body);
        outputController1 = rootView.findViewById(R.id.output_controller1);
        outputController2 = rootView.findViewById(R.id.output_controller2);
        timeoutController = rootView.findViewById(R.id.timeout);
        superChlorCheckbox = rootView.findViewById(R.id.chlor_checkbox);

        typeSpinner = rootView.findViewById(R.id.type_spinner);
        bodySpinner = rootView.findViewById(R.id.body_spinner);
        channelSpinner = rootView.findViewById(R.id.channel_spinner);

        // The Save button gets a null listener here, and setupDialogButtons replaces it later.
        // Because of that, a click with an empty name does not dismiss the dialog automatically.
        return new AlertDialog.Builder(getActivity(), R.style.MyCustomDialog)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", (dialog, which) -> dismiss())
                .setView(rootView)
                .create();
    }

    private void createChemistry()
    {


        // Builds a fresh CHEM entity whose params all come from the current controls.
        chemistry = new Entity();
        chemistry .setObjectType("CHEM");
        updateEntityParams(chemistry);
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("CREATEOBJECT");
        ((List<Entity>) message.getObjectList()).add(chemistry );
        final Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);

        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        try
        {
            requireContext().startService(intent);
        } catch (Exception e)
        {
            Timber.e(e.toString());
        }
    }

    private void updateChemistry()

    {


        // A new entity with only the existing object name, so the message targets that object and
        // carries just the params written below.
        Entity newEntity = new Entity(chemistry.getObjectName());
        updateEntityParams(newEntity);
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("SETPARAMLIST");
        ((List<Entity>) message.getObjectList()).add(newEntity);
        final Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);

        // Edits use a different action and extra key from creation and requestParams, which both
        // use SEND_COMMAND_MESSAGE.
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", message);
        try
        {
            requireContext().startService(intent);
        } catch (Exception e)
        {
            Timber.e(e.toString());
        }

    }

    private void updateEntityParams(Entity newEntity)

    {
        newEntity.setParam("SNAME", name.getText().toString());
        newEntity.setParam("SUBTYP", currentType);
        // Works because bodyEntities and bodyNames share one order, so the spinner position picks
        // the matching entity.
        newEntity.setParam("BODY"
                ,bodyEntities.get(bodySpinner.getSelectedItemPosition()).getObjectName());
        newEntity.setParam("COMUART",String.valueOf(currentChannel));
        // ICHEM writes only the common params above; ICHLOR adds timeout, super chlorinate and
        // both outputs.
        switch (currentType)
        {
            case "ICHEM":

                break;
            case "ICHLOR":

                // The controller holds hours and the param is stored in seconds, so 24 becomes
                // 86400.
                newEntity.setParam("TIMOUT",timeoutController.getCurrentValue()*3600L);
                newEntity.setParam("SUPER", superChlorEnabled ? "ON": "OFF");
                newEntity.setParam("PRIM",outputController1.getCurrentValue());
                newEntity.setParam("SEC",outputController2.getCurrentValue());
                break;
        }

    }


    private void requestParams()
    {
        // Asks for the object's current params right after an update so local data can be
        // refreshed.
        final ObjectListMessage<RequestObject> message = ChemistryMapper.createRequestParamMessage(chemistry.getObjectName());
        final Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try
        {
            requireContext().startService(intent);
        } catch (Exception e)
        {
            Timber.e(e.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


        // setupInitialData must run first, because setupBundleData selects positions in the lists
        // it builds and overwrites its defaults.
        setupInitialData();
        setupBundleData();




    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume; sets the dialog width to 85% and wires the Save button, whose
        // button only exists once the dialog has been created.
        Utilities.setDialogWidth(getActivity(), getDialog(), 0.85f);
        setupDialogButtons();

    }

    private void setupDialogButtons()
    {

        final AlertDialog alertDialog = (AlertDialog) getDialog();
        final Button dialogButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        dialogButton.setOnClickListener(view -> {
            // A name is required only when creating; edits may save with an empty name.
            if (chemistry == null &&
                    TextUtils.isEmpty(name.getText().toString()))
            {
                name.requestFocus();
                name.setError(getString(R.string.login_error_field_required));

                return;
            }

            if (chemistry != null)
            {
                updateChemistry();
                // Runs after the update is handed to the service, requesting a fresh copy of the
                // edited object.
                requestParams();

            }
            else
            {
                createChemistry();
            }
            dismiss();
        });

    }



    private void setupBundleData()

    {
        final Bundle args = getArguments();

        if (args == null)
        {
            return;
        }

        if (args.containsKey(EXTRA_CHEMISTRY))
        {
            chemistry = (Entity) args.getSerializable(EXTRA_CHEMISTRY);
            if (chemistry == null)
            {
                return;
            }
            else
            {

                // Flattens the entity's params through ChemistryMapper and the database into
                // string values keyed by param name.
                HashMap<String, String> params = ChemistryMapper.getParams(chemistry, getDb());

                currentType = params.get("SUBTYP");
                // Selecting the stored type triggers the type listener, which also sets
                // currentType and calls updateView.
                typeSpinner.setSelection(chemistryTypes.indexOf(currentType));
                bodySpinner.setSelection(bodyNames.indexOf(params.get("BODY")));
                name.setText(chemistry.getName());
                output1Body.setText(bodyNames.get(bodyNames.indexOf(params.get("BODY"))));
                if(params.containsKey("SHARE"))
                {
                    output2Body.setText(params.get("SHARE"));
                }
                if(params.containsKey("PRIM"))
                {
                    outputController1.setCurrentValue(Integer.parseInt(params.get("PRIM")));

                }
                if(params.containsKey("SEC"))
                {
                    outputController2.setCurrentValue(Integer.parseInt(params.get("SEC")));
                }
                if(params.containsKey("TIMOUT"))
                {
                    // TIMOUT is in seconds and the controller shows hours. Integer division
                    // truncates, so 86400 gives 24 and 5400 gives 1.
                    timeoutController.setCurrentValue(Integer.parseInt(params.get("TIMOUT"))/3600);
                }
                if(params.containsKey("COMUART"))
                {
                    currentChannel = Integer.parseInt(params.get("COMUART"));
                    // The stored channel is one-based and the spinner is zero-based, so COMUART 3
                    // selects position 2.
                    channelSpinner.setSelection(currentChannel-1);
                }
                // The mere presence of a SUPER key turns the flag on, whatever its value.
                superChlorEnabled = params.containsKey("SUPER");
                superChlorCheckbox.setChecked(superChlorEnabled);

                // Shows or hides the ICHLOR-only controls for the loaded type right away.
                updateView();

            }


        }

    }

    private void setupInitialData()
    {
        chemistryTypes = new ArrayList<>();
        // Both types are always offered here, with no limit checks as in the create screen.
        chemistryTypes.add("ICHEM");
        chemistryTypes.add("ICHLOR");
        typeSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, chemistryTypes)
        {


            @Override
            public String getItem(int i)
            {
                return ChemistryMapper.getSubtypeString(super.getItem(i));
            }
        });
        typeSpinner.setSelection(chemistryTypes.indexOf("ICHEM"));
        // Each selection stores the raw code and reapplies visibility, so switching type shows or
        // hides the ICHLOR controls.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                currentType = chemistryTypes.get(i);
                updateView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
        // Bodies are read once; bodyNames is built in the same order so positions match between
        // the two lists.
        bodyEntities = getDb().getAllBodies();

        bodyNames = new ArrayList<>();
        for(Entity body : bodyEntities)
        {
            bodyNames.add(body.getName());
        }


        bodySpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, bodyNames));

        channels = new ArrayList<>();
        // Offers channels 1 through 16; the bound is exclusive.
        for (int i = 1; i < 17; i++)
        {
            channels.add(String.valueOf(i));
        }
        channelSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, channels));
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                currentChannel = i+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        superChlorContainer.setOnClickListener(view -> {
            superChlorEnabled = !superChlorEnabled;
            superChlorCheckbox.setChecked(superChlorEnabled);
        });





        // Defaults for a new object are primary 50 of max 100, secondary 20 of max 20, and timeout
        // 24 of max 96 hours. setupBundleData overwrites them when editing.
        outputController1.setCurrentValue(50);
        outputController1.setMaxValue(100);
        outputController2.setCurrentValue(20);
        outputController2.setMaxValue(20);
        timeoutController.setCurrentValue(24);
        timeoutController.setMaxValue(96);


    }

    private void updateView()
    {

        // ICHEM hides the body, channel, outputs, super chlorinate and timeout controls. ICHLOR
        // and any other value show them, while name and type stay visible in every case.
        switch (currentType)
        {
            case "ICHEM":
                bodySpinner.setVisibility(View.GONE);
                channelSpinner.setVisibility(View.GONE);
                outputLabel.setVisibility(View.GONE);
                output1.setVisibility(View.GONE);
                output2.setVisibility(View.GONE);
                superChlorContainer.setVisibility(View.GONE);
                timeoutContainer.setVisibility(View.GONE);
                break;
            case "ICHLOR":
            default:
                bodySpinner.setVisibility(View.VISIBLE);
                channelSpinner.setVisibility(View.VISIBLE);
                outputLabel.setVisibility(View.VISIBLE);
                output1.setVisibility(View.VISIBLE);
                output2.setVisibility(View.VISIBLE);
                superChlorContainer.setVisibility(View.VISIBLE);
                timeoutContainer.setVisibility(View.VISIBLE);
                break;
        }

    }

    private NextGenDB getDb()
    {
        // Reaches the database through the hosting activity's application, so it needs the
        // fragment to be attached.
        return ((NextGenApplication) getActivity().getApplication()).getDB();
    }

}
