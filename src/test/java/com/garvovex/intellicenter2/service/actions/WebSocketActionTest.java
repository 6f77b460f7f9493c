/*
 * Drives BackgroundService end to end with intents sent through AppHost, then checks three places:
 * the events posted on both BusProvider buses, the values ControllerStandIn reports, and the rows
 * in NextGenDB. setUp starts ControllerStandIn and registers the Events collector before any
 * intent is sent, and every test begins with openAndLoad. Waiting is done with
 * host.waitFor(condition, milliseconds), whose boolean result the tests assert. Actions and extra
 * keys are mostly built from the ACTION and EXTRA prefixes. tearDown shuts the host down,
 * unregisters the collector and stops the controller last.
 */
package com.garvovex.intellicenter2.service.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.DeleteEntityEvent;
import com.garvovex.intellicenter2.application.bus.events.EntityCreatedEvent;
import com.garvovex.intellicenter2.application.bus.events.GetUsersEvent;
import com.garvovex.intellicenter2.application.bus.events.HistoryResponseEvent;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.bus.events.RequestTimeoutEvent;
import com.garvovex.intellicenter2.application.bus.events.ResponseEvent;
import com.garvovex.intellicenter2.application.bus.events.UserChangedEvent;
import com.garvovex.intellicenter2.application.bus.events.WebSocketEvent;
import com.garvovex.intellicenter2.application.model.sockets.ArgumentsMessage;
import com.garvovex.intellicenter2.application.model.sockets.MethodCommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.SetCommand;
import com.garvovex.intellicenter2.application.model.sockets.request.CircuitGroupRequestObject;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestUsers;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.data.model.PropertyUser;
import com.garvovex.intellicenter2.presentation.history.models.HistoryData;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.ConnectionStatus;
import com.garvovex.intellicenter2.service.RequestBuilder;
import com.garvovex.stubs.ControllerStandIn;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * The intents the screens send to BackgroundService, end to end through WebSocketAction, the
 * message processor and NextGenDB against the controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketActionTest {

    /**
     * Prefix for most actions; SEND_REQUEST and DELETE_USER are sent bare, as the tests below
     * show.
     */
    private static final String ACTION = "com.garvovex.intellicenter2.action.";
    /**
     * Prefix for most extra keys; CLOSE_SOCKET_BY_HAND, EMAIL, STATUS, NOTIFY, timeStart and
     * timeEnd are put without it.
     */
    private static final String EXTRA = "com.garvovex.intellicenter2.extra.";

    /**
     * JUnit builds a new test instance per test, so each test gets its own host, shut down in
     * tearDown.
     */
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();

    /** Collects what the app posts on both buses. */
    public static class Events {
        /**
         * Copy-on-write, so the test thread can iterate it inside waitFor conditions while events
         * are being added, without a ConcurrentModificationException.
         */
        final List<Object> seen = new CopyOnWriteArrayList<>();

        /**
         * Otto delivers an event to handlers for its class and every supertype, so a handler
         * taking Object receives everything posted.
         */
        @Subscribe
        public void on(Object event) {
            seen.add(event);
        }

        <T> List<T> of(Class<T> type) {
            // Uses isInstance, so subclasses count too; the result keeps posting order and is
            // empty when nothing matched.
            List<T> found = new ArrayList<>();
            for (Object event : seen) {
                if (type.isInstance(event)) {
                    found.add(type.cast(event));
                }
            }
            return found;
        }

        <T> boolean any(Class<T> type, Predicate<T> condition) {
            return of(type).stream().anyMatch(condition);
        }
    }

    @Before
    public void setUp() {
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        // Registered on both buses so events from either end up in the one seen list.
        BusProvider.getInstance().register(events);
        BusProvider.getUInstance().register(events);
    }

    @After
    public void tearDown() {
        host.shutdown();
        BusProvider.getInstance().unregister(events);
        BusProvider.getUInstance().unregister(events);
        ControllerStandIn.stop();
    }

    @Test
    public void openLoadsTheInstallationAndCloseByHandDropsTheSocket() {
        openAndLoad();

        assertTrue(events.any(WebSocketEvent.class, WebSocketEvent::isConnected));
        // These expected values are the ones ControllerStandIn serves at start: two bodies, B1101
        // with LOTMP 78 and B1202 of sub-type SPA.
        assertEquals(2, db().getAllBodies().size());
        assertEquals("78", db().getEntity("B1101").getParamString("LOTMP"));
        assertEquals("SPA", db().getEntity("B1202").getSubType());

        // Closed while a request waits: the watchdog knows the socket is gone and does not count
        // the unanswered request against the next session.
        sendToASilentController();
        Intent close = new Intent(app, BackgroundService.class);
        close.putExtra("CLOSE_SOCKET_BY_HAND", true);
        close.setAction(ACTION + "CLOSE_WEB_SOCKET");
        host.sendToService(close);

        // Checked right after sendToService returns, with no wait, so the socket must already be
        // dropped by then.
        assertNull(WebSocketAction.getWebSocket());
        // A condition that never holds turns waitFor into a 5.5 s pause, leaving the watchdog time
        // to run before the status check.
        host.waitFor(() -> false, 5500);
        // The request sent to the silent controller was never answered, yet the panel must still
        // count as responding.
        assertTrue(ConnectionStatus.getInstance().isControlPanelResponding());
    }

    @Test
    public void paramUpdateChangesTheDeviceAndItsNotifyListUpdatesTheDb() {
        openAndLoad();

        // As SetPointDialog sends a new set point.
        Entity result = new Entity("B1101");
        result.setParam("LOTMP", "80");
        ObjectListMessage update = new ObjectListMessage();
        update.setCommand("SETPARAMLIST");
        update.getObjectList().add(result);
        Intent intent = new Intent(app, BackgroundService.class);
        intent.setAction(ACTION + "SEND_PARAM_UPDATE");
        intent.putExtra(EXTRA + "PARAM_LIST", update);
        host.sendToService(intent);

        // The reply and then the NOTIFYLIST push each post the new value.
        assertTrue(host.waitFor(() -> events.of(NotifyListEvent.class).stream()
                .filter(e -> hasParam(e, "B1101", "LOTMP", "80")).count() >= 2, 5000));
        // The reply is matched to the request by message ID: the first ResponseEvent must carry
        // the ID held by the update object.
        assertEquals(update.getMessageID(), events.of(ResponseEvent.class).get(0).messageId);
        assertEquals("80", ControllerStandIn.param("B1101", "LOTMP"));
        assertEquals("80", db().getEntity("B1101").getParamString("LOTMP"));

        // A change made at the device reaches the DB through NOTIFYLIST alone.
        ControllerStandIn.change("B1101", "TEMP", "29");
        assertTrue(host.waitFor(() -> "29".equals(db().getEntity("B1101").getParamString("TEMP")), 5000));
    }

    @Test
    public void commandsChangeTheDeviceAndTheDb() {
        openAndLoad();

        // As HomeAdapterNew switches a body on.
        SetCommand bodyOn = new SetCommand();
        bodyOn.setMethod("SETBODYSTATE");
        bodyOn.addArguments("B1202", "ON");
        Intent on = new Intent(app, BackgroundService.class);
        on.setAction(ACTION + "SEND_COMMAND");
        on.putExtra(EXTRA + "COMMAND_LIST", bodyOn);
        host.sendToService(on);
        assertTrue(host.waitFor(() -> events.any(NotifyListEvent.class, e -> hasParam(e, "B1202", "STATUS", "ON")), 5000));
        assertEquals("ON", ControllerStandIn.param("B1202", "STATUS"));
        // Once B1202 is ON, the test expects B1101 to read OFF in the DB; the change arrives
        // asynchronously, so it is waited for rather than asserted at once.
        assertTrue(host.waitFor(() -> "OFF".equals(db().getEntity("B1101").getParamString("STATUS")), 5000));

        // As TabScheduleView deletes a schedule.
        MethodCommandMessage delete = new MethodCommandMessage();
        delete.setCommand("SETCOMMAND");
        delete.setMethod("DELETEOBJECT");
        delete.setArguments(Collections.singletonList("SCH02"));
        host.sendToService(commandMessage(delete));
        assertTrue(host.waitFor(() -> events.any(DeleteEntityEvent.class, e -> "SCH02".equals(e.entity.getObjectName())), 5000));
        // A null param means the object no longer exists on the controller.
        assertNull(ControllerStandIn.param("SCH02", "OBJTYP"));
        assertNull(db().getEntity("SCH02"));

        // As CircuitGroupConfigurationActivity creates a group of two circuits.
        CircuitGroupRequestObject<Entity> body = new CircuitGroupRequestObject<>();
        body.setObjectName("Patio");
        body.setObjectType("CIRCGRP");
        body.setName("Patio");
        body.setTime("720");
        ArgumentsMessage<CircuitGroupRequestObject<Entity>> create = new ArgumentsMessage<>();
        create.setCommand("SETCOMMAND");
        create.setMethod("CREATEGROUP");
        create.setArgument(body);
        // Each member circuit goes into the group carrying ACT set to ON.
        for (String member : new String[]{"C0004", "C0005"}) {
            Entity circuit = new Entity(member);
            circuit.addParams(Collections.<String, Object>singletonMap("ACT", "ON"));
            body.addObject(circuit);
        }
        host.sendToService(commandMessage(create));
        assertTrue(host.waitFor(() -> !events.of(EntityCreatedEvent.class).isEmpty(), 5000));
        // The created name is taken from the event rather than assumed to be the requested
        // "Patio", and it is then used for both the controller and DB checks.
        String group = events.of(EntityCreatedEvent.class).get(0).entity.getObjectName();
        assertEquals("Patio", ControllerStandIn.param(group, "SNAME"));
        assertTrue(host.waitFor(() -> db().getEntity(group) != null && "Patio".equals(db().getEntity(group).getName()), 5000));
    }

    @Test
    public void queryAnswerIsStoredAndPosted() {
        openAndLoad();
        // REM01 is absent after the load, so its later presence can only come from the query.
        assertNull(db().getEntity("REM01"));

        // As HomeActivity asks for the remotes.
        Intent intent = new Intent(app, BackgroundService.class);
        intent.putExtra(EXTRA + "REQUEST_QUERY", RequestBuilder.createRemotesRequest());
        intent.setAction("SEND_REQUEST");
        host.sendToService(intent);

        assertTrue(host.waitFor(() -> events.any(NotifyListEvent.class, e -> hasParam(e, "REM01", "SNAME", "Spa Side")), 5000));
        assertEquals("REMOTE", db().getEntity("REM01").getObjectType());
    }

    @Test
    public void usersAreFetchedAndDeleted() {
        openAndLoad();

        // ControllerStandIn starts with five users.
        assertEquals(5, fetchUsers().getTotalCount());

        // As UserListActivity deletes a selected user.
        Intent delete = new Intent(app, BackgroundService.class);
        delete.setAction("DELETE_USER");
        delete.putExtra("EMAIL", "old@example.com");
        delete.putExtra("STATUS", "EXPIRED");
        delete.putExtra("NOTIFY", false);
        host.sendToService(delete);
        assertTrue(host.waitFor(() -> !events.of(UserChangedEvent.class).isEmpty(), 5000));
        assertFalse(events.of(UserChangedEvent.class).get(0).isError());

        // Cleared so that fetchUsers, which reads index 0, sees the new GetUsersEvent rather than
        // the one from before the delete.
        events.seen.clear();
        GetUsersEvent after = fetchUsers();
        assertEquals(4, after.getTotalCount());
        for (PropertyUser user : after.getUserList()) {
            assertFalse("old@example.com".equals(user.userName));
        }
    }

    @Test
    public void historyRequestGivesTheRangeByBody() {
        openAndLoad();

        // As TabHistoryView asks for a range in epoch seconds.
        Intent intent = new Intent(app, BackgroundService.class);
        intent.setAction(ACTION + "SEND_HISTORY_REQUEST");
        // Both bounds are epoch seconds passed as strings.
        intent.putExtra("timeStart", "1797400000");
        intent.putExtra("timeEnd", "1797460000");
        host.sendToService(intent);

        assertTrue(host.waitFor(() -> !events.of(HistoryResponseEvent.class).isEmpty(), 5000));
        // The pool and the spa share one body of water, so one HistoryData holds both.
        List<HistoryData> history = events.of(HistoryResponseEvent.class).get(0).getHistoryData();
        assertEquals(1, history.size());
        HistoryData water = history.get(0);
        // Only the 27.8 °C pool and 38.5 °C spa readings lie in the range; the system is in
        // ENGLISH mode.
        assertEquals(1, water.graphData.poolTemp.size());
        // ENGLISH mode gives Fahrenheit: 27.8 °C × 9/5 + 32 = 82.04 °F, within the 0.1 tolerance
        // of 82.0.
        assertEquals(82.0f, water.graphData.poolTemp.get(0).value, 0.1f);
        // The spa reading of 38.5 °C would be about 101.3 °F; only its count is checked.
        assertEquals(1, water.graphData.spaTemp.size());
    }

    @Test
    public void unansweredRequestEndsInRequestTimeoutEvent() {
        openAndLoad();
        sendToASilentController();

        // Given 20 s, far longer than the other waits, so that the request timeout can run out.
        assertTrue(host.waitFor(() -> !events.of(RequestTimeoutEvent.class).isEmpty(), 20000));
        // The unanswered query stores nothing.
        assertNull(db().getEntity("REM01"));
    }

    /**
     * Opens the socket as ConnectionsActivity does and waits for the whole load: a body's STATUS
     * comes only with the last stage, the subscription to notifications.
     */
    private void openAndLoad() {
        Intent open = new Intent(app, BackgroundService.class);
        open.setAction(ACTION + "OPEN_WEB_SOCKET");
        open.putExtra(EXTRA + "IP_ADDRESS", ControllerStandIn.HOST);
        open.putExtra(EXTRA + "PORT", "6680");
        host.sendToService(open);
        assertTrue(host.waitFor(() -> events.any(WebSocketEvent.class, WebSocketEvent::isConnected), 10000));
        // Connection alone is not enough: B1101's STATUS arrives only with the final notification
        // subscription, so reaching ON marks the load as complete.
        assertTrue(host.waitFor(() -> db().getEntity("B1101") != null
                && "ON".equals(db().getEntity("B1101").getParamString("STATUS")), 10000));
    }

    /** Asks for the remotes of a controller that reads frames and answers none. */
    private void sendToASilentController() {
        ControllerStandIn.setSilent(true);
        Intent intent = new Intent(app, BackgroundService.class);
        intent.putExtra(EXTRA + "REQUEST_QUERY", RequestBuilder.createRemotesRequest());
        intent.setAction("SEND_REQUEST");
        host.sendToService(intent);
    }

    private GetUsersEvent fetchUsers() {
        // As HomeActivity asks for all users.
        RequestUsers requestUsers = new RequestUsers();
        requestUsers.buildUserList("email", "asc", "all", "");
        Intent intent = new Intent(app, BackgroundService.class);
        intent.setAction(ACTION + "FETCH_USERS");
        intent.putExtra(EXTRA + "PARAM_LIST", requestUsers);
        host.sendToService(intent);
        // Returns the first GetUsersEvent seen, so a second call needs seen cleared first.
        assertTrue(host.waitFor(() -> !events.of(GetUsersEvent.class).isEmpty(), 5000));
        return events.of(GetUsersEvent.class).get(0);
    }

    /**
     * Only builds the intent; the caller sends it.
     */
    private Intent commandMessage(Serializable message) {
        Intent intent = new Intent(app, BackgroundService.class);
        intent.setAction(ACTION + "SEND_COMMAND_MESSAGE");
        intent.putExtra(EXTRA + "COMMAND_MESSAGE", message);
        return intent;
    }

    /**
     * True if any entity in the event has the given name and value; a missing key gives false,
     * because value.equals(null) is false.
     */
    private static boolean hasParam(NotifyListEvent event, String objnam, String key, String value) {
        for (Entity entity : event.entities) {
            if (objnam.equals(entity.getObjectName()) && value.equals(entity.getParamString(key))) {
                return true;
            }
        }
        return false;
    }

    private static NextGenDB db() {
        // Read through the application singleton, the same DB the service writes to.
        return NextGenApplication.getInstance().getDB();
    }
}
