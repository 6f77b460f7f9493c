/*
 * A HomeBucketView that adds nothing; it passes the Context straight to its parent.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;

public class HomeBucketNavOnly extends HomeBucketView {

    public HomeBucketNavOnly(Context context) {
        super(context);
    }
}
