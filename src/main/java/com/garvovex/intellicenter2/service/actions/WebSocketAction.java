/*
 * Turns service intents into socket work and routes replies back to whoever sent the request.
 * onHandleIntent dispatches to open, close or one of the send paths, all of which end in sendText.
 * sendText records a MessageQueueItem in the pending map and returns that item's Deferred. Socket
 * callbacks run through Listener, which ignores any socket that is no longer the shared static
 * one. onMessage takes the matching item out of the map, posts user replies as bus events, passes
 * other frames to the processor and then resolves the Deferred. A Timer started on connect sends
 * keep-alive frames and rejects stale requests; close rejects everything still waiting.
 */
package com.garvovex.intellicenter2.service.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garvovex.intellicenter2.application.bridge.WebSocketMessageProcessor;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.GetUsersEvent;
import com.garvovex.intellicenter2.application.bus.events.RequestTimeoutEvent;
import com.garvovex.intellicenter2.application.bus.events.UserAddedEvent;
import com.garvovex.intellicenter2.application.bus.events.UserChangedEvent;
import com.garvovex.intellicenter2.application.bus.events.WebSocketEvent;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.gson.EntitySerializer;
import com.garvovex.intellicenter2.application.model.sockets.CommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.PagenationMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestHistory;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestQuery;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestUsers;
import com.garvovex.intellicenter2.application.model.sockets.response.UserListResponse;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.data.model.PropertyUser;
import com.garvovex.intellicenter2.service.ConnectionStatus;
import com.garvovex.intellicenter2.service.LoginDataHandler;
import com.garvovex.intellicenter2.service.RequestBuilder;
import com.garvovex.intellicenter2.util.MessageQueueItem;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import org.jdeferred.Deferred;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * Owns the socket to the controller: opens it (locally at ws://IP:PORT, or through the cloud relay
 * with the account token), sends every request as one JSON text frame, matches each reply to its
 * request by messageID and hands every frame to WebSocketMessageProcessor.
 */
public class WebSocketAction extends ServiceAction {

    /**
     * Most intent actions are this prefix plus a name, but some cases match bare names such as
     * "SEND_REQUEST" or "ADD_USER", so senders must use the exact string shown in each case.
     */
    private static final String ACTION = "com.garvovex.intellicenter2.action.";
    /**
     * Only some extra keys use this prefix; "CLOSE_SOCKET_BY_HAND", "EXTRA_MESSAGE_ID",
     * "timeStart", "EMAIL" and the other user keys are read without it.
     */
    private static final String EXTRA = "com.garvovex.intellicenter2.extra.";

    /**
     * A request unanswered this long is given up. ConnectionStatus logs off after 15 s without an
     * answer, so a request is not waited for longer than that.
     */
    private static final long REQUEST_TIMEOUT = 15000;
    /**
     * Used as both the first delay and the repeat period, so the first keep-alive frame goes out
     * 30 s after connecting.
     */
    private static final long KEEP_ALIVE_PERIOD = 30000;
    /**
     * Passed to WebSocketFactory.setConnectionTimeout, which takes milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final String DEFAULT_PORT = "6680";

    /**
     * isUserCommand compares these without regard to case, but processUserReply upper-cases the
     * item's command before using equals, so these constants must stay upper case.
     */
    private static final String COMMAND_ADD_USER = "ADDUSER";
    private static final String COMMAND_DELETE_USER = "DELETEUSER";

    /**
     * Static, so every instance shares one current socket; Listener callbacks compare their socket
     * against it to drop events from replaced sockets. It is volatile because the intent thread
     * writes it while the socket library and timer threads read it. Readers copy it to a local
     * first, so a concurrent close cannot null it between the check and the use.
     */
    private static volatile WebSocket webSocket;

    /**
     * True once the initial load got the params of every object.
     */
    public boolean configLoaded;

    private final Gson gson;
    /**
     * Keyed by messageID. Entries are added by sendText and removed by onMessage, expireRequests
     * or close, and only the caller whose remove returns the item settles its Deferred. Intent,
     * socket and timer threads all touch it, which is why a concurrent map is used.
     */
    private final Map<String, MessageQueueItem> pending = new ConcurrentHashMap<>();
    /**
     * Created on the first open and kept across reconnects; onMessage uses it only through a
     * Listener, and a Listener only exists after open.
     */
    private WebSocketMessageProcessor processor;
    /**
     * Null while no socket is connected; accessed only inside the synchronized startTimer and
     * stopTimer.
     */
    private Timer timer;

