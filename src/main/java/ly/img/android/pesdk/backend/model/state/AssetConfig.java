package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AncientLutFilter;
import com.renratro.android.obfuscated.AssetList;
import com.renratro.android.obfuscated.BlueShadowsLutFilter;
import com.renratro.android.obfuscated.CropAspect;
import com.renratro.android.obfuscated.DrawableIds5;
import com.renratro.android.obfuscated.EightiesLutFilter;
import com.renratro.android.obfuscated.ElderLutFilter;
import com.renratro.android.obfuscated.FilterAsset;
import com.renratro.android.obfuscated.FrameAsset;
import com.renratro.android.obfuscated.K2LutFilter;
import com.renratro.android.obfuscated.KeenLutFilter;
import com.renratro.android.obfuscated.Lut1920Filter;
import com.renratro.android.obfuscated.OverlayAsset;
import com.renratro.android.obfuscated.PaleLutFilter;
import com.renratro.android.obfuscated.PitchedLutFilter;
import com.renratro.android.obfuscated.StickerPackages;
import com.renratro.android.obfuscated.SummerLutFilter;
import com.renratro.android.obfuscated.SunsetDuotoneFilter;
import com.renratro.android.obfuscated.TexasLutFilter;
import com.renratro.android.obfuscated.TextDesignAssets;
import com.renratro.android.obfuscated.TextStyle;
import com.renratro.android.obfuscated.ToolOption;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * This state contains all configurable asset configs.
 */
public class AssetConfig extends Settings<AssetConfig.Event> implements Parcelable {
    /**
     * Parcel factory; createFromParcel reads fields in the order writeToParcel wrote them.
     */
    public static final Creator<AssetConfig> CREATOR = new Creator<AssetConfig>() {
        public AssetConfig createFromParcel(Parcel in) {
            return new AssetConfig(in);
        }

        public AssetConfig[] newArray(int size) {
            return new AssetConfig[size];
        }
    };
    /**
     * {@link ToolOption}'s are stored in {@link AssetList}'s will be separate by there type
     */
    public HashMap<Class<? extends ToolOption>, AssetList<? extends ToolOption>> configs = new HashMap<Class<? extends ToolOption>, AssetList<? extends ToolOption>>();

