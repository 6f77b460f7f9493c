package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that opens a multi-choice list instead of a single-choice dropdown. Item 0 is the "All"
 * entry: ticking it ticks every item, unticking it clears every item, and it is ticked by itself
 * once all the other items are. The listener hears the selection when the list is closed.
 */
public class MultiSelectorSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private ArrayAdapter<String> items;
    private boolean[] selected = new boolean[0];
    private String defaultText = "";
    private MultiSpinnerListener listener;

    public MultiSelectorSpinner(Context context) {
        super(context);
    }

    public MultiSelectorSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectorSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * allSelected is the starting state of every item.
     */
    public void setAdapter(ArrayAdapter<String> items, boolean allSelected, MultiSpinnerListener listener) {
        this.items = items;
        this.listener = listener;
        selected = new boolean[items.getCount()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = allSelected;
        }
        refreshText();
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        refreshText();
    }

    /**
     * Copies as many values as both arrays hold; the listener is not called.
     */
    public void setSelected(boolean[] selected) {
        for (int i = 0; i < selected.length && i < this.selected.length; i++) {
            this.selected[i] = selected[i];
        }
        refreshText();
    }

    public boolean[] getSelected() {
        return selected;
    }

    @Override
    public boolean performClick() {
        if (items == null) {
            return super.performClick();
        }
        String[] labels = new String[items.getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.getItem(i);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(defaultText)
                .setMultiChoiceItems(labels, selected, this)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    refreshText();
                    if (listener != null) {
                        listener.onItemsSelected(selected);
                    }
                })
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        ListView list = ((AlertDialog) dialog).getListView();
        if (which == 0) {
            for (int i = 0; i < selected.length; i++) {
                selected[i] = isChecked;
                list.setItemChecked(i, isChecked);
            }
            return;
        }
        selected[which] = isChecked;
        boolean all = true;
        for (int i = 1; i < selected.length; i++) {
            all &= selected[i];
        }
        if (selected.length > 1) {
            selected[0] = all;
            list.setItemChecked(0, all);
        }
    }

    /**
     * Shows the default text with the number of ticked items, e.g. "Pumps (3/8)".
     */
    private void refreshText() {
        int count = 0;
        for (int i = 1; i < selected.length; i++) {
            if (selected[i]) count++;
        }
        String text = selected.length > 1 ? defaultText + " (" + count + "/" + (selected.length - 1) + ")" : defaultText;
        ArrayAdapter<String> shown = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text});
        super.setAdapter(shown);
    }
}
