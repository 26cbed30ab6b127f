/*
 * Builds a gallery offer card on top of the inherited card view. Its message comes from a tweak,
 * its image is fixed, and the action button and dismiss text depend on a persisted clicked flag.
 * Clicking anywhere on the card opens a web page through launchWebView, hides the action button,
 * stores the clicked flag, and reveals the dismiss text after a short delay. Tapping the dismiss
 * text stores a dismissed flag and then notifies the DismissListener. Both flags outlive the
 * fragment, so a later onCreateView starts in the post-click state.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.util.HashMap;

public class FeatureCardFragment extends BaseFeature.OfferCard {
    /**
     * Callback for the dismiss text; it runs after PA4CardDismissed has been stored, so the owner
     * can remove the card knowing the choice is already saved.
     */
    public interface DismissListener {
        void onDismiss();
    }
    /**
     * Bound only when the dismiss tweak is enabled and left null otherwise, which is why every use
     * is guarded by dismissEnabled.
     */
    public TextView dismissText;
    public DismissListener dismissListener;
    @Nullable
    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The inherited card fields are touched only after a non-null view, so a null from the
        // base class is passed straight through.
        if (view == null) {
            return null;
        }

        // True once the card has been clicked in any earlier session; it decides the starting
        // state of both the action button and the dismiss text.
        boolean clicked = (Boolean) UISetting.PA4CardClicked.getValue(getContext());
        // This empty map is shared by the preview event here and the one sent from the click
        // handler.
        HashMap<String, String> demoUseCaseParams = new HashMap<>();
        AnalyticsTracker2.trackEvent(view.getContext(), "FamilySharePreview",
                UIEventScreen.Gallery, demoUseCaseParams, true);
        String offerMessage = FeatureFlags.getStringTweak(FeatureFlags.ATT_PA4_CARD_MESSAGE_KEY,
                getResources().getString(R.string.att_mfy_msg_2));
        messageText.setText(offerMessage);
        // Adds 12 dp of top padding, converted to pixels for the screen density.
        messageText.setPadding(0,AppUtils.dpToPx(getContext(), 12.0F), 0, 0);
        cardImage.setImageResource(com.renratro.android.mediabackup.vault.cricket.R.drawable.img_att_pa4);
        cardBadge.setVisibility(View.GONE);
        if (!clicked) actionButton.setVisibility(View.VISIBLE);
        // Null text renders as empty, so the button shows no label.
        actionButton.setText(null);



        boolean dismissEnabled = FeatureFlags.getBooleanTweak(FeatureFlags.ATT_PA4_CARD_DISMISS_SHOWN_KEY,true);
        if (dismissEnabled) {
            dismissText = view.findViewById(R.id.view_gallery_offer_card_dismiss_text);
            // Shown at once only when an earlier click was recorded; otherwise the click handler
            // reveals it.
            if (clicked) dismissText.setVisibility(View.VISIBLE);
            dismissText.setOnClickListener(view1 -> {
                AnalyticsTracker2.trackClick(view.getContext(),
                        UIView.Dismiss, UIEventScreen.Gallery);
                // The flag is stored before the listener runs. The listener field is read at tap
                // time, so a listener set later through setDismissListener is still called.
                UISetting.PA4CardDismissed.setValue(getContext(), true);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            });
        }

        view.setOnClickListener(v -> {
            launchWebView();
            actionButton.setVisibility(View.GONE);
            // Storing this makes the next onCreateView skip showing the action button and show the
            // dismiss text straight away.
            UISetting.PA4CardClicked.setValue(getContext(), true);
            AnalyticsTracker2.trackEvent(view.getContext(), "FamilySharePreview",
                    UIEventScreen.Gallery, demoUseCaseParams, false);


            // Posted to the main looper 500 ms later, so the dismiss text appears shortly after
            // the web page launch starts.
            new Handler(Looper.getMainLooper()).postDelayed(() ->
            {
                // dismissEnabled is captured from the build step; when it is false, dismissText
                // was never bound and this step is skipped.
                if (dismissEnabled) dismissText.setVisibility(View.VISIBLE);
            }, 500);
        });

        return view;
    }

    @Override
    public boolean isFeatureEnabled(Context context) {
        // Gated by a boolean resource passed to FeatureFlags2.
        return FeatureFlags2.isEnabled(context, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_att_pa4);
    }

    /**
     * Nothing to update, because the card's state is read only in onCreateView.
     */
    @Override
    public void refresh(Context context) {
    }

    // Opens the web offer page with the device and account parameters in the query string
    public final void launchWebView()
    {
        Intent intent = new Intent(getActivity(),
                LaunchWebViewActivity.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String paramChar = "?";
        // Each value is cast to String, and String.concat throws NullPointerException if any of
        // them, or the key, is null.
        String id = (String)DeviceSetting.DeviceUniqueId.getValue(getContext());
        String accountId = (String)DeviceSetting.AccountId.getValue(getContext());
        String idToken = (String)DeviceSetting.IdToken.getValue(getContext());
        String key = getResources().getString(R.string.api_key);
        String pa4AbTestName = "textB";
        // Values are joined without URL encoding; with id d1, account a2, token t3 and key k4 the
        // query becomes ?u=d1&a=a2&t=t3&k=k4&v=textB.
        String finalUrl = paramChar.concat("u=").concat(id)
                .concat("&a=").concat(accountId)
                .concat("&t=").concat(idToken)
                .concat("&k=").concat(key)
                .concat("&v=").concat(pa4AbTestName);
        // The query is appended directly to the base string, so the base must not already carry a
        // query of its own.
        intent.setData(Uri.parse(getString(R.string.pa4_web_url_base) + finalUrl ));
        startActivity(intent);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
