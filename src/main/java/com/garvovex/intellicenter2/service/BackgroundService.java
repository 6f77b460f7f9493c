/*
 * Bound service that creates three action handlers (login, HTTPS and WebSocket) and registers each
 * one under the intent action strings it serves, through addServiceAction from NextGenService. The
 * login handler supplies its own action name. The HTTPS and WebSocket handlers are each shared by
 * several fixed strings, some with the full package prefix and some bare, and they are registered
 * exactly as written. Binding returns a LocalBinder whose getService hands back this instance for
 * direct calls.
 */
package com.garvovex.intellicenter2.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garvovex.intellicenter2.service.actions.HttpsAction;
import com.garvovex.intellicenter2.service.actions.LoginAction;
import com.garvovex.intellicenter2.service.actions.WebSocketAction;

public class BackgroundService extends NextGenService {

    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onAddServiceActions() {
        addLoginAction();
        addHttpsAction();
        addWebSocketAction();
    }

    /**
     * Handed out by onBind for every binding; getService returns the enclosing service object
     * itself, so only clients in the same process can use it.
     */
    public class LocalBinder extends Binder {
        public BackgroundService getService(){
            return BackgroundService.this;
        }
    }

    public void addLoginAction() {
        LoginAction action = new LoginAction(this);
        addServiceAction(action.getAction(), action);
    }

    public void addHttpsAction() {
        HttpsAction action = new HttpsAction(this);
        addServiceAction("com.garvovex.intellicenter2.action.GET_CONNECTIONS", action);
        addServiceAction("DELETE_POOL", action);
        addServiceAction("com.garvovex.intellicenter2.action.GET_WEATHER", action);
        addServiceAction("com.garvovex.intellicenter2.action.GET_WEATHER_CURRENT_CONDITIONS", action);
    }

    public void addWebSocketAction() {
        // One WebSocketAction instance serves every string below, including SIMPLE_COMMAND, which
        // ConnectionStatus.clearParamList sends.
        WebSocketAction action = new WebSocketAction(this);
        addServiceAction("com.garvovex.intellicenter2.action.OPEN_WEB_SOCKET", action);
        addServiceAction("com.garvovex.intellicenter2.action.CLOSE_WEB_SOCKET", action);
        addServiceAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE", action);
        addServiceAction("com.garvovex.intellicenter2.action.SEND_COMMAND", action);
        addServiceAction("com.garvovex.intellicenter2.action.FETCH_USERS", action);
        addServiceAction("com.garvovex.intellicenter2.action.SEND_HISTORY_REQUEST", action);
        addServiceAction("EDIT_USER", action);
        addServiceAction("com.garvovex.intellicenter2.action.GET_SECURITY_TOKENS", action);
        addServiceAction("DELETE_USER", action);
        addServiceAction("ADD_USER", action);
        addServiceAction("SEND_MESSAGE", action);
        addServiceAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE", action);
        addServiceAction("SEND_REQUEST", action);
        addServiceAction("SIMPLE_COMMAND", action);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