    public WebSocketAction(Context context) {
        super(context);
        // The EntitySerializer adapter controls how Entity values inside requests are written.
        gson = new GsonBuilder().registerTypeAdapter(Entity.class, new EntitySerializer()).create();
    }

    /**
     * Null after close, after a connect error, or before the first open.
     */
    public static WebSocket getWebSocket() {
        return webSocket;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION + "OPEN_WEB_SOCKET":
                open(intent);
                break;
            case ACTION + "CLOSE_WEB_SOCKET":
                // A missing flag counts as false: the socket is dropped but the ConnectionStatus
                // watchdog keeps running.
                close(intent.getBooleanExtra("CLOSE_SOCKET_BY_HAND", false));
                break;
            case ACTION + "SEND_PARAM_UPDATE":
            case ACTION + "FETCH_USERS":
                // Both actions carry their payload under the same key; send chooses the path from
                // the payload's runtime type.
                send(intent.getSerializableExtra(EXTRA + "PARAM_LIST"), null);
                break;
            case ACTION + "SEND_COMMAND":
            case "SIMPLE_COMMAND":
                send(intent.getSerializableExtra(EXTRA + "COMMAND_LIST"), null);
                break;
            case ACTION + "SEND_COMMAND_MESSAGE":
            case "SEND_MESSAGE":
                // Either a CommandMessage, a raw JSON string (with its id in EXTRA_MESSAGE_ID) or,
                // without a command, a query.
                Serializable message = intent.getSerializableExtra(EXTRA + "COMMAND_MESSAGE");
                // A COMMAND_MESSAGE extra takes precedence; the query is used only when no message
                // is present.
                send(message != null ? message : intent.getSerializableExtra(EXTRA + "REQUEST_QUERY"),
                        intent.getStringExtra("EXTRA_MESSAGE_ID"));
                break;
            case "SEND_REQUEST":
                send(intent.getSerializableExtra(EXTRA + "REQUEST_QUERY"), null);
                break;
            case ACTION + "SEND_HISTORY_REQUEST":
                // extraString accepts the times in any extra type; a missing time is passed as
                // null.
                RequestHistory history = new RequestHistory(extraString(intent, "timeStart"), extraString(intent, "timeEnd"));
                sendText(history.getMessageID(), history.getCommand(), gson.toJson(history));
                break;
            case ACTION + "GET_SECURITY_TOKENS":
                // The two requests go out separately, each with its own messageID and pending
                // entry.
                sendRequest(RequestBuilder.buildRequestSecurity());
                sendRequest(RequestBuilder.buildRequestGuestsSecurity());
                break;
            case "ADD_USER":
                sendUserCommand(COMMAND_ADD_USER, intent);
                break;
            case "EDIT_USER":
                sendUserCommand(CommandMessage.COMMAND_EDIT_USER, intent);
                break;
            case "DELETE_USER":
                sendUserCommand(COMMAND_DELETE_USER, intent);
                break;
            default:
                Timber.w("Unhandled action %s", action);
        }
    }

    @Override
    public String getAction() {
        return ACTION + "OPEN_WEB_SOCKET";
    }

    @Override
    public void onDestroy() {
        // Closes by hand so the session watchdog stops along with the socket.
        close(true);
        super.onDestroy();
    }

    /**
     * The Deferred resolves with the raw reply text, or is rejected with "not connected", "closed"
     * or "timeout".
     */
    public Deferred<String, String, Void> sendRequest(CommandMessage message) {
        return sendText(message.getMessageID(), message.getCommand(), gson.toJson(message));
    }

    public Deferred<String, String, Void> sendRequest(RequestQuery query) {
        return sendText(query.getMessageID(), query.getCommand(), gson.toJson(query));
    }

    /**
     * Posts the socket state; LoginDataHandler calls it once the object lists are stored.
     */
    public void updateWebSocketEvent() {
        // Reports true only if a socket exists and is open; the event goes to both buses.
        WebSocketEvent event = new WebSocketEvent(webSocket != null && webSocket.isOpen());
        BusProvider.getInstance().post(event);
        BusProvider.getUInstance().post(event);
    }

    private void open(Intent intent) {
        // Closing first rejects requests left from the previous socket and makes that socket
        // non-current, so its late callbacks are ignored.
        close(true);
        configLoaded = false;
        if (processor == null) {
            processor = new WebSocketMessageProcessor(getDB());
        }

        final String ip = intent.getStringExtra(EXTRA + "IP_ADDRESS");
        final String token = intent.getStringExtra(EXTRA + "TOKEN");
        final String uri;
        // An IP extra selects a local connection. Without one the cloud relay is used, and only
        // the cloud path uses the token.
        if (ip != null) {
            // Senders put the port as the String "6680" or as an int.
            String port = extraString(intent, EXTRA + "PORT");
            // With port given as the int 6681, extraString yields "6681" and the URI ends in
            // ":6681"; with no port extra it ends in ":6680".
            uri = "ws://" + ip + ":" + (port != null ? port : DEFAULT_PORT);
        } else {
            String base = PreferenceSettings.getInstance(getContext()).getBaseUrl(getServerEnvironment());
            // The anchored pattern rewrites only the scheme: a base starting with "https" becomes
            // "wss", and one starting with "http" becomes "ws". "websocket/" is appended directly,
            // so the base must end with a slash.
            uri = base.replaceFirst("^http", "ws") + "websocket/" + intent.getStringExtra(EXTRA + "PROPERTY");
        }
        PreferenceSettings.getInstance(getContext()).setLocalConnection(ip != null);
        ConnectionStatus.getInstance().connecting();

        try {
            WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout(CONNECT_TIMEOUT);
            // Only secure sockets get a TLS context, built with the platform's default certificate
            // validation.
            if (uri.startsWith("wss")) {
                factory.setSSLContext(DefaultSSLContext.getInstance("TLS"));
            }
            WebSocket socket = factory.createSocket(uri);
            if (ip == null && token != null) {
                socket.addHeader("Authorization", "Bearer " + token);
            }
            // Both the listener and the shared field are set before connectAsynchronously, so
            // callbacks for this socket pass the current-socket check.
            socket.addListener(new Listener());
            webSocket = socket;
            Timber.d("Opening %s", uri);
            socket.connectAsynchronously();
        } catch (Exception e) {
            Timber.e(e, "Could not open %s", uri);
            webSocket = null;
            postSocketError();
        }
    }

    /**
     * Drops the socket; requests still waiting are given up. The session watchdog is told the
     * socket is gone, so a request left unanswered cannot log off the next session before it
     * connects; a close by hand also stops the watchdog until the next open.
     */
    private void close(boolean byHand) {
        // The field is cleared before disconnecting, so this socket's onDisconnected callback sees
        // it is no longer current and does not close again or post an error.
        WebSocket socket = webSocket;
        webSocket = null;
        stopTimer();
        // Iterating the key set while removing from a ConcurrentHashMap does not throw; a null
        // from remove means a reply or the timeout sweep already settled that item.
        for (String messageID : pending.keySet()) {
            MessageQueueItem item = pending.remove(messageID);
            if (item != null) {
                item.getDeferred().reject("closed");
            }
        }
        // With no socket, ConnectionStatus is left untouched.
        if (socket != null) {
            socket.disconnect();
            if (byHand) {
                ConnectionStatus.getInstance().stopTimer();
            }
            ConnectionStatus.getInstance().disconnected();
        }
    }

    private void send(Object message, String messageID) {
        if (message instanceof CommandMessage) {
            sendRequest((CommandMessage) message);
        } else if (message instanceof RequestQuery) {
            sendRequest((RequestQuery) message);
        } else if (message instanceof String) {
            String json = (String) message;
            String command = null;
            try {
                JsonObject object = JsonParser.parseString(json).getAsJsonObject();
                // An explicit messageID argument takes precedence over one inside the JSON.
                if (messageID == null && object.has("messageID")) {
                    messageID = object.get("messageID").getAsString();
                }
                command = object.has("command") ? object.get("command").getAsString() : null;
            } catch (Exception e) {
                // An unparsable string is still sent, with a null command and a generated id
                // unless one was given.
                Timber.e(e, "Not a JSON message: %s", json);
            }
            sendText(messageID != null ? messageID : UUID.randomUUID().toString(), command, json);
        } else {
            Timber.e("Nothing to send: %s", message);
        }
    }

    /**
     * Builds {"command","messageID","params":{EMAIL, STATUS, PERMIT, NOTIFY}} from the extras that
     * are present; NOTIFY is "ON" or "OFF".
     */
    private void sendUserCommand(String command, Intent intent) {
        JsonObject params = new JsonObject();
        // Absent extras are left out of params. For example, EMAIL "x" with NOTIFY true gives
        // params {"EMAIL":"x","NOTIFY":"ON"}.
        for (String key : new String[]{"EMAIL", "STATUS", "PERMIT"}) {
            if (intent.getStringExtra(key) != null) {
                params.addProperty(key, intent.getStringExtra(key));
            }
        }
        // Checking hasExtra keeps NOTIFY out when it is absent, instead of sending "OFF".
        if (intent.hasExtra("NOTIFY")) {
            params.addProperty("NOTIFY", intent.getBooleanExtra("NOTIFY", false) ? "ON" : "OFF");
        }
        String messageID = UUID.randomUUID().toString();
        JsonObject message = new JsonObject();
        message.addProperty("command", command);
        message.addProperty("messageID", messageID);
        message.add("params", params);
        sendText(messageID, command, message.toString());
    }

    private Deferred<String, String, Void> sendText(String messageID, String command, String json) {
        MessageQueueItem item = new MessageQueueItem(messageID, command, json);
        WebSocket socket = webSocket;
        // A request made while disconnected is rejected at once, never enters the pending map and
        // is not retried.
        if (socket == null || !socket.isOpen()) {
            Timber.e("Socket not open, not sent: %s", json);
            item.getDeferred().reject("not connected");
            return item.getDeferred();
        }
        // Queued before sending, so the reply always finds it.
        pending.put(messageID, item);
        Timber.d("→ %s", json);
        socket.sendText(json);
        // Tells the watchdog a request is in flight; messageReceived in onMessage is its
        // counterpart.
        ConnectionStatus.getInstance().messageSent();
        return item.getDeferred();
    }

    private void onMessage(String text) {
        // Every frame counts as activity for the watchdog, even one that cannot be parsed.
        ConnectionStatus.getInstance().messageReceived();
        String messageID = null;
        try {
            JsonObject object = JsonParser.parseString(text).getAsJsonObject();
            // A JSON null messageID counts as absent, so the frame matches no pending request.
            if (object.has("messageID") && !object.get("messageID").isJsonNull()) {
                messageID = object.get("messageID").getAsString();
            }
        } catch (Exception e) {
            // Not a JSON object (e.g. an answer to the keep-alive); the processor logs it.
        }
        // Removing the item means a second reply with the same id finds nothing and is handled as
        // unsolicited.
        MessageQueueItem item = messageID != null ? pending.remove(messageID) : null;
        try {
            // Routing: ADD, EDIT and DELETE replies only become bus events; user-list replies
            // become an event and also go to the processor; every other frame, including unmatched
            // ones with a null item, goes only to the processor.
            if (item != null && isUserCommand(item.getCommand())) {
                processUserReply(item, text);
            }
            // The user list is also kept as entities: Security reads the signed-in user's role there.
            if (item == null || !isUserCommand(item.getCommand())
                    || RequestUsers.COMMAND_GET_USER_LIST.equalsIgnoreCase(item.getCommand())) {
                processor.processMessage(text, item, this);
            }
        } catch (Exception e) {
            Timber.e(e, "Could not process %s", text);
        }
        // Resolved after processing, so whoever waits on it finds the reply stored.
        if (item != null) {
            item.getDeferred().resolve(text);
        }
    }

    private static boolean isUserCommand(String command) {
        return RequestUsers.COMMAND_GET_USER_LIST.equalsIgnoreCase(command)
                || COMMAND_ADD_USER.equalsIgnoreCase(command)
                || CommandMessage.COMMAND_EDIT_USER.equalsIgnoreCase(command)
                || COMMAND_DELETE_USER.equalsIgnoreCase(command);
    }

    private void processUserReply(MessageQueueItem item, String text) {
        CommandMessage reply = gson.fromJson(text, CommandMessage.class);
        // Either HTTP-style success code counts as success; any other response, including a
        // missing one, counts as failure.
        boolean ok = "200".equals(reply.getResponse()) || "201".equals(reply.getResponse());
        String command = item.getCommand().toUpperCase();
        if (RequestUsers.COMMAND_GET_USER_LIST.equals(command)) {
            List<PropertyUser> users = gson.fromJson(text, UserListResponse.class).getUserList();
            int totalCount;
            try {
                // The pagination total is preferred; the list size is used only if parsing for it
                // throws.
                totalCount = gson.fromJson(text, PagenationMessage.class).getTotalCount();
            } catch (Exception e) {
                totalCount = users.size();
            }
            BusProvider.getUInstance().post(new GetUsersEvent(false, users, totalCount));
        } else if (COMMAND_ADD_USER.equals(command)) {
            // The first argument is !ok, so it is true when the add failed.
            UserAddedEvent event = new UserAddedEvent(!ok, ok ? "User invited." : "Could not add the user.");
            BusProvider.getUInstance().post(event);
            BusProvider.getInstance().post(event);
        } else {
            // This branch handles both EDIT and DELETE; only the wording differs.
            boolean deleted = COMMAND_DELETE_USER.equals(command);
            String message = ok ? (deleted ? "User removed." : "User updated.")
                    : (deleted ? "Could not remove the user." : "Could not update the user.");
            UserChangedEvent event = new UserChangedEvent(!ok, message);
            BusProvider.getUInstance().post(event);
            BusProvider.getInstance().post(event);
        }
    }

    private void postSocketError() {
        WebSocketEvent event = new WebSocketEvent(false, true, false);
        BusProvider.getInstance().post(event);
        BusProvider.getUInstance().post(event);
    }

    private synchronized void startTimer() {
        // Cancels any earlier timer, so a reconnect never leaves two keep-alive schedules running.
        stopTimer();
        timer = new Timer();
        timer.schedule(new KeepAliveFrame(this), KEEP_ALIVE_PERIOD, KEEP_ALIVE_PERIOD);
        // The sweep runs each second on the same Timer thread as the keep-alive. A request sent at
        // t=0 has age 15000 at the 15 s sweep, which is not above the limit, so it is rejected at
        // about 16 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                expireRequests();
            }
        }, 1000, 1000);
    }

    private synchronized void stopTimer() {
        // Timer.cancel stops future runs of both tasks; a task already running finishes.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Gives up requests unanswered for REQUEST_TIMEOUT; one RequestTimeoutEvent per sweep.
     */
    private void expireRequests() {
        long now = System.currentTimeMillis();
        boolean expired = false;
        for (Iterator<MessageQueueItem> it = pending.values().iterator(); it.hasNext(); ) {
            MessageQueueItem item = it.next();
            // Settling only when remove returns the item keeps a reply arriving at the same moment
            // from both resolving and rejecting it.
            if (now - item.getSentTime() > REQUEST_TIMEOUT && pending.remove(item.getMessageID()) != null) {
                Timber.e("Request timed out: %s", item.getMessage());
                item.getDeferred().reject("timeout");
                expired = true;
            }
        }
        if (expired) {
            try {
                BusProvider.getInstance().post(new RequestTimeoutEvent());
            } catch (Exception e) {
                // A failing subscriber must not stop the keep-alive and timeout timer.
                Timber.e(e, "RequestTimeoutEvent");
            }
        }
    }

    private static String extraString(Intent intent, String key) {
        Bundle extras = intent.getExtras();
        // Reading the raw Bundle value and using String.valueOf accepts any extra type: the int
        // 6680 becomes "6680", and a missing key gives null.
        Object value = extras != null ? extras.get(key) : null;
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * The socket library calls these methods on its own threads, not on the thread that handles
     * intents.
     */
    private class Listener extends WebSocketAdapter {

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
            if (websocket != webSocket) {
                return;
            }
            Timber.d("Socket connected");
            ConnectionStatus.getInstance().connected();
            // The timer starts before the initial load, so the load's requests are covered by the
            // timeout sweep.
            startTimer();
            LoginDataHandler.loadInitialData(WebSocketAction.this);
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) {
            if (websocket != webSocket) {
                return;
            }
            Timber.e(exception, "Socket connect error");
            // Unlike onDisconnected, this does not call close or tell ConnectionStatus; it clears
            // the socket and posts the error event.
            webSocket = null;
            postSocketError();
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame,
                                   WebSocketFrame clientCloseFrame, boolean closedByServer) {
            // A socket closed here on purpose is no longer the current one.
            if (websocket != webSocket) {
                return;
            }
            Timber.d("Socket lost, closed by server: %s", closedByServer);
            // Closed with byHand false, so the watchdog keeps running after the connection drops.
            close(false);
            postSocketError();
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) {
            // Frames from a socket that has been replaced are dropped without touching the
            // watchdog.
            if (websocket == webSocket) {
                onMessage(text);
            }
        }
    }
}
