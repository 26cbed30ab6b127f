/*
 * Describes one sticker image offered by the sticker tool and carries it across Parcels. Each
 * asset holds its image source, the option mode that decides the panel's options, an optional
 * group id and a temporary flag. Only createTemporaryAsset sets that flag, for a sticker built
 * from embedded image data. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, after the ToolOption part.
 */
package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AssetResources;
import com.renratro.android.obfuscated.ToolOption;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A sticker the sticker tool offers: an image, known by its id. Its option mode tells which
 * options (color, adjustments) the sticker panel offers for it. Stickers that are variants of one
 * family name the id of their {@link com.renratro.android.obfuscated.StickerAssetGroup}.
 */
public class ImageStickerAsset extends ToolOption {

    /**
     * Rebuilds each asset through the Parcel constructor.
     */
    public static final Parcelable.Creator<ImageStickerAsset> CREATOR = new Parcelable.Creator<ImageStickerAsset>() {
        @Override
        public ImageStickerAsset createFromParcel(Parcel in) {
            return new ImageStickerAsset(in);
        }

        @Override
        public ImageStickerAsset[] newArray(int size) {
            return new ImageStickerAsset[size];
        }
    };

    /**
     * The options the sticker panel offers for a sticker.
     */
    public enum OPTION_MODE {
        NO_OPTIONS,
        SOLID_STICKER,
        COLORIZED_STICKER,
        INK_STICKER,
        ADJUSTMENT_OPTIONS
    }

    @NonNull
    private final ImageSource stickerSource;
    @NonNull
    private final OPTION_MODE optionMode;
    @Nullable
    private final String groupId;
    /**
     * True for a sticker that is not one of the app's own, such as one read from a settings file:
     * a settings file embeds its image, since it cannot be found again by its id.
     */
    private boolean temporary;

    public ImageStickerAsset(@NonNull String id, @NonNull ImageSource stickerSource, @NonNull OPTION_MODE optionMode) {
        // Delegates with a null group id, for a sticker that belongs to no group.
        this(id, stickerSource, optionMode, null);
    }

    /**
     * @param groupId the id of the group this sticker is a variant of, or null
     */
    public ImageStickerAsset(@NonNull String id, @NonNull ImageSource stickerSource, @NonNull OPTION_MODE optionMode,
                             @Nullable String groupId) {
        super(id);
        this.stickerSource = stickerSource;
        this.optionMode = optionMode;
        this.groupId = groupId;
    }

    /**
     * Reads in the same order writeToParcel writes: the ToolOption part, then the source, the mode
     * ordinal, the group id and the flag.
     */
    public ImageStickerAsset(@NonNull Parcel in) {
        super(in);
        this.stickerSource = in.readParcelable(ImageSource.class.getClassLoader());
        // The mode travels as its ordinal. Reordering or inserting OPTION_MODE constants therefore
        // changes which mode a written ordinal reads as, and an ordinal past the end throws
        // ArrayIndexOutOfBoundsException.
        this.optionMode = OPTION_MODE.values()[in.readInt()];
        this.groupId = in.readString();
        // The flag travels as an int, and any non-zero value reads as true.
        this.temporary = in.readInt() != 0;
    }

    /**
     * A temporary sticker made from an embedded image.
     *
     * @param imageData the image, Base64 encoded, or its uri
     */
    @NonNull
    public static ImageStickerAsset createTemporaryAsset(@NonNull String id, @NonNull String imageData) {
        // AssetResources parses the data and ImageSource wraps it. The sticker always gets
        // ADJUSTMENT_OPTIONS and no group.
        ImageStickerAsset asset = new ImageStickerAsset(id, ImageSource.create(AssetResources.parse(imageData)),
                OPTION_MODE.ADJUSTMENT_OPTIONS);
        // Set after construction because no constructor takes the flag.
        asset.temporary = true;
        return asset;
    }

    public boolean isTemporary() {
        return temporary;
    }

    @NonNull
    public ImageSource getStickerSource() {
        return stickerSource;
    }

    @NonNull
    public OPTION_MODE getOptionMode() {
        return optionMode;
    }

    @Nullable
    public String getGroupId() {
        return groupId;
    }

    /**
     * @return how many variants the sticker has; a single sticker is its only variant
     */
    public int getVariantCount() {
        // Returns a constant 1, since the asset keeps no list of variants.
        return 1;
    }

    @Override
    @NonNull
    public Class<? extends ToolOption> getOptionClass() {
        return ImageStickerAsset.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(stickerSource, flags);
        // The ordinal is written so the Parcel constructor can index OPTION_MODE.values() with it.
        dest.writeInt(optionMode.ordinal());
        dest.writeString(groupId);
        // Written as 1 or 0 to match the int read back in the Parcel constructor.
        dest.writeInt(temporary ? 1 : 0);
    }
}
