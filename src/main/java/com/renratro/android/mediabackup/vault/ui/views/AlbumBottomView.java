/*
 * A bar of four album actions built from a layout: the constructors inflate it and keep its
 * buttons, and setup later ties all four to one click handler and the album screen. On a tap,
 * onClick reads the album shown at that moment and branches on which button was hit. Add and
 * remove both go through openItemSelection, which records the click, hands the album and mode to
 * the selection screen and starts it. Rename and delete open their own dialog or sheet.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AlbumItemSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.AlbumViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.obfuscated.AlbumActions;
import com.renratro.android.obfuscated.AlbumTitleDialog;
import com.renratro.android.obfuscated.AnalyticsTracker2;

/**
 * The actions under an open album: add items, remove items, rename and delete. Each acts on the
 * album the view shows at the time of the tap, since the view's album is replaced after every
 * change.
 */
public class AlbumBottomView extends LinearLayout implements View.OnClickListener
{
    /**
     * Null until setup runs; onClick returns early while it is.
     */
    public AlbumViewActivity activity;

    public View addButton;

    public View removeButton;

    public View renameButton;

    public View deleteButton;

    public AlbumBottomView(Context context)
    {
        this(context, null);
    }

    public AlbumBottomView(Context context, @Nullable AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    public AlbumBottomView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr)
    {
        super(context, attributeSet, defStyleAttr);
        // Attaching the layout to this view makes the four buttons its children, so the lookups
        // below find them at once.
        LayoutInflater.from(context).inflate(R.layout.view_album_bottom, this, true);
        addButton = findViewById(R.id.album_bottom_add);
        removeButton = findViewById(R.id.album_bottom_remove);
        renameButton = findViewById(R.id.album_bottom_rename);
        deleteButton = findViewById(R.id.album_bottom_delete);
    }

    /**
     * The buttons do nothing until the album screen is set.
     */
    public void setup(@NonNull AlbumViewActivity activity)
    {
        this.activity = activity;
        // One listener serves all buttons, and onClick tells them apart by comparing the tapped
        // view with each field.
        addButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        Album album = AlbumViewActivity.getCurrentAlbum();
        // A tap before setup, or while no album is open, is ignored.
        if (activity == null || album == null)
        {
            return;
        }

        if (view == addButton)
        {
            openItemSelection(album, AlbumItemSelectionActivity.SelectionMode.Add, UIEventScreen.AddFilesToAlbum,
                    UIView.AddFilesToAlbum, UIEventAction.AlbumFilesAdded);
        }
        else if (view == removeButton)
        {
            openItemSelection(album, AlbumItemSelectionActivity.SelectionMode.Remove, UIEventScreen.RemoveFilesFromAlbum,
                    UIView.SelectPhotos, UIEventAction.AlbumFilesRemoved);
        }
        else if (view == renameButton)
        {
            // The dialog reports the rename itself once it is saved.
            new AlbumTitleDialog(activity, UIView.RenameAlbum, UIEventScreen.AlbumDetails, null, album).show();
        }
        else if (view == deleteButton)
        {
            // The confirmation sheet comes first; the album screen closes once the delete is
            // announced.
            new AlbumActions(activity, UIEventScreen.AlbumDetails).deleteAlbum(album, UIEventAction.AlbumAlbumDeleted);
        }
    }

    /**
     * The selection screen's album and mode go through a static setter, not the intent, and are
     * set before the screen starts. The add button, for example, passes mode Add, screen
     * AddFilesToAlbum, view AddFilesToAlbum and action AlbumFilesAdded.
     */
    public final void openItemSelection(Album album, AlbumItemSelectionActivity.SelectionMode mode, UIEventScreen screen,
                                        UIView uiView, UIEventAction action)
    {
        // The click is always recorded against the album details screen; the screen argument only
        // travels in the extras.
        AnalyticsTracker2.trackClick(activity, uiView, UIEventScreen.AlbumDetails);
        AlbumItemSelectionActivity.setSelection(album, mode);
        Intent intent = new Intent(activity, AlbumItemSelectionActivity.class);
        // These keys are plain strings, so the reading side must use the same ones.
        intent.putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", screen);
        intent.putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiView", uiView);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.UiEventAction", action);
        activity.startActivity(intent);
    }
}
