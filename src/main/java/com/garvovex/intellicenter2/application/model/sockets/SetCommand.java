package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A SETCOMMAND message; the caller sets the method (e.g. SETBODYSTATE) and appends its arguments
 * in order, e.g. the body's object name then "ON" or "OFF".
 */
public class SetCommand extends CommandMessage implements Serializable {

    @SerializedName(value = "arguments")
    private final ArrayList<String> arguments = new ArrayList<>();

    public SetCommand() {
        super();
        setCommand(COMMAND_SET_COMMAND);
    }

    public void addArguments(String... values) {
        arguments.addAll(Arrays.asList(values));
    }
}
