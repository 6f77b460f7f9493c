package com.garvovex.intellicenter2.service.actions;

import java.util.TimerTask;

/**
 * Utility class that sends a constant "ping" small frame to the
 * websocket to keep the connection alive
 */
public class KeepAliveFrame extends TimerTask {

  private final WebSocketAction action;

  public KeepAliveFrame(final WebSocketAction action) {
    this.action = action;
  }

  @Override
  public void run() {
    // Pings the shared static socket; nothing is sent while no socket exists.
    if (WebSocketAction.getWebSocket() != null)
      WebSocketAction.getWebSocket().sendText("ping");
  }
}
