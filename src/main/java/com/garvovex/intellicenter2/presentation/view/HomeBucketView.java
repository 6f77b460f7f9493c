/*
 * Base for the home-screen bucket views. It holds an EntityBucket set from outside and exposes
 * that bucket's first entity as the circuit. It also supplies the database to anything that asks
 * through NextGenDB.DatabaseProvider.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucket;

public abstract class HomeBucketView extends RelativeLayout implements NextGenDB.DatabaseProvider {

    private EntityBucket dashboardBucket;

    public HomeBucketView(Context context) {
        super(context);
    }

    public EntityBucket getDashboardBucket() {
        return this.dashboardBucket;
    }

    public void setDashboardBucket(EntityBucket dashboardCircuit) {
        this.dashboardBucket = dashboardCircuit;
    }

    public Entity getCircuit() {
        // Null when no bucket is set; otherwise whatever the bucket returns as its first entity.
        return getDashboardBucket() == null ? null : getDashboardBucket().getFirstEntity();
    }

    @Override
    synchronized public NextGenDB getDB() {
        NextGenDB result;
        try {
            // Prefers the application reached from this view's context; if the cast or lookup
            // throws, it falls back to the application singleton.
            result = ((NextGenApplication) getContext().getApplicationContext()).getDB();
        } catch (Exception ex) {
            result = NextGenApplication.getInstance().getDB();
        }

        return result;
    }
}
