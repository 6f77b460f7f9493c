package com.garvovex.intellicenter2.ratingPopup;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.api.calls.SendRatingFeedback;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.data.model.FeedbackRequestModel;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;

/**
 * Asks a signed-in user to rate the app and sends the rating to the feedback service.
 * <p>
 * The stored popup count says on how many more home screens the question waits: it is shown when
 * the count is 1, "Not now" puts it off for {@link #REMIND_AFTER} more, and a rating that was
 * received sets it to 0, which ends the questions.
 */
public class RatingBottomSheet {

    static final int REMIND_AFTER = 10;

    private final Activity activity;
    private final PreferenceSettings settings;

    public RatingBottomSheet(Activity activity) {
        this.activity = activity;
        this.settings = PreferenceSettings.getInstance(activity);
    }

    public void manageRatingPopup() {
        int count = settings.getMarketingPopupVisibleStatus();
        if (count <= 0) {
            return;
        }
        if (count > 1) {
            settings.saveMarketingPopupVisibleStatus(count - 1);
            return;
        }
        // Feedback goes out under the account's token, so without a signed-in account the
        // question waits.
        AccountDetails account = settings.getAccount();
        if (account == null) {
            return;
        }
        show(account);
    }

    private void show(AccountDetails account) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View sheet = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_rating, null);
        dialog.setContentView(sheet);

        RatingBar ratingBar = sheet.findViewById(R.id.rating_bar);
        EditText message = sheet.findViewById(R.id.rating_message);
        Button submit = sheet.findViewById(R.id.rating_submit);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> submit.setEnabled(rating > 0));
        // Swiping the sheet away counts as "Not now".
        dialog.setOnCancelListener(d -> settings.saveMarketingPopupVisibleStatus(REMIND_AFTER));
        sheet.findViewById(R.id.rating_later).setOnClickListener(v -> dialog.cancel());
        submit.setOnClickListener(v -> {
            FeedbackRequestModel model = buildFeedback(account, Math.round(ratingBar.getRating()), message.getText().toString());
            dialog.dismiss();
            send(model, account.getToken());
        });
        dialog.show();
    }

    private FeedbackRequestModel buildFeedback(AccountDetails account, int rating, String text) {
        FeedbackRequestModel model = new FeedbackRequestModel();
        model.setEmail(account.getUsername());
        model.setFeedback(String.valueOf(rating));
        model.setMessage(text);
        model.setInstallationId(new AutoLogin(activity).getLastConnectedRemotePropertyID());
        model.setMobileModel(Build.MANUFACTURER + " " + Build.MODEL);
        model.setMobileOSVersion(Build.VERSION.RELEASE);
        try {
            model.setMobileAppVersion(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            model.setMobileAppVersion("");
        }
        NextGenDB db = NextGenApplication.getInstance().getDB();
        Entity system = db == null ? null : db.getEntity("_5451");
        if (system != null) {
            model.setHostFirmware(system.getParamString("VER", ""));
            model.setTimeZone(system.getParamString("TIMZON", ""));
        }
        return model;
    }

    /**
     * The call runs off the main thread; the result is reported back on it. A failed send leaves
     * the count at 1, so the question comes back on the next home screen.
     */
    private void send(FeedbackRequestModel model, String token) {
        String url = settings.getBaseUrl(settings.getServerEnvironment());
        new Thread(() -> {
            SendRatingFeedback call = new SendRatingFeedback(url, model, token);
            call.execute();
            boolean sent = call.isSuccess();
            if (sent) {
                settings.saveMarketingPopupVisibleStatus(0);
            }
            activity.runOnUiThread(() -> Toast.makeText(activity,
                    sent ? R.string.rating_thanks : R.string.rating_failed, Toast.LENGTH_LONG).show());
        }).start();
    }
}
