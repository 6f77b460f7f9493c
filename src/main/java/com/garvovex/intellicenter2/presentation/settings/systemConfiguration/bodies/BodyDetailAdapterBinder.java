/*
 * Binds each body row: the name field, capacity control, manual heat checkbox, six shortcut
 * circuit spinners and a disabled body type spinner. Edits become one-object SETPARAMLIST messages
 * sent through BackgroundService. Name and volume changes are sent at once. Manual heat and
 * shortcut changes are debounced through a single pending SaveRunnable shared by all rows. A new
 * ShortcutHandler is made on every bind; it holds that row's six selected circuits, and the save
 * reads its array later. The fragment's detach calls onDetachAction to flush the pending save.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.bodies;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.BodyMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * When something changes inside one of the holders (name, capacity, manual heat, shortcut or
 * body type), a param update for that body is sent out to the equipment with the changed
 * parameters. This DOES NOT update the local database.
 */
public class BodyDetailAdapterBinder implements EntityAdapterBinder {

	/**
	 * Object name of the "---" choice. getAvailableCircuits and onCircuitSelected compare against
	 * it, so the empty choice is never moved to the front or added to selectedCircuits.
	 */
	private static final String EMPTY_OBJ_NAME = "00000";
	private final Activity context;
	private final NextGenDB.DatabaseProvider provider;
	/**
	 * Both lists are read once in the constructor, so rows bound later do not see database changes
	 * made after that.
	 */
	private List<Entity> allCircuits = new ArrayList<>();
	private List<Entity> bodies = new ArrayList<>();
	/**
	 * One shared instance is placed first in every shortcut spinner list.
	 */
	private final Entity emptyCircuit;

	//pending save, posted with a short delay
	private Handler handler;
	/**
	 * At most one save is pending across all rows. SaveRunnable.run clears this field when it is
	 * still the current save.
	 */
	private Runnable saveRunnable;

	public BodyDetailAdapterBinder(Activity context, NextGenDB.DatabaseProvider provider) {
		this.context = context;
		this.provider = provider;

		emptyCircuit = new Entity(EMPTY_OBJ_NAME, "", "", "---");

		allCircuits = provider.getDB().getAllCircuitsForBodies();
		bodies = provider.getDB().getAllBodies();
	}

	@Override
	public RecyclerView.ViewHolder createHolder(final int viewType, final View itemView, final EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
		return new BodyHolder(itemView, onItemClickListener);
	}

