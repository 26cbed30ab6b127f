/*
 * Turns a font option's optional asset path into a Typeface lazily. The first getTypeface call
 * loads the file through the application context's assets and caches it, and hasTypeface reports
 * that cache. Both methods lock the instance, so concurrent callers load the font once. A parcel
 * carries the id and the path but not the typeface, which the receiving side loads again.
 */
package com.renratro.android.obfuscated;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A font the text tools offer, known by its id: the typeface is read from a font file under the
 * app's assets the first time it is needed.
 */
public class TextStyle extends ToolOption {

    /**
     * Rebuilds a style through the Parcel constructor, which must read the fields in the order
     * writeToParcel wrote them: the superclass's first, then the path.
     */
    public static final Parcelable.Creator<TextStyle> CREATOR = new Parcelable.Creator<TextStyle>() {
        @Override
        public TextStyle createFromParcel(Parcel in) {
            return new TextStyle(in);
        }

        @Override
        public TextStyle[] newArray(int size) {
            return new TextStyle[size];
        }
    };

    /**
     * The text that the font lists show in each font.
     */
    public static final String PREVIEW_TEXT = "Abc";

    /**
     * The font of the text layer that the font panel last opened.
     */
    @Nullable
    public static TextStyle sharedFontAsset;

    @Nullable
    private final String fontPath;
    @Nullable
    private Typeface typeface;

    /**
     * @param fontPath the font file under the assets; null for the system's default typeface
     */
    public TextStyle(@NonNull String id, @Nullable String fontPath) {
        super(id);
        this.fontPath = fontPath;
    }

    public TextStyle(@NonNull Parcel in) {
        super(in);
        this.fontPath = in.readString();
    }

    /**
     * @return the typeface of the font; the default typeface when the file can't be read
     */
    /**
     * Whether the typeface is loaded already, so that {@link #getTypeface()} does not read the font.
     */
    public synchronized boolean hasTypeface() {
        return typeface != null;
    }

    @NonNull
    public synchronized Typeface getTypeface() {
        if (typeface == null) {
            try {
                // A null path, or any runtime failure reading the asset, caches the default
                // typeface, so a broken file is not read again on later calls.
                typeface = fontPath == null ? Typeface.DEFAULT
                        : Typeface.createFromAsset(AppContextHolder.getAppContext().getAssets(), fontPath);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    @Override
    @NonNull
    public Class<? extends ToolOption> getOptionClass() {
        return TextStyle.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fontPath);
    }
}
