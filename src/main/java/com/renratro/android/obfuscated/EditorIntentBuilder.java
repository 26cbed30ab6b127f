package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;

import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;

public class EditorIntentBuilder extends ImgLyIntent {

    public static Class<? extends Activity> defaultActivity = EditorActivity.class;

    public EditorIntentBuilder(Intent intent) {
        super(intent);
    }

    /**
     * Applies the given editor settings.
     *
     * @param settings the settings to apply
     * @return this builder
     */
    public EditorIntentBuilder withSettings(EditorSettings settings) {
        super.setSettings((SettingsList) settings);
        return this;
    }

    /**
     * The activity class is ignored; the intent is used as given.
     *
     * @deprecated
     */
    @Deprecated
    public EditorIntentBuilder(Intent intent, Class<? extends Activity> activity) {
        super(intent);
    }

    public EditorIntentBuilder(Activity activity) {
        super(activity, defaultActivity);
    }

    /**
     * The Constructor with a custom Activity for the editor.
     */
    public EditorIntentBuilder(Activity packageContext, Class<? extends Activity> cls) {
        super(packageContext, cls);
    }
}
