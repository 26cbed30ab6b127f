/*
 * A fragment that only shows text. newInstance stores the grid type in the arguments bundle, and
 * onCreateView reads it back to pick a pair of title and message strings. The arguments survive
 * when the fragment is re-created, so the type travels there and not in a field.
 */
package com.renratro.android.obfuscated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renratro.android.mediabackup.vault.R;

/**
 * Shown in place of an empty gallery grid. The text says what is missing: photos and videos,
 * only photos, or only videos, depending on what the grid lists.
 */
public class EmptyStateFragment extends Fragment {

    /**
     * The kinds of grid, as MediaFragment numbers them.
     */
    public static final int TYPE_ALL_MEDIA = 0;
    public static final int TYPE_PHOTOS = 1;
    public static final int TYPE_VIDEOS = 2;

    /**
     * The key is namespaced under the app package, so it stays apart from any other key placed in
     * the same bundle.
     */
    private static final String EXTRA_TYPE = "com.renratro.android.mediabackup.vault.fragment.extra.EmptyStateType";

    public static EmptyStateFragment newInstance(int type) {
        EmptyStateFragment fragment = new EmptyStateFragment();
        // A capacity of one, since the bundle holds only the type.
        Bundle args = new Bundle(1);
        args.putInt(EXTRA_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, the view is not added to the container here; the fragment's
        // host adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_empty_state, container, false);
        // An unknown type reads as the all-media grid, which is also what a missing argument gives.
        int type = getArguments() == null ? TYPE_ALL_MEDIA : getArguments().getInt(EXTRA_TYPE, TYPE_ALL_MEDIA);

        int titleResId;
        int messageResId;
        // Type 1 picks the photos strings and type 2 the videos strings. Type 0 and any other
        // number fall through to the else branch and get the all-media text.
        if (type == TYPE_PHOTOS) {
            titleResId = R.string.empty_state_photos_title;
            messageResId = R.string.empty_state_photos_message;
        } else if (type == TYPE_VIDEOS) {
            titleResId = R.string.empty_state_videos_title;
            messageResId = R.string.empty_state_videos_message;
        } else {
            titleResId = R.string.empty_state_all_media_title;
            messageResId = R.string.empty_state_all_media_message;
        }
        ((TextView) view.findViewById(R.id.empty_state_title)).setText(titleResId);
        ((TextView) view.findViewById(R.id.empty_state_message)).setText(messageResId);
        return view;
    }
}
