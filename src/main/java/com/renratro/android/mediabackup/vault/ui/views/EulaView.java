/*
 * Builds a legal note with clickable phrases and an optional consent checkbox, all inside the
 * constructor. The feature_renratro_id flag picks the layout, the first line of the note and the
 * link color. consentRequired is fixed from the carrier checks. The note is assembled in one of
 * three shapes: a Sprint shape that returns early, a consent shape for Aff or Cricket carriers, or
 * a plain shape. After the text is set, named phrases in it are passed to
 * TextLinkHelper.applyLink. The link actions read uiEventScreen only when run, so a screen set
 * later through setUIEventScreen still reaches them.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.TextLinkHelper;
import com.renratro.android.obfuscated.SystemServiceProvider;
import com.renratro.android.obfuscated.BrowserLauncher;

public class EulaView extends LinearLayout
{
    /**
     * Read inside each link action at tap time, not when the links are built, so it stays null in
     * those calls unless setUIEventScreen has run.
     */
    public UIEventScreen uiEventScreen;

    /**
     * True when isAffCarrier or isCricketCarrier holds, and fixed at construction. It decides the
     * checkbox visibility, the note shape and the result of isEulaAccepted.
     */
    public boolean consentRequired;

    /**
     * GONE unless consent is required, so user taps reach its listener only in that case.
     */
    public CheckBox checkBox;

    public EulaView(Context context)
    {
        this(context, null);
    }

    public EulaView(Context context, AttributeSet attributes)
    {
        this(context, attributes, 0);
    }

    public EulaView(final Context context, AttributeSet attributes, final int defStyleAttr)
    {
        super(context, attributes, defStyleAttr);

        // Both layouts must contain view_eula_note and view_eula_checkbox, because the same ids
        // are looked up whichever layout is inflated.
        boolean renratroIdEnabled = FeatureFlags2.isEnabled(context, R.bool.feature_renratro_id);
        LayoutInflater layoutInflater = (LayoutInflater)SystemServiceProvider.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = (renratroIdEnabled) ? R.layout.view_eula_persona : R.layout.view_eula;
        // attachToRoot is true, so the inflated views become children of this LinearLayout rather
        // than being returned separately.
        layoutInflater.inflate(layoutId, this, true);

        consentRequired = AppUtils.isAffCarrier(context) || AppUtils.isCricketCarrier(context);

        TextView eulaNote = (TextView)findViewById(com.renratro.android.mediabackup.vault.R.id.view_eula_note);
        checkBox = (CheckBox)findViewById(com.renratro.android.mediabackup.vault.R.id.view_eula_checkbox);
        checkBox.setVisibility((consentRequired) ? VISIBLE : GONE);

        int signInText = (renratroIdEnabled) ? com.renratro.android.mediabackup.vault.R.string.consent_sign_in_eula_note_line1 : com.renratro.android.mediabackup.vault.R.string.sign_in_eula_note_line1;
        // Every shape begins with this first line and a single space, and each branch below
        // appends to the same builder.
        StringBuilder builder = new StringBuilder(context.getString(signInText));
        builder.append(" ");
        // The chosen color is passed unchanged to every applyLink call in the constructor.
        int color = renratroIdEnabled ? ContextCompat.getColor(context, R.color.black_color) :
                      ContextCompat.getColor(context, R.color.link_color);

        // Sprint is tested before consentRequired, so a Sprint carrier gets this shape even if a
        // consent check also holds. Example: line1 + " " + terms + " | " + tmob policy + " | " +
        // renratro policy + ".". The early return skips the shared links below, so all three of
        // its links are applied here.
        if (AppUtils.isSprintCarrier(context))
        {
            String terms = context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_terms);
            String privacyPolicyTmob = context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy_tmob);
            String privacyPolicyRenratro = context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy_renratro);

            builder.append(terms)
                    .append(" | ").append(privacyPolicyTmob)
                    .append(" | ").append(privacyPolicyRenratro)
                    .append(".");

            // The full text is set before any applyLink call, and each call is given a phrase
            // taken from this text.
            eulaNote.setText(builder.toString());

            TextLinkHelper.applyLink(eulaNote, terms, color, () -> {
                AnalyticsTracker2.trackLinkClick(context, UIView.PrivacyPolicyCarrier, uiEventScreen);
                BrowserLauncher.openUrl(context, context.getString(com.renratro.android.mediabackup.vault.R.string.terms_condition_url));
            }, renratroIdEnabled);

            TextLinkHelper.applyLink(eulaNote, privacyPolicyTmob, color, () -> {
                AnalyticsTracker2.trackLinkClick(context, UIView.PrivacyPolicy, uiEventScreen);
                BrowserLauncher.openUrl(context, context.getString(com.renratro.android.mediabackup.vault.R.string.privacy_policy_url));
            }, renratroIdEnabled);

            TextLinkHelper.applyLink(eulaNote, privacyPolicyRenratro, color, () -> {
                AnalyticsTracker2.trackLinkClick(context, UIView.PrivacyPolicy, uiEventScreen);
                BrowserLauncher.openUrl(context, context.getString(com.renratro.android.mediabackup.vault.R.string.privacy_policy_url_renratro));
            }, renratroIdEnabled);

            return;
        }

        // The consent text runs: terms, the Cricket privacy policy (Cricket only), the separator,
        // the Renratro privacy policy, then the facial recognition note.
        if (consentRequired)
        {
            // Example for Cricket: line1, " ", terms, ", ", cricket policy, ", ", separator, " ",
            // renratro policy, then the facial recognition note with no space before it. For Aff,
            // the cricket item and its ", " are left out.
            builder.append(context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_terms)).append(", ");

            if (AppUtils.isCricketCarrier(context))
            {
                builder.append(context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy_cricket)).append(", ");
            }

            builder.append(context.getString(com.renratro.android.mediabackup.vault.R.string.sign_terms_policy_separator)).append(" ")
                    .append(context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy_renratro))
                    .append(context.getString(com.renratro.android.mediabackup.vault.R.string.eula_facial_recognition_note));

            // Only without the flag is the consent note restyled: it is aligned to the start, its
            // size is taken from a dimension resource, and its top margin is replaced while the
            // other three margins are kept.
            if (!renratroIdEnabled)
            {
                eulaNote.setGravity(Gravity.START);
                // COMPLEX_UNIT_PX is used because getDimension already returns pixels, and any
                // other unit would scale the value a second time.
                eulaNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.onboarding_eula_memories_note_text_size));
                // The cast needs the note's layout params to be LinearLayout.LayoutParams or a
                // subclass of it.
                LayoutParams params = (LayoutParams)eulaNote.getLayoutParams();
                int pixels = getResources().getDimensionPixelOffset(R.dimen.eula_note_margin_correction);
                params.setMargins(params.leftMargin, pixels, params.rightMargin, params.bottomMargin);
                // Assigning the params again is what makes the changed margin take effect on the
                // next layout pass.
                eulaNote.setLayoutParams(params);
            }
        }
        else
        {
            // Example of the plain shape: line1 + " " + terms + " | " + privacy + ".".
            builder.append(context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_terms)).append(" | ")
                    .append(context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy))
                    .append(".");
        }

        eulaNote.setText(builder.toString());

        // The privacy link of the text without consent is added once the text is set.
        if (!consentRequired)
        {
            TextLinkHelper.applyLink(eulaNote, context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy), color, () -> {
                AnalyticsTracker2.trackLinkClick(context, UIView.PrivacyPolicy, uiEventScreen);
                BrowserLauncher.openUrl(context, context.getString((AppUtils.isSprintCarrier(context)) ? com.renratro.android.mediabackup.vault.R.string.privacy_policy_url_renratro : com.renratro.android.mediabackup.vault.R.string.privacy_policy_url));
            }, renratroIdEnabled);
        }

        // The terms and Renratro privacy links are added in every path that gets this far.
        TextLinkHelper.applyLink(eulaNote, context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_terms), color, () -> {
            AnalyticsTracker2.trackLinkClick(context, UIView.TermsOfService, uiEventScreen);
            BrowserLauncher.openUrl(context, context.getString(com.renratro.android.mediabackup.vault.R.string.terms_condition_url));
        }, renratroIdEnabled);

        TextLinkHelper.applyLink(eulaNote, context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy_renratro), color, () -> {
            AnalyticsTracker2.trackLinkClick(context, UIView.PrivacyPolicy, uiEventScreen);
            BrowserLauncher.openUrl(context, context.getString(com.renratro.android.mediabackup.vault.R.string.privacy_policy_url_renratro));
        }, renratroIdEnabled);

        // Only the Cricket text contains the cricket policy phrase, so this link is limited to
        // Cricket. Since Cricket also sets consentRequired, this runs only on the consent path.
        if (AppUtils.isCricketCarrier(context))
        {
            TextLinkHelper.applyLink(eulaNote, context.getString(com.renratro.android.mediabackup.vault.R.string.signing_in_privacy_cricket), color, () -> {
                AnalyticsTracker2.trackLinkClick(context, UIView.PrivacyPolicy, uiEventScreen);
                BrowserLauncher.openUrl(context, context.getString(com.renratro.android.mediabackup.vault.R.string.privacy_policy_url));
            }, renratroIdEnabled);
        }
    }

    /**
     * Replaces any earlier listener on the checkbox.
     */
    public void setOnCheckboxChangedListener(@NonNull CompoundButton.OnCheckedChangeListener listener)
    {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public boolean isEulaAccepted()
    {
        // Without required consent this returns true whatever the hidden checkbox holds. With
        // required consent, the box must be checked.
        return !consentRequired || checkBox.isChecked();
    }

    public void setUIEventScreen(UIEventScreen uiEventScreen)
    {
        this.uiEventScreen = uiEventScreen;
    }
}
