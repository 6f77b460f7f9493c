/*
 * Shows a contact form whose topic comes from a bottom sheet of three choices and whose message is
 * handed to an e-mail app. onCreateView builds the form and the sheet once. It wires the three
 * topic rows to one shared listener and the send button to sendMessage. selectorCLicks marks the
 * tapped topic and copies its text into the topic field, which sendMessage then uses as the mail
 * subject.
 */
package com.garvovex.intellicenter2.presentation.applicationSettings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.garvovex.intellicenter2.R;

/**
 * Contact form: the user picks a topic from a bottom sheet, writes a message and sends it with the
 * device's e-mail app.
 */
public class ApplicationContactusFragment extends Fragment {

    /**
     * sendMessage treats empty text here as no topic chosen.
     */
    private TextView topicView;
    private EditText messageView;
    /**
     * Built in onCreateView and reused for every opening, then dismissed in onDestroyView.
     */
    private BottomSheetDialog topicDialog;

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public ApplicationContactusFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_contactus, container, false);
        topicView = rootView.findViewById(R.id.contact_topic);
        messageView = rootView.findViewById(R.id.contact_message);

        // The sheet is built once, so the tick of the last choice is still there when it reopens.
        topicDialog = new BottomSheetDialog(requireContext());
        // Inflated without a parent because setContentView gives the sheet its container.
        View sheet = inflater.inflate(R.layout.bottom_sheet_contactus_topics, null);
        topicDialog.setContentView(sheet);

        ImageView supportCheck = sheet.findViewById(R.id.topic_support_check);
        TextView support = sheet.findViewById(R.id.topic_support);
        ImageView productCheck = sheet.findViewById(R.id.topic_product_check);
        ImageView appCheck = sheet.findViewById(R.id.topic_app_check);
        TextView product = sheet.findViewById(R.id.topic_product);
        TextView app = sheet.findViewById(R.id.topic_app);

        // One listener serves all three topic rows; it gets every tick, row and the dialog so a
        // single handler can update them together.
        ContactusSelectorClickListener listener = new ContactusSelectorClickListener(this,
                supportCheck, support, productCheck, appCheck, product, app, topicDialog);
        support.setOnClickListener(listener);
        product.setOnClickListener(listener);
        app.setOnClickListener(listener);

        // Tapping the topic field reopens the same sheet instead of building a new one.
        topicView.setOnClickListener(v -> topicDialog.show());
        rootView.findViewById(R.id.contact_send).setOnClickListener(v -> sendMessage());
        return rootView;
    }

    /**
     * A topic was tapped in the sheet: only its tick shows, its text becomes the chosen topic and
     * the sheet closes.
     */
    public void selectorCLicks(ImageView supportCheck, TextView support, ImageView productCheck, ImageView appCheck,
                               TextView product, TextView app, BottomSheetDialog dialog, View clicked) {
        // The tapped view is compared by identity, so exactly one tick stays visible; tapping
        // product shows productCheck and hides the other two.
        supportCheck.setVisibility(clicked == support ? View.VISIBLE : View.INVISIBLE);
        productCheck.setVisibility(clicked == product ? View.VISIBLE : View.INVISIBLE);
        appCheck.setVisibility(clicked == app ? View.VISIBLE : View.INVISIBLE);
        // The tapped view is one of the three topic TextViews, so the cast holds and its label
        // becomes the subject.
        topicView.setText(((TextView) clicked).getText());
        dialog.dismiss();
    }

    private void sendMessage() {
        String topic = topicView.getText().toString();
        // Without a topic no intent is built, and the user is asked to choose one.
        if (topic.isEmpty()) {
            Toast.makeText(getContext(), R.string.contact_us_choose_topic, Toast.LENGTH_LONG).show();
            return;
        }
        // ACTION_SENDTO with a mailto URI is answered only by apps that send mail; the address
        // comes from resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_us_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, topic);
        intent.putExtra(Intent.EXTRA_TEXT, messageView.getText().toString());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.contact_us_no_email_app, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        // The field is null if the view was never built; dismissing keeps the sheet from staying
        // on screen after its view is gone.
        if (topicDialog != null) {
            topicDialog.dismiss();
        }
        super.onDestroyView();
    }
}
