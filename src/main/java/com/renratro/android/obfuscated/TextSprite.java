/*
 * Subclasses provide the lines through layoutElements and may override computeTextFrame,
 * computeElementFrame and drawBackground; layout stores the lines, and draw reads them together
 * with the skew. Text is measured at a fixed size of 1000 and the canvas scales it into each
 * frame, so the drawn size depends only on the frames. The base versions return the row frame and
 * each line's own frame unchanged.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.text_design.type.Words;

/**
 * One row of a text design: its words, set with its attributes into a frame as wide as the
 * design. {@link #layout()} lays the row out into text lines, each with its own frame, and sets
 * the height of the row; {@link #draw(Canvas)} draws them, each line fitted into its frame.
 */
public abstract class TextSprite {

    @Nullable
    private final Words words;
    @Nullable
    private final TextAttributes attributes;
    @NonNull
    private final MultiRect frame;
    @NonNull
    private List<TextLine> elements = new ArrayList<>();
    private float skew = 0f;

    /**
     * @param width the width of the row
     */
    public TextSprite(@Nullable Words words, float width, @Nullable TextAttributes attributes) {
        this.words = words;
        this.attributes = attributes;
        this.frame = MultiRect.permanent(0f, 0f, width, 0f);
    }

    @NonNull
    public Words getWords() {
        // A missing Words gives a new empty one on every call, so changes made to it are not kept.
        return words != null ? words : new Words();
    }

    @NonNull
    public TextAttributes getAttributes() {
        if (attributes == null) {
            // Rows made without attributes fail here, while draw still paints them in a fixed
            // fallback colour.
            throw new IllegalStateException("This row is set without text attributes");
        }
        return attributes;
    }

    /**
     * @return the frame of the row, from 0, 0; its height is known after {@link #layout()}
     */
    @NonNull
    public MultiRect getFrame() {
        return frame;
    }

    @NonNull
    public List<TextLine> getElements() {
        return elements;
    }

    /**
     * @return the horizontal shear the row is drawn with; 0 for none
     */
    public float getSkew() {
        return skew;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    public void layout() {
        // Replaces the list instead of editing it, so a list taken earlier from getElements keeps
        // the old lines.
        elements = layoutElements();
    }

    /**
     * @return the text lines of the row, in drawing order
     */
    @NonNull
    public abstract List<TextLine> layoutElements();

    /**
     * @return the part of the row that holds the text
     */
    @NonNull
    public MultiRect computeTextFrame() {
        return frame;
    }

    /**
     * @param fontSize the font size the text is measured at
     * @return the frame the element's text fills
     */
    @NonNull
    public MultiRect computeElementFrame(@NonNull TextLine element, float fontSize) {
        return element.getFrame();
    }

    /**
     * Draws what lies behind the row's text; nothing here.
     */
    public void drawBackground(@NonNull Canvas canvas) {
    }

    /**
     * Draws the background, then each line's text, scaled to fill the line's frame.
     */
    public void draw(@NonNull Canvas canvas) {
        drawBackground(canvas);
        canvas.save();
        // The skew comes after drawBackground and wraps all lines, so the background is not
        // sheared.
        canvas.skew(skew, 0f);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(1000f);
        paint.setTextAlign(Paint.Align.LEFT);
        for (TextLine element : elements) {
            MultiRect elementFrame = computeElementFrame(element, 1000f);
            paint.setTypeface(element.getFont().getTypeface());
            paint.setColor(attributes != null ? attributes.getColor() : 0xFFFFFFFF);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float textWidth = paint.measureText(element.getText());
            float textHeight = metrics.descent - metrics.ascent;
            // Empty text measures 0 wide and is skipped, which also keeps the scale below from
            // dividing by 0.
            if (textWidth > 0 && textHeight > 0) {
                canvas.save();
                canvas.translate(elementFrame.getLeft(), elementFrame.getTop());
                // Scales each axis on its own so the text fits the frame exactly: a text 2000 wide
                // and 1200 high in a 400 by 120 frame gets 0.2 across and 0.1 down.
                canvas.scale(elementFrame.getWidth() / textWidth, elementFrame.getHeight() / textHeight);
                // The baseline sits at minus the ascent, so the top of the font's line height
                // meets the frame's top.
                canvas.drawText(element.getText(), 0f, -metrics.ascent, paint);
                canvas.restore();
            }
        }
        canvas.restore();
    }
}