	@Override
	public void bind(RecyclerView.ViewHolder holder, final Entity body) {
		final BodyHolder bodyHolder = (BodyHolder) holder;

		bodyHolder.bind(body);

		List<AppCompatSpinner> shortcuts = new ArrayList<>();
		shortcuts.add(bodyHolder.shortcut1);
		shortcuts.add(bodyHolder.shortcut2);
		shortcuts.add(bodyHolder.shortcut3);
		shortcuts.add(bodyHolder.shortcut4);
		shortcuts.add(bodyHolder.shortcut5);
		shortcuts.add(bodyHolder.shortcut6);

		// A fresh handler on each bind replaces the spinner adapters and listeners, so a recycled
		// holder does not keep the previous body's shortcut state.
		final ShortcutHandler shortcutHandler = new ShortcutHandler(shortcuts, body);

		// The old watcher is removed before setText. Otherwise the new text would fire an update
		// for the previous body, and watchers would pile up on the recycled view.
		if (bodyHolder.nameWatcher != null) {
			bodyHolder.name.removeTextChangedListener(bodyHolder.nameWatcher);
		}
		bodyHolder.name.setText(body.getName().trim());
		bodyHolder.manualHeatContainer.setOnClickListener(v -> bodyHolder.manualHeatCheckbox.setChecked(!bodyHolder.manualHeatCheckbox.isChecked()));
		// The listener is cleared before setChecked so the previous row's listener cannot react to
		// the new body's value.
		bodyHolder.manualHeatCheckbox.setOnCheckedChangeListener(null);
		bodyHolder.manualHeatCheckbox.setChecked(body.getParamBool("MANUAL"));

		// Capacity runs from 1000 to 1,000,000 in steps of 1000, with no typed entry. A missing
		// VOL is read as 0.
		bodyHolder.capacity.setValues(1000L, 1000000L);
		bodyHolder.capacity.setChangeValue(1000);
		bodyHolder.capacity.setMinValue(1000L);
		bodyHolder.capacity.setMaxValue(1000000L);
		bodyHolder.capacity.setAllowManualTextEntry(false);
		bodyHolder.capacity.setCurrentValue(body.getParamLong("VOL", 0L));

		// setCircuit ignores null, so positions with no circuit stay null and their spinners get
		// no selection.
		for (int i = 0; i < 6; i++) {
			Entity circuitAtPos = BodyMapper.getCircuitAtPosition(body, i, provider.getDB());
			shortcutHandler.setCircuit(i, circuitAtPos);
		}

		// This call is still needed when all six positions were null, because then setCircuit
		// never filled the adapters.
		shortcutHandler.updateAdapters();

		//manual heat is only offered for spas
		if (!body.getSubType().equals("SPA")) {
			bodyHolder.manualHeatContainer.setVisibility(View.GONE);
		}

		bodyHolder.nameWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Compares against the body's current name, so text equal to that name sends
				// nothing.
				if (s.toString().equals(shortcutHandler.body.getName())) return;//means no change occurred

				// An emptied field is stored and sent as a single space, so SNAME is never empty.
				if (s.length() == 0) {
					shortcutHandler.body.setName(" ");
				}
				else {
					shortcutHandler.body.setName(s.toString());
				}

				// Sent on every text change with no debounce. For example, typing "Spa" sends
				// three messages.
				updateBodyName(shortcutHandler.body, shortcutHandler.entities);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		bodyHolder.name.addTextChangedListener(bodyHolder.nameWatcher);

		bodyHolder.manualHeatCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// Setting the box to the value the body already has queues no save.
			if (shortcutHandler.body.getParamBool("MANUAL") == isChecked){
				return;
			}

			shortcutHandler.body.setParam("MANUAL", isChecked);
			// Debounced: the save goes out 3 seconds after the last change, or sooner if another
			// body's save displaces it.
			startSaveTask(shortcutHandler.body, shortcutHandler.entities);
		});

		bodyHolder.capacity.setOnValueChangedListener((oldValue, newValue) -> {
			if (oldValue == newValue){
				return;
			}

			// The cast to int is safe because the control caps the value at 1,000,000.
			shortcutHandler.body.setParam("VOL", (int) newValue);
			// Sent at once and carries only VOL.
			updateBodyVol(shortcutHandler.body, shortcutHandler.entities);
		});

		//the body SUBTYP spinner is always disabled
		List<String> bodyTypes = new ArrayList<>();
		// There is one entry per body in the database, so two bodies with the same subtype give
		// duplicate entries. indexOf below picks the first match.
		for (Entity e : bodies) {
			bodyTypes.add(e.getSubType());
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
				context, android.R.layout.simple_spinner_dropdown_item, bodyTypes);

		bodyHolder.bodyTypeSpinner.setAdapter(spinnerArrayAdapter);

		int indexOf = bodyTypes.indexOf(body.getParamString("SUBTYP"));
		bodyHolder.bodyTypeSpinner.setSelection(indexOf);
		bodyHolder.bodyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				body.setParam("SUBTYP", bodyTypes.get(position));
				// Sent at once through updateBody, not debounced.
				updateBody(body, shortcutHandler.entities);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Returns the empty choice first, then the given circuit if it is a real one, then the rest of
	 * allCircuits in database order. Example: allCircuits [A, B, C] with entity B gives [empty, B,
	 * A, C]; a null or empty entity gives [empty, A, B, C]. remove relies on Entity.equals.
	 */
	private List<Entity> getAvailableCircuits(Entity entity) {
		ArrayList<Entity> entities = new ArrayList<>();
		entities.addAll(allCircuits);

		if (entity != null && !entity.getObjectName().equals(EMPTY_OBJ_NAME)) {
			entities.remove(entity);
			entities.add(0, entity);
		}

		entities.add(0, emptyCircuit);
		return entities;
	}

	/**
	 * Debounce: each call cancels the pending save and restarts a 3 second timer, so only the
	 * latest state is saved; a pending save for another body is sent at once. The Handler binds
	 * to the calling thread's looper.
	 */
	private void startSaveTask(Entity body, Entity[] shortcuts) {
		if (handler != null && saveRunnable != null){
			handler.removeCallbacks(saveRunnable);
			// The comparison is by reference, so a different Entity object for the same body
			// counts as another body and its save is sent now.
			if (((SaveRunnable) saveRunnable).body != body) saveRunnable.run();
		}

		handler = new Handler();
		saveRunnable = new SaveRunnable(body, shortcuts);

		// Delay of 3000 ms.
		handler.postDelayed(saveRunnable, 3000);
	}

	public void onDetachAction() {
		if (handler != null && saveRunnable != null){
			handler.removeCallbacks(saveRunnable);
			// run clears saveRunnable, so a second call sends nothing.
			saveRunnable.run();
		}
	}

	private void updateBodyName(Entity body, Entity[] shortcuts) {
		// A fresh entity holding only the object name, so the message carries only the changed
		// key.
		Entity tempBody = new Entity(body.getObjectName());

		tempBody.setParam("SNAME", body.getName());

		ObjectListMessage<Entity> buildHeaterListMessage = new ObjectListMessage<>();
		buildHeaterListMessage.setCommand("SETPARAMLIST");
		buildHeaterListMessage.getObjectList().add(tempBody);

		Intent intent = new Intent(context, BackgroundService.class);
		intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
		intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", buildHeaterListMessage);

		// A failed start is only logged.
		try {
			context.startService(intent);
		} catch (Exception e) {
			Timber.e(e.toString());
		}
	}

	private void updateBodyVol(Entity body, Entity[] shortcuts) {
		Entity tempBody = new Entity(body.getObjectName());

		// Reads back the int that the capacity listener stored.
		tempBody.setParam("VOL", body.getParamInt("VOL", 0));

		ObjectListMessage<Entity> buildHeaterListMessage = new ObjectListMessage<>();
		buildHeaterListMessage.setCommand("SETPARAMLIST");
		buildHeaterListMessage.getObjectList().add(tempBody);

		Intent intent = new Intent(context, BackgroundService.class);
		intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
		intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", buildHeaterListMessage);

		context.startService(intent);
	}

	/**
	 * Builds a one-object SETPARAMLIST message holding the body's VOL, MANUAL and each shortcut
	 * circuit that is set, under the keys that BodyMapper.getCircuitAtPosition reads.
	 */
	private void updateBody(Entity body, Entity[] shortcuts) {
		Entity tempBody = new Entity(body.getObjectName());

		tempBody.setParam("VOL", body.getParamInt("VOL", 0));
		tempBody.setParam("MANUAL", body.getParamBool("MANUAL"));
		// Same order as the six spinners: index 0 is PRIM, 1 is SEC, and 2 to 5 are ACT1 to ACT4.
		String[] shortcutKeys = {"PRIM", "SEC", "ACT1", "ACT2", "ACT3", "ACT4"};
		for (int i = 0; i < shortcutKeys.length; i++) {
			// Null positions are left out of the message. A position set to "---" sends the empty
			// object name.
			if (shortcuts[i] != null) {
				tempBody.setParam(shortcutKeys[i], shortcuts[i].getObjectName());
			}
		}

		ObjectListMessage<Entity> buildHeaterListMessage = new ObjectListMessage<>();
		buildHeaterListMessage.setCommand("SETPARAMLIST");
		buildHeaterListMessage.getObjectList().add(tempBody);

		Intent intent = new Intent(context, BackgroundService.class);
		intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
		intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", buildHeaterListMessage);

		context.startService(intent);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.item_body_view;
	}

	/**
	 * The entity's name here isn't talking about the internal API name, it's the Human Readable name.
	 */
	private static class BodyHolder extends EntityConfigurationHolder {
		EditText name;
		Spinner bodyTypeSpinner;
		ParamControllerView capacity;
		CheckBox manualHeatCheckbox;
		View manualHeatContainer;
		/**
		 * Kept on the holder so the next bind can remove it.
		 */
		TextWatcher nameWatcher;

		AppCompatSpinner shortcut1, shortcut2, shortcut3, shortcut4, shortcut5, shortcut6;
		TextView shortcutLabel1, shortcutLabel2, shortcutLabel3, shortcutLabel4, shortcutLabel5, shortcutLabel6;

		/**
		 * Runs once per created view and sets the widget setup that does not depend on the body.
		 * Shortcut spinners, their labels and the manual heat row start hidden, and the body type
		 * spinner is disabled and dimmed.
		 */
		BodyHolder(View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
			super(view, onItemClickListener);

			name = (EditText) view.findViewById(R.id.name);
			name.setImeOptions(EditorInfo.IME_ACTION_DONE);

			bodyTypeSpinner = (Spinner) view.findViewById(R.id.body_spinner);
			bodyTypeSpinner.setEnabled(false);
			bodyTypeSpinner.setAlpha(0.5f);

			capacity = (ParamControllerView) view.findViewById(R.id.capacity_control);
			capacity.setValues(1000L, 1000000L);
			capacity.setChangeValue(1000);
			capacity.setMinValue(1000L);
			capacity.setMaxValue(1000000L);
			capacity.setAllowManualTextEntry(false);

			shortcut1 = (AppCompatSpinner) view.findViewById(R.id.shortcut1);
			shortcut2 = (AppCompatSpinner) view.findViewById(R.id.shortcut2);
			shortcut3 = (AppCompatSpinner) view.findViewById(R.id.shortcut3);
			shortcut4 = (AppCompatSpinner) view.findViewById(R.id.shortcut4);
			shortcut5 = (AppCompatSpinner) view.findViewById(R.id.shortcut5);
			shortcut6 = (AppCompatSpinner) view.findViewById(R.id.shortcut6);

			shortcut1.setVisibility(View.GONE);
			shortcut2.setVisibility(View.GONE);
			shortcut3.setVisibility(View.GONE);
			shortcut4.setVisibility(View.GONE);
			shortcut5.setVisibility(View.GONE);
			shortcut6.setVisibility(View.GONE);

			shortcutLabel1 = (TextView) view.findViewById(R.id.shortcut1_label);
			shortcutLabel2 = (TextView) view.findViewById(R.id.shortcut2_label);
			shortcutLabel3 = (TextView) view.findViewById(R.id.shortcut3_label);
			shortcutLabel4 = (TextView) view.findViewById(R.id.shortcut4_label);
			shortcutLabel5 = (TextView) view.findViewById(R.id.shortcut5_label);
			shortcutLabel6 = (TextView) view.findViewById(R.id.shortcut6_label);

			shortcutLabel1.setVisibility(View.GONE);
			shortcutLabel2.setVisibility(View.GONE);
			shortcutLabel3.setVisibility(View.GONE);
			shortcutLabel4.setVisibility(View.GONE);
			shortcutLabel5.setVisibility(View.GONE);
			shortcutLabel6.setVisibility(View.GONE);

			manualHeatCheckbox = (CheckBox) view.findViewById(R.id.manual_heat_checkbox);

			manualHeatContainer = view.findViewById(R.id.manual_heat_container);
			manualHeatContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Set the initial values on the holder for the shortcuts. If the user interacts with them,
	 * perform the save on the body shortcut's.
	 */
	private class ShortcutHandler {
		/**
		 * This same array is handed to startSaveTask, so later changes in this row made before the
		 * delay ends are included in the save.
		 */
		private final Entity[] entities = new Entity[6];
		private final ArrayAdapter[] adapters = new ArrayAdapter[6];
		private final Set<Entity> selectedCircuits = new HashSet<>();
		private final List<AppCompatSpinner> spinners;
		private final Entity body;

		ShortcutHandler(List<AppCompatSpinner> spinners, final Entity body) {
			this.spinners = spinners;
			this.body = body;

			for (int i = 0; i < 6; i++) {

				final int pos = i;
				AppCompatSpinner spinner = spinners.get(i);

				// Each adapter starts empty and is filled by updateAdapters.
				ArrayAdapter adapter = new ArrayAdapter<>(
						context, android.R.layout.simple_spinner_dropdown_item, new ArrayList(0));

				adapters[i] = adapter;
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Entity newEntity = (Entity) adapters[pos].getItem(position);

						if (newEntity == null) return;
						// Re-selecting the circuit already held, as updateAdapters does after
						// refilling, neither saves nor refreshes.
						if (newEntity.equals(entities[pos])) return;

						// A null oldEntity means this position had no circuit before.
						Entity oldEntity = entities[pos];
						entities[pos] = newEntity;
						onCircuitSelected(oldEntity, newEntity);
					}
				});
			}
		}

		private void onCircuitSelected(Entity oldEntity, Entity newEntity) {
			if (!newEntity.getObjectName().equals(EMPTY_OBJ_NAME)) {
				selectedCircuits.add(newEntity);
			}

			// Removing null or an absent entity leaves the set unchanged.
			selectedCircuits.remove(oldEntity);

			if (oldEntity != null) {
				//don't broadcast on the initial setup of the entities
				startSaveTask(body, entities);
			}

			// All six lists are rebuilt, because getAvailableCircuits orders each list by that
			// spinner's current circuit.
			updateAdapters();
		}

		/**
		 * Set which shortcut is selected. DOES NOT notify or save back out.
		 */
		void setCircuit(int index, Entity newEntity) {
			// Null is ignored, so the position keeps whatever it held.
			if (newEntity == null) return;

			selectedCircuits.add(newEntity);
			entities[index] = newEntity;
			updateAdapters();
		}

		/**
		 * Refill every spinner with the available circuits, keeping each spinner's current
		 * circuit selected.
		 */
		void updateAdapters() {
			for (int i = 0; i < 6; i++) {
				final Entity entity = entities[i];
				List<Entity> entities1 = getAvailableCircuits(entity);

				ArrayAdapter adapter = adapters[i];
				adapter.clear();
				adapter.addAll(entities1);
				adapter.notifyDataSetChanged();

				//the adapter contents were replaced, so re-select the current circuit
				if (entity != null) {
					// A real circuit sits at index 1 and the empty choice at index 0, so with
					// [empty, B, A, C] and B current, the spinner selects position 1.
					spinners.get(i).setSelection(entities1.indexOf(entity));
				}
			}
		}
	}

	/**
	 * Holds the body and the row's live shortcut array until the delay ends or the save is flushed
	 * early.
	 */
	private class SaveRunnable implements Runnable{
		Entity body;
		Entity[] entities;

		SaveRunnable(Entity body, Entity[] entities){
			this.body = body;
			this.entities = entities;
		}

		@Override
		public void run() {
			// Clears the field only if this is still the current save, so startSaveTask and
			// onDetachAction do not run a save that already went out.
			if (saveRunnable == this) saveRunnable = null;
			updateBody(body, entities);
		}
	}
}
