/*
 * A DialogFragment that builds an AlertDialog whose title, text and buttons depend on type, and
 * keeps type across recreation through the saved state. onCreateDialog picks the texts and logs
 * the view; onStart, once the dialog is on screen, turns the policy name in the update message
 * into a link that logs the click and opens the policy page. Both buttons log a click with the
 * screen set beforehand; only the agree button goes on to the face tagging settings and the
 * listener.
 */
package com.renratro.android.obfuscated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.service.FaceTaggingDataService;
import com.renratro.android.mediabackup.vault.ui.UISetting;

/**
 * Asks the user to agree to a use of their data before it starts. Of its two kinds, the update
 * asks for the updated privacy policy to be accepted before continuing, for example with a social
 * sign-in, and links to the policy; the face tagging one asks to group photos by the faces in
 * them, and on agreement records the opt-in and sends it to the server.
 * Either way the listener set with setOnActivateListener runs once the user has agreed; "Maybe
 * later" only closes the dialog.
 */
public class PrivacyPolicyDialog extends DialogFragment {

    /**
     * Anything other than TYPE_FACE_TAGGING builds the update dialog, so an unknown value shows
     * the policy update.
     */
    public static final int TYPE_UPDATE = 0;
    public static final int TYPE_FACE_TAGGING = 1;
    /**
     * Bundle key that carries type through recreation of the fragment.
     */
    private static final String KEY_TYPE = "type";

    public int type = TYPE_UPDATE;
    @Nullable
    public UIEventScreen screen;
    @Nullable
    public View.OnClickListener activateListener;

    /**
     * The screen the dialog's analytics events are reported with.
     */
    public void setScreen(@Nullable UIEventScreen screen) {
        this.screen = screen;
    }

    /**
     * TYPE_UPDATE or TYPE_FACE_TAGGING; set before the dialog is shown.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Runs with the dialog's agree button once the user has agreed.
     */
    public void setOnActivateListener(@Nullable View.OnClickListener listener) {
        this.activateListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        if (savedInstanceState != null) {
            // A recreated fragment takes type back from its saved state; the current value is kept
            // if the key is missing.
            type = savedInstanceState.getInt(KEY_TYPE, type);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (type == TYPE_FACE_TAGGING) {
            builder.setTitle(R.string.privacy_face_tagging_title)
                    .setMessage(R.string.explore_people_activate_message)
                    .setPositiveButton(R.string.explore_people_activate, this::onAgree)
                    .setNegativeButton(R.string.explore_people_maybe_later, this::onMaybeLater);
        } else {
            builder.setTitle(R.string.privacy_policy_update_title)
                    .setMessage(getString(R.string.privacy_policy_update_message, getString(R.string.signing_in_privacy_renratro)))
                    .setPositiveButton(R.string.sign_continue, this::onAgree)
                    .setNegativeButton(R.string.maybe_later, this::onMaybeLater);
        }

        // Logged on every build, which includes rebuilding after recreation.
        AnalyticsTracker2.logViewShown(context, UIView.PrivacyPolicy, screen, null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreateDialog builds the same kind of dialog after recreation.
        outState.putInt(KEY_TYPE, type);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The message view exists only once the dialog is showing.
        if (type == TYPE_UPDATE && getDialog() != null) {
            // Found by the platform's standard message id; when the dialog has no such view it is
            // null and no link is added.
            TextView messageView = getDialog().findViewById(android.R.id.message);
            if (messageView != null) {
                Context context = requireContext();
                TextLinkHelper.applyLink(messageView, getString(R.string.signing_in_privacy_renratro),
                        ContextCompat.getColor(context, com.renratro.android.mediabackup.vault.cricket.R.color.link_color), () -> {
                            AnalyticsTracker2.trackLinkClick(context, UIView.PrivacyPolicy, screen);
                            BrowserLauncher.openUrl(context, context.getString(R.string.privacy_policy_url_renratro));
                        });
            }
        }
    }

    public final void onAgree(DialogInterface dialog, int which) {
        Context context = requireContext();
        AnalyticsTracker2.trackClick(context, UIView.Continue, screen);

        if (type == TYPE_FACE_TAGGING) {
            // The choice is sent again even if an earlier one reached the server.
            UISetting.FaceTaggingPrivacyState.setValue(context, 1);
            UISetting.FaceTaggingPrivacySent.setValue(context, false);
            // The sync is queued only after both settings are written, so it is never started
            // before the opt-in is stored.
            FaceTaggingDataService.enqueueSyncPrivacy();
        }

        if (activateListener != null) {
            // The listener gets the agree button itself as its view; the cast holds because
            // onCreateDialog always builds an AlertDialog.
            activateListener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }

    /**
     * Only logs the click; the listener never runs for this button, and the AlertDialog closes
     * itself.
     */
    public final void onMaybeLater(DialogInterface dialog, int which) {
        AnalyticsTracker2.trackClick(requireContext(), UIView.MaybeLater, screen);
    }
}
