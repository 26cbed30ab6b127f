/*
 * Lets the user type an offer code and redeem it. The redeem button stays disabled while the field
 * is empty, and any edit hides the previous error. Redeeming logs the code to analytics and runs
 * OfferRedeemTask. Its result either launches the offer and closes this screen, or shows an error
 * text chosen from the response status.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.SpecialOfferTask;

import java.util.HashMap;

public class SpecialOfferActivity extends AppCompatActivity {
    public TextView errorText;
    public EditText offerCodeInput;

    public SpecialOfferActivity() {
        LoggerFactory.getLogger(SpecialOfferActivity.class);
    }

    /**
     * Static accessor for errorText, used by OfferRedeemTask.showError to reach the enclosing
     * activity's error view.
     */
    public static TextView getErrorText(SpecialOfferActivity activity) {
        return activity.errorText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_special_offer);

        offerCodeInput = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_special_offer_text);
        errorText = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_special_offer_error);
        TextView actionText = findViewById(R.id.activity_main_toolbar_title);
        actionText.setText(com.renratro.android.mediabackup.vault.R.string.special_offer_screen_name);
        View multiCancelBtnNav = findViewById(R.id.activity_main_multiselect_cancel_button);
        multiCancelBtnNav.setVisibility(View.GONE);
        View backButtonNav = findViewById(R.id.toolbar_back_button);
        backButtonNav.setVisibility(View.VISIBLE);
        backButtonNav.setOnClickListener(view -> onBackPressed());

        Button buttonOffer = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_special_offer_button);
        buttonOffer.setEnabled(false);
        buttonOffer.setOnClickListener((View v) -> redeemOffer());

        // Each edit hides any earlier error and enables the button only for non-empty text.
        AppUtils.addAfterTextChangedListener(offerCodeInput, () -> {
            errorText.setVisibility(View.GONE);
            buttonOffer.setEnabled(!TextUtils.isEmpty(offerCodeInput.getText()));
        });

        AnalyticsTracker2.trackScreen(this, UIEventScreen.StoreIdVerificationScreen);
    }

    public final void redeemOffer() {
        HashMap<String, String> data = new HashMap<>(1);

        String offerCode = offerCodeInput.getText().toString();
        // The typed code goes to analytics under the storeId key.
        data.put("storeId", offerCode);

        AnalyticsTracker2.trackClick(this, UIView.ConfirmRedeemOffer,
                UIEventScreen.StoreIdVerificationScreen, data);
        // Each tap starts a new task with the current text of the field.
        new OfferRedeemTask(this, offerCode).execute();
    }

    /**
     * Inner class, so it holds the enclosing activity and calls its startActivity, finish and
     * errorText directly; the lint warning about that reference is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class OfferRedeemTask extends SpecialOfferTask {
        public OfferRedeemTask(Activity context, String offerCode) {
            super(context, offerCode, true);
        }

        @Override
        public void onPostExecute(SpecialOfferResponse result) {
            super.onPostExecute(result);

            // When the reference yields null, the method returns before any analytics call or UI
            // update.
            Context context = contextReference.get();

            if (context == null) {
                return;
            }

            // For analytics, success needs a non-null result that is valid and has a non-empty
            // offerUrl, while the navigation below checks only isOfferValid.
            AnalyticsTracker2.trackOfferRedeemResult(context, storeId,
                    result != null && result.isOfferValid() && !TextUtils.isEmpty(result.offerUrl));

            // Default message for a null result, a null status, or any status the switch does not
            // map.
            int errorId = com.renratro.android.mediabackup.vault.R.string.special_offer_error_unknown;

            if (result != null && result.status != null) {
                if (result.isOfferValid()) {
                    // A valid offer opens the intent built from the response and store id, then
                    // finishes this screen.
                    Intent intent = SpecialOfferResponse.getOfferLaunchIntent(result, context, storeId);

                    startActivity(intent);

                    finish();
                } else {
                    // Maps invalid, expired and already-redeemed statuses to their own texts;
                    // every other status keeps the unknown-error text.
                    switch (result.status) {
                        case OFFER_INVALID:
                            errorId = com.renratro.android.mediabackup.vault.R.string.special_offer_invalid;

                            break;
                        case OFFER_EXPIRED:
                            errorId = com.renratro.android.mediabackup.vault.R.string.special_offer_expired;

                            break;
                        case OFFER_REDEEMED:
                            errorId = com.renratro.android.mediabackup.vault.R.string.special_offer_already_redeemed;

                            break;
                    }

                    showError(errorId);
                }
            } else {
                showError(errorId);
            }
        }

        public final void showError(@StringRes int errorResId) {
            // Sets the text and then makes the view visible; the text listener in onCreate hides
            // it again on the next edit.
            getErrorText(SpecialOfferActivity.this).setText(errorResId);
            getErrorText(SpecialOfferActivity.this).setVisibility(View.VISIBLE);
        }
    }
}
