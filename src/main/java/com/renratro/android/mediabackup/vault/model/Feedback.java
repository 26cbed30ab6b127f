/*
 * Serializable description of a feedback prompt: how a rating is asked (link, thumb or star), the
 * button, title and link text, the question shown for a rating, the question shown when the rating
 * is bad, and the messages shown after sending.
 */
package com.renratro.android.mediabackup.vault.model;

import java.io.Serializable;
import java.util.List;

/**
 * Each nested question lists its choices in questions and says whether it is answered by
 * checkboxes or free text.
 */
public class Feedback implements Serializable {
    public static final long serialVersionUID = 464523945108397L;

    public enum RatingType {
        link, thumb, star
    }

    public enum FeedbackQuestionType {
        checkbox, essay
    }

    public static class FeedbackQuestion implements Serializable {
        public String text;
        public List<String> questions;
        public FeedbackQuestionType questionType;
    }

    public RatingType ratingType;
    public String buttonText;
    public FeedbackQuestion ratingQuestion;
    public FeedbackQuestion badRatingQuestion;
    public int badRating;
    public String feedbackId;
    public String link;
    public String title;
    public String feedbackSentMessage;
    public String feedbackSentTitle;
}
