package com.garvovex.intellicenter2;

import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.stubs.CloudStandIn;
import com.garvovex.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric, lets
 * the app route, prints each activity that shows and saves a PNG of each screen under
 * target/screens. Not part of the test run (no Test suffix): run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final AppHost host = new AppHost();

    @Test
    public void start() {
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        CloudStandIn.start();
        // The base-URL setting points the app's cloud calls and remote relay at the stand-in.
        PreferenceSettings.getInstance(RuntimeEnvironment.getApplication()).saveBaseUrl(CloudStandIn.baseUrl());
        host.screenshotsTo(new File("target/screens"));
        host.launchLauncher();
        int seen = 0;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + Long.getLong("start.seconds", 30) * 1000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 8000) {
            host.waitFor(() -> false, 200);
            if (host.shown().size() != seen) {
                seen = host.shown().size();
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.println("Activities shown: " + host.shown());
    }

    @After
    public void tearDown() {
        host.shutdown();
        ControllerStandIn.stop();
        CloudStandIn.stop();
    }
}
