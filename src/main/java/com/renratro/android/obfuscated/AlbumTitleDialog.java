/*
 * Shows a dialog where the user types an album title, then either creates an album from the given
 * media files, renames the given album, or opens the item selection screen with the new title. The
 * constructor only stores its arguments. onCreate wires up the text field and both buttons,
 * onStart logs the view and raises the keyboard, and onWindowFocusChanged sets the window width.
 * While it is open, the dialog is registered with AlbumAdapter as an operation callback, so that
 * after an album is created from files, onOperationFinished can open that album.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.AlbumItemSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.AlbumViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.Album;

import java.util.List;
import java.util.Objects;

/**
 * Implements AlbumOperationCallback so that AlbumAdapter can report finished album operations back
 * to this dialog through onOperationFinished.
 */
public class AlbumTitleDialog extends Dialog implements AlbumActions.AlbumOperationCallback {

    public final UIView uiView;
    public final Activity activity;
    public final UIEventScreen uiEventScreen;
    /**
     * Media files for a new album. When the list is non-empty, it wins over album both in the save
     * handler and in onOperationFinished.
     */
    public final List<MediaFile> mediaFiles;
    /**
     * The album being renamed, or null when a new album is being made. Its name fills the text
     * field at start and blocks saving an unchanged title.
     */
    public Album album;
    public EditText titleEditText;

    public AlbumTitleDialog(Activity activity,
                            @NonNull UIView uiView,
                            @NonNull UIEventScreen uiEventScreen,
                            @Nullable List<MediaFile> mediaFiles,
                            @Nullable Album album) {

        super(activity);
        this.activity = activity;
        this.uiView = uiView;
        this.uiEventScreen = uiEventScreen;
        this.mediaFiles = mediaFiles;
        this.album = album;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.sync_dialog_background);
        }

        setContentView(R.layout.album_add_title_dialog);

        titleEditText = findViewById(com.renratro.android.mediabackup.vault.R.id.album_title_dialog_edit_text);
        Button yesButton = findViewById(com.renratro.android.mediabackup.vault.R.id.album_title_dialog_save);
        Button cancelButton = findViewById(com.renratro.android.mediabackup.vault.R.id.album_title_dialog_cancel);

        // The save button is enabled only for a non-blank trimmed title that, when renaming,
        // differs from the current name. For example, with album name "Trip", typing " Trip "
        // trims to "Trip" and leaves the button disabled.
        AppUtils.addAfterTextChangedListener(titleEditText, () -> {
            String title = titleEditText.getText().toString().trim();
            boolean enabled = title.length() > 0;
            if (album != null) {
                enabled &= !album.name.equals(title)
                ; //Don't allow the user to commit if the name hasn't changed.
            }

            yesButton.setEnabled(enabled);
        });

        if (album != null) {
            titleEditText.setText(album.name);
            // Selecting the whole prefilled name lets the first keystroke replace it instead of
            // appending to it.
            titleEditText.setSelection(0, album.name.length());
        }

        yesButton.setOnClickListener(view -> {

            String title = titleEditText.getText().toString().trim();
            // Branch order matters here: a non-empty file list is checked before album, so a
            // dialog given both creates a new album instead of renaming.
            if (mediaFiles != null && !mediaFiles.isEmpty()) {
                AnalyticsTracker2.trackClick(activity, UIView.AddAlbumName, uiEventScreen);
                AlbumActions albumActions = new AlbumActions(activity, uiEventScreen);
                albumActions.createAlbumWithFiles(title, mediaFiles, UIEventAction.AlbumCreated);
            }
            else if (album != null) {
                AnalyticsTracker2.trackClick(activity, UIView.RenameAlbum, uiEventScreen);
                AlbumActions albumActions = new AlbumActions(activity, uiEventScreen);
                albumActions.renameAlbum(title, album, UIEventAction.AlbumAlbumRenamed);
            }
            else {
                AnalyticsTracker2.trackClick(activity, UIView.AddAlbumName, uiEventScreen);

                // Resets the selection activity's static selection and mode to null before it is
                // launched for a new album.
                AlbumItemSelectionActivity.setSelection((Album) null, (AlbumItemSelectionActivity.SelectionMode) null);

                Intent intent = new Intent(activity, AlbumItemSelectionActivity.class);
                // The title, screen, view and action are passed as intent extras under these fixed
                // string keys, which is how the started activity can read them back.
                intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.AlbumTitle", title);
                intent.putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.AddFilesToAlbum);
                intent.putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiView", UIView.AddFilesToAlbum);
                intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.UiEventAction", UIEventAction.AlbumCreated);
                activity.startActivity(intent);
            }

            // Every branch ends here, and dismissing also fires the dismiss listener, which
            // unregisters this dialog from AlbumAdapter.
            AlbumTitleDialog.this.dismiss();
        });

        // Cancel logs a rename-cancelled or creation-cancelled event, depending on whether an
        // album was supplied, and then dismisses.
        cancelButton.setOnClickListener(view -> {
            if (album != null) {
                AnalyticsTracker2.trackClick(activity, UIView.AlbumRenameCancelled, uiEventScreen);
            }
            else {
                AnalyticsTracker2.trackClick(activity, UIView.AlbumCreationCancelled, uiEventScreen);
            }

            AlbumTitleDialog.this.dismiss();
        });

        // Both the dismiss and the cancel listener remove this callback, so AlbumAdapter drops its
        // reference to the dialog whichever way it closes.
        AlbumAdapter.addCallback(this);
        setOnDismissListener(dialogInterface -> AlbumAdapter.removeCallback(this));
        setOnCancelListener(dialogInterface -> AlbumAdapter.removeCallback(this));
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsTracker2.logViewShown(activity, this.uiView, uiEventScreen, null);
        // Focus and the soft keyboard are requested 350 ms after start, posted on the main thread
        // through a Handler on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            titleEditText.requestFocus();
            AppResetter.showKeyboard(activity, titleEditText);

        }, 350);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Copies the current window attributes and changes only the width, and this runs again on
        // every focus change. getDimension gives pixels as a float, which the int cast truncates.
        // requireNonNull throws if the dialog has no window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(getWindow()).getAttributes());
        lp.width = (int) (getContext().getResources()
                .getDimension(R.dimen.custom_dialog_width));
        getWindow().setAttributes(lp);
    }

    @Override
    public void onOperationFinished(Album.Operation operation, Album album) {

        if (mediaFiles != null && !mediaFiles.isEmpty()) {
            AlbumViewActivity.setAlbum(album);
            Intent intent = new Intent(activity, AlbumViewActivity.class);
            activity.startActivity(intent);
        }
    }
}
