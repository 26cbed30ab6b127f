/*
 * Shows the result after images were deleted: the name of the screen, an illustration, a note and
 * the space freed. onCreate sets the layout and calls showResults, which reads every value from
 * the intent, fills the views and sends one screen analytics event. The push flag read there
 * decides both the layout and where back leads: a push launch shows thumbs-up and thumbs-down
 * feedback and sends the user to the main or welcome screen, while an in-app launch shows a header
 * with a back button that only finishes. The feedback buttons disable themselves and then
 * navigate, so each visit sends at most one feedback event.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.MediaFileTags;

import java.util.HashMap;

public class OptimizeImagesCleanedUpActivity extends Activity
{
    public boolean launchedFromPush;

    public ImageView thumbsUpButton;

    public ImageView thumbsDownButton;

    public UIEventScreen screenType;

    public String screenCategory;

    public String displayName;

    public OptimizeImagesCleanedUpActivity()
    {
        LoggerFactory.getLogger(OptimizeImagesCleanedUpActivity.class);
    }

    public final void showResults()
    {
        Intent intent = getIntent();
        // These defaults stand when there is no intent: zero bytes, zero files, and a push launch.
        long spaceSaved = 0;
        int numFilesDeleted = 0;
        // Set before the intent is read, so a missing intent leads to the push layout.
        launchedFromPush = true;

        if (intent != null)
        {
            spaceSaved = intent.getLongExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesSize", 0);
            numFilesDeleted = intent.getIntExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesCount", 0);
            screenType = UIEventScreen.valueOf(intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenType"));
            screenCategory = intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenCategory");
            displayName = intent.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenDisplayName");
            launchedFromPush = intent.getBooleanExtra(
                    "com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", true);
        }

        View headerLayout = findViewById(R.id.activity_header);
        TextView title = headerLayout.findViewById(R.id.toolbar_title);
        ImageView imageIcon = findViewById(R.id.image_icon);
        TextView imageDescription = findViewById(R.id.freed_up_space_text);

        title.setText(displayName);
        imageIcon.setImageResource(com.renratro.android.mediabackup.vault.cricket.R.drawable.optimize_feedback);
        imageDescription.setText(R.string.blurry_images_deletion_note);

        // Fills the size and unit text views from spaceSaved.
        AppUtils.setFileSizeText(this,
                spaceSaved,
                (TextView)findViewById(R.id.free_up_space_size_text),
                (TextView)findViewById(R.id.free_up_space_size_unit));

        View feedbackLayout = findViewById(R.id.experience_feedback_layout);
        // In the push layout the header is hidden, the illustration is pushed down by a top-margin
        // dimension, and the feedback buttons are wired.
        if (launchedFromPush)
        {
            headerLayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams)findViewById(R.id.detected_images_cleaned_layout).getLayoutParams();
            params.setMargins(0,
                    (int)getResources().getDimension(
                            com.renratro.android.mediabackup.vault.cricket.R.dimen.blurry_images_illustrator_margin_top),
                    0,
                    0);
            // The margin was changed on the params object, and setting it back on the view is what
            // makes the new layout take effect.
            findViewById(R.id.detected_images_cleaned_layout).setLayoutParams(params);
            feedbackLayout.setVisibility(View.VISIBLE);
            thumbsUpButton = findViewById(R.id.thumbs_up_button);
            thumbsUpButton.setOnClickListener((View v) -> sendFeedback(UIView.ThumbsUp));
            thumbsDownButton = findViewById(R.id.thumbs_down_button);
            thumbsDownButton.setOnClickListener((View v) -> sendFeedback(UIView.ThumbsDown));
        }
        else
        {
            // The in-app layout shows the header, whose back button only finishes, and hides the
            // feedback row.
            headerLayout.setVisibility(View.VISIBLE);
            headerLayout.findViewById(com.renratro.android.mediabackup.vault.cricket.R.id.toolbar_back_button)
                    .setOnClickListener((View v) -> OptimizeImagesCleanedUpActivity.this.finish());
            feedbackLayout.setVisibility(View.GONE);
        }

        // Reports the deleted count and bytes, with zero for the remaining two stats, tagged with
        // the screen category.
        HashMap<String, String> values = MediaFileTags.buildStatsMap(numFilesDeleted, spaceSaved, 0, 0);
        values.put("screenCategory", screenCategory);
        AnalyticsTracker2.trackScreen(this, screenType, values);
    }

    @Override
    public void onBackPressed()
    {
        // A push launch does not return to the previous screen but goes to the main or welcome
        // screen; an in-app launch just finishes.
        if (launchedFromPush)
        {
            AppUtils.navigateToMainOrWelcome(this, true);
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_detected_images_cleaned_up);

        showResults();
    }

    public final void sendFeedback(@NonNull UIView view)
    {
        // Both buttons are disabled first, so a second tap cannot send another event while
        // navigation starts.
        thumbsUpButton.setEnabled(false);
        thumbsDownButton.setEnabled(false);
        AnalyticsTracker2.trackClick(OptimizeImagesCleanedUpActivity.this, view, screenType);
        AppUtils.navigateToMainOrWelcome(OptimizeImagesCleanedUpActivity.this, true);
    }
}
