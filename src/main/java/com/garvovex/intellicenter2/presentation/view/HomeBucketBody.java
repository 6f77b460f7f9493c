/*
 * A HomeBucketView that adds nothing but a private copy of the Context it was built with.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;

public class HomeBucketBody extends HomeBucketView {

    private final Context context;

    public HomeBucketBody(Context context) {
        super(context);
        this.context = context;
    }

}
