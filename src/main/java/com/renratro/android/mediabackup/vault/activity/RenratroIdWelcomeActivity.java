/*
 * Collects an email address and keeps Continue in step with its validity through a text listener
 * that also reports the first valid entry once. On Continue it stores the trimmed address and the
 * code channel, opens a spinner screen on top, and starts the code request on the thread pool. The
 * request is kept in emailTask so onDestroy can cancel it. Analytics records the screen view, the
 * first valid entry and the Continue click.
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

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.EmailValidator;
import com.renratro.android.obfuscated.RenratroIdCallTask;
import com.renratro.android.obfuscated.TaskUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * First screen of the ID sign-in for a device that is not set up: collects an email address and
 * starts a code request by email. Continue stays disabled until the address is valid.
 */
public class RenratroIdWelcomeActivity extends Activity
{
    public LinearLayout emailInputSpace;
    public EditText emailInput;
    public Button nextButton;
    /**
     * Holds the request started by the latest Continue press.
     */
    public RenratroIdCallTask emailTask;
    /**
     * Stays true until the first valid address is reported to analytics, so later edits are not
     * reported again.
     */
    public boolean entryPending = true;

    public RenratroIdWelcomeActivity()
    {
        LoggerFactory.getLogger(RenratroIdWelcomeActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_asurionid_welcome);

        emailInputSpace = (LinearLayout) findViewById(com.renratro.android.mediabackup.vault.R.id.email_input_space);
        nextButton = (Button) findViewById(com.renratro.android.mediabackup.vault.R.id.next_button);

        TextInputLayout inputLayout = (TextInputLayout) emailInputSpace.findViewById(com.renratro.android.mediabackup.vault.R.id.input_layout);
        inputLayout.setHint(getString(com.renratro.android.mediabackup.vault.R.string.sign_up_email_hint));

        emailInput = (EditText) emailInputSpace.findViewById(com.renratro.android.mediabackup.vault.R.id.input_item_edit);
        // The text class together with the email variation gives a keyboard laid out for
        // addresses.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // A user who comes back from the code screen to correct the address finds it filled in.
        String storedEmail = DeviceSetting.EmailAddress.getValue(this);
        if (storedEmail != null)
        {
            emailInput.setText(storedEmail);
        }
        // Added only after the stored address is filled in, so that setText does not fire the
        // listener and count as the user's entry.
        AppUtils.addAfterTextChangedListener(emailInput, this::updateContinueState);
        // A filled-in address enables Continue but is not the user's entry, so it is not reported.
        nextButton.setEnabled(EmailValidator.isValid(emailInput.getText().toString().trim()));

        nextButton.setOnClickListener((view) -> {
            // The trimmed address is both stored and sent, so the code screen shows what was sent.
            String emailValue = emailInput.getText().toString().trim();
            DeviceSetting.EmailAddress.setValue(RenratroIdWelcomeActivity.this, emailValue);
            // Stored before the task starts, so anything reading the setting during this flow sees
            // "email".
            DeviceSetting.SendOtpType.setValue(RenratroIdWelcomeActivity.this, "email");
            // The spinner screen opens above this one while the request runs. It finishes itself
            // once another screen covers it.
            startActivity(new Intent(RenratroIdWelcomeActivity.this, RenratroIdAnimationActivity.class));
            // The request gets the same trimmed address that was just stored.
            emailTask = new RenratroIdCallTask(RenratroIdWelcomeActivity.this, emailValue, false);
            // The thread-pool executor runs the request alongside other AsyncTasks instead of
            // queueing it behind them on the serial default.
            emailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AnalyticsTracker2.trackClick(RenratroIdWelcomeActivity.this, UIView.Continue, UIEventScreen.EnterEmail);
        });

        findViewById(com.renratro.android.mediabackup.vault.R.id.contact_support).setOnClickListener((view) -> AppUtils.runBackgroundTask(this));

        AnalyticsTracker2.trackScreen(this, UIEventScreen.EnterEmail);
    }

    @Override
    public void onDestroy()
    {
        // Cancels the request if the screen is destroyed first. emailTask stays null until
        // Continue is pressed.
        TaskUtils.cancel(emailTask);

        super.onDestroy();
    }

    public final void updateContinueState()
    {
        // Trimming first means leading or trailing spaces neither keep Continue disabled nor reach
        // the request.
        boolean valid = EmailValidator.isValid(emailInput.getText().toString().trim());
        // Runs on every edit, so deleting a character from a valid address disables Continue again
        // at once.
        nextButton.setEnabled(valid);

        // Report the first valid entry only once
        if (valid && entryPending)
        {
            AnalyticsTracker2.trackAction(RenratroIdWelcomeActivity.this, UIEventAction.EnteredEmail, UIEventScreen.EnterEmail, null);
            // Cleared only after reporting, so an address that turns invalid and then valid again
            // is not reported a second time.
            entryPending = false;
        }
    }
}