    /**
     * Every new config starts with a crop list: NONE first, then fixed ratios such as 16 by 9 and
     * its 9 by 16 mirror.
     */
    public AssetConfig() {
        super(Event.class);
        // getAssetList creates and registers the list, so these defaults land in configs.
        AssetList<CropAspect> configList = getAssetList(CropAspect.class);
        configList.add(CropAspect.NONE);
        configList.add(new CropAspect("imgly_crop_1_1", 1, 1, false));
        configList.add(new CropAspect("imgly_crop_16_9", 16, 9, false));
        configList.add(new CropAspect("imgly_crop_9_16", 9, 16, false));
        configList.add(new CropAspect("imgly_crop_4_3", 4, 3, false));
        configList.add(new CropAspect("imgly_crop_3_4", 3, 4, false));
        configList.add(new CropAspect("imgly_crop_3_2", 3, 2, false));
        configList.add(new CropAspect("imgly_crop_2_3", 2, 3, false));
        // And a filter list: no filter first, then the LUT and duotone filters.
        getAssetList(FilterAsset.class).addAssets(FilterAsset.DEFAULT, new AncientLutFilter(), new BlueShadowsLutFilter(),
                new EightiesLutFilter(), new ElderLutFilter(), new K2LutFilter(), new KeenLutFilter(), new PaleLutFilter(),
                new PitchedLutFilter(), new SummerLutFilter(), new TexasLutFilter(), new Lut1920Filter(), new SunsetDuotoneFilter());
        // And the overlays, no overlay first.
        getAssetList(OverlayAsset.class).addAssets(OverlayAsset.NONE,
                new OverlayAsset("imgly_overlay_golden", ImageSource.create(DrawableIds5.imgly_overlay_golden)),
                new OverlayAsset("imgly_overlay_lightleak1", ImageSource.create(DrawableIds5.imgly_overlay_lightleak1)),
                new OverlayAsset("imgly_overlay_mosaic", ImageSource.create(DrawableIds5.imgly_overlay_mosaic)),
                new OverlayAsset("imgly_overlay_paper", ImageSource.create(DrawableIds5.imgly_overlay_paper)),
                new OverlayAsset("imgly_overlay_rain", ImageSource.create(DrawableIds5.imgly_overlay_rain)),
                new OverlayAsset("imgly_overlay_vintage", ImageSource.create(DrawableIds5.imgly_overlay_vintage)));
        // And the frames, no frame first; each fits every crop at the width the user sets.
        getAssetList(FrameAsset.class).addAssets(FrameAsset.NONE,
                new FrameAsset("imgly_frame_artdecor", 0, FrameAsset.ANY, FrameAsset.ANY),
                new FrameAsset("imgly_frame_woodpassepartout", 1, FrameAsset.ANY, FrameAsset.ANY),
                new FrameAsset("imgly_frame_blackpassepartout", 2, FrameAsset.ANY, FrameAsset.ANY),
                new FrameAsset("imgly_frame_dia", 3, FrameAsset.ANY, FrameAsset.ANY));
        // And the fonts the text list and the text designs name, each read from its file under the assets.
        addAssets(new TextStyle("imgly_font_campton_bold", "fonts/imgly_font_campton_bold.ttf"),
                new TextStyle("imgly_font_montserrat_light", "fonts/imgly_font_montserrat_light.ttf"),
                new TextStyle("imgly_font_permanent_marker", "fonts/imgly_font_permanent_marker.ttf"),
                new TextStyle("imgly_font_wolesbro", "fonts/imgly_font_wolesbro.ttf"));
        // And the text designs, which the text design list names by id.
        addAssets(TextDesignAssets.createDefaults());
        // And the stickers of the editor's sticker packages.
        getAssetList(ImageStickerAsset.class).addAssets(StickerPackages.createAssets());
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    /**
     * This method adds the Assets to the {@link AssetConfig}
     *
     * @param newConfigs the list of configs to add
     */
    public void addAssets(@NonNull ToolOption... newConfigs) {
        // Adds without overwriting; how duplicates are treated is left to AssetList.add.
        addAssetsWithMode(false, newConfigs);
    }

    /**
     * This method does add the Assets in the AssetConfiguration.
     *
     * <p>
     * Notice: Do not use this method if you don't know what you are doing,
     * there should be a more specific method for your needs.
     *
     * @param newConfigs the Assets to add
     * @param overwrite  set this to <code>true</code> you want to override existing assets
     */
    public void addAssetsWithMode(Boolean overwrite, @NonNull ToolOption... newConfigs) {
        // The last list is cached, so consecutive options of the same type reuse it without
        // another map lookup.
        AssetList<ToolOption> configList = null;
        for (ToolOption config : newConfigs) {
            // Grouping uses getType(), so a subclass can join its parent type's list.
            Class<ToolOption> type = (Class<ToolOption>) config.getOptionClass();
            // A different type only swaps the cached list and never drops assets already added.
            if (configList == null || type != configList.getType()) {
                configList = getAssetList(type);
            }

            // put replaces an existing entry; add appends.
            if (overwrite) {
                configList.put(config);
            } else {
                configList.add(config);
            }

        }
    }

    /**
     * This method returns the asset with the specific {@link ToolOption} type and this ID.
     *
     * @param id The ID of the asset you want to get.
     * @return asset of type T with this ID and Type of T
     * @throws RuntimeException - if the Asset can not find
     */
    @NonNull
    public <T extends ToolOption> T getAsset(@NonNull Class<T> tClass, String id) {
        // Same lookup as findAsset, but a missing type or id ends in an exception instead of null.
        T config = findAsset(tClass, id);
        if (config == null) {
            throw new RuntimeException("No asset found with ID \"" + id + "\" and type \"" + tClass + "\"");
        } else {
            return config;
        }
    }

    /**
     * Returns an Asset of an asset list with this type
     *
     * @param tClass the type of the Asset
     * @param id     the ID to find
     * @return the {@link ToolOption} object or null if not exists
     */
    @Nullable
    public <T extends ToolOption> T findAsset(@NonNull Class<T> tClass, String id) {
        // An unknown type gives null here and, unlike getAssetList, creates no empty list.
        AssetList<T> toolOptions = (AssetList<T>) configs.get(tClass);
        if (toolOptions != null) {
            return toolOptions.get(id);
        }
        return null;
    }

    /**
     * Returns the Asset list with elements from this type
     *
     * @param type the type of the Assets
     * @return the list of ToolOptions the return is not null, if the list is not in the asset configuration it will one created and added automatically
     */
    @NonNull
    public <T extends ToolOption> AssetList<T> getAssetList(@NonNull Class<T> type) {
        AssetList<T> configList = (AssetList<T>) configs.get(type);
        // The first request for a type creates an empty list and stores it, so later adds reach
        // the same instance.
        if (configList == null) {
            configList = new AssetList<T>(type);
            configs.put(type, configList);
        }
        return configList;
    }

    /**
     * The events of this state
     */
    public static enum Event {
        CONFIG_DIRTY
    }

    // ------- PARCELABLE STUFF --------

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Parcel layout: entry count, then for each entry the class key followed by its list. The
        // Parcel constructor reads in this exact order.
        dest.writeInt(configs.size());
        for (Map.Entry<Class<? extends ToolOption>, AssetList<? extends ToolOption>> entry : configs.entrySet()) {
            dest.writeSerializable(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public AssetConfig(Parcel in) {
        super(in);

        int size = in.readInt();
        // Replaces the map set up by the field initializer; the crop defaults from the no-arg
        // constructor do not apply here.
        configs = new HashMap<Class<? extends ToolOption>, AssetList<? extends ToolOption>>(size);
        for (int i = 0; i < size; i++) {
            // The key is read first because its class loader is needed to rebuild the list after
            // it.
            Class<? extends ToolOption> key = (Class<? extends ToolOption>) in.readSerializable();
            AssetList<? extends ToolOption> value = in.readParcelable(key.getClassLoader());
            configs.put(key, value);
        }
    }
}
