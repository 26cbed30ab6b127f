/*
 * A bottom action bar for a set of selected media files, offering share, delete, download and
 * add-to-album buttons. The constructor inflates the layout and wires one click listener to all
 * four buttons. `setup` must run before any click, since it supplies the activity, the file list
 * and the helper that the listener uses. `setVisibility` slides the bar in and out, and `dismiss`
 * unregisters the album receiver and notifies the `OnCloseListener`. The share tooltip is shown
 * automatically once, and its shown flag is stored in `UISetting.ShareTooltipShown`.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AlbumSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.customfonts.CustomFontTextView;
import com.renratro.android.mediabackup.vault.tooltip.Tooltip;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.SystemServiceProvider;
import com.renratro.android.obfuscated.MultiSelectDownloadCallback;
import com.renratro.android.obfuscated.MultiSelectReceiver;
import com.renratro.android.obfuscated.FeatureFlags;
import com.renratro.android.obfuscated.MixpanelApi;
import com.renratro.android.obfuscated.TooltipFactory;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.DeleteMediaTask;
import com.renratro.android.obfuscated.AnalyticsTracker2;

import java.util.List;

public class MultiSelectView extends LinearLayout {

    /**
     * Both animations are loaded once in the constructor and reused by `setVisibility` each time
     * the bar is shown or hidden.
     */
    public final Animation slideDownAnimation;
    public final Animation slideUpAnimation;
    public CustomFontTextView shareButton;
    public CustomFontTextView trashButton;
    public CustomFontTextView downloadButton;
    public CustomFontTextView addButton;

    public Activity activity;
    public OnCloseListener closeListener;
    public BroadcastReceiver closeReceiver;
    public List<MediaFile> mediaFiles;
    /**
     * Maximum number of files that may be shared at once. It is read in `setup` from a remote
     * tweak, with a resource integer as the default.
     */
    public int shareLimit;
    /**
     * Set to true when a share is started from the listener; callers read and reset it through
     * `getShareActive` and `setShareActive`.
     */
    public boolean shareActive;

    /**
     * Created in `setup`, so it is null until then; every button action except add goes through
     * it.
     */
    public DeleteMediaTask shareHelper;
    public Tooltip.TooltipView shareTooltip;


    public MultiSelectView(Context context) {
        this(context, null);
    }

    public MultiSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is attached to this view (`attachToRoot` true), so the `findViewById` calls
        // below find the buttons inside it.
        LayoutInflater inflater = (LayoutInflater) SystemServiceProvider.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(com.renratro.android.mediabackup.vault.cricket.R.layout.view_multi_select, this, true);
        slideUpAnimation = AnimationUtils.loadAnimation(context, com.renratro.android.mediabackup.vault.cricket.R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(context, com.renratro.android.mediabackup.vault.cricket.R.anim.slide_down);

        shareButton = findViewById(R.id.bottom_sheet_dialog_multi_select_share);
        trashButton = findViewById(R.id.bottom_sheet_dialog_multi_select_trash);
        downloadButton = findViewById(R.id.bottom_sheet_dialog_multi_select_download);
        addButton = findViewById(R.id.bottom_sheet_dialog_multi_select_add);
        // The add button is only shown when the album feature flag is enabled; otherwise it takes
        // no space.
        addButton.setVisibility(FeatureFlags2.isEnabled(context, com.renratro.android.mediabackup.vault.cricket.R.bool.feature_album) ? View.VISIBLE : View.GONE);

        shareButton.setEnabled(true);

        OnClickListener listener = v -> {
            if (v == trashButton) {
                // After the delete finishes, `handleDeleteAction` gets the success result and
                // `dismiss` as the callback to close the bar.
                shareHelper.delete(mediaFiles, success -> DeleteMediaTask.handleDeleteAction(activity, success, this::dismiss));
            } else if (v == downloadButton) {
                shareHelper.download(mediaFiles, new MultiSelectDownloadCallback(this));
            } else if (v == shareButton) {
                // Too many files shows the tooltip instead of sharing. For example, with a limit
                // of 5 and 6 selected files, the tooltip is shown and nothing is shared.
                if (mediaFiles != null && !mediaFiles.isEmpty() && mediaFiles.size() > shareLimit) {
                    showShareTooltip();
                } else {
                    shareActive = true;
                    shareHelper.share(mediaFiles);
                }
            } else if (v == addButton) {
                // A new receiver is created on each add click; `dismiss` unregisters only the one
                // held last.
                closeReceiver = new MultiSelectReceiver(this);
                // The analytics screen is `Gallery` when hosted by `MainActivity`, and
                // `ExploreType` for any other activity.
                AnalyticsTracker2.trackClick(activity, UIView.AddFilesToAlbum, activity instanceof MainActivity ? UIEventScreen.Gallery : UIEventScreen.ExploreType);
                // The receiver listens for the close-multi-select local broadcast, so the album
                // screen can close this bar once files are added.
                LocalBroadcastManager.getInstance(activity).registerReceiver(closeReceiver, new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.CloseMultiSelect"));
                // The files are handed over statically before the activity is started, so
                // `AlbumSelectionActivity` can find them when it opens.
                AlbumSelectionActivity.setPendingFiles(mediaFiles);
                activity.startActivity(new Intent(activity, AlbumSelectionActivity.class));
            }
        };

        shareButton.setOnClickListener(listener);
        trashButton.setOnClickListener(listener);
        downloadButton.setOnClickListener(listener);
        addButton.setOnClickListener(listener);
    }

    public void setup(@NonNull Activity activity, @Nullable List<MediaFile> files) {
        this.activity = activity;
        mediaFiles = files;
        shareHelper = new DeleteMediaTask(activity, true, UIEventScreen.Gallery);
        // The tweak result is cast to `Integer` and unboxed, so it must resolve to a non-null
        // integer.
        shareLimit = (Integer) MixpanelApi.intTweak(FeatureFlags.MEDIA_SHARE_LIMIT_KEY,
                activity.getResources().getInteger(com.renratro.android.mediabackup.vault.cricket.R.integer.multi_share_selection_limit)).get();

        // Every action needs at least one file; a null or empty list disables all four buttons.
        boolean enableActions = mediaFiles != null && !mediaFiles.isEmpty();
        // Share is additionally disabled above the limit. With a limit of 5, a list of 5 enables
        // it and a list of 6 does not.
        shareButton.setEnabled(enableActions && mediaFiles.size() <= shareLimit);
        trashButton.setEnabled(enableActions);
        downloadButton.setEnabled(enableActions);
        addButton.setEnabled(enableActions);

        // The tooltip is shown automatically only while the shown flag is false;
        // `showShareTooltip` sets it to true, so this happens at most once per stored setting.
        if (mediaFiles != null
                && mediaFiles.size() > shareLimit
                && !(boolean) UISetting.ShareTooltipShown.getValue(this.activity)) {
            showShareTooltip();
        }
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public CustomFontTextView getButtonTrash() {
        return trashButton;
    }

    public CustomFontTextView getButtonAdd() {
        return addButton;
    }

    public boolean getShareActive() {
        return shareActive;
    }

    public void setShareActive(boolean shareActive) {
        this.shareActive = shareActive;
    }

    @Override
    public void setVisibility(int visibility) {
        // Animations only run on a real change, so repeated calls with the same visibility do not
        // replay the slide.
        if (getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                startAnimation(slideUpAnimation);
            } else if (visibility == INVISIBLE || visibility == GONE) {
                // The tooltip is removed before hiding so it does not stay on screen after the bar
                // slides away.
                if (shareTooltip != null) {
                    shareTooltip.remove();
                }
                startAnimation(slideDownAnimation);
            }
        }

        // The visibility is always applied, whether or not an animation ran.
        super.setVisibility(visibility);
    }

    /**
     * Anchors the tooltip to the share button, shows it and records that it was shown, which stops
     * `setup` from showing it again.
     */
    public final void showShareTooltip() {
        shareTooltip = TooltipFactory.create(findViewById(R.id.bottom_sheet_dialog_multi_select_share),
                                        activity.getString(R.string.share_tooltip_message),
                                        101,
                                        this.activity);
        shareTooltip.show();
        UISetting.ShareTooltipShown.setValue(activity, true);
    }

    // Closes the given view from outside an instance context.
    public static void dismissView(MultiSelectView view) {
        view.dismiss();
    }

    /**
     * Requires `setup` to have set `activity` whenever a receiver was registered. The close
     * listener is called after the unregister, and only if one was set.
     */
    public final void dismiss() {
        if (closeReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(closeReceiver);
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public interface OnCloseListener {
        void onClose();
    }
}
