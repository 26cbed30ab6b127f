/*
 * Holds the editable content of one text layer in mutable fields and carries it across Parcel
 * boundaries. writeToParcel and the Parcel constructor must keep the same field order: text,
 * align, font, color, then background color. The fields are read back by position, so a change to
 * one side alone misreads every later field. equals compares all five fields, so a copy with the
 * same values counts as unchanged. preload calls the font's getTypeface once, before any later
 * getTypeface call.
 */
package com.renratro.android.obfuscated;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * What a text layer shows: the text, its alignment, its font and its colors. The size, place and
 * turn of the text are kept by the layer settings.
 */
public class TextConfig implements Parcelable {

    /**
     * Android's Parcelable contract needs this public static field named CREATOR to rebuild
     * instances.
     */
    public static final Parcelable.Creator<TextConfig> CREATOR = new Parcelable.Creator<TextConfig>() {
        @Override
        public TextConfig createFromParcel(Parcel in) {
            return new TextConfig(in);
        }

        @Override
        public TextConfig[] newArray(int size) {
            return new TextConfig[size];
        }
    };

    @NonNull
    private String text;
    @NonNull
    private Paint.Align align;
    @NonNull
    private TextStyle font;
    @ColorInt
    private int color;
    @ColorInt
    private int backgroundColor;

    public TextConfig(@NonNull String text, @NonNull Paint.Align align, @NonNull TextStyle font,
                      @ColorInt int color, @ColorInt int backgroundColor) {
        this.text = text;
        this.align = align;
        this.font = font;
        this.color = color;
        this.backgroundColor = backgroundColor;
    }

    public TextConfig(@NonNull Parcel in) {
        this.text = in.readString();
        // The alignment travels as its enum ordinal; for example, CENTER is written as 1 and read
        // back as values()[1].
        this.align = Paint.Align.values()[in.readInt()];
        // TextStyle's class loader is passed so that the parcelled font's class can be found when
        // it is read back.
        this.font = in.readParcelable(TextStyle.class.getClassLoader());
        this.color = in.readInt();
        this.backgroundColor = in.readInt();
    }

    @NonNull
    public String getText() {
        return text;
    }

    public void setText(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    public Paint.Align getAlignment() {
        return align;
    }

    /**
     * Returns the same field as getAlignment; likewise, getTextColor returns the same value as
     * getColor.
     */
    @NonNull
    public Paint.Align getAlign() {
        return align;
    }

    public void setAlignment(@NonNull Paint.Align align) {
        this.align = align;
    }

    @NonNull
    public TextStyle getFont() {
        return font;
    }

    public void setFont(@NonNull TextStyle font) {
        this.font = font;
    }

    @NonNull
    public Typeface getTypeface() {
        return font.getTypeface();
    }

    /**
     * Loads the font's typeface, so that a later {@link #getTypeface()} does not read the font file.
     */
    public void preload() {
        font.getTypeface();
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    @ColorInt
    public int getTextColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Two configs are equal when they show the same: a save state's copy equals the config it was
     * made from, so an unchanged text layer is no new history step.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TextConfig)) {
            return false;
        }
        TextConfig that = (TextConfig) o;
        return text.equals(that.text) && align == that.align && font.equals(that.font)
                && color == that.color && backgroundColor == that.backgroundColor;
    }

    @Override
    public int hashCode() {
        // Only the text is hashed. This stays consistent with equals, since equal configs have
        // equal text, but configs that differ only in color or font share a hash.
        return text.hashCode();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptor is written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(align.ordinal());
        dest.writeParcelable(font, flags);
        dest.writeInt(color);
        dest.writeInt(backgroundColor);
    }
}
