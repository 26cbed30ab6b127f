/*
 * An image with optional watermark decorations: a main watermark, an overlay, upper-right,
 * lower-right and lower-left images, and lower-left text on a lower bar. Each constructor inflates
 * the layout through `initViews`. Every setter changes one element and then recomputes visibility:
 * an image is visible only when it has a drawable, and the lower bar is visible only while at
 * least one lower element is visible. Elements reached through the getters bypass this
 * recomputation.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.SystemServiceProvider;

public class WatermarkImageView extends RelativeLayout {

    /**
     * Neither the main watermark nor the overlay has a setter; their visibility is only computed
     * from the layout in `initViews`.
     */
    public ImageView watermarkImage;
    public ImageView overlayWatermarkImage;
    public ImageView upperRightWatermarkImage;
    public ImageView lowerRightWatermarkImage;
    public ImageView lowerLeftWatermarkImage;
    public TextView lowerLeftWatermarkText;
    public View lowerWatermarkBar;
    public ImageView contentView;


    public WatermarkImageView(Context context) {
        super(context);
        initViews();
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WatermarkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ImageView getWatermarkImage() {
        return watermarkImage;
    }

    public ImageView getOverlayWatermarkImage() {
        return overlayWatermarkImage;
    }

    public ImageView getUpperRightWatermarkImage() {
        return upperRightWatermarkImage;
    }

    public ImageView getLowerRightWatermarkImage() {
        return lowerRightWatermarkImage;
    }

    public ImageView getContentView() {
        return contentView;
    }

    /**
     * Each image setter follows the same pattern: set the content, then call
     * `updateImageVisibility`, which also refreshes the lower bar.
     */
    public void setUpperRightWatermarkImage(@DrawableRes int id) {
        upperRightWatermarkImage.setImageResource(id);

        updateImageVisibility(upperRightWatermarkImage);
    }

    /**
     * Passing a null drawable hides the upper-right image, as `updateImageVisibility` hides any
     * image without a drawable.
     */
    public void setUpperRightWatermarkImage(Drawable d) {
        upperRightWatermarkImage.setImageDrawable(d);

        updateImageVisibility(upperRightWatermarkImage);
    }

    public void setLowerRightWatermarkImage(@DrawableRes int id) {
        lowerRightWatermarkImage.setImageResource(id);

        updateImageVisibility(lowerRightWatermarkImage);
    }

    /**
     * Clearing the drawable hides the lower-right image, and hides the lower bar if nothing else
     * on it is visible.
     */
    public void clearLowerRightWatermarkImage() {
        lowerRightWatermarkImage.setImageDrawable(null);
        updateImageVisibility(lowerRightWatermarkImage);
    }

    public void setLowerLeftWatermarkImage(Drawable d) {
        lowerLeftWatermarkImage.setImageDrawable(d);

        updateImageVisibility(lowerLeftWatermarkImage);
    }

    public void setLowerLeftWatermarkImage(@DrawableRes int id) {
        lowerLeftWatermarkImage.setImageResource(id);

        updateImageVisibility(lowerLeftWatermarkImage);
    }

    /**
     * A null text hides the label; an empty string keeps it visible with no text.
     */
    public void setLowerLeftWatermarkText(String text) {
        if (text != null) {
            lowerLeftWatermarkText.setVisibility(VISIBLE);
            lowerLeftWatermarkText.setText(text);
        } else {
            lowerLeftWatermarkText.setVisibility(GONE);
        }

        // The text affects only the bar, so the bar is recomputed directly instead of through
        // `updateImageVisibility`.
        updateLowerBarVisibility();
    }

    /**
     * Children are looked up after the layout is attached to this view. The lower bar is found
     * before the images, because each `updateImageVisibility` call below refreshes it.
     */
    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) SystemServiceProvider.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.watermark_image_view, this, true);

        contentView = findViewById(com.renratro.android.mediabackup.vault.R.id.content_image_view);

        watermarkImage = findViewById(com.renratro.android.mediabackup.vault.R.id.water_mark_image);
        overlayWatermarkImage = findViewById(com.renratro.android.mediabackup.vault.R.id.water_mark_image_overlay);
        lowerWatermarkBar = findViewById(com.renratro.android.mediabackup.vault.R.id.lower_water_mark_bar);
        upperRightWatermarkImage = findViewById(com.renratro.android.mediabackup.vault.R.id.upper_right_water_mark_image);
        lowerRightWatermarkImage = findViewById(com.renratro.android.mediabackup.vault.R.id.lower_right_water_mark_image);
        lowerLeftWatermarkImage = findViewById(com.renratro.android.mediabackup.vault.R.id.lower_left_water_mark_image);
        lowerLeftWatermarkText = findViewById(com.renratro.android.mediabackup.vault.R.id.lower_left_water_mark_text);

        // Initial visibility follows whatever drawables the layout sets. The bar is recomputed
        // after each image, so it is final after the last call.
        updateImageVisibility(watermarkImage);
        updateImageVisibility(overlayWatermarkImage);
        updateImageVisibility(upperRightWatermarkImage);
        updateImageVisibility(lowerRightWatermarkImage);
        updateImageVisibility(lowerLeftWatermarkImage);
    }

    /**
     * The bar stays visible while any of the lower-left image, the lower-right image or the
     * lower-left text is visible. For example, clearing the lower-right image while the text is
     * visible keeps the bar shown.
     */
    public final void updateLowerBarVisibility() {
        if (lowerLeftWatermarkImage.getVisibility() == VISIBLE
                || lowerRightWatermarkImage.getVisibility() == VISIBLE
                || lowerLeftWatermarkText.getVisibility() == VISIBLE) {
            lowerWatermarkBar.setVisibility(VISIBLE);
        } else {
            lowerWatermarkBar.setVisibility(GONE);
        }
    }

    /**
     * An image is visible only when it has a drawable. The bar is recomputed on every call, even
     * for the upper images, which are not part of the bar check.
     */
    public final void updateImageVisibility(ImageView watermarkImage) {
        if (watermarkImage.getDrawable() != null) {
            watermarkImage.setVisibility(VISIBLE);
        } else {
            watermarkImage.setVisibility(GONE);
        }

        updateLowerBarVisibility();
    }
}
