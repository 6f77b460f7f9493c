/*
 * Keeps a process-wide, in-memory list of timestamped connection messages for display. Callers add
 * free text through logMessage or a summary of ConnectionStatus flags through appendStatus. Both
 * prefix a medium-format local time and pass the line to appendToLog, which drops exact duplicates
 * and then trims the list. The list is static and is created on the first getInstance call, and
 * getConnectionLog hands out that live list itself, not a copy.
 */
package com.garvovex.intellicenter2.presentation.settings;

import android.content.Context;

import com.garvovex.intellicenter2.service.ConnectionStatus;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;

public class ConnectionLog {
	private static ConnectionLog instance;
    /**
     * Shared by every instance; it stays null until getInstance runs, so appendToLog can meet it
     * null.
     */
    private static ArrayList<String> connectionLogList;
	
	private ConnectionLog() {
		
	}
	
	/**
	 * Lazy creation without synchronization; the first call also creates the empty list.
	 */
	public static ConnectionLog getInstance() {
		if (instance == null) {
			connectionLogList = new ArrayList<String>();
			instance = new ConnectionLog();
		}

		return instance;
	}

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    private void trimLog() {
        try {
            // Once the list passes 120 entries, the 20 oldest are removed; for example, adding a
            // 121st line leaves 101.
            if (connectionLogList.size() > 120) {
                for (int i = 0; i < 20; i++) {
                    connectionLogList.remove(0);
                }
            }
        } catch (ConcurrentModificationException ignored) {}
    }

	public void logMessage(String message) {
		String timeStamp = getTimestamp();

        appendToLog(timeStamp + " - " + message);
	}
	
	public void appendStatus() {
		String connectionStatus = getConnectionsStatus();

		if (connectionStatus.length() == 0) {
			return;
		}

		String timeStamp = getTimestamp();
        appendToLog(timeStamp + " - " + connectionStatus);

    }

    private void appendToLog(String newItem) {
        if (newItem == null) {
            return;
        }

        // A null list is created here, but the line that triggered it is not stored.
        if (connectionLogList == null) {
            connectionLogList = new ArrayList<>();
            return;
        }

        try {
            // The duplicate check compares whole strings including the timestamp, so the same
            // message is stored again once the formatted time differs.
            for (String item : connectionLogList) {
                if (item.equals(newItem)) {
                    return; // No duplicates
                }
            }

            connectionLogList.add(newItem);
            trimLog();
        }
        catch (Exception ignored) {}
    }

	/**
	 * Builds a space-separated summary. Panel and network state are always present, while timeout
	 * and background appear only when set, for example "IntelliCenter up. Network down. ".
	 */
	private String getConnectionsStatus() {
		ConnectionStatus connectionStatus = ConnectionStatus.getInstance();
		
		String status = "";
		if (connectionStatus.isControlPanelResponding()) {
			status += "IntelliCenter up. ";
		} else {
			status += "Not connected to IntelliCenter. ";
		}
		
		if (connectionStatus.isConnectedToInternet()) {
			status += "Network up. ";
		} else {
			status += "Network down. ";
		}

		if (connectionStatus.isInactivityTimeout()) {
            status += "Inactivity Timeout. ";
        }

        if (connectionStatus.isAppInBackground()) {
            status += "App moved to background. ";
        }

		return status;
	}


	ArrayList<String> getConnectionLog() {
		return connectionLogList;
	}
	
	private String getTimestamp() {		
		// Time-only MEDIUM format in the default locale, so entries carry no date.
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		Date now = new Date();
		return df.format(now);
	}
	
}
