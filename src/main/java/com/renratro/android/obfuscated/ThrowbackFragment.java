/*
 * Shows the files of one throwback in the shared media grid. newInstance stores the item on the
 * fragment and fills the arguments the MediaFragment base reads. When the fragment was recreated
 * without the item, onCreateView takes it back from the throwback screen, and createAdapter builds
 * a ThrowbackAdapter over it. The adapter copies the item's file list as the grid's content. On
 * removal it drops the files from the item and saves the item through the repository, then lets
 * the base adapter remove the rows. The item is shared with the screen and is locked while its
 * list is copied.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.ThrowbackActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of one throwback's files, below the slideshow of the throwback screen. It lists only
 * the files of the throwback, and files removed from the grid leave the throwback for good.
 */
public class ThrowbackFragment extends MediaFragment
{
    /**
     * Null after the system recreates the fragment, as it is not in the arguments; onCreateView
     * fills it before the base view is built.
     */
    public ThrowbackItem throwbackItem;

    /**
     * The item is kept on the fragment itself, as the screen keeps it in a static field rather
     * than in the arguments; the arguments only set up the grid.
     */
    public static ThrowbackFragment newInstance(@NonNull ThrowbackItem throwbackItem)
    {
        ThrowbackFragment fragment = new ThrowbackFragment();
        fragment.throwbackItem = throwbackItem;
        // Six is only the bundle's initial capacity; five entries are put.
        Bundle arguments = new Bundle(6);
        arguments.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, true));
        arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
        arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", false);
        arguments.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.Throwback);
        // The files of a throwback are already known, so opening it does not ask the server for
        // the account's changes.
        arguments.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", false);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Recreated after the process was killed: the screen hands the item over again.
        if (throwbackItem == null)
        {
            throwbackItem = ThrowbackActivity.getSharedThrowbackItem();
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The grid sits in the screen's scroll view with the slideshow above it, so the scroll
        // view scrolls and the grid shows all its rows.
        recyclerView.setNestedScrollingEnabled(false);
        return view;
    }

    @Override
    public SelectableAdapter createAdapter()
    {
        return new ThrowbackAdapter(getActivity(), recyclerView, mediaTypes, throwbackItem);
    }

    @Override
    public boolean handleBackPressed()
    {
        // Reports back as handled exactly when closeSelection returns true.
        return closeSelection();
    }

    /**
     * The grid adapter of one throwback: it loads the throwback's files instead of the device's,
     * leaves out files newly scanned, and takes removed files out of the throwback and its stored
     * row.
     */
    public static class ThrowbackAdapter extends SelectableAdapter
    {
        public final ThrowbackItem throwbackItem;

        public ThrowbackAdapter(Activity activity, RecyclerView recyclerView, List<MediaType> mediaTypes,
                                @NonNull ThrowbackItem throwbackItem)
        {
            super(activity, recyclerView, mediaTypes);
            this.throwbackItem = throwbackItem;
        }

        @NonNull
        @Override
        public List<MediaFile> loadMediaFiles(@NonNull Context context)
        {
            // Copied under the item's lock, as a removal on the main thread changes the same list.
            synchronized (throwbackItem)
            {
                // A copy, so the grid keeps its own list while removeMediaFile changes the item's.
                return new ArrayList<>(throwbackItem.mediaFiles);
            }
        }

        @Override
        public boolean canInjectItems()
        {
            return false;
        }

        /**
         * The files leave the throwback first, so the slideshow and the video built next use the
         * smaller set, then the stored throwback is written again and the rows go.
         */
        @Override
        public void removeMedia(List<MediaFile> mediaList)
        {
            boolean removed = false;
            for (MediaFile file : mediaList)
            {
                // removeMediaFile runs for every file because it stands before the OR; removed
                // turns true once any file was in the throwback, so one save covers the whole
                // batch.
                removed = throwbackItem.removeMediaFile(file) || removed;
            }
            if (removed)
            {
                // Saved only when the item changed, so removing files the item did not hold writes
                // nothing.
                ThrowbackRepository.getInstance().saveThrowback(throwbackItem);
            }
            // Called even when nothing left the item, so the rows still leave the grid.
            super.removeMedia(mediaList);
        }
    }
}
