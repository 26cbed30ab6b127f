/*
 * A Config names a preference and fixes its type from its default value; get and set switch on
 * that type to pick the matching SharedPreferences accessor. The preferences object is passed in,
 * or when null, the application's default preferences are fetched on first use and kept. Writes go
 * through an editor finished with apply, which updates the in-memory values at once and writes to
 * disk in the background.
 */
package ly.img.android.pesdk.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AppContextHolder;

/**
 * Reads and writes one kind of value kept in the shared preferences, under the name of a
 * {@link Config}. A preference that was never written reads as the config's default.
 *
 * @param <T> the type of the values
 */
public class PrefManger<T> {

    /**
     * The kinds of values a preference can hold; enums are kept by their constant's name.
     */
    public enum TYPE {
        BOOLEAN, ENUM
    }

    /**
     * A preference declared by a settings class, usually as an enum constant.
     */
    public interface Property {
        @NonNull
        Config getConfig();
    }

    /**
     * A preference's name and default value; its type follows from the default.
     */
    public static class Config {
        @NonNull public final String name;
        @NonNull public final Object defaultValue;
        @NonNull public final TYPE type;

        public Config(@NonNull String name, @NonNull Object defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
            if (defaultValue instanceof Boolean) {
                type = TYPE.BOOLEAN;
            } else if (defaultValue instanceof Enum) {
                type = TYPE.ENUM;
            } else {
                // Only Boolean and enum defaults are accepted; any other type fails here, when the
                // Config is built, not at the first read or write.
                throw new IllegalArgumentException("No preference type for " + defaultValue.getClass());
            }
        }
    }

    /**
     * Null for the application's default preferences, looked up on first use.
     */
    @Nullable
    public SharedPreferences preferences;

    public PrefManger(@Nullable SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @NonNull
    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getAppContext());
        }
        return preferences;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public T get(@NonNull Config config) {
        SharedPreferences preferences = getPreferences();
        // A missing key returns the default itself, and the stored value is read only when
        // present, so the fallbacks passed to getBoolean and getString are never returned.
        if (!preferences.contains(config.name)) {
            return (T) config.defaultValue;
        }
        switch (config.type) {
            case BOOLEAN:
                return (T) Boolean.valueOf(preferences.getBoolean(config.name, false));
            default:
                // getDeclaringClass gives the enum type even for a constant with its own body,
                // whose class is an anonymous subclass. A stored name that matches no constant
                // makes Enum.valueOf throw IllegalArgumentException.
                Class enumClass = ((Enum<?>) config.defaultValue).getDeclaringClass();
                return (T) Enum.valueOf(enumClass, preferences.getString(config.name, null));
        }
    }

    public void set(@NonNull Config config, @NonNull T value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        switch (config.type) {
            case BOOLEAN:
                editor.putBoolean(config.name, (Boolean) value);
                break;
            default:
                // Stored by name, not ordinal, so reordering the constants keeps saved values
                // readable.
                editor.putString(config.name, ((Enum<?>) value).name());
                break;
        }
        editor.apply();
    }
}
