/*
 * Shows a non-cancelable feedback dialog driven by a Feedback model in one of three modes: a
 * survey link, a five-star rating, or thumbs up/down, each optionally followed by a checkbox or
 * free-text question for good and bad ratings. onCreate binds the views and chooses the mode, and
 * star or thumb clicks record the rating in the shared properties map. Those clicks also switch
 * the good/bad question panels through updateRatingVisibility and enable submit. Submitting runs
 * collectComments to add the answers to the same map, logs the submission, switches to a thank-you
 * state and dismisses itself after 2.5 seconds through the handler. Every analytics event sends
 * the properties map, which always holds feedbackId, and the listener's onFinished runs on every
 * dismissal.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.Feedback;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FeedbackDialog extends Dialog
{
    public final Feedback feedback;
    public final UIView uiView;
    public final UIEventScreen screen;
    public final Activity activity;
    /**
     * Copy of the caller's extra properties plus feedbackId, changed by rating clicks and
     * collectComments and sent with every analytics call, so later events carry entries recorded
     * by earlier steps.
     */
    public final HashMap<String, String> properties;
    public ImageView starOne;
    public ImageView starTwo;
    public ImageView starThree;
    public ImageView starFour;
    public ImageView starFive;
    public ImageView thumbsUp;
    public ImageView thumbsDown;
    public TextView titleView;
    public ViewGroup goodRatingLayout;
    public ViewGroup badRatingLayout;
    public ViewGroup starLayout;
    public ViewGroup thumbsLayout;
    public Button submitButton;
    public View closeButton;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the dialog; it is used only for the delayed auto-dismiss.
     */
    public final Handler handler;
    /**
     * Posted by showThankYou and removed in dismiss, so at most one pending auto-dismiss can be
     * acting on this dialog.
     */
    public final Runnable dismissRunnable;
    /**
     * Tag string of the clicked star, later parsed as an integer, or "Good"/"Bad" from the thumbs;
     * null until a rating is chosen.
     */
    public String ratingValue;
    
    /**
     * Theme id 0 selects the default dialog theme; both nullable arguments are handled below.
     */
    public FeedbackDialog(@NonNull final Activity activity, @NonNull final Feedback feedback, @NonNull final UIView uiView, @NonNull final UIEventScreen screen, @Nullable final DeleteMediaTask.DialogListener dialogListener, @Nullable HashMap<String, String> extraProperties) {
        super(activity, 0);
        this.handler = new Handler();
        // Back press and outside touch cannot close the dialog until showThankYou turns cancelling
        // back on.
        this.setCancelable(false);
        this.activity = activity;
        this.uiView = uiView;
        this.screen = screen;
        this.feedback = feedback;
        // Fires on every dismissal path: close button, survey link, auto-dismiss, or a cancel
        // after the thank-you state.
        this.setOnDismissListener(dialogInterface -> {
            if (dialogListener != null) {
                dialogListener.onFinished();
            }
        });
        // The caller's map is copied so the puts made by this dialog never reach it.
        if (extraProperties == null) {
            extraProperties = new HashMap<String, String>();
        }
        else {
            extraProperties = new HashMap<String, String>(extraProperties);
        }
        this.properties = extraProperties;
        this.properties.put("feedbackId", this.feedback.feedbackId);
        // The isShowing check stops a delayed run from dismissing a dialog that has already been
        // closed.
        this.dismissRunnable = () -> {
            if (this.isShowing()) {
                this.dismiss();
            }
        };
    }
    
    @Override
    public void dismiss() {
        // Removes any pending auto-dismiss first, so a manual close cannot be followed by a second
        // dismiss later.
        this.handler.removeCallbacks(this.dismissRunnable);
        super.dismiss();
    }
    
    private void onCloseClicked(final View view) {
        // Logs the cancellation with whatever rating properties were recorded before closing.
        AnalyticsTracker2.trackAction(this.activity, UIEventAction.FeedbackCancelled, this.screen, this.properties);
        this.dismiss();
    }
    
    private void onSurveyLinkClicked(final View view) {
        // The submitted event is tracked before surveyLink is put, so that event lacks the link;
        // the map keeps it for any later use.
        AnalyticsTracker2.trackAction(this.activity, UIEventAction.FeedbackSubmitted, this.screen, this.properties);
        this.properties.put("surveyLink", this.feedback.link);
        final Intent intent = new Intent(this.activity, LaunchWebViewActivity.class);
        // Extra key read by the web view activity to hide its title bar.
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(this.feedback.link));
        this.activity.startActivity(intent);
        this.dismiss();
    }
    
    /**
     * Selects the clicked star and every star before it and clears the rest, so clicking starThree
     * selects stars one to three. Any other view returns without changing selection, rating or
     * submit state.
     */
    public final void onStarClicked(final View view) {
        if (view == this.starOne) {
            this.starOne.setSelected(true);
            this.starTwo.setSelected(false);
            this.starThree.setSelected(false);
            this.starFour.setSelected(false);
            this.starFive.setSelected(false);
        }
        else if (view == this.starTwo) {
            this.starOne.setSelected(true);
            this.starTwo.setSelected(true);
            this.starThree.setSelected(false);
            this.starFour.setSelected(false);
            this.starFive.setSelected(false);
        }
        else if (view == this.starThree) {
            this.starOne.setSelected(true);
            this.starTwo.setSelected(true);
            this.starThree.setSelected(true);
            this.starFour.setSelected(false);
            this.starFive.setSelected(false);
        }
        else if (view == this.starFour) {
            this.starOne.setSelected(true);
            this.starTwo.setSelected(true);
            this.starThree.setSelected(true);
            this.starFour.setSelected(true);
            this.starFive.setSelected(false);
        }
        else {
            if (view != this.starFive) {
                return;
            }
            this.starOne.setSelected(true);
            this.starTwo.setSelected(true);
            this.starThree.setSelected(true);
            this.starFour.setSelected(true);
            this.starFive.setSelected(true);
        }
        // The star's tag must be a decimal integer string because it is parsed below. Example: tag
        // "4" with badRating 3 gives 4 > 3, a good rating, while tag "3" gives 3 > 3 false, a bad
        // one.
        this.properties.put("5StarRating", this.ratingValue = (String)view.getTag());
        // a star count above the bad-rating threshold counts as a good rating
        this.updateRatingVisibility(Integer.parseInt(this.ratingValue) > this.feedback.badRating);
        // In star mode, submit stays disabled until a star has been chosen.
        this.submitButton.setEnabled(true);
    }
    
    /**
     * Tints the chosen thumb with the main color and the other with the disabled color; thumbs up
     * is the only path that passes true to updateRatingVisibility.
     */
    public final void onThumbClicked(final View view) {
        boolean hideBad = false;
        // SRC_ATOP paints the color only where the drawable is opaque, so the icon keeps its shape
        // while taking the new color.
        final ColorFilter disabledFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this.activity.getColor(R.color.button_disabled_color), BlendModeCompat.SRC_ATOP);
        final ColorFilter activeFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this.activity.getColor(R.color.main_color), BlendModeCompat.SRC_ATOP);
        if (view == this.thumbsUp) {
            this.ratingValue = "Good";
            this.thumbsUp.getDrawable().setColorFilter(activeFilter);
            this.thumbsDown.getDrawable().setColorFilter(disabledFilter);
            hideBad = true;
        }
        else if (view == this.thumbsDown) {
            this.ratingValue = "Bad";
            this.thumbsDown.getDrawable().setColorFilter(activeFilter);
            this.thumbsUp.getDrawable().setColorFilter(disabledFilter);
        }
        // If the view is neither thumb, ratingValue keeps its previous value, which may still be
        // null.
        this.properties.put("rating", this.ratingValue);
        this.updateRatingVisibility(hideBad);
        this.submitButton.setEnabled(true);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // getWindow can return null, so the background is set only when a window exists.
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawableResource(R.drawable.sync_dialog_background);
        }
        this.setContentView(R.layout.feedback_dialog);
        this.submitButton = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_send_button);
        this.closeButton = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_close);
        this.badRatingLayout = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_bad_rating_layout);
        this.goodRatingLayout = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_good_rating_layout);
        this.starLayout = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_layout);
        this.thumbsLayout = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_thumbs_layout);
        this.thumbsUp = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_thumbs_up);
        this.thumbsDown = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_thumbs_down);
        this.starOne = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_1);
        this.starTwo = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_2);
        this.starThree = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_3);
        this.starFour = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_4);
        this.starFive = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_star_5);
        this.titleView = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_title);
        final TextView goodRatingMessage = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_good_rating_message);
        final TextView badRatingMessage = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_bad_rating_message);
        this.submitButton.setText(this.feedback.buttonText);
        this.closeButton.setOnClickListener(this::onCloseClicked);
        // Initial rule: the good panel is shown when there is no bad-rating threshold (badRating
        // 0) or only a good-rating question exists; the mode and question checks below can still
        // hide it.
        this.goodRatingLayout.setVisibility((this.feedback.badRating == 0 || (this.feedback.ratingQuestion != null && this.feedback.badRatingQuestion == null)) ? View.VISIBLE : View.GONE);
        // The bad panel always starts hidden and can appear only after a rating click.
        this.badRatingLayout.setVisibility(View.GONE);
        this.titleView.setText(this.feedback.title);
        // Link mode needs no rating, so submit is enabled at once and opens the survey instead of
        // showing the thank-you state.
        if (this.feedback.ratingType == Feedback.RatingType.link) {
            this.submitButton.setEnabled(true);
            this.starLayout.setVisibility(View.GONE);
            this.thumbsLayout.setVisibility(View.GONE);
            this.goodRatingLayout.setVisibility(View.GONE);
            this.badRatingLayout.setVisibility(View.GONE);
            this.submitButton.setOnClickListener(this::onSurveyLinkClicked);
        }
        else if (this.feedback.ratingType == Feedback.RatingType.star) {
            this.submitButton.setEnabled(false);
            this.starLayout.setVisibility(View.VISIBLE);
            this.thumbsLayout.setVisibility(View.GONE);
            this.starOne.setOnClickListener(this::onStarClicked);
            this.starTwo.setOnClickListener(this::onStarClicked);
            this.starThree.setOnClickListener(this::onStarClicked);
            this.starFour.setOnClickListener(this::onStarClicked);
            this.starFive.setOnClickListener(this::onStarClicked);
            this.submitButton.setOnClickListener(view -> this.showThankYou());
        }
        else if (this.feedback.ratingType == Feedback.RatingType.thumb) {
            this.submitButton.setEnabled(false);
            this.thumbsDown.setOnClickListener(this::onThumbClicked);
            this.thumbsUp.setOnClickListener(this::onThumbClicked);
            this.starLayout.setVisibility(View.GONE);
            this.thumbsLayout.setVisibility(View.VISIBLE);
            this.submitButton.setOnClickListener(view -> this.showThankYou());
        }
        // Question views are filled even in link mode, where their panels were already set to GONE
        // and stay hidden.
        if (this.feedback.ratingQuestion != null) {
            this.addQuestionViews(this.goodRatingLayout, goodRatingMessage, this.feedback.ratingQuestion);
        }
        else {
            // Without a good-rating question, the good panel is hidden whatever the earlier rule
            // decided.
            this.goodRatingLayout.setVisibility(View.GONE);
        }
        if (this.feedback.badRatingQuestion != null) {
            this.addQuestionViews(this.badRatingLayout, badRatingMessage, this.feedback.badRatingQuestion);
        }
        else {
            this.badRatingLayout.setVisibility(View.GONE);
        }
        // Logged once per onCreate, carrying feedbackId and any extra properties.
        AnalyticsTracker2.logViewShown(this.activity, this.uiView, this.screen, this.properties);
    }
    
    /**
     * Needs the views bound in onCreate. Answers are collected before tracking so the submitted
     * event carries them.
     */
    public final void showThankYou() {
        this.collectComments();
        AnalyticsTracker2.trackAction(this.activity, UIEventAction.FeedbackSubmitted, this.screen, this.properties);
        this.titleView.setText(this.feedback.feedbackSentTitle);
        this.titleView.setGravity(Gravity.CENTER);
        final TextView closeMessage = this.findViewById(com.renratro.android.mediabackup.vault.R.id.feedback_dialog_close_message);
        closeMessage.setVisibility(View.VISIBLE);
        closeMessage.setText(this.feedback.feedbackSentMessage);
        this.starLayout.setVisibility(View.GONE);
        this.thumbsLayout.setVisibility(View.GONE);
        this.badRatingLayout.setVisibility(View.GONE);
        this.goodRatingLayout.setVisibility(View.GONE);
        this.submitButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the close button's space in the layout while hiding it.
        this.closeButton.setVisibility(View.INVISIBLE);
        // Lets back press or an outside touch close the thank-you view early; dismiss then removes
        // the pending runnable.
        this.setCancelable(true);
        // Auto-dismisses 2500 ms later on the handler's thread.
        this.handler.postDelayed(this.dismissRunnable, 2500L);
    }
    
    /**
     * Fills a panel with one checkbox per option when the question is a checkbox type with
     * options; any other case, including a checkbox question with no options, gets a single edit
     * box.
     */
    public final void addQuestionViews(final ViewGroup viewGroup, final TextView textView, final Feedback.FeedbackQuestion feedbackQuestion) {
        textView.setText(feedbackQuestion.text);
        if (!CollectionUtils.isEmpty(feedbackQuestion.questions) && feedbackQuestion.questionType == Feedback.FeedbackQuestionType.checkbox) {
            for (int i = 0; i < feedbackQuestion.questions.size(); ++i) {
                // Inflated without a parent, so the view gets its layout params only when it is
                // added below.
                final CheckBox checkBox = (CheckBox)this.activity.getLayoutInflater().inflate(R.layout.feedback_checkbox, null);
                checkBox.setText(feedbackQuestion.questions.get(i));
                checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                    // A checked box uses the medium font style when enabled, otherwise style 1;
                    // unchecking returns it to style 0.
                    final int mediumStyle = AppUtils.isMediumFontEnabled(this.getContext()) ? this.getContext().getResources().getInteger(R.integer.font_style_medium) : 1;
                    checkBox.setTypeface(FontApplier.getTypeface(this.getContext(), isChecked ? mediumStyle : 0));
                });
                viewGroup.addView(checkBox);
                // Params are read after addView, which gives the child the parent's default
                // params; the cast needs the panel to be a LinearLayout.
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)checkBox.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.bottomMargin = this.activity.getResources().getDimensionPixelOffset(R.dimen.feedback_checkbox_bottom_margin);
            }
        }
        else {
            // The edit box fills the panel's width and has a fixed height taken from a dimension
            // resource.
            viewGroup.addView(this.activity.getLayoutInflater().inflate(R.layout.feedback_editbox, null), ViewGroup.LayoutParams.MATCH_PARENT, this.activity.getResources().getDimensionPixelOffset(R.dimen.feedback_edit_box_height));
        }
    }
    
    public final void updateRatingVisibility(final boolean goodRating) {
        // Bad panel needs a positive threshold, a bad rating and a bad question. Example:
        // badRating 3 with both questions and star 2 shows bad and hides good; star 5 does the
        // reverse.
        this.badRatingLayout.setVisibility((this.feedback.badRating > 0 && !goodRating && this.feedback.badRatingQuestion != null) ? View.VISIBLE : View.GONE);
        // Good panel needs a good question plus either no threshold or a good rating.
        this.goodRatingLayout.setVisibility((this.feedback.badRating == 0 && this.feedback.ratingQuestion != null) || (goodRating && this.feedback.ratingQuestion != null) ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Walks the direct children of both panels, including hidden ones, so answers entered before
     * the rating changed are still sent. Non-empty edit text goes to comment or badRatingComment,
     * and checked box labels are gathered into JSON arrays. Good-panel comments are stored
     * untrimmed and their labels trimmed; the bad panel does the reverse.
     */
    public final void collectComments() {
        final ArrayList<String> goodRatingChecks = new ArrayList<String>(this.goodRatingLayout.getChildCount());
        for (int i = 0; i < this.goodRatingLayout.getChildCount(); ++i) {
            final View child = this.goodRatingLayout.getChildAt(i);
            if (child instanceof EditText) {
                final Editable text = ((EditText)child).getText();
                if (!android.text.TextUtils.isEmpty(text)) {
                    // Each put overwrites comment, so the last non-empty edit box in the panel
                    // wins.
                    this.properties.put("comment", text.toString());
                }
            }
            else if (child instanceof CheckBox) {
                final CheckBox checkBox = (CheckBox)child;
                if (checkBox.isChecked()) {
                    goodRatingChecks.add(checkBox.getText().toString().trim());
                }
            }
        }
        final ArrayList<String> badRatingChecks = new ArrayList<String>(this.badRatingLayout.getChildCount());
        for (int j = 0; j < this.badRatingLayout.getChildCount(); ++j) {
            final View child2 = this.badRatingLayout.getChildAt(j);
            if (child2 instanceof EditText) {
                final Editable text2 = ((EditText)child2).getText();
                if (android.text.TextUtils.isEmpty(text2)) {
                    continue;
                }
                this.properties.put("badRatingComment", text2.toString().trim());
            }
            else {
                if (!(child2 instanceof CheckBox)) {
                    continue;
                }
                final CheckBox checkBox2 = (CheckBox)child2;
                if (!checkBox2.isChecked()) {
                    continue;
                }
                badRatingChecks.add(checkBox2.getText().toString());
            }
        }
        // Example: good checks ["A"] and no bad checks give {"ratingBoxChecked":["A"]}.
        final JsonObject jsonObject = new JsonObject();
        // Used as a flag: 1 once either list produced an array.
        int anyChecked;
        if (!goodRatingChecks.isEmpty()) {
            final JsonArray jsonArray = new JsonArray();
            final Iterator<String> iterator = goodRatingChecks.iterator();
            while (iterator.hasNext()) {
                jsonArray.add(iterator.next());
            }
            jsonObject.add("ratingBoxChecked", jsonArray);
            anyChecked = 1;
        }
        else {
            anyChecked = 0;
        }
        if (!badRatingChecks.isEmpty()) {
            final JsonArray jsonArray2 = new JsonArray();
            final Iterator<String> iterator2 = badRatingChecks.iterator();
            while (iterator2.hasNext()) {
                jsonArray2.add(iterator2.next());
            }
            jsonObject.add("badRatingBoxChecked", jsonArray2);
            anyChecked = 1;
        }
        // advancedProperties is set only when at least one box was checked; otherwise the map
        // keeps any earlier value for that key.
        if (anyChecked != 0) {
            this.properties.put("advancedProperties", jsonObject.toString());
        }
    }
}
