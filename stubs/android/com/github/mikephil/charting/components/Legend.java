// Stand-in for MPAndroidChart 2.x's API (x-index based); written from this app's calls.
package com.github.mikephil.charting.components;

/** The list of series labels drawn above the plot, when enabled. */
public class Legend {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
