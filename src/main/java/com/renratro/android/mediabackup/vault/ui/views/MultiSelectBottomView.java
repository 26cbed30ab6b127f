/*
 * A bottom bar with share and remove actions for a list of selected media files. setSelectedFiles
 * stores the list, enables both buttons only when the list is non-empty, and creates a new
 * DeleteMediaTask with the eventScreen current at that moment. So setScreen must come before it
 * for the task to see the screen, and it must run before any share tap. A share tap sets
 * shareActive and hands the list to that task. A remove tap hands the list to the listener given
 * through setup. Visibility changes play a slide animation.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.customfonts.CustomFontTextView;
import com.renratro.android.obfuscated.DeleteMediaTask;
import com.renratro.android.obfuscated.SystemServiceProvider;

import java.util.List;

public class MultiSelectBottomView extends LinearLayout implements View.OnClickListener
{
    public UIEventScreen eventScreen;

    public OnRemoveListener removeListener;

    public CustomFontTextView shareButton;

    public CustomFontTextView removeButton;

    /**
     * May be null or empty, in which case both buttons are disabled. Clicks pass on this stored
     * reference as is.
     */
    public List<MediaFile> selectedFiles;

    /**
     * Replaced on every setSelectedFiles call and null before the first one.
     */
    public DeleteMediaTask shareController;

    /**
     * Set to true by a share tap and changed otherwise only through setShareActive.
     */
    public boolean shareActive;

    /**
     * Loaded once in the constructor and reused for every visibility change.
     */
    public final Animation slideInAnimation;

    public final Animation slideOutAnimation;

    public MultiSelectBottomView(Context context)
    {
        this(context, null);
    }

    public MultiSelectBottomView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    public MultiSelectBottomView(Context context, AttributeSet attributeSet, int defStyleAttr)
    {
        super(context, attributeSet, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater)SystemServiceProvider.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_throwback_bottom, this, true);

        shareButton = (CustomFontTextView)findViewById(com.renratro.android.mediabackup.vault.R.id.view_throwback_bottom_share);
        removeButton = (CustomFontTextView)findViewById(com.renratro.android.mediabackup.vault.R.id.view_throwback_bottom_remove);

        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);

        shareButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    public void setSelectedFiles(@NonNull Activity activity, @Nullable List<MediaFile> selectedFiles)
    {
        this.selectedFiles = selectedFiles;
        shareController = new DeleteMediaTask(activity, true, eventScreen);
        boolean hasFiles = this.selectedFiles != null && !this.selectedFiles.isEmpty();

        shareButton.setEnabled(hasFiles);
        removeButton.setEnabled(hasFiles);
    }

    public boolean getShareActive()
    {
        return shareActive;
    }

    @Override
    public void onClick(View view)
    {
        if (view == shareButton)
        {
            shareActive = true;
            // Depends on an earlier setSelectedFiles call, because shareController is null until
            // then.
            shareController.share(selectedFiles);
        }
        else if (view == removeButton)
        {
            // A remove tap does nothing until setup has supplied a listener.
            if (removeListener != null)
            {
                removeListener.onRemove(selectedFiles);
            }
        }
    }

    public void setRemoveText(@StringRes int stringId)
    {
        removeButton.setText(stringId);
    }

    public void setScreen(UIEventScreen screen)
    {
        eventScreen = screen;
    }

    public void setShareActive(boolean active)
    {
        shareActive = active;
    }

    @Override
    public void setVisibility(int visibility)
    {
        // An animation plays only when the visibility actually changes, and super is called either
        // way. Going between INVISIBLE and GONE still counts as a change and plays the slide-out
        // again.
        if (getVisibility() != visibility)
        {
            if (visibility == VISIBLE)
            {
                startAnimation(slideInAnimation);
            }
            else if (visibility == INVISIBLE || visibility == GONE)
            {
                startAnimation(slideOutAnimation);
            }
        }
        super.setVisibility(visibility);
    }

    public void setup(@NonNull OnRemoveListener listener)
    {
        removeListener = listener;
    }

    public interface OnRemoveListener
    {
        void onRemove(List<MediaFile> files);
    }
}
