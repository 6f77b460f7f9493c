/*
 * Screen that shows the shared ConnectionLog as newline-joined text, refreshed on creation and
 * every 15 seconds while resumed. onResume starts a fresh TimerTask on a single Timer and
 * registers with the bus. onPause cancels that task and unregisters, and onDestroy cancels the
 * Timer for good. The text is built on the calling thread and posted to the UI thread.
 */
package com.garvovex.intellicenter2.presentation.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.presentation.NextGenActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionLogActivity  extends NextGenActivity {

	private TextView logView;
	/**
	 * One Timer thread for the activity's lifetime; each resume schedules a new task on it because
	 * a cancelled TimerTask cannot be scheduled again.
	 */
	private final Timer timer = new Timer();
	private TimerTask refreshTask;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection_log);

		logView = (TextView)findViewById(R.id.connection_log);
		updateLog();
	}
	
	@Override
	public void onResume() {
        super.onResume();

        refreshTask = new TimerTask() {
            @Override
            public void run() {
                updateLog();
            }
        };
        // Runs at once, then every 15000 ms.
        timer.schedule(refreshTask, 0, 15 * 1000);

        BusProvider.getUInstance().register(this);
	}
	
	@Override
	public void onPause() {
        super.onPause();

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
            // Drops the cancelled task from the timer's queue.
            timer.purge();
        }

        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception ignored) {};
	}

	@Override
	protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
	}
	
	private void updateLog() {
		String newLog = "";

		// If reading fails, for example because the list changes during iteration, the text built
		// so far is shown and the empty-log message is skipped.
		try {
			ArrayList<String> connectionLog = ConnectionLog.getInstance().getConnectionLog();
			for (String logItem: connectionLog) {
				if (logItem != null) {
					newLog = newLog.concat(logItem);
					newLog = newLog.concat("\n");} }

			// Shown when the list is empty or holds only null entries.
			if (newLog.length() == 0) {
                newLog = newLog.concat("No connection issues detected so far.");
            }
		} catch (Exception ignored) {
		}

        final String out = newLog;
		// updateLog runs from onCreate and from the timer thread, so the TextView update is always
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.setText(out);
            }
        });
    }
}
