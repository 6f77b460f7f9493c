package com.garvovex.intellicenter2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.stubs.ControllerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android system's part for the Robolectric tests and the start command: it starts the
 * activities the app asks for, hands the intents the app sends to each of its services to one
 * running instance of that service until the app stops it, and idles the main looper while it waits.
 */
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId = 0;
    private Activity current;
    private final List<String> shown = new ArrayList<>();
    private File screenshotDir;

    /** Saves a PNG of each activity that shows into dir (needs native graphics). */
    public AppHost screenshotsTo(File dir) {
        screenshotDir = dir;
        dir.mkdirs();
        return this;
    }

    public Activity launchLauncher() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * As a returning user with "Auto Connect Local" saved for the controller stand-in's
     * address: launches the app and waits for the dashboard; null if it never shows.
     */
    public HomeActivity openDashboard() {
        AutoLogin autoLogin = new AutoLogin(app);
        autoLogin.saveAutoLoginOption("Auto Connect Local");
        autoLogin.saveLastConnectedLocalPropertyIP(ControllerStandIn.HOST);
        launchLauncher();
        waitFor(() -> current instanceof HomeActivity, 20000);
        return current instanceof HomeActivity ? (HomeActivity) current : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        intent.setClassName(app, activityClass.getName());
        return (T) start(intent);
    }

    public Activity current() {
        return current;
    }

    public List<String> shown() {
        return shown;
    }

    /** Runs what is pending on the main looper, then the started services and activities. */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            deliver(intent);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // One with no component is the system's own, such as the permission request: the test answers it.
            if (intent.getComponent() != null) {
                start(intent);
            }
        }
        // As the system does, a finished activity is destroyed.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing() && controller.get() != current) {
                activities.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps until the condition holds or the time is up; returns the condition. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Hands an intent straight to the running BackgroundService, as startService would. */
    public void sendToService(Intent intent) {
        intent.setClassName(app, BackgroundService.class.getName());
        deliver(intent);
    }

    public void shutdown() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        for (ActivityController<? extends Activity> controller : activities) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed by the app
            }
        }
        activities.clear();
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            try {
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        services.get(name).withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        Class<? extends Activity> activityClass;
        try {
            activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        activities.add(controller);
        current = controller.get();
        String name = activityClass.getSimpleName();
        shown.add(name);
        System.out.println("Shown: " + name);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(name);
        return current;
    }

    /**
     * Presses Back. When the current activity finishes, the one beneath comes to the front again:
     * this host leaves a covered activity resumed, so it pauses it first, as the system did when it
     * was covered, then resumes it.
     */
    public void back() {
        Activity top = current;
        top.onBackPressed();
        pump();
        for (int i = activities.size() - 1; top.isFinishing() && current == top && i >= 0; i--) {
            ActivityController<? extends Activity> below = activities.get(i);
            if (below.get() != top && !below.get().isFinishing()) {
                below.pause().resume();
                current = below.get();
                pump();
            }
        }
    }

    /** A finger on the screen at the view's middle: the window hands the touch down as Android does. */
    public void tapOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(view.getRootView(), x, y);
    }

    /** A finger's touch, which the switches tell apart from a change made by code. */
    public void tap(View view) {
        touch(view, 5, 5);
    }

    private void touch(View target, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        pump();
    }

    /** Opens the date picker that the row shows, picks the date and confirms it. */
    public void pickDate(View row, Calendar date) {
        row.performClick();
        pump();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
    }

    /** A date as the controller holds it: m,d,yy. */
    public static String controllerDate(Calendar date) {
        return (date.get(Calendar.MONTH) + 1) + "," + date.get(Calendar.DATE) + "," + date.get(Calendar.YEAR) % 100;
    }

    /** The first text view under view that is shown on screen with exactly this text, or null. */
    public static View findShown(View view, String shown) {
        if (view instanceof TextView && view.isShown()
                && shown.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Saves a PNG of the current activity, when screenshots were asked for. */
    public void screenshot(String name) {
        if (screenshotDir == null) {
            return;
        }
        View root = current.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screenshotDir, shown.size() + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Screenshot: " + file.getPath());
        } catch (Exception e) {
            System.out.println("Screenshot failed for " + name + ": " + e);
        }
    }
}
