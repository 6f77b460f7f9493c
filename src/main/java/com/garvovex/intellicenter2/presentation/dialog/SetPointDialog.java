/*
 * Shows a number-picker dialog for one object's LOTMP set point and, when the Set button is
 * pressed, sends the picked value back in a SETPARAMLIST message. showDialog puts the object name
 * in the fragment arguments, onCreate uses that name to load the Entity, onCreateDialog fills the
 * picker from LOTMP in the unit chosen in preferences, and onClick converts the pick back before
 * sending. The unit read in onCreateDialog is kept in a field, so onClick converts with the same
 * unit the picker was filled with.
 */
package com.garvovex.intellicenter2.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentManager;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenDialogFragment;
import com.garvovex.intellicenter2.util.Utilities;

public class SetPointDialog extends NextGenDialogFragment implements DialogInterface.OnClickListener
{
	public static final String FRAGMENT_TAG = "SET_POINT_DIALOG";
	private static final String ARGS_OBJECT_NAME = "object_name";

	/**
	 * Picker limits in Fahrenheit; in metric mode both pass through convertFtoC and are cut to
	 * whole numbers by the int cast.
	 */
	private static final int MIN_TEMP_F = 40;
	private static final int MAX_TEMP_F = 104;

	private Entity entity;
	private NumberPicker setPointPicker;
	private String   initialUnitOfMeasurement;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Needs the arguments that showDialog sets; a fragment created without them gets null from
		// getArguments() and fails here.
		String name = getArguments().getString(ARGS_OBJECT_NAME);
		entity = getDB().getEntity(name);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.dialog_set_point_title, entity.getName()));

		View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_set_point, null);

		setPointPicker = (NumberPicker) dialog.findViewById(R.id.set_point_picker);
		// LOTMP is read as Celsius, since the ENGLISH branch converts it to Fahrenheit for
		// display; a missing or non-numeric value throws during parsing.
		float pointTemp = Float.parseFloat(entity.getParamString("LOTMP"));

		initialUnitOfMeasurement = PreferenceSettings.getInstance(getApplicationContext()).getUnitOfMeasurement();

		if (initialUnitOfMeasurement.equals("ENGLISH")) {

			setPointPicker.setMinValue(MIN_TEMP_F);
			setPointPicker.setMaxValue(MAX_TEMP_F);
			setPointPicker.setValue((int) Utilities.convertCtoF(pointTemp));

		} else {

			setPointPicker.setMinValue((int) Utilities.convertFtoC(MIN_TEMP_F));
			setPointPicker.setMaxValue((int) Utilities.convertFtoC(MAX_TEMP_F));
			// Metric mode shows the stored value directly, truncated, so "27.6" appears as 27.
			setPointPicker.setValue ((int) pointTemp);

		}

		builder.setView(dialog);
		builder.setPositiveButton(R.string.dialog_set_point_button_set, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			// A fresh Entity carries only the object name and LOTMP, so the update changes no
			// other parameter of the object.
			Entity result = new Entity(entity.getObjectName());
			if (initialUnitOfMeasurement.equals("ENGLISH")) {

				// A Fahrenheit pick is turned back into Celsius and sent as a float string; a
				// metric pick is sent as a whole-number string.
				result.setParam("LOTMP", Float.toString(Utilities.convertFtoC(setPointPicker.getValue())));
			} else {
				result.setParam("LOTMP", Integer.toString(setPointPicker.getValue()));

			}

			ObjectListMessage update = new ObjectListMessage();
			update.setCommand("SETPARAMLIST");
			update.getObjectList().add(result);

			sendUpdate(update);
		}

		// Runs for every button, so the dialog closes whether or not an update was sent.
		dismiss();
	}

	public static void showDialog(FragmentManager fm, String objectName)
	{
		SetPointDialog dialog = new SetPointDialog();
		Bundle args = new Bundle();
		args.putString(ARGS_OBJECT_NAME, objectName);

		NextGenDialogFragment.showDialog(dialog, args, fm, FRAGMENT_TAG);
	}

	public static void dismissDialog(FragmentManager fm)
	{
		NextGenDialogFragment.dismissDialog(fm, FRAGMENT_TAG);
	}
}
