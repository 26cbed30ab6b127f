/*
 * Selectable image tile with an overlay, a selection marker and two lines of text underneath. Each
 * constructor inflates the same layout through `initViews` and caches the child views.
 * `setSelected` shows or hides the overlay and marker through `SelectionTracker` rather than
 * storing a state, and `setBottomTexts` fills the captions.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.SystemServiceProvider;
import com.renratro.android.obfuscated.SelectionTracker;

public class StyleTransferImageView extends RelativeLayout {

    public ImageView contentView;
    public ImageView selectImage;
    public ImageView overlayImage;
    public TextView bottomText;
    public TextView bottomSubText;


    public StyleTransferImageView(Context context) {
        super(context);
        initViews();
    }

    public StyleTransferImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StyleTransferImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from every constructor after `super`, so the children exist before any setter is
     * called.
     */
    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) SystemServiceProvider.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so `findViewById` below finds its children.
        inflater.inflate(R.layout.style_transfer_item_view, this, true);

        contentView = findViewById(com.renratro.android.mediabackup.vault.R.id.style_transfer_item_view_content);
        overlayImage = findViewById(com.renratro.android.mediabackup.vault.R.id.style_transfer_item_view_overlay);

        selectImage = findViewById(com.renratro.android.mediabackup.vault.R.id.style_transfer_item_view_select_image);
        // The marker image is kept in its selected drawable state; whether it appears is
        // controlled by showing or hiding it in `setSelected`.
        selectImage.setSelected(true);

        bottomText = findViewById(com.renratro.android.mediabackup.vault.R.id.style_transfer_item_bottom_text);
        bottomSubText = findViewById(com.renratro.android.mediabackup.vault.R.id.style_transfer_item_bottom_sub_text);

    }

    public ImageView getContentView() {
        return contentView;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            SelectionTracker.show(overlayImage, 150);
            SelectionTracker.show(selectImage, 150);
        } else {
            SelectionTracker.hide(overlayImage, 150);
            SelectionTracker.hide(selectImage, 150);
        }
    }

    /**
     * Both text views are set on every call; pass the current value to keep one of them unchanged.
     */
    public void setBottomTexts(String mainString, String subString) {
        bottomText.setText(mainString);
        bottomSubText.setText(subString);

    }
}
