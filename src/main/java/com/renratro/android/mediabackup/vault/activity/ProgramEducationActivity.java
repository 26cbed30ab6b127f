/*
 * Fills a fixed layout with the plan-education title and message plus an optional line naming the
 * account's plan. The Continue button reports the click and closes the screen.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;

/**
 * Shown once over the main screen after a new unified account is set up: what the account's plan
 * includes. Continue, like Back, closes it and leaves the user on the main screen underneath.
 */
public class ProgramEducationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_education);

        ((TextView) findViewById(R.id.program_education_title)).setText(R.string.program_education_title);
        ((TextView) findViewById(R.id.program_education_message)).setText(R.string.program_education_message);

        // The plan comes from the account's contract; without one the line is left out.
        String planName = DeviceSetting.PlanName.getValue(this);
        TextView planText = findViewById(R.id.program_education_plan);
        // TextUtils.isEmpty covers both null and an empty name, and GONE also removes the line's
        // space from the layout.
        if (TextUtils.isEmpty(planName)) {
            planText.setVisibility(View.GONE);
        } else {
            // The name is formatted into the string resource; for example a plan named "Plus" is
            // passed as the format argument to program_education_plan.
            planText.setText(getString(R.string.program_education_plan, planName));
        }

        Button continueButton = findViewById(R.id.program_education_continue_button);
        continueButton.setText(R.string.program_education_continue);
        continueButton.setOnClickListener(v -> {
            // The click is reported under the SignUp screen, not under a screen of its own.
            AnalyticsTracker2.trackClick(this, UIView.Continue, UIEventScreen.SignUp);
            finish();
        });
    }
}
