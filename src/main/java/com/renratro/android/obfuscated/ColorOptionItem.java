/*
 * A sticker option item that carries a colour and draws it onto its icon when bound. The colour
 * travels through a Parcel after the fields StickerOption writes. The Parcel constructor must
 * therefore read it at the same position, right after super(in).
 */
package com.renratro.android.obfuscated;

import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * A sticker option that shows a colour, the sticker's ink (id 2) or tint (id 1) colour, on its
 * icon.
 */
public class ColorOptionItem extends StickerOption {

    /**
     * Rebuilds items through the Parcel constructor, so the super data and the colour are read in
     * the order they were written.
     */
    public static final Parcelable.Creator<ColorOptionItem> CREATOR = new Parcelable.Creator<ColorOptionItem>() {
        @Override
        public ColorOptionItem createFromParcel(Parcel source) {
            return new ColorOptionItem(source);
        }

        @Override
        public ColorOptionItem[] newArray(int size) {
            return new ColorOptionItem[size];
        }
    };

    @ColorInt
    private int color;
    private boolean enabled = true;

    public ColorOptionItem(int id, @ColorInt int color) {
        super(id);
        this.color = color;
    }

    public ColorOptionItem(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the colour after the super data.
        color = in.readInt();
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A layout of its own, so the tinted views are not reused for the other options.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.imgly_list_item_option_color;
    }

    /**
     * Tints the option's icon with its colour.
     */
    @Override
    public void onBind(@NonNull View item) {
        View image = item.findViewById(ViewIds2.image);
        // MULTIPLY keeps the icon's shape and shading: white pixels take exactly the colour, and
        // darker pixels stay darker.
        if (image instanceof ImageView) {
            ((ImageView) image).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(color);
    }
}
