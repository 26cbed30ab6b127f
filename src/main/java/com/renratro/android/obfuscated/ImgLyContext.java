/*
 * Common access point implemented by both the editor activity and its themed wrappers, so a view
 * can reach editor state from whatever context it was inflated with.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.view.LayoutInflater;

import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * A context that belongs to an editor: the editor activity itself and the themed wrappers it
 * hands to its views. Views use it to reach the editor's state handler, assets and inflaters.
 */
public interface ImgLyContext {

    LayoutInflater getInflater();

    /**
     * @param themeResId the theme to inflate with, or 0 for the context's own theme
     */
    LayoutInflater getThemedInflater(int themeResId);

    /**
     * @return the editor's asset config (an AssetConfig)
     */
    Settings<?> getConfig();

    /**
     * The state handler whose settings and events the editor's views share.
     */
    StateHandler getStateHandler();

    /**
     * @param theme the theme of the wrapper, or 0 for the shared default wrapper
     */
    Context getThemedContext(int theme);
}
