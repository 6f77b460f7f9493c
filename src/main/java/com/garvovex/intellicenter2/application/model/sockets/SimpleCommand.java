package com.garvovex.intellicenter2.application.model.sockets;

import java.io.Serializable;

/**
 * A bare command with no body besides its name and messageID, e.g. CLEARPARAM.
 */
public class SimpleCommand extends CommandMessage implements Serializable {

    public SimpleCommand() {
        super();
    }
}
