/*
 * Adapts View.OnClickListener to the fragment's selectorCLicks method. At construction it captures
 * the support, product and app labels, their check images and the bottom-sheet dialog, and
 * forwards them all on every click. Since it holds only these final fields, one instance can serve
 * several views.
 */
package com.garvovex.intellicenter2.presentation.applicationSettings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ContactusSelectorClickListener implements View.OnClickListener {
    public final ApplicationContactusFragment fragment;
    public final ImageView supportCheck;
    public final TextView support;
    public final ImageView productCheck;
    public final ImageView appCheck;
    public final TextView product;
    public final TextView app;
    public final BottomSheetDialog dialog;

    public ContactusSelectorClickListener(ApplicationContactusFragment fragment,
                                          ImageView supportCheck,
                                          TextView support,
                                          ImageView productCheck,
                                          ImageView appCheck,
                                          TextView product,
                                          TextView app,
                                          BottomSheetDialog dialog) {
        this.fragment = fragment;
        this.supportCheck = supportCheck;
        this.support = support;
        this.productCheck = productCheck;
        this.appCheck = appCheck;
        this.product = product;
        this.app = app;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The tapped view is passed last so selectorCLicks can tell which option fired; the
        // listener itself does no branching.
        fragment.selectorCLicks(supportCheck, support, productCheck, appCheck, product, app, dialog, v);
    }
}
