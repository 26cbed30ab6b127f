package com.renratro.android.mediabackup.vault.util;

/**
 * An enumeration representing the set of supported face states
 *
 */
public enum FaceState
{
    None("none"), Added("added"), Deleted("deleted");

    public final String mState;

    FaceState(final String state)
    {
        mState = state;
    }

    /**
     * Parse the string state to a FaceState object
     */
    public static FaceState parse(final String stateString)
    {
        // Any string other than "added" or "deleted", including null, parses to None; equals is
        // called on the constant, so null input never throws.
        if (FaceState.Added.getState().equals(stateString))
        {
            return FaceState.Added;
        }
        else if (FaceState.Deleted.getState().equals(stateString))
        {
            return FaceState.Deleted;
        }
        else
        {
            return FaceState.None;
        }
    }

    /**
     * Get the string for this state
     */
    public final String getState()
    {
        return mState;
    }
}
