/*
 * Stand-in for the pool controller's WebSocket interface: the device the app reaches on the local
 * network (ws://<host>:6680). Test scope only; it binds 127.0.0.1 (or the loopback address that
 * the system property standin.host names, so that two test runs on one machine keep apart).
 *
 * It holds one installation (objects with their params, users, status-message flags and history)
 * loaded from stubs/data/installation.json, answers the app's JSON commands from that state,
 * changes the state on set, create and delete, and pushes the changes the way the app expects
 * them (NOTIFYLIST to subscribers, OBJECTCREATED, WRITEPARAMLIST). Every reply echoes the
 * request's messageID and carries "response":"200" ("404" for an unknown object or command).
 */
package com.garvovex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ControllerStandIn {

    public static final int DEFAULT_PORT = 6680;
    /** The loopback address the stand-ins bind, and the app is pointed at. */
    public static final String HOST = System.getProperty("standin.host", "127.0.0.1");
    private static final String DATA_RESOURCE = "/stubs/installation.json";
    private static final String DATA_FILE = "stubs/data/installation.json";
    private static final Gson GSON = new Gson();

    /**
     * Object name prefixes of new objects, by type (five characters in all with the number); a
     * light show (LITSHO) by its subtype, since the app takes a light show's sequence (SWIM, SET,
     * SYNC) only from names that hold GRP.
     */
    private static final Map<String, String> PREFIX = new LinkedHashMap<>();

    static {
        String[] pairs = {"CIRCUIT", "C", "CHEM", "CHR", "HEATER", "H", "SCHED", "SCH", "PERMIT", "U",
                "PUMP", "PMP", "VALVE", "VAL", "REMOTE", "REM", "CIRCGRP", "GRP", "PMPCIRC", "PC",
                "CHILD", "CL", "HCOMBO", "HC", "STATUS", "MSG", "EXTINSTR", "CVR", "SENSE", "SSS", "BODY", "B",
                "LITSHO", "LGRP"};
        for (int i = 0; i < pairs.length; i += 2) {
            PREFIX.put(pairs[i], pairs[i + 1]);
        }
    }

    /** Types that only link one object to another (group members, pump speeds, cover circuits). */
    private static final List<String> LINKS = Arrays.asList("CIRCGRP", "HCOMBO", "PMPCIRC", "CHILD");

    private static ControllerStandIn running;
    private static volatile boolean silent;

    private final Map<String, Map<String, Object>> objects;
    private final Map<String, Map<String, Object>> users;
    private final Map<String, Object> flags;
    private final Map<String, List<Object>> history;
    /** How far the controller's clock (_C10C DAY and MIN) stands from this machine's, once set. */
    private long clockOffset;
    /** Per open connection: object name to the keys subscribed with REQUESTPARAMLIST. */
    private final Map<WebSocket, Map<String, Set<String>>> subscriptions = new ConcurrentHashMap<>();
    /**
     * Serves the socket. Not Java-WebSocket 1.6.0's server: a reply queued just as its selector
     * thread ended the previous write could stay in its send queue, unwritten.
     */
    private final MockWebServer server = new MockWebServer();

    /** What one command changed, turned into pushes once its reply is sent. */
    private static final class Batch {
        final Map<String, Set<String>> changed = new LinkedHashMap<>();
        final List<String> objectCreated = new ArrayList<>();
        final List<String> deleted = new ArrayList<>();
        final List<String> created = new ArrayList<>();
        final Set<String> edited = new LinkedHashSet<>();
    }

    @SuppressWarnings("unchecked")
    private ControllerStandIn(Map<String, Object> data) {
        Server socket = new Server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(socket);
            }
        });
        objects = table(data.get("objects"));
        users = table(data.get("users"));
        flags = data.get("flags") instanceof Map ? (Map<String, Object>) data.get("flags") : new LinkedHashMap<>();
        history = new LinkedHashMap<>();
        if (data.get("history") instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("history")).entrySet()) {
                history.put(e.getKey(), new ArrayList<>((List<Object>) e.getValue()));
            }
        }
        repeatHistoryYesterday();
    }

    /**
     * The stored history covers one day. So that the history screen's "last three days" always
     * finds it, its entries are also held moved by whole days to yesterday (UTC), unless they lie
     * there already.
     */
    private void repeatHistoryYesterday() {
        long lastDay = Long.MIN_VALUE;
        for (List<Object> entries : history.values()) {
            for (Object entry : entries) {
                lastDay = Math.max(lastDay, number(text(asMap(entry).get("T")), Long.MIN_VALUE) / 86400);
            }
        }
        long shift = (System.currentTimeMillis() / 1000 / 86400 - 1 - lastDay) * 86400;
        if (lastDay == Long.MIN_VALUE || shift == 0) {
            return;
        }
        for (List<Object> entries : history.values()) {
            for (Object entry : new ArrayList<>(entries)) {
                Map<String, Object> moved = new LinkedHashMap<>(asMap(entry));
                moved.put("T", String.valueOf(number(text(moved.get("T")), 0) + shift));
                entries.add(moved);
            }
        }
    }

    // ---- control from tests and from the command line ----

    /** Starts a fresh controller (state reloaded from the data file) on HOST:port. */
    public static synchronized ControllerStandIn start(int port) {
        stop();
        silent = false;
        ControllerStandIn controller = new ControllerStandIn(loadData());
        try {
            controller.server.start(InetAddress.getByName(HOST), port);
        } catch (IOException e) {
            throw new IllegalStateException("controller stand-in could not bind port " + port, e);
        }
        running = controller;
        return controller;
    }

    public static synchronized void stop() {
        if (running != null) {
            try {
                running.server.shutdown();
            } catch (IOException e) {
                // closed as far as it could be
            }
            running = null;
        }
    }

    /** While silent the controller reads frames and answers none, so the app's requests time out. */
    public static void setSilent(boolean value) {
        silent = value;
    }

    /** The controller's current value of one param, or null when the object or param is absent. */
    public static String param(String objnam, String key) {
        ControllerStandIn controller = running;
        if (controller == null) {
            return null;
        }
        synchronized (controller) {
            Map<String, Object> params = controller.objects.get(objnam);
            Object value = params == null ? null : params.get(key);
            return value == null ? null : value instanceof String ? (String) value : GSON.toJson(value);
        }
    }

    /** The controller's current status-message flags of one kind (CIRCUIT, PUMP...), or null. */
    public static String flag(String kind) {
        ControllerStandIn controller = running;
        if (controller == null) {
            return null;
        }
        synchronized (controller) {
            Object value = controller.flags.get(kind);
            return value == null ? null : String.valueOf(value);
        }
    }

    /** A change made at the device itself (a sensor reading, a button): applied and pushed. */
    public static void change(String objnam, String key, String value) {
        ControllerStandIn controller = running;
        if (controller == null) {
            return;
        }
        List<Object[]> pushes;
        synchronized (controller) {
            if (!controller.objects.containsKey(objnam)) {
                return;
            }
            Batch batch = new Batch();
            controller.apply(batch, objnam, key, value);
            pushes = controller.pushes(batch);
        }
        controller.sendAll(pushes);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(ControllerStandIn::stop));
        System.out.println("Controller stand-in listening on ws://" + HOST + ":" + port);
        Thread.currentThread().join();
    }

    private static Map<String, Object> loadData() {
        InputStream in = ControllerStandIn.class.getResourceAsStream(DATA_RESOURCE);
        try {
            if (in == null) {
                in = new FileInputStream(new File(System.getProperty("standin.data", DATA_FILE)));
            }
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return asMap(toJava(JsonParser.parseReader(reader)));
            }
        } catch (IOException e) {
            throw new IllegalStateException("installation data not found", e);
        }
    }

    // ---- the socket ----

    private final class Server extends WebSocketListener {

        @Override
        public void onOpen(WebSocket conn, Response response) {
            subscriptions.put(conn, new LinkedHashMap<>());
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            receive(conn, text);
        }

        @Override
        public void onClosing(WebSocket conn, int code, String reason) {
            subscriptions.remove(conn);
            conn.close(code, null);
        }

        @Override
        public void onFailure(WebSocket conn, Throwable t, Response response) {
            subscriptions.remove(conn);
        }
    }

    private void receive(WebSocket conn, String text) {
        if (silent) {
            return;
        }
        if ("ping".equalsIgnoreCase(text.trim())) {
            conn.send("pong");
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("response", "400");
            conn.send(error.toString());
            return;
        }
        JsonObject reply;
        List<Object[]> pushes;
        synchronized (this) {
            Batch batch = new Batch();
            try {
                reply = handle(conn, request, batch);
            } catch (RuntimeException e) {
                // A malformed argument: answered as a bad request, what it changed so far is pushed.
                reply = failure(string(request, "command"), string(request, "messageID"));
                reply.addProperty("response", "400");
            }
            pushes = pushes(batch);
        }
        conn.send(reply.toString());
        sendAll(pushes);
    }

    private void sendAll(List<Object[]> pushes) {
        if (silent) {
            return;
        }
        for (Object[] push : pushes) {
            WebSocket target = (WebSocket) push[0];
            if (subscriptions.containsKey(target)) {
                target.send((String) push[1]);
            }
        }
    }

    // ---- commands ----

    private JsonObject handle(WebSocket conn, JsonObject request, Batch batch) {
        String command = string(request, "command").toUpperCase(Locale.US);
        String messageId = string(request, "messageID");
        switch (command) {
            case "GETPARAMLIST":
                return reply("SENDPARAMLIST", messageId, "objectList", select(request, null));
            case "REQUESTPARAMLIST":
                // A subscription is answered with the current values as a NOTIFYLIST, the way
                // the app takes a subscribed object's state (status messages are fetched then).
                return reply("NOTIFYLIST", messageId, "objectList", select(request, subscriptions.get(conn)));
            case "SETPARAMLIST":
                return reply(command, messageId, "objectList", setParams(request, batch));
            case "CREATEOBJECT":
                return reply(command, messageId, "objectList", createObjects(request, batch));
            case "SETCOMMAND":
                return setCommand(request, messageId, batch);
            case "GETQUERY":
                return query(request, messageId);
            case "USERLIST":
                return userList(request, messageId);
            case "ADDUSER":
            case "EDITUSER":
            case "DELETEUSER":
                return editUser(command, request, messageId);
            case "READHISTORYMESSAGE":
                return reply("WRITEHISTORYMESSAGE", messageId, "objectList", readHistory(request));
            case "CLEARPARAM":
                Map<String, Set<String>> subscribed = subscriptions.get(conn);
                if (subscribed != null) {
                    subscribed.clear();
                }
                return reply(command, messageId, null, null);
            default:
                return failure(command, messageId);
        }
    }

    /** GETPARAMLIST / REQUESTPARAMLIST: the requested keys of the named (or ALL matching) objects. */
    private JsonArray select(JsonObject request, Map<String, Set<String>> subscribeInto) {
        String condition = string(request, "condition");
        JsonArray result = new JsonArray();
        for (JsonElement element : array(request, "objectList")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            String name = nameOf(entry);
            String entryCondition = "";
            List<String> keys = new ArrayList<>();
            for (JsonElement keyElement : array(entry, "keys")) {
                String keyString = keyElement.getAsString();
                int question = keyString.indexOf('?');
                if (question >= 0) {
                    entryCondition = keyString.substring(question + 1).trim();
                    keyString = keyString.substring(0, question);
                }
                for (String key : keyString.split(":")) {
                    if (!key.trim().isEmpty()) {
                        keys.add(key.trim());
                    }
                }
            }
            List<String> targets = name.isEmpty() || "ALL".equalsIgnoreCase(name)
                    ? new ArrayList<>(objects.keySet()) : Collections.singletonList(name);
            for (String target : targets) {
                Map<String, Object> params = objects.get(target);
                if (params == null || !matches(params, condition) || !matches(params, entryCondition)) {
                    continue;
                }
                List<String> wanted = keys.isEmpty() ? new ArrayList<>(params.keySet()) : keys;
                result.add(entity(target, wanted));
                if (subscribeInto != null) {
                    subscribeInto.computeIfAbsent(target, k -> new LinkedHashSet<>()).addAll(wanted);
                }
            }
        }
        return result;
    }

    private JsonArray setParams(JsonObject request, Batch batch) {
        JsonArray result = new JsonArray();
        for (JsonElement element : array(request, "objectList")) {
            if (!element.isJsonObject()) {
                continue;
            }
            String name = nameOf(element.getAsJsonObject());
            if (!objects.containsKey(name)) {
                continue;
            }
            Map<String, Object> params = paramsOf(element.getAsJsonObject());
            params.remove("OBJNAM");
            params.remove("objnam");
            for (Map.Entry<String, Object> param : params.entrySet()) {
                apply(batch, name, param.getKey(), param.getValue());
            }
            result.add(entity(name, new ArrayList<>(params.keySet())));
        }
        return result;
    }

    private JsonArray createObjects(JsonObject request, Batch batch) {
        JsonArray result = new JsonArray();
        for (JsonElement element : array(request, "objectList")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            Map<String, Object> params = paramsOf(object);
            String type = firstNonEmpty(string(object, "objtyp"), string(object, "objectType"), text(params.get("OBJTYP")));
            if (type.isEmpty()) {
                continue;
            }
            type = type.toUpperCase(Locale.US);
            // An object that exists already (by name, or the one system object) takes the params.
            String name = firstNonEmpty(nameOf(object), "SYSTEM".equals(type) ? "_5451" : "");
            if (objects.containsKey(name)) {
                params.remove("OBJNAM");
                params.remove("OBJTYP");
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    apply(batch, name, param.getKey(), param.getValue());
                }
            } else {
                newObjectDefaults(type, params);
                name = create(type, params);
                batch.objectCreated.add(name);
            }
            result.add(entity(name, new ArrayList<>(objects.get(name).keySet())));
        }
        updateBadge(batch);
        return result;
    }

    /** What a new device holds before the app sets it: a heater serves the first body at address 1. */
    private void newObjectDefaults(String type, Map<String, Object> params) {
        if ("HEATER".equals(type)) {
            List<String> bodies = namesOfType("BODY");
            params.putIfAbsent("BODY", bodies.isEmpty() ? "00000" : bodies.get(0));
            params.putIfAbsent("COMUART", "1");
            params.putIfAbsent("START", "0");
            params.putIfAbsent("STOP", "0");
            params.putIfAbsent("COOL", "OFF");
        }
    }

    private JsonObject setCommand(JsonObject request, String messageId, Batch batch) {
        String method = string(request, "method").toUpperCase(Locale.US);
        JsonElement arguments = request.get("arguments");
        switch (method) {
            case "SETBODYSTATE": {
                String body = null;
                String state = null;
                for (String argument : strings(arguments)) {
                    if (body == null && "BODY".equals(type(argument))) {
                        body = argument;
                    } else if ("ON".equalsIgnoreCase(argument) || "OFF".equalsIgnoreCase(argument)) {
                        state = argument.toUpperCase(Locale.US);
                    }
                }
                if (body == null || state == null) {
                    return failure("SETCOMMAND", messageId);
                }
                setBodyState(batch, body, "ON".equals(state));
                return reply("SETCOMMAND", messageId, "objectList", entities(Collections.singletonList(body)));
            }
            case "DELETEOBJECT":
            case "DELETEREMOTE": {
                boolean found = false;
                for (String name : strings(arguments)) {
                    found |= delete(batch, name);
                }
                updateBadge(batch);
                return found ? reply("SETCOMMAND", messageId, null, null) : failure("SETCOMMAND", messageId);
            }
            case "CREATEGROUP":
            case "EDITGROUP": {
                JsonObject group = firstObject(arguments);
                String name = "CREATEGROUP".equals(method) ? createGroup(batch, group) : editGroup(batch, group);
                return name == null ? failure("SETCOMMAND", messageId)
                        : reply("SETCOMMAND", messageId, "objectList", entities(Collections.singletonList(name)));
            }
            case "CREATEOBJECTAFFECT":
            case "EDITOBJECTAFFECT": {
                JsonObject affect = firstObject(arguments);
                String owner = affect == null ? "" : nameOf(affect);
                if (!objects.containsKey(owner)) {
                    return failure("SETCOMMAND", messageId);
                }
                setAffects(batch, owner, firstArray(affect));
                return reply("SETCOMMAND", messageId, null, null);
            }
            case "SETSTATUSMESSAGEFLAGS": {
                JsonElement parsed = arguments != null && arguments.isJsonPrimitive()
                        ? JsonParser.parseString(arguments.getAsString()) : arguments;
                if (parsed == null || !parsed.isJsonObject()) {
                    return failure("SETCOMMAND", messageId);
                }
                flags.putAll(asMap(toJava(parsed)));
                return reply("SETCOMMAND", messageId, null, null);
            }
            case "CREATEREMOTE": {
                List<String> names = new ArrayList<>();
                for (JsonElement element : asArray(arguments)) {
                    if (element.isJsonObject()) {
                        names.add(createRemote(element.getAsJsonObject()));
                    }
                }
                batch.created.addAll(names);
                return reply("SETCOMMAND", messageId, "objectList", entities(names));
            }
            case "EDITREMOTE": {
                List<String> names = new ArrayList<>();
                for (JsonElement element : asArray(arguments)) {
                    if (element.isJsonObject() && "REMOTE".equals(type(nameOf(element.getAsJsonObject())))) {
                        names.add(editRemote(batch, element.getAsJsonObject()));
                    }
                }
                return names.isEmpty() ? failure("SETCOMMAND", messageId)
                        : reply("SETCOMMAND", messageId, "objectList", entities(names));
            }
            default:
                return failure("SETCOMMAND", messageId);
        }
    }

    private JsonObject query(JsonObject request, String messageId) {
        String queryName = string(request, "queryName");
        JsonElement answer;
        switch (queryName.toUpperCase(Locale.US)) {
            case "GETSTATUSMESSAGEFLAGS":
                answer = GSON.toJsonTree(flags);
                break;
            case "GETACTIVESTATUSMESSAGES":
                answer = entities(namesOfType("STATUS"));
                break;
            case "GETREMOTES":
                answer = entities(namesOfType("REMOTE"));
                break;
            case "GETCONFIGURATION":
                answer = entities(new ArrayList<>(objects.keySet()));
                break;
            case "GETHARDWAREDEFINITION": {
                JsonArray panels = entities(namesOfType("PANEL"));
                for (JsonElement panel : panels) {
                    JsonObject params = panel.getAsJsonObject().getAsJsonObject("params");
                    params.add("OBJLIST", GSON.toJsonTree(childEntities(panel.getAsJsonObject().get("objnam").getAsString())));
                }
                answer = panels;
                break;
            }
            default:
                JsonObject failed = failure("SENDQUERY", messageId);
                failed.addProperty("queryName", queryName);
                return failed;
        }
        JsonObject reply = reply("SENDQUERY", messageId, "answer", answer);
        reply.addProperty("queryName", queryName);
        return reply;
    }

    /** USERLIST: users filtered by FILTER (status or all), SEARCHTERM, sorted by SORTFIELD. */
    private JsonObject userList(JsonObject request, String messageId) {
        Map<String, Object> params = request.has("params") && request.get("params").isJsonObject()
                ? asMap(toJava(request.get("params"))) : new LinkedHashMap<>();
        final String filter = text(params.get("FILTER")).toUpperCase(Locale.US);
        final String search = text(params.get("SEARCHTERM")).toLowerCase(Locale.US);
        final String sortField = text(params.get("SORTFIELD"));
        boolean descending = "desc".equalsIgnoreCase(text(params.get("SORTDIRECTION")));
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> user : users.entrySet()) {
            String status = text(user.getValue().get("STATUS")).toUpperCase(Locale.US);
            boolean statusMatches = filter.isEmpty() || "ALL".equals(filter) || filter.equals(status);
            boolean searchMatches = search.isEmpty() || user.getKey().toLowerCase(Locale.US).contains(search)
                    || text(user.getValue().get("SNAME")).toLowerCase(Locale.US).contains(search);
            if (statusMatches && searchMatches) {
                names.add(user.getKey());
            }
        }
        Comparator<String> order = Comparator.comparing(name -> sortValue(name, sortField));
        names.sort(descending ? order.reversed() : order);
        JsonArray list = new JsonArray();
        for (String name : names) {
            JsonObject user = new JsonObject();
            user.addProperty("objnam", name);
            user.add("params", GSON.toJsonTree(users.get(name)));
            list.add(user);
        }
        JsonObject reply = reply("USERLIST", messageId, "objectList", list);
        reply.addProperty("totalCount", String.valueOf(names.size()));
        return reply;
    }

    private String sortValue(String user, String field) {
        if (field.isEmpty() || "email".equalsIgnoreCase(field)) {
            return user.toLowerCase(Locale.US);
        }
        for (Map.Entry<String, Object> param : users.get(user).entrySet()) {
            if (param.getKey().equalsIgnoreCase(field)) {
                return text(param.getValue()).toLowerCase(Locale.US);
            }
        }
        return "";
    }

    /** ADDUSER / EDITUSER / DELETEUSER {"params":{EMAIL, STATUS, PERMIT, NOTIFY}}: one user by EMAIL. */
    private JsonObject editUser(String command, JsonObject request, String messageId) {
        Map<String, Object> params = new LinkedHashMap<>();
        String email = string(request, "EMAIL");
        JsonArray list = array(request, "objectList");
        if (list.size() > 0 && list.get(0).isJsonObject()) {
            email = firstNonEmpty(nameOf(list.get(0).getAsJsonObject()), email);
            params.putAll(paramsOf(list.get(0).getAsJsonObject()));
        }
        if (request.has("params") && request.get("params").isJsonObject()) {
            params.putAll(asMap(toJava(request.get("params"))));
        }
        email = firstNonEmpty(text(params.remove("EMAIL")), email);
        params.remove("NOTIFY");
        // The role a user gets (a PERMIT object) is kept as "security", the key the app reads.
        if (params.containsKey("PERMIT")) {
            params.put("security", params.remove("PERMIT"));
        }
        if (email.isEmpty() || ("ADDUSER".equals(command) == users.containsKey(email))) {
            return failure(command, messageId);
        }
        JsonObject user = new JsonObject();
        user.addProperty("objnam", email);
        if ("DELETEUSER".equals(command)) {
            users.remove(email);
        } else {
            if ("ADDUSER".equals(command)) {
                params.put("STATUS", "NORESPONSE");
                users.put(email, new LinkedHashMap<>());
            } else {
                params.remove("STATUS");
            }
            users.get(email).putAll(params);
            user.add("params", GSON.toJsonTree(users.get(email)));
        }
        JsonArray result = new JsonArray();
        result.add(user);
        return reply(command, messageId, "objectList", result);
    }

    /** READHISTORYMESSAGE: one map of object name to its entries with timeStart <= T <= timeEnd. */
    private JsonArray readHistory(JsonObject request) {
        long start = number(string(request, "timeStart"), Long.MIN_VALUE);
        long end = number(string(request, "timeEnd"), Long.MAX_VALUE);
        Map<String, List<Object>> found = new LinkedHashMap<>();
        for (Map.Entry<String, List<Object>> item : history.entrySet()) {
            for (Object entry : item.getValue()) {
                long time = number(text(asMap(entry).get("T")), Long.MIN_VALUE);
                if (time >= start && time <= end) {
                    found.computeIfAbsent(item.getKey(), k -> new ArrayList<>()).add(entry);
                }
            }
        }
        JsonArray result = new JsonArray();
        result.add(GSON.toJsonTree(found));
        return result;
    }

    // ---- state changes ----

    /** Sets one param and what follows from it at the device (bodies, heat source, groups, all-lights). */
    /** The controller's clock: this machine's time moved by what the app has set. */
    private Calendar clock() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return now;
    }

    /**
     * Setting _C10C DAY ("m,d,yy") or MIN ("h,m,s") sets the controller's clock, which then runs
     * on from there; a sensor's CALIB moves its reading (PROBE) away from the raw SOURCE.
     */
    private void setClockOrCalibration(Batch batch, String name, String key, String value) {
        String[] parts = value.split(",");
        if ("_C10C".equals(name) && ("DAY".equals(key) || "MIN".equals(key)) && parts.length == 3) {
            Calendar set = clock();
            try {
                int[] numbers = {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())};
                if ("DAY".equals(key)) {
                    set.set(2000 + numbers[2] % 100, numbers[0] - 1, numbers[1]);
                } else {
                    set.set(Calendar.HOUR_OF_DAY, numbers[0]);
                    set.set(Calendar.MINUTE, numbers[1]);
                    set.set(Calendar.SECOND, numbers[2]);
                }
            } catch (NumberFormatException e) {
                return;
            }
            clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
        } else if ("CALIB".equals(key) && "SENSE".equals(type(name)) && objects.get(name).containsKey("SOURCE")) {
            try {
                int probe = Integer.parseInt(text(objects.get(name).get("SOURCE"))) + Integer.parseInt(value.trim());
                put(batch, name, "PROBE", String.valueOf(probe));
            } catch (NumberFormatException e) {
                // a calibration that is no number leaves the reading as it is
            }
        }
    }

    private void apply(Batch batch, String name, String key, Object value) {
        put(batch, name, key, value);
        setClockOrCalibration(batch, name, key, text(value));
        if ("HEATER".equals(key) && "BODY".equals(type(name))) {
            put(batch, name, "HTSRC", value);
            heatModeFollows(batch, name, text(value));
        }
        lightAction(batch, name, key, value);
        if (!"STATUS".equals(key) || !(value instanceof String)) {
            return;
        }
        boolean on = "ON".equals(value);
        Map<String, Object> params = objects.get(name);
        String subtype = text(params.get("SUBTYP"));
        if ("BODY".equals(type(name))) {
            setBodyState(batch, name, on);
        } else if (!"CIRCUIT".equals(type(name))) {
            return;
        } else if ("BODY".equals(type(text(params.get("BODY"))))) {
            setBodyState(batch, text(params.get("BODY")), on);
        } else if ("_A110".equals(name) || (on && "_A111".equals(name))) {
            for (Map.Entry<String, Map<String, Object>> light : objects.entrySet()) {
                if (isLight(light.getValue())) {
                    put(batch, light.getKey(), "STATUS", "_A111".equals(name) ? "ON" : "OFF");
                }
            }
        } else if ("CIRCGRP".equals(subtype) || "LITSHO".equals(subtype)) {
            for (String member : members(name)) {
                Map<String, Object> link = objects.get(member);
                String circuit = text(link.get("CIRCUIT"));
                if (objects.containsKey(circuit)) {
                    put(batch, circuit, "STATUS", on && !"OFF".equals(link.get("ACT")) ? "ON" : "OFF");
                }
            }
        }
    }

    /** Heat mode codes (the body's MODE) that a heater choice sets, by heater subtype. */
    private static final Map<String, String> HEAT_MODES = new LinkedHashMap<>();

    static {
        String[] pairs = {"GENERIC", "2", "SOLAR", "3", "ULTRA", "5", "HTPMP", "5", "MASTER", "11", "MAX", "12", "ETI250", "13"};
        for (int i = 0; i < pairs.length; i += 2) {
            HEAT_MODES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** The body's heat mode follows its new heater; a hybrid keeps the mode the app set with it. */
    private void heatModeFollows(Batch batch, String body, String heater) {
        Map<String, Object> params = objects.get(heater);
        String subtype = params == null ? "" : text(params.get("SUBTYP"));
        String mode = "00000".equals(heater) ? "1" : HEAT_MODES.get(subtype);
        if (mode == null && "HEATER".equals(subtype)) {
            mode = heater.startsWith("HXSLR") ? "4" : "6";
        }
        if (mode != null) {
            put(batch, body, "MODE", mode);
        }
    }

    /** Light commands that are no colour mode: a light keeps showing its USE. */
    private static final List<String> LIGHT_COMMANDS = Arrays.asList("THUMP", "MODE", "RESET", "HOLD",
            "RECALL", "STOP", "SET", "SWIM", "SYNC");

    /**
     * A light given a colour mode (ACT) shows it (USE); a light group's colour sequence (SWIM, SET
     * or SYNC ON) runs through its lights and ends three seconds later, when the group reports it
     * OFF.
     */
    private void lightAction(Batch batch, String name, String key, Object value) {
        Map<String, Object> params = objects.get(name);
        String subtype = text(params.get("SUBTYP"));
        if ("ACT".equals(key) && isLight(params) && !LIGHT_COMMANDS.contains(text(value).toUpperCase(Locale.US))) {
            put(batch, name, "USE", value);
        } else if (Arrays.asList("SWIM", "SET", "SYNC").contains(key) && "ON".equals(value)
                && ("LITSHO".equals(subtype) || "CIRCGRP".equals(subtype))) {
            Thread end = new Thread(() -> {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
                if (running == this) {
                    change(name, key, "OFF");
                }
            });
            end.setDaemon(true);
            end.start();
        }
    }

    /** A body on or off, with its filter circuit; a body switched on turns its shared twin off. */
    private void setBodyState(Batch batch, String body, boolean on) {
        Map<String, Object> params = objects.get(body);
        put(batch, body, "STATUS", on ? "ON" : "OFF");
        String filter = text(params.get("FILTER"));
        if (objects.containsKey(filter)) {
            put(batch, filter, "STATUS", on ? "ON" : "OFF");
        }
        String twin = text(params.get("SHARE"));
        if (on && "BODY".equals(type(twin))) {
            put(batch, twin, "STATUS", "OFF");
            String twinFilter = text(objects.get(twin).get("FILTER"));
            if (objects.containsKey(twinFilter)) {
                put(batch, twinFilter, "STATUS", "OFF");
            }
        }
    }

    private void put(Batch batch, String name, String key, Object value) {
        Map<String, Object> params = objects.get(name);
        if (params == null || Objects.equals(params.get(key), value)) {
            return;
        }
        params.put(key, value);
        batch.changed.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(key);
        record(name, key, value);
    }

    /** Keeps history of the params the app graphs; temperatures are stored in Celsius. */
    private void record(String name, String key, Object value) {
        String type = type(name);
        boolean temperature = ("BODY".equals(type) && "TEMP".equals(key)) || ("SENSE".equals(type) && "PROBE".equals(key));
        boolean status = "STATUS".equals(key) && ("BODY".equals(type) || "HEATER".equals(type)
                || ("CIRCUIT".equals(type) && isLight(objects.get(name))));
        boolean chemistry = "CHEM".equals(type) && ("PHVAL".equals(key) || "ORPVAL".equals(key)
                || "PHFED".equals(key) || "ORPFED".equals(key));
        if (!(temperature || status || chemistry) || !(value instanceof String)) {
            return;
        }
        String recorded = (String) value;
        if (temperature && "ENGLISH".equals(text(objects.get("_5451").get("MODE")))) {
            try {
                recorded = String.format(Locale.US, "%.1f", (Float.parseFloat(recorded) - 32f) * 5f / 9f);
            } catch (NumberFormatException e) {
                return;
            }
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("T", String.valueOf(System.currentTimeMillis() / 1000));
        entry.put("P", key);
        entry.put("V", recorded);
        history.computeIfAbsent(name, k -> new ArrayList<>()).add(entry);
    }

    private String create(String type, Map<String, Object> given) {
        String name = newName("LITSHO".equals(given.get("SUBTYP")) ? "LITSHO" : type);
        Map<String, Object> params = new LinkedHashMap<>(given);
        params.remove("OBJNAM");
        params.put("OBJTYP", type);
        if ("SCHED".equals(type)) {
            nameAfterCircuit(params);
        }
        if (!LINKS.contains(type)) {
            params.putIfAbsent("SNAME", type.charAt(0) + type.substring(1).toLowerCase(Locale.US) + " " + name);
        }
        params.putIfAbsent("LISTORD", String.valueOf(namesOfType(type).size() + 1));
        if ("CIRCUIT".equals(type) || "SCHED".equals(type)) {
            params.putIfAbsent("STATUS", "OFF");
        }
        if ("CIRCUIT".equals(type)) {
            params.putIfAbsent("BODY", "00000");
        }
        objects.put(name, params);
        return name;
    }

    /** A schedule is named after the circuit it runs. */
    private void nameAfterCircuit(Map<String, Object> params) {
        Map<String, Object> circuit = objects.get(text(params.get("CIRCUIT")));
        if (circuit != null && circuit.get("SNAME") != null) {
            params.putIfAbsent("SNAME", circuit.get("SNAME"));
        }
    }

    private String newName(String type) {
        String prefix = PREFIX.containsKey(type) ? PREFIX.get(type) : type.substring(0, Math.min(3, type.length()));
        for (int number = 1; ; number++) {
            String digits = String.valueOf(number);
            while (prefix.length() + digits.length() < 5) {
                digits = "0" + digits;
            }
            if (!objects.containsKey(prefix + digits)) {
                return prefix + digits;
            }
        }
    }

    /** Removes an object with everything parented to it; groups listing it in CHILD drop it. */
    private boolean delete(Batch batch, String name) {
        if (!objects.containsKey(name)) {
            return false;
        }
        for (String child : children(name)) {
            delete(batch, child);
        }
        objects.remove(name);
        batch.deleted.add(name);
        for (String link : new ArrayList<>(objects.keySet())) {
            Map<String, Object> params = objects.get(link);
            if (params != null && LINKS.contains(type(link)) && (name.equals(params.get("CIRCUIT")) || name.equals(params.get("USE")))) {
                delete(batch, link);
            }
        }
        for (Map<String, Set<String>> subscribed : subscriptions.values()) {
            subscribed.remove(name);
        }
        for (Map.Entry<String, Map<String, Object>> other : objects.entrySet()) {
            String childList = text(other.getValue().get("CHILD"));
            if ((" " + childList + " ").contains(" " + name + " ")) {
                put(batch, other.getKey(), "CHILD", (" " + childList + " ").replace(" " + name + " ", " ").trim());
            }
        }
        return true;
    }

    private String createGroup(Batch batch, JsonObject request) {
        if (request == null) {
            return null;
        }
        String groupType = firstNonEmpty(string(request, "OBJTYP"), "CIRCGRP").toUpperCase(Locale.US);
        boolean heaterGroup = "HCOMBO".equals(groupType);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("SUBTYP", groupType);
        params.put("STATUS", "OFF");
        params.put("SHOMNU", heaterGroup ? "h" : "LITSHO".equals(groupType) ? "l" : "w");
        params.put("DNTSTP", "OFF");
        copyGroupFields(request, params);
        String name = create(heaterGroup ? "HEATER" : "CIRCUIT", params);
        setMembers(batch, name, array(request, "OBJLIST"));
        batch.objectCreated.add(name);
        return name;
    }

    private String editGroup(Batch batch, JsonObject request) {
        String name = request == null ? "" : nameOf(request);
        if (!objects.containsKey(name)) {
            return null;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        copyGroupFields(request, fields);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            put(batch, name, field.getKey(), field.getValue());
        }
        if (request.has("OBJLIST") && request.get("OBJLIST").isJsonArray()) {
            for (String member : members(name)) {
                delete(batch, member);
            }
            setMembers(batch, name, request.getAsJsonArray("OBJLIST"));
        }
        if (batch.changed.containsKey(name)) {
            batch.edited.add(name);
        }
        return name;
    }

    private static void copyGroupFields(JsonObject request, Map<String, Object> params) {
        for (String field : new String[]{"SNAME", "TIME", "DNTSTP", "ACT"}) {
            String value = string(request, field);
            if (!value.isEmpty()) {
                params.put(field, value);
            }
        }
    }

    /** Group members: CIRCGRP objects (CIRCUIT, ACT) or, for a heater group, HCOMBO objects (USE). */
    private void setMembers(Batch batch, String group, JsonArray list) {
        boolean heaterGroup = "HCOMBO".equals(objects.get(group).get("SUBTYP"));
        List<String> linked = new ArrayList<>();
        for (JsonElement element : list) {
            if (!element.isJsonObject()) {
                continue;
            }
            String target = nameOf(element.getAsJsonObject());
            Map<String, Object> given = paramsOf(element.getAsJsonObject());
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("PARENT", group);
            params.put(heaterGroup ? "USE" : "CIRCUIT", target);
            params.put("LISTORD", firstNonEmpty(text(given.get("LISTORD")), String.valueOf(linked.size() + 1)));
            if (!heaterGroup) {
                params.put("ACT", firstNonEmpty(text(given.get("ACT")), "ON"));
            }
            batch.created.add(create(heaterGroup ? "HCOMBO" : "CIRCGRP", params));
            linked.add(target);
        }
        put(batch, group, "CHILD", String.join(" ", linked));
    }

    /**
     * CREATEOBJECTAFFECT: a pump's speed entries (PMPCIRC), sent whole, replace the old ones;
     * another object's circuits (CHILD, a cover's) are added one by one to those it has.
     */
    private void setAffects(Batch batch, String owner, JsonArray list) {
        String affectType = "PUMP".equals(type(owner)) ? "PMPCIRC" : "CHILD";
        int order = 0;
        for (String child : children(owner)) {
            if (affectType.equals(type(child)) && "PMPCIRC".equals(affectType)) {
                delete(batch, child);
            } else if (affectType.equals(type(child))) {
                order++;
            }
        }
        for (JsonElement element : list) {
            if (!element.isJsonObject()) {
                continue;
            }
            Map<String, Object> params = asMap(toJava(element));
            params.put("PARENT", owner);
            params.put("LISTORD", String.valueOf(++order));
            batch.created.add(create(affectType, params));
        }
    }

    private String createRemote(JsonObject request) {
        String subtype = firstNonEmpty(string(request, "objtyp"), "IS4").toUpperCase(Locale.US);
        Map<String, Object> params = paramsOf(request);
        params.put("SUBTYP", subtype);
        params.putIfAbsent("ENABLE", "OFF");
        params.putIfAbsent("BODY", "00000");
        params.putIfAbsent("PUMP", "00000");
        params.putIfAbsent("COMUART", "0");
        String name = create("REMOTE", params);
        int count = "IS10".equals(subtype) || "SPACMD".equals(subtype) ? 10 : 4;
        List<Object> buttons = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            buttons.add(button(name + "B" + i, name, String.valueOf(i), "00000"));
        }
        objects.get(name).put("BUTTONS", buttons);
        return name;
    }

    private String editRemote(Batch batch, JsonObject request) {
        String name = nameOf(request);
        Map<String, Object> params = paramsOf(request);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            if ("BUTTONS".equals(param.getKey()) && value instanceof List) {
                List<Object> buttons = new ArrayList<>();
                for (Object given : (List<?>) value) {
                    Map<String, Object> button = asMap(given);
                    buttons.add(button(text(button.get("OBJNAM")), name, text(button.get("LISTORD")),
                            firstNonEmpty(text(button.get("CIRCUIT")), "00000")));
                }
                value = buttons;
            }
            put(batch, name, param.getKey(), value);
        }
        if (batch.changed.containsKey(name)) {
            batch.edited.add(name);
        }
        return name;
    }

    private static Map<String, Object> button(String name, String remote, String order, String circuit) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("PARENT", remote);
        params.put("LISTORD", order);
        params.put("CIRCUIT", circuit);
        Map<String, Object> button = new LinkedHashMap<>();
        button.put("objnam", name);
        button.put("params", params);
        return button;
    }

    /** _57A7 BADGE counts the status messages held. */
    private void updateBadge(Batch batch) {
        if (objects.containsKey("_57A7")) {
            put(batch, "_57A7", "BADGE", String.valueOf(namesOfType("STATUS").size()));
        }
    }

    // ---- pushes ----

    private List<Object[]> pushes(Batch batch) {
        List<Object[]> pushes = new ArrayList<>();
        for (Map.Entry<WebSocket, Map<String, Set<String>>> open : subscriptions.entrySet()) {
            WebSocket conn = open.getKey();
            JsonArray notified = new JsonArray();
            for (Map.Entry<String, Set<String>> change : batch.changed.entrySet()) {
                Set<String> keys = open.getValue().get(change.getKey());
                if (keys == null || !objects.containsKey(change.getKey())) {
                    continue;
                }
                List<String> wanted = new ArrayList<>(change.getValue());
                wanted.retainAll(keys);
                if (!wanted.isEmpty()) {
                    notified.add(entity(change.getKey(), wanted));
                }
            }
            if (notified.size() > 0) {
                pushes.add(new Object[]{conn, push("NOTIFYLIST", "objectList", notified)});
            }
            for (String name : batch.objectCreated) {
                if (objects.containsKey(name)) {
                    JsonObject created = push("OBJECTCREATED", null, null);
                    created.addProperty("objnam", name);
                    created.addProperty("objtyp", type(name));
                    pushes.add(new Object[]{conn, created});
                }
            }
            if (!batch.deleted.isEmpty() || !batch.created.isEmpty() || !batch.edited.isEmpty()) {
                JsonObject write = new JsonObject();
                write.add("deleted", GSON.toJsonTree(batch.deleted));
                write.add("created", entities(batch.created));
                write.add("changes", entities(new ArrayList<>(batch.edited)));
                JsonArray list = new JsonArray();
                list.add(write);
                pushes.add(new Object[]{conn, push("WRITEPARAMLIST", "objectList", list)});
            }
        }
        for (Object[] push : pushes) {
            push[1] = push[1].toString();
        }
        return pushes;
    }

    // ---- building frames ----

    private static JsonObject reply(String command, String messageId, String listKey, JsonElement list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("command", command);
        reply.addProperty("messageID", messageId);
        reply.addProperty("response", "200");
        if (listKey != null) {
            reply.add(listKey, list);
        }
        return reply;
    }

    private static JsonObject failure(String command, String messageId) {
        JsonObject reply = reply(command, messageId, null, null);
        reply.addProperty("response", "404");
        return reply;
    }

    private static JsonObject push(String command, String listKey, JsonElement list) {
        return reply(command, UUID.randomUUID().toString(), listKey, list);
    }

    /** {"objnam": name, "params": {key: value}} for the given keys; unknown keys echo their name. */
    private JsonObject entity(String name, List<String> keys) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (String key : keys) {
            params.put(key, value(name, key));
        }
        JsonObject entity = new JsonObject();
        entity.addProperty("objnam", name);
        entity.add("params", GSON.toJsonTree(params));
        return entity;
    }

    private JsonArray entities(List<String> names) {
        JsonArray list = new JsonArray();
        for (String name : names) {
            if (objects.containsKey(name)) {
                list.add(entity(name, new ArrayList<>(objects.get(name).keySet())));
            }
        }
        return list;
    }

    private Object value(String name, String key) {
        Map<String, Object> params = objects.get(name);
        if ("OBJNAM".equals(key)) {
            return name;
        }
        if ("_C10C".equals(name) && ("MIN".equals(key) || "DAY".equals(key))) {
            Calendar now = clock();
            return "MIN".equals(key)
                    ? String.format(Locale.US, "%d,%02d,%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND))
                    : String.format(Locale.US, "%d,%d,%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.YEAR) % 100);
        }
        if (params.containsKey(key)) {
            return params.get(key);
        }
        if ("OBJLIST".equals(key) || "CIRCUITS".equals(key)) {
            return childEntities(name);
        }
        return key;
    }

    /** Objects parented to name, as [{objnam, params}], for OBJLIST / CIRCUITS. */
    private List<Object> childEntities(String name) {
        List<Object> list = new ArrayList<>();
        for (String child : children(name)) {
            Map<String, Object> entity = new LinkedHashMap<>();
            entity.put("objnam", child);
            entity.put("params", objects.get(child));
            list.add(entity);
        }
        return list;
    }

    private List<String> children(String name) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> object : objects.entrySet()) {
            if (name.equals(object.getValue().get("PARENT"))) {
                list.add(object.getKey());
            }
        }
        return list;
    }

    private List<String> members(String group) {
        List<String> list = new ArrayList<>();
        for (String child : children(group)) {
            if ("CIRCGRP".equals(type(child)) || "HCOMBO".equals(type(child))) {
                list.add(child);
            }
        }
        return list;
    }

    private List<String> namesOfType(String type) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> object : objects.entrySet()) {
            if (type.equals(object.getValue().get("OBJTYP"))) {
                list.add(object.getKey());
            }
        }
        return list;
    }

    private String type(String name) {
        Map<String, Object> params = objects.get(name);
        return params == null ? "" : text(params.get("OBJTYP"));
    }

    private static boolean isLight(Map<String, Object> params) {
        String subtype = text(params.get("SUBTYP"));
        return "CIRCUIT".equals(params.get("OBJTYP")) && text(params.get("SHOMNU")).contains("l")
                && !"LITSHO".equals(subtype) && !"CIRCGRP".equals(subtype);
    }

    /** "OBJTYP=SENSE&SUBTYP=AIR": every pair must equal the object's param. */
    private static boolean matches(Map<String, Object> params, String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }
        for (String part : condition.split("&")) {
            int equals = part.indexOf('=');
            if (equals > 0 && !part.substring(equals + 1).trim().equals(text(params.get(part.substring(0, equals).trim())))) {
                return false;
            }
        }
        return true;
    }

    // ---- JSON helpers ----

    private static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            map.put(entry.getKey(), toJava(entry.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> table(Object list) {
        Map<String, Map<String, Object>> table = new LinkedHashMap<>();
        if (list instanceof List) {
            for (Object item : (List<Object>) list) {
                Map<String, Object> entry = asMap(item);
                table.put(text(entry.get("objnam")), new LinkedHashMap<>(asMap(entry.get("params"))));
            }
        }
        return table;
    }

    private static String text(Object value) {
        return value instanceof String ? (String) value : "";
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray asArray(JsonElement element) {
        if (element != null && element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        JsonArray array = new JsonArray();
        if (element != null && !element.isJsonNull()) {
            array.add(element);
        }
        return array;
    }

    private static JsonObject firstObject(JsonElement element) {
        for (JsonElement item : asArray(element)) {
            if (item.isJsonObject()) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The first list inside an object, e.g. OBJLIST of an affect request. */
    private static JsonArray firstArray(JsonObject object) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                return entry.getValue().getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    /** Every string in an argument list (or a single string argument). */
    private static List<String> strings(JsonElement element) {
        List<String> list = new ArrayList<>();
        for (JsonElement item : asArray(element)) {
            if (item.isJsonPrimitive()) {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    /** An entity's name, written as objnam by the app's serializer or as a plain field. */
    private static String nameOf(JsonObject object) {
        return firstNonEmpty(string(object, "objnam"), string(object, "OBJNAM"), string(object, "objectName"));
    }

    private static Map<String, Object> paramsOf(JsonObject object) {
        JsonElement params = object.get("params");
        return params != null && params.isJsonObject() ? asMap(toJava(params)) : new LinkedHashMap<>();
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static long number(String value, long fallback) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
