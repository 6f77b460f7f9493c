package com.garvovex.intellicenter2.application.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The two Otto buses of the app. getInstance() is the main bus; getUInstance() is the bus the
 * socket and timer threads post on, so it accepts posts from any thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);
    private static final Bus U_BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    public static Bus getUInstance() {
        return U_BUS;
    }
}
