package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;

/**
 * The Gallery tab of the main screen: every photo and video of the account, newest first. Besides
 * what MediaFragment does, it reloads when other code asks for it through refreshMedia and shows a
 * message when a backup failed.
 */
public class MediaGalleryFragment extends MediaFragment {

    public static final String ACTION_REFRESH_MEDIA = "com.renratro.android.mediabackup.vault.fragment.action.RefreshMedia";

    public BroadcastReceiver refreshReceiver;

    /**
     * fetchChangesFromServer asks the server for the account's file changes when the grid opens,
     * as the main screen does right after sign-in.
     */
    public static MediaGalleryFragment newInstance(@NonNull Activity activity, boolean fetchChangesFromServer) {
        MediaGalleryFragment fragment = new MediaGalleryFragment();
        Bundle args = new Bundle(6);
        args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", MediaTypeFlags.of(true, true));
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection",
                FeatureFlags2.isEnabled(activity, R.bool.feature_multi_select));
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect",
                FeatureFlags2.isEnabled(activity, R.bool.feature_multi_select_restricted));
        args.putSerializable("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.Gallery);
        args.putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.FetchChangesFromServer", fetchChangesFromServer);
        args.putInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId", R.id.activity_main_app_bar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the gallery shown on the main screen, if any, to load its media again. Nothing happens
     * when no gallery is open; it loads fresh media when it opens anyway.
     */
    public static void refreshMedia(@NonNull Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_MEDIA));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resetAdapter();
            }
        };
        LocalBroadcastManager.getInstance(inflater.getContext())
                .registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH_MEDIA));
        return view;
    }

    @Override
    public void onDestroyView() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Tells the user the last backup stopped on an error. The message stays until the next load
     * puts the grid back.
     */
    public void showSyncError() {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView messageText = view.findViewById(R.id.media_fragment_message_text);
        messageText.setText(R.string.sync_error_message);
        messageText.setVisibility(View.VISIBLE);
    }
}
