/*
 * Answers both event queries with one shared empty array, so this handler never reports an event.
 */
package com.renratro.android.obfuscated;

/**
 * The listener handler of the Settings objects that no nearer type of the accessor map serves: they
 * declare no event method of their own, so it delivers no event.
 */
@Deprecated
public class SettingsAccessor extends ListenerHandler {

    public static final String[] noEvents = new String[0];

    @Override
    public String[] getPrimaryEvents() {
        return noEvents;
    }

    @Override
    public String[] getSecondaryEvents() {
        return noEvents;
    }
}
