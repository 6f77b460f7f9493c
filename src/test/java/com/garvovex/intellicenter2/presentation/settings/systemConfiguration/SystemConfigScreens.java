package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the System Configuration screens as a user would: dashboard, drawer "Settings",
 * "System Configuration", a section, then its tabs, rows and buttons.
 */
class SystemConfigScreens {

    final AppHost host;

    SystemConfigScreens(AppHost host) {
        this.host = host;
    }

    /** From the dashboard to the tab screen of one System Configuration section. */
    SystemConfigurationTabActivity open(String section) {
        HomeActivity home = host.openDashboard();
        assertNotNull("the dashboard never showed", home);
        ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu()
                .performIdentifierAction(R.id.action_settings, 0);
        assertTrue(host.waitFor(() -> host.current() != home, 5000));
        click(find(host.current(), "System Configuration"));
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationActivity, 5000));
        click(find(host.current(), section));
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationTabActivity, 5000));
        return (SystemConfigurationTabActivity) host.current();
    }

    /** Picks the tab with this title and returns its fragment's view. */
    View tab(SystemConfigurationTabActivity screen, String title, Class<? extends Fragment> fragmentClass) {
        TabLayout tabs = screen.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equalsIgnoreCase(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        host.pump();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The list row (a child of the tab's list) holding a view of this id showing this text. */
    View row(View tab, int id, String text) {
        layOut(tab);
        RecyclerView list = tab.findViewById(R.id.list);
        if (list.getVisibility() != View.VISIBLE) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Pulls the list down to refresh. The gesture ends in a view animation that Robolectric does
     * not draw, so the layout's own refresh listener is called where the animation would.
     */
    void pullToRefresh(View tab) {
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        host.pump();
    }

    /** Lets the 3 s save delay of the inline editors pass. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        host.pump();
    }

    /** A short press on a stepper button (they act on touch, not on click). */
    void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        host.pump();
    }

    void click(View view) {
        assertNotNull(view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.pump();
    }

    /** Answers the confirmation dialog on screen with its positive button. */
    void confirm() {
        host.pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    boolean waitFor(BooleanSupplier condition) {
        return host.waitFor(condition, 6000);
    }

    View find(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        layOut(root);
        return find(root, text);
    }

    private static void layOut(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
