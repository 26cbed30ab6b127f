/*
 * Gives access to Glide request managers: the static methods take their lifetime from what they
 * are given, and the one shared instance holds an application context for clearing views.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Hands out the image loaders of the screens. A loader made for a fragment follows the fragment's
 * life: its loads pause while the fragment is stopped and end with it. A loader made for a context
 * lives as long as the app.
 */
public class ImageLoaderFactory {

    private static ImageLoaderFactory instance;

    public final Context context;

    private ImageLoaderFactory(Context context) {
        // The application context is kept so the shared instance never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    @NonNull
    public static synchronized ImageLoaderFactory getInstance(@NonNull Context context) {
        // Only the first call's context is used; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new ImageLoaderFactory(context);
        }
        return instance;
    }

    @NonNull
    public static RequestManager with(@NonNull Fragment fragment) {
        return Glide.with(fragment);
    }

    @NonNull
    public static RequestManager create(@NonNull Context context) {
        return Glide.with(context);
    }

    /**
     * Stops the load going into the view and frees what it holds, for example when a grid cell
     * is recycled for another file.
     */
    public void cancelRequest(@NonNull View view) {
        Glide.with(context).clear(view);
    }
}
