package com.garvovex.intellicenter2.presentation.history.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.HistoryDateSelected;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Calendar dialog for the history tab. In single mode the tapped day is chosen; in range mode two
 * taps choose the first and last day. OK posts a HistoryDateSelected with the chosen days, each at
 * local midnight, in ascending order.
 */
public class DialogCalendarFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_SINGLE = "single";

    /**
     * The tapped days, at most two; a range is the days from the earliest to the latest.
     */
    private final ArrayList<Date> pickedDates = new ArrayList<>();
    /**
     * True after the first tap of a range, until the second.
     */
    private boolean awaitingRangeEnd;
    private TextView selectionText;

    public static DialogCalendarFragment newInstance(String title, boolean single) {
        DialogCalendarFragment fragment = new DialogCalendarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_SINGLE, single);
        fragment.setArguments(args);
        return fragment;
    }

    public DialogCalendarFragment() {
        // Required empty public constructor
    }

    private boolean isSingle() {
        return getArguments() == null || getArguments().getBoolean(ARG_SINGLE, true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_calendar, null);
        CalendarView calendarView = view.findViewById(R.id.calendar_view);
        selectionText = view.findViewById(R.id.calendar_selection);

        // History exists only up to now.
        calendarView.setMaxDate(System.currentTimeMillis());
        // Today is chosen until the user taps a day.
        pickedDates.clear();
        pickedDates.add(startOfDay(new GregorianCalendar()));
        awaitingRangeEnd = false;
        calendarView.setOnDateChangeListener((v, year, month, dayOfMonth) -> {
            Date day = startOfDay(new GregorianCalendar(year, month, dayOfMonth));
            // In range mode a tap either starts a new range or ends the started one.
            if (isSingle() || !awaitingRangeEnd) {
                pickedDates.clear();
                awaitingRangeEnd = !isSingle();
            } else {
                awaitingRangeEnd = false;
            }
            pickedDates.add(day);
            showSelection();
        });
        showSelection();

        String title = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> postSelection())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static Date startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Every day from the earliest picked day to the latest, in order.
     */
    private List<Date> sortedDates() {
        ArrayList<Date> picked = new ArrayList<>(pickedDates);
        Collections.sort(picked);
        ArrayList<Date> days = new ArrayList<>();
        Calendar day = new GregorianCalendar();
        day.setTime(picked.get(0));
        Date last = picked.get(picked.size() - 1);
        while (!day.getTime().after(last)) {
            days.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private void showSelection() {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
        List<Date> days = sortedDates();
        String text = format.format(days.get(0));
        if (!isSingle()) {
            text += " - " + format.format(days.get(days.size() - 1));
        }
        selectionText.setText(text);
    }

    private void postSelection() {
        List<Date> days = sortedDates();
        boolean single = isSingle();
        Date singleDate = single ? days.get(0) : null;
        BusProvider.getUInstance().post(new HistoryDateSelected(single, days, singleDate));
    }
}
