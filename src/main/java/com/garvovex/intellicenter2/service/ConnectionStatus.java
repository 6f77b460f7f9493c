/*
 * Process-wide singleton that watches the panel connection and decides when to force a logoff.
 * Callers report events into it (connecting, connected, disconnected, message sent or received,
 * user action, background and foreground, network state), and these only update timestamps and
 * flags. A java.util.Timer runs checkStatus every 5 seconds on its own thread; each pass reads
 * those values in a fixed order and calls the activity's handleLogoff or handleLogoffToSystem at
 * most once. setContext and setNextGenActivity must be called before any logoff can happen,
 * because both logoff paths use them.
 */
package com.garvovex.intellicenter2.service;

import android.content.Context;
import android.content.Intent;

import com.newrelic.agent.android.NewRelic;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.NotificationMessageEvent;
import com.garvovex.intellicenter2.application.model.sockets.SimpleCommand;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;
import com.garvovex.intellicenter2.presentation.settings.ConnectionLog;
import com.garvovex.intellicenter2.util.DUtils;
import com.garvovex.intellicenter2.util.NetworkState;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class ConnectionStatus {

    private static ConnectionStatus instance;
    private static ConnectionLog logInstance;
    private NextGenActivity nextGenActivity;
    /**
     * Written only by setUngracefulExitDisconnectTime and kept across resetVariables, so callers
     * can still read which pool was dropped, and when, after a reconnect.
     */
    private String disconnectedPoolname = "";
    private long disconnectedTime = 0;
    private String currentPoolname = "";
    private boolean debug = true;
    private Context context;

    /**
     * Wall-clock milliseconds, where 0 means never set. The send and receive times drive the
     * responsiveness test; lastUserAction is used only by the inactivity test.
     */
    private long lastMessageSent = 0;
    private long lastMessageReceived = 0;
    private long lastUserAction = 0;
    private long backGroundStartTime = 0;
    private boolean appIsInBackground = false;
    private boolean isDisconnected = false;
    private boolean logoffBypassedByUser = false;
    private boolean connectedToNetwork = true;

    static final public String INACTIVITY_MESSAGE = "Inactivity timeout.";
    static final public String CONNECTION_LOST_MESSAGE = "IntelliCenter is not responding.";
    static final public String CONNECTION_GOOD_MESSAGE = "IntelliCenter is responding.";
    private Timer timer;
    private TimerTask timerTask;

    private ConnectionStatus() {
        //Initialize stuff
        resetVariables();
        startTimer();
    }

    /**
     * Reuses an existing task or timer, so repeated calls from connecting never schedule a second
     * 5-second loop; stopTimer nulls both so that this method can start fresh.
     */
    private void startTimer() {
        if (this.timerTask == null) {
            this.timerTask = new TimerTask() {
                public void run() {
                    checkStatus();
                }
            };
        }

        if (this.timer == null) {
            printDebugMessage("5s Timer started");
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate(timerTask, 5000, 5000); //triggering every 5 seconds
        }
    }

    public static ConnectionStatus getInstance() {
        if (instance == null) {
            //instantiate it
            logInstance = ConnectionLog.getInstance();
            instance = new ConnectionStatus();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
        if (logInstance != null)
            logInstance.setContext(context);
    }

    public void setNextGenActivity(NextGenActivity nextGenActivity) {
        this.nextGenActivity = nextGenActivity;
    }

    /**
     * Runs only from the timer task. Each forced logoff returns, so at most one happens per pass,
     * and the order of checks decides which reason wins: inactivity, long background, short
     * background (log only), lost network while disconnected, silent panel while disconnected,
     * then the timed not-responding rules.
     */
    private void checkStatus() {
        //Check all status variables and force a disconnect appropriately
        //Three types of disconnects we need to handle
        //1.  App was in background too long
        //2.  No data received in Xs
        //3.  Socket closed

        //Restart timer in case it was shut off
        if (timer == null) {
            // timer is null here only when stopTimer ran during this pass; in that case the loop
            // is started again.
            startTimer();
        }

        if (isInactivityTimeout()) {
            printDebugMessage(INACTIVITY_MESSAGE);
            logInstance.logMessage(INACTIVITY_MESSAGE);
            logOff(INACTIVITY_MESSAGE);
            return;
        }

        if (isAppInBackground()) {
            if (backGroundStartTime != 0) {
                long now = currentTimeMillis();

                // Background time counts from the first setAppInBackground call. Once it exceeds
                // DUtils.ONE_MINUTE, the full logOff runs, which also sends CLEARPARAM.
                if (now - backGroundStartTime > DUtils.ONE_MINUTE) {
                    printDebugMessage("In Background for 60s. Logging off.");
                    logInstance.logMessage("In Background for 60s. Logging off.");
                    logOff("In Background for 60s. Logging off.");
                    return;
                }
            }
        }

        // While the app is in the background, no connection check runs, so an unanswered request
        // cannot cause a system logoff until the app returns to the foreground.
        if (isAppInBackground()) {
            long now = currentTimeMillis();
            String message = "App is in background for " + (now - backGroundStartTime) / 1000 + "s";
            printDebugMessage(message);
            logInstance.logMessage(message);
            return;
        }

        if (isDisconnected && !isConnectedToInternet()) {
            String message = "Not connected to network.  Check Wifi.";
            printDebugMessage(message);
            logInstance.logMessage(message);
            logOffToSystem(message);
            return;
        }

        // Passing true forces the timing test even though the socket is flagged disconnected;
        // without it, the disconnected shortcut would always report responding.
        if (isDisconnected && !isControlPanelResponding(true)) {
            setUngracefulExitDisconnectTime();
            String message = "IntelliCenter is not responding and server disconnected us.";
            printDebugMessage(message);
            logInstance.logMessage(message);
            logOffToSystem(message);
            return;
        }

        // Only logs. The call below then returns true because the socket is disconnected, so such
        // a pass ends in the All good branch.
        if (isDisconnected) {
            String message = "Disconnected.";
            printDebugMessage(message);
        }

        if (!isControlPanelResponding()) {
            // With the bypass set, 0 to 14 seconds only logs. From 15 seconds the else branch
            // applies, so the bypass delays a logoff to 16 seconds at most.
            if (logoffBypassedByUser && getControlPanelNotRespondingTime() < 15) { //Just not logging off
                String message = "Control panel not responding, but user wants to wait..";
                printDebugMessage(message);
                logInstance.logMessage(message);
            } else {
                // Example: a last send 16.4 s ago truncates to 16, which is above 15, so the pool
                // is recorded as ungracefully dropped and a system logoff runs. A value of 6 to 15
                // only warns; 5 or less stays silent.
                if (getControlPanelNotRespondingTime() > 15) { //Time to log off
                    setUngracefulExitDisconnectTime();
                    String message = "IntelliCenter Control Panel is not responding.";
                    printDebugMessage(message);
                    logOffToSystem(message);
                    return;
                } else if (getControlPanelNotRespondingTime() > 5) { //Should show warning
                    String message = "IntelliCenter is not responding, but not logging off yet..";
                    printDebugMessage(message);
                    logInstance.logMessage(message);
                }
            }
            return;
        } else {
            logInstance.logMessage("All good");
            printDebugMessage("ConnectionStatus:  All good");
        }
    }

    /**
     * Records a Reconnect event with no attributes and restarts the loop if stopTimer had ended
     * it.
     */
    public void connecting() {
        HashMap<String, Object> eventMap = new HashMap<String, Object>();
        NewRelic.recordCustomEvent("Reconnect", eventMap);

        startTimer(); //Always start timer right away
    }

    /**
     * Clears the timestamps and flags so that a pending send or a background period from the
     * earlier session cannot count against the new one.
     */
    public void connected() {
        logInstance.logMessage("Connected.");
        HashMap<String, Object> eventMap = new HashMap<String, Object>();
        NewRelic.recordCustomEvent("Connected", eventMap);

        resetVariables();
    }

    /**
     * lastUserAction, the network flag and the disconnected-pool fields are left unchanged.
     */
    public void resetVariables() {
        this.lastMessageSent = 0; //Time last message was sent
        this.lastMessageReceived = 0;  //Time last application message was received
        this.appIsInBackground = false; //Is app in background
        this.backGroundStartTime = 0;
        this.isDisconnected = false;
        this.logoffBypassedByUser = false;
    }

    public void disconnected() {
        isDisconnected = true;
        logInstance.logMessage("Disconnected");
    }

    public void messageSent() {
        printDebugMessage("Message Sent");
        this.lastMessageSent = currentTimeMillis();
    }

    public void messageReceived() {
        printDebugMessage("Message Received");
        this.lastMessageReceived = currentTimeMillis();
    }

    public void userActionDetected() {
        lastUserAction = currentTimeMillis();
        printDebugMessage("User Action Detected");
    }

    /**
     * Cancels the timer and drops the task; connecting, or a pass already in progress, restarts
     * them through startTimer.
     */
    public void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            if (this.timerTask != null) {
                this.timerTask = null;
            }
        }
    }

    /**
     * Full logoff, used only for inactivity and long background. It first asks BackgroundService
     * to clear the parameter list, which needs a context, and then logs and passes the reason to
     * the activity.
     */
    private void logOff(String reason) {
        clearParamList();
        ConnectionLog.getInstance().appendStatus();
        ConnectionLog.getInstance().logMessage(reason);
        nextGenActivity.handleLogoff(reason);
    }

    private void logOffToSystem(String reason) {
        ConnectionLog.getInstance().appendStatus();
        ConnectionLog.getInstance().logMessage(reason);
        // The session is left, so its unanswered request no longer counts: it must not log off
        // again, nor log off the next session before that one connects.
        lastMessageReceived = lastMessageSent;
        nextGenActivity.handleLogoffToSystem(reason);
    }

    //UTILITY METHODS

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    private int getControlPanelNotRespondingTime() {
        return (int) ((currentTimeMillis() - lastMessageSent) / 1000);
    }

    public boolean isControlPanelResponding() {
        return isControlPanelResponding(false);
    }

    /**
     * Not responding means a send is newer than the last reply and is more than 5 seconds old.
     * Example: sent at 10,000 ms, last reply at 8,000, now 16,000 gives elapsed 2,000 and sent
     * 6,000 ago, so the result is false. With no messages yet, elapsed is 0, so the result is
     * true.
     */
    private boolean isControlPanelResponding(boolean evenIfDisconnected) {
        if (isDisconnected && !evenIfDisconnected) {  //If socket is disconnected, don't bother checking if panel is responding
            return true;
        }

        long elapsedTime = (lastMessageSent - lastMessageReceived);
        long messRecvTime = (currentTimeMillis() - lastMessageReceived);
        long messSentTime = (currentTimeMillis() - lastMessageSent);

        printDebugMessage("elapsedTime = " + Long.toString(elapsedTime));
        printDebugMessage("messSentTime = " + Long.toString(messSentTime));
        printDebugMessage("messRecvTime = " + Long.toString(messRecvTime));

        // Either result posts its notification event, and any failure to post is swallowed, so it
        // cannot change the return value.
        if ((elapsedTime > 0) && (messRecvTime > 0) && (messSentTime > 5000)) {
            try {
                BusProvider.getUInstance().post(new NotificationMessageEvent(CONNECTION_LOST_MESSAGE, CONNECTION_LOST_MESSAGE));
            } catch (Exception ex) {
                //Ignore all exceptions
            }

            return false;
        } else {
            try {
                BusProvider.getUInstance().post(new NotificationMessageEvent(CONNECTION_GOOD_MESSAGE, CONNECTION_GOOD_MESSAGE));
            } catch (Exception ex) {
                //Ignore all exceptions
            }

            return true;
        }
    }

    /**
     * Uses NetworkState when a context has been set; otherwise it falls back to the flag from
     * setConnectedToNetwork, which is true by default.
     */
    public boolean isConnectedToInternet() {
        if (context == null) {
            return isConnectedToNetwork();
        } else {
            return new NetworkState(context).isNetworkConnectionAvailable();
        }
    }

    public void setConnectedToNetwork(boolean connectedToNetwork) {
        this.connectedToNetwork = connectedToNetwork;
    }

    public boolean isConnectedToNetwork() {
        return connectedToNetwork;
    }

    /**
     * Requires that a send has happened. Then both the time since the last send and the time since
     * the last user action must exceed 24 * 7 * DUtils.ONE_HOUR. If no user action was ever
     * reported, lastUserAction is 0 and only the send time decides.
     */
    public boolean isInactivityTimeout() {
        if (lastMessageSent != 0) { //If never set, we don't get timeout
            long currentTime = currentTimeMillis();
            long elapsedSentTime = currentTime - lastMessageSent;
            long secondsSinceLastSent = elapsedSentTime / 1000; //Seconds since last message sent
            printDebugMessage("CurrentTimeMillis - LastMessageSent = " + secondsSinceLastSent);

            currentTime = currentTimeMillis();
            long elapseUserAction = currentTime - lastUserAction;
            if ((elapsedSentTime > (DUtils.ONE_HOUR * 24 * 7))  && (elapseUserAction > (DUtils.ONE_HOUR * 24 * 7))) {
                return true;
			}
        }
        return false;
    }

    public boolean isAppInBackground() {
        return appIsInBackground;
    }

    /**
     * Repeated calls keep the first start time, so the background limit is measured from when the
     * app first left the foreground.
     */
    public void setAppInBackground() {
        appIsInBackground = true;
        if (backGroundStartTime == 0) {
            //Only start timer if not already started.  Don't reset the timer.
            backGroundStartTime = currentTimeMillis();
        }

        //Set these to make sure we can auto login at least 1 time from the app being moved to the background.
        AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = false;
        AutoLogin.DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION = false;
    }

    public void setAppInForeground() {
        appIsInBackground = false;
        backGroundStartTime = 0;
    }

    public void setLogoffBypassedByUser(boolean logoffBypassedByUser) {
        this.logoffBypassedByUser = logoffBypassedByUser;
    }

    /**
     * Stores the current pool name and the time for the two getters below; setCurrentPoolname
     * supplies the name.
     */
    public void setUngracefulExitDisconnectTime() {
        printDebugMessage("Setting ungracefulExitDisconnectTime for poolName: " + currentPoolname);
        disconnectedPoolname = currentPoolname;
        disconnectedTime = currentTimeMillis();
    }

    public String getDisconnectedPoolname() {
        return disconnectedPoolname;
    }

    public long getDisconnectedTime() {
        return disconnectedTime;
    }

    public void setCurrentPoolname(String poolname) {
        this.currentPoolname = poolname;
    }

    private void printDebugMessage(String message) {
        if (debug) {
            Timber.d(message);
        }
    }

    /**
     * Sends a CLEARPARAM SimpleCommand to BackgroundService under SIMPLE_COMMAND, which routes it
     * to its WebSocketAction; context must already be set.
     */
    public void clearParamList() {
        SimpleCommand commandList = new SimpleCommand();
        commandList.setCommand("CLEARPARAM");

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("SIMPLE_COMMAND");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_LIST", commandList);
        context.startService(intent);
    }

}
