/*
 * Base type for grid fragments whose screen asks them first about a back press; the default below
 * never consumes it, so only subclasses with something to close override it.
 */
package com.renratro.android.obfuscated;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that show a selectable grid inside a screen. The screen passes its back
 * press to the fragment first, so an open selection closes before the screen does.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Returns true when the fragment used the back press itself. A fragment with nothing of its own
     * to close returns false and the screen goes back as usual.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
