/*
 * Collects the user's phone number and starts a one-time-code request for it. Each text change
 * runs updateContinueState, which enables Next only while AppUtils.normalizeMdn returns a value,
 * and logs the first such valid entry once. Next normalizes the text again and stores it as the
 * Mdn setting with send-OTP type "mdn". It then opens RenratroIdAnimationActivity and runs a
 * RenratroIdCallTask with that number on a background executor.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.RenratroIdCallTask;
import com.renratro.android.obfuscated.AppUtils;
import com.google.android.material.textfield.TextInputLayout;

public class RenratroIdEnterMdnActivity extends Activity
{
    public LinearLayout mdnInputSpace;
    public EditText mdnInput;
    public Button nextButton;
    public RenratroIdCallTask mdnTask;
    /**
     * Starts true for each new instance, so the EnteredMDN event is sent at most once per activity
     * instance.
     */
    public boolean entryPending = true;

    public RenratroIdEnterMdnActivity()
    {
        LoggerFactory.getLogger(RenratroIdEnterMdnActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asurionid_enter_mdn);

        mdnInputSpace = (LinearLayout) findViewById(com.renratro.android.mediabackup.vault.R.id.mdn_input_space);
        TextView footNoteText = (TextView) mdnInputSpace.findViewById(com.renratro.android.mediabackup.vault.R.id.foot_note_text);
        nextButton = (Button) findViewById(com.renratro.android.mediabackup.vault.R.id.next_button);

        TextInputLayout inputLayout = (TextInputLayout) mdnInputSpace.findViewById(com.renratro.android.mediabackup.vault.R.id.input_layout);
        inputLayout.setHint(getString(com.renratro.android.mediabackup.vault.R.string.phone_input_hint));

        mdnInput = (EditText) mdnInputSpace.findViewById(com.renratro.android.mediabackup.vault.R.id.input_item_edit);
        // The phone input type only picks the keyboard; whether the text is valid is decided by
        // normalizeMdn in updateContinueState.
        mdnInput.setInputType(InputType.TYPE_CLASS_PHONE);
        AppUtils.addAfterTextChangedListener(mdnInput, this::updateContinueState);

        nextButton.setOnClickListener((view) -> {
            // The number is normalized again at click time rather than reused from the last text
            // change; the button is only enabled when that normalization returned non-null on the
            // latest change.
            String mdnValue = AppUtils.normalizeMdn(RenratroIdEnterMdnActivity.this, mdnInput.getText().toString());
            DeviceSetting.Mdn.setValue(RenratroIdEnterMdnActivity.this, mdnValue);
            DeviceSetting.SendOtpType.setValue(RenratroIdEnterMdnActivity.this, "mdn");
            startActivity(new Intent(RenratroIdEnterMdnActivity.this, RenratroIdAnimationActivity.class));
            // The third argument is true on this phone-number path and false on the email path in
            // RenratroIdAccountUpgradeActivity.
            mdnTask = new RenratroIdCallTask(RenratroIdEnterMdnActivity.this, mdnValue, true);
            mdnTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AnalyticsTracker2.trackClick(RenratroIdEnterMdnActivity.this, UIView.Continue, UIEventScreen.EnterMDN);
        });

        AnalyticsTracker2.trackScreen(this, UIEventScreen.EnterMDN);
    }

    public final void updateContinueState()
    {
        // A null result from normalizeMdn means the text is not a usable number, so Next is
        // disabled and nothing is logged; any non-null result enables it.
        String value = AppUtils.normalizeMdn(this, mdnInput.getText().toString());
        nextButton.setEnabled(value != null);

        // Report the first valid entry only once
        if (value != null && entryPending)
        {
            AnalyticsTracker2.trackAction(RenratroIdEnterMdnActivity.this, UIEventAction.EnteredMDN, UIEventScreen.EnterMDN, null);
            entryPending = false;
        }

    }

}
