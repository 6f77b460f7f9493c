package com.garvovex.intellicenter2.presentation.applicationSettings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Captures the views and dialog at construction and forwards every click, with the clicked view
 * appended, to fragment.selectorCLicks.
 */
public final class ContactusSelectorClickListener implements View.OnClickListener {
    public final ApplicationContactusFragment fragment;
    public final ImageView imageView1;
    public final TextView textView1;
    public final ImageView imageView2;
    public final ImageView imageView3;
    public final TextView textView2;
    public final TextView textView3;
    public final BottomSheetDialog dialog;

    /**
     * Parameters run image, text, image, image, text, text, dialog. They must stay in the order
     * selectorCLicks expects, since swapping two of the same type still compiles.
     */
    public ContactusSelectorClickListener(ApplicationContactusFragment fragment,
                                          ImageView imageView1,
                                          TextView textView1,
                                          ImageView imageView2,
                                          ImageView imageView3,
                                          TextView textView2,
                                          TextView textView3,
                                          BottomSheetDialog dialog) {
        this.fragment = fragment;
        this.imageView1 = imageView1;
        this.textView1 = textView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        fragment.selectorCLicks(imageView1, textView1, imageView2, imageView3, textView2, textView3, dialog, v);
    }
}
