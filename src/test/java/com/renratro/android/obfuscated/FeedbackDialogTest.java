/*
 * Puts a survey on the server under the GiveFeedback screen's key, opens the Account tab's contact
 * row, and waits for FeedbackDialog to appear. A link survey's button closes the dialog and opens
 * the link in the web view. A star survey keeps submit disabled until a star is picked, and shows
 * the bad or good question layout by comparing the stars with badRating. On submit it shows the
 * thank-you text, records the rating and checked answers in properties, and later closes itself.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * K2: Give feedback on the Account tab shows the survey the server keeps for it: a link survey's
 * button opens its page in the web view, and a star rating asks the question for its side of the
 * bad rating and thanks the user.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        CloudAccount.signIn(context);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Opens Give feedback on the Account tab, with the server keeping the given survey for it. */
    private static FeedbackDialog openSurvey(Activity main, JsonObject survey) throws Exception {
        // The survey's feedbackId and its key on the server are both the GiveFeedback screen name.
        survey.addProperty("feedbackId", UIEventScreen.GiveFeedback.toString());
        // Stored before the contact row is tapped, so the survey is present when the dialog asks
        // for it.
        BackendServer.instance.cloud.surveys.put(UIEventScreen.GiveFeedback.toString(), survey);
        TabLayout tabs = main.findViewById(R.id.activity_main_tab_layout);
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.settings_item_contact_us).performClick();
        // The dialog appears only after the survey has been fetched, so the test waits for it.
        CloudAccount.until(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        return (FeedbackDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void surveyFromTheAccountTabOpensItsPage() throws Exception {
        String link = BackendServer.instance.baseUrl + "/pages/survey";
        JsonObject survey = new JsonObject();
        survey.addProperty("ratingType", "link");
        survey.addProperty("title", "Tell us how we are doing");
        survey.addProperty("buttonText", "Take the survey");
        survey.addProperty("link", link);
        Activity main = AppStart.launch();
        FeedbackDialog dialog = openSurvey(main, survey);

        assertEquals("Tell us how we are doing", ((TextView) dialog.findViewById(R.id.feedback_dialog_title)).getText().toString());
        // The link survey's button closes the dialog and starts the web view with the link as its
        // data.
        dialog.submitButton.performClick();
        assertFalse(dialog.isShowing());
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getDataString());
    }

    @Test
    public void starRatingAsksTheQuestionForItsSideAndThanks() throws Exception {
        JsonObject survey = new JsonObject();
        survey.addProperty("ratingType", "star");
        survey.addProperty("title", "How do you like the app?");
        survey.addProperty("buttonText", "Send");
        // With badRating 3, a rating above 3, such as five stars, gets the ratingQuestion layout
        // instead.
        survey.addProperty("badRating", 3);
        survey.addProperty("feedbackSentTitle", "Thank you");
        survey.addProperty("feedbackSentMessage", "We read every answer");
        JsonObject good = new JsonObject();
        good.addProperty("text", "What do you like?");
        // A checkbox question shows each entry of questions as a box.
        good.addProperty("questionType", "checkbox");
        JsonArray answers = new JsonArray();
        answers.add("Fast backups");
        answers.add("Easy to use");
        good.add("questions", answers);
        survey.add("ratingQuestion", good);
        JsonObject bad = new JsonObject();
        bad.addProperty("text", "What should we fix?");
        bad.addProperty("questionType", "essay");
        survey.add("badRatingQuestion", bad);
        FeedbackDialog dialog = openSurvey(AppStart.launch(), survey);
        // Submit stays disabled until a star is picked.
        assertFalse(dialog.submitButton.isEnabled());

        // two stars are at or below the bad rating, so the question of what to fix is asked
        dialog.starTwo.performClick();
        assertEquals(View.VISIBLE, dialog.badRatingLayout.getVisibility());
        assertEquals(View.GONE, dialog.goodRatingLayout.getVisibility());
        // Changing to five stars swaps the layouts back, so the layout follows the last star
        // tapped.
        dialog.starFive.performClick();
        assertEquals(View.GONE, dialog.badRatingLayout.getVisibility());
        assertEquals(View.VISIBLE, dialog.goodRatingLayout.getVisibility());
        // The first answer box sits at child 1 of the good layout.
        CheckBox fast = (CheckBox) dialog.goodRatingLayout.getChildAt(1);
        assertEquals("Fast backups", fast.getText().toString());
        fast.setChecked(true);
        dialog.submitButton.performClick();

        // On submit, the same dialog switches to the thank-you view instead of closing.
        assertEquals("Thank you", dialog.titleView.getText().toString());
        assertEquals("We read every answer",
                ((TextView) dialog.findViewById(R.id.feedback_dialog_close_message)).getText().toString());
        // properties holds the rating as a string under 5StarRating, and the checked answers as a
        // JSON string under advancedProperties.
        assertEquals("5", dialog.properties.get("5StarRating"));
        assertEquals("{\"ratingBoxChecked\":[\"Fast backups\"]}", dialog.properties.get("advancedProperties"));
        // The dialog closes by itself after a delay; 2.5 seconds of main-looper time is enough.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }
}
