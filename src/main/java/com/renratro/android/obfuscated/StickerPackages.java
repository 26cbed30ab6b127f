/*
 * Turns two fixed tables of stickers into editor objects on demand. createAssets gives one flat
 * array of ImageStickerAsset, and createCategories gives one StickerCategoryItem per table,
 * holding one ImageStickerItem per row. Both read the same rows, so an asset and an item built
 * from one row share their id and image. Each row is an Object array of id, name string resource
 * and drawable resource, read by position and cast when used, so a malformed row fails only when
 * one of the methods runs. Nothing is cached: every call builds new objects.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;

/**
 * The sticker packages the editor comes with, emoticons and shapes: each sticker's id, the string
 * of its name and its image. The images are plain placeholders of one colour.
 */
public final class StickerPackages {

    /**
     * The emoticons: coloured images, offered with the adjustment options.
     */
    private static final Object[][] EMOTICONS = {
            {"imgly_sticker_emoticons_alien", R.string.imgly_sticker_name_emoticons_alien, R.drawable.imgly_sticker_emoticons_alien},
            {"imgly_sticker_emoticons_angel", R.string.imgly_sticker_name_emoticons_angel, R.drawable.imgly_sticker_emoticons_angel},
            {"imgly_sticker_emoticons_angry", R.string.imgly_sticker_name_emoticons_angry, R.drawable.imgly_sticker_emoticons_angry},
            {"imgly_sticker_emoticons_anxious", R.string.imgly_sticker_name_emoticons_anxious, R.drawable.imgly_sticker_emoticons_anxious},
            {"imgly_sticker_emoticons_asleep", R.string.imgly_sticker_name_emoticons_asleep, R.drawable.imgly_sticker_emoticons_asleep},
            {"imgly_sticker_emoticons_attention", R.string.imgly_sticker_name_emoticons_attention, R.drawable.imgly_sticker_emoticons_attention},
            {"imgly_sticker_emoticons_baby_chicken", R.string.imgly_sticker_name_emoticons_baby_chicken, R.drawable.imgly_sticker_emoticons_baby_chicken},
            {"imgly_sticker_emoticons_batman", R.string.imgly_sticker_name_emoticons_batman, R.drawable.imgly_sticker_emoticons_batman},
            {"imgly_sticker_emoticons_beer", R.string.imgly_sticker_name_emoticons_beer, R.drawable.imgly_sticker_emoticons_beer},
            {"imgly_sticker_emoticons_blush", R.string.imgly_sticker_name_emoticons_blush, R.drawable.imgly_sticker_emoticons_blush},
            {"imgly_sticker_emoticons_boxer", R.string.imgly_sticker_name_emoticons_boxer, R.drawable.imgly_sticker_emoticons_boxer},
            {"imgly_sticker_emoticons_business", R.string.imgly_sticker_name_emoticons_business, R.drawable.imgly_sticker_emoticons_business},
            {"imgly_sticker_emoticons_chicken", R.string.imgly_sticker_name_emoticons_chicken, R.drawable.imgly_sticker_emoticons_chicken},
            {"imgly_sticker_emoticons_cool", R.string.imgly_sticker_name_emoticons_cool, R.drawable.imgly_sticker_emoticons_cool},
            {"imgly_sticker_emoticons_cry", R.string.imgly_sticker_name_emoticons_cry, R.drawable.imgly_sticker_emoticons_cry},
            {"imgly_sticker_emoticons_deceased", R.string.imgly_sticker_name_emoticons_deceased, R.drawable.imgly_sticker_emoticons_deceased},
            {"imgly_sticker_emoticons_devil", R.string.imgly_sticker_name_emoticons_devil, R.drawable.imgly_sticker_emoticons_devil},
            {"imgly_sticker_emoticons_duckface", R.string.imgly_sticker_name_emoticons_duckface, R.drawable.imgly_sticker_emoticons_duckface},
            {"imgly_sticker_emoticons_furious", R.string.imgly_sticker_name_emoticons_furious, R.drawable.imgly_sticker_emoticons_furious},
            {"imgly_sticker_emoticons_grin", R.string.imgly_sticker_name_emoticons_grin, R.drawable.imgly_sticker_emoticons_grin},
            {"imgly_sticker_emoticons_guitar", R.string.imgly_sticker_name_emoticons_guitar, R.drawable.imgly_sticker_emoticons_guitar},
            {"imgly_sticker_emoticons_harry_potter", R.string.imgly_sticker_name_emoticons_harry_potter, R.drawable.imgly_sticker_emoticons_harry_potter},
            {"imgly_sticker_emoticons_hippie", R.string.imgly_sticker_name_emoticons_hippie, R.drawable.imgly_sticker_emoticons_hippie},
            {"imgly_sticker_emoticons_hitman", R.string.imgly_sticker_name_emoticons_hitman, R.drawable.imgly_sticker_emoticons_hitman},
            {"imgly_sticker_emoticons_humourous", R.string.imgly_sticker_name_emoticons_humourous, R.drawable.imgly_sticker_emoticons_humourous},
            {"imgly_sticker_emoticons_idea", R.string.imgly_sticker_name_emoticons_idea, R.drawable.imgly_sticker_emoticons_idea},
            {"imgly_sticker_emoticons_impatient", R.string.imgly_sticker_name_emoticons_impatient, R.drawable.imgly_sticker_emoticons_impatient},
            {"imgly_sticker_emoticons_kiss", R.string.imgly_sticker_name_emoticons_kiss, R.drawable.imgly_sticker_emoticons_kiss},
            {"imgly_sticker_emoticons_kisses", R.string.imgly_sticker_name_emoticons_kisses, R.drawable.imgly_sticker_emoticons_kisses},
            {"imgly_sticker_emoticons_laugh", R.string.imgly_sticker_name_emoticons_laugh, R.drawable.imgly_sticker_emoticons_laugh},
            {"imgly_sticker_emoticons_loud_cry", R.string.imgly_sticker_name_emoticons_loud_cry, R.drawable.imgly_sticker_emoticons_loud_cry},
            {"imgly_sticker_emoticons_loving", R.string.imgly_sticker_name_emoticons_loving, R.drawable.imgly_sticker_emoticons_loving},
            {"imgly_sticker_emoticons_masked", R.string.imgly_sticker_name_emoticons_masked, R.drawable.imgly_sticker_emoticons_masked},
            {"imgly_sticker_emoticons_music", R.string.imgly_sticker_name_emoticons_music, R.drawable.imgly_sticker_emoticons_music},
            {"imgly_sticker_emoticons_nerd", R.string.imgly_sticker_name_emoticons_nerd, R.drawable.imgly_sticker_emoticons_nerd},
            {"imgly_sticker_emoticons_ninja", R.string.imgly_sticker_name_emoticons_ninja, R.drawable.imgly_sticker_emoticons_ninja},
            {"imgly_sticker_emoticons_not_speaking_to_you", R.string.imgly_sticker_name_emoticons_not_speaking_to_you, R.drawable.imgly_sticker_emoticons_not_speaking_to_you},
            {"imgly_sticker_emoticons_pig", R.string.imgly_sticker_name_emoticons_pig, R.drawable.imgly_sticker_emoticons_pig},
            {"imgly_sticker_emoticons_pumpkin", R.string.imgly_sticker_name_emoticons_pumpkin, R.drawable.imgly_sticker_emoticons_pumpkin},
            {"imgly_sticker_emoticons_question", R.string.imgly_sticker_name_emoticons_question, R.drawable.imgly_sticker_emoticons_question},
            {"imgly_sticker_emoticons_rabbit", R.string.imgly_sticker_name_emoticons_rabbit, R.drawable.imgly_sticker_emoticons_rabbit},
            {"imgly_sticker_emoticons_sad", R.string.imgly_sticker_name_emoticons_sad, R.drawable.imgly_sticker_emoticons_sad},
            {"imgly_sticker_emoticons_sick", R.string.imgly_sticker_name_emoticons_sick, R.drawable.imgly_sticker_emoticons_sick},
            {"imgly_sticker_emoticons_skateboard", R.string.imgly_sticker_name_emoticons_skateboard, R.drawable.imgly_sticker_emoticons_skateboard},
            {"imgly_sticker_emoticons_skull", R.string.imgly_sticker_name_emoticons_skull, R.drawable.imgly_sticker_emoticons_skull},
            {"imgly_sticker_emoticons_sleepy", R.string.imgly_sticker_name_emoticons_sleepy, R.drawable.imgly_sticker_emoticons_sleepy},
            {"imgly_sticker_emoticons_smile", R.string.imgly_sticker_name_emoticons_smile, R.drawable.imgly_sticker_emoticons_smile},
            {"imgly_sticker_emoticons_smoking", R.string.imgly_sticker_name_emoticons_smoking, R.drawable.imgly_sticker_emoticons_smoking},
            {"imgly_sticker_emoticons_sobbing", R.string.imgly_sticker_name_emoticons_sobbing, R.drawable.imgly_sticker_emoticons_sobbing},
            {"imgly_sticker_emoticons_star", R.string.imgly_sticker_name_emoticons_star, R.drawable.imgly_sticker_emoticons_star},
            {"imgly_sticker_emoticons_steaming_furious", R.string.imgly_sticker_name_emoticons_steaming_furious, R.drawable.imgly_sticker_emoticons_steaming_furious},
            {"imgly_sticker_emoticons_sunbathing", R.string.imgly_sticker_name_emoticons_sunbathing, R.drawable.imgly_sticker_emoticons_sunbathing},
            {"imgly_sticker_emoticons_tired", R.string.imgly_sticker_name_emoticons_tired, R.drawable.imgly_sticker_emoticons_tired},
            {"imgly_sticker_emoticons_tongue_out_wink", R.string.imgly_sticker_name_emoticons_tongue_out_wink, R.drawable.imgly_sticker_emoticons_tongue_out_wink},
            {"imgly_sticker_emoticons_wave", R.string.imgly_sticker_name_emoticons_wave, R.drawable.imgly_sticker_emoticons_wave},
            {"imgly_sticker_emoticons_wide_grin", R.string.imgly_sticker_name_emoticons_wide_grin, R.drawable.imgly_sticker_emoticons_wide_grin},
            {"imgly_sticker_emoticons_wink", R.string.imgly_sticker_name_emoticons_wink, R.drawable.imgly_sticker_emoticons_wink},
            {"imgly_sticker_emoticons_wrestler", R.string.imgly_sticker_name_emoticons_wrestler, R.drawable.imgly_sticker_emoticons_wrestler},
    };

    /**
     * The shapes: one-coloured images, offered with a solid colour.
     */
    private static final Object[][] SHAPES = {
            {"imgly_sticker_shapes_arrow_02", R.string.imgly_sticker_name_shapes_arrow_02, R.drawable.imgly_sticker_shapes_arrow_02},
            {"imgly_sticker_shapes_arrow_03", R.string.imgly_sticker_name_shapes_arrow_03, R.drawable.imgly_sticker_shapes_arrow_03},
            {"imgly_sticker_shapes_badge_01", R.string.imgly_sticker_name_shapes_badge_01, R.drawable.imgly_sticker_shapes_badge_01},
            {"imgly_sticker_shapes_badge_04", R.string.imgly_sticker_name_shapes_badge_04, R.drawable.imgly_sticker_shapes_badge_04},
            {"imgly_sticker_shapes_badge_06", R.string.imgly_sticker_name_shapes_badge_06, R.drawable.imgly_sticker_shapes_badge_06},
            {"imgly_sticker_shapes_badge_08", R.string.imgly_sticker_name_shapes_badge_08, R.drawable.imgly_sticker_shapes_badge_08},
            {"imgly_sticker_shapes_badge_11", R.string.imgly_sticker_name_shapes_badge_11, R.drawable.imgly_sticker_shapes_badge_11},
            {"imgly_sticker_shapes_badge_12", R.string.imgly_sticker_name_shapes_badge_12, R.drawable.imgly_sticker_shapes_badge_12},
            {"imgly_sticker_shapes_badge_13", R.string.imgly_sticker_name_shapes_badge_13, R.drawable.imgly_sticker_shapes_badge_13},
            {"imgly_sticker_shapes_badge_15", R.string.imgly_sticker_name_shapes_badge_15, R.drawable.imgly_sticker_shapes_badge_15},
            {"imgly_sticker_shapes_badge_18", R.string.imgly_sticker_name_shapes_badge_18, R.drawable.imgly_sticker_shapes_badge_18},
            {"imgly_sticker_shapes_badge_19", R.string.imgly_sticker_name_shapes_badge_19, R.drawable.imgly_sticker_shapes_badge_19},
            {"imgly_sticker_shapes_badge_20", R.string.imgly_sticker_name_shapes_badge_20, R.drawable.imgly_sticker_shapes_badge_20},
            {"imgly_sticker_shapes_badge_28", R.string.imgly_sticker_name_shapes_badge_28, R.drawable.imgly_sticker_shapes_badge_28},
            {"imgly_sticker_shapes_badge_32", R.string.imgly_sticker_name_shapes_badge_32, R.drawable.imgly_sticker_shapes_badge_32},
            {"imgly_sticker_shapes_badge_35", R.string.imgly_sticker_name_shapes_badge_35, R.drawable.imgly_sticker_shapes_badge_35},
            {"imgly_sticker_shapes_badge_36", R.string.imgly_sticker_name_shapes_badge_36, R.drawable.imgly_sticker_shapes_badge_36},
            {"imgly_sticker_shapes_spray_01", R.string.imgly_sticker_name_shapes_spray_01, R.drawable.imgly_sticker_shapes_spray_01},
            {"imgly_sticker_shapes_spray_03", R.string.imgly_sticker_name_shapes_spray_03, R.drawable.imgly_sticker_shapes_spray_03},
            {"imgly_sticker_shapes_spray_04", R.string.imgly_sticker_name_shapes_spray_04, R.drawable.imgly_sticker_shapes_spray_04},
    };

    /**
     * The class has no instances; its tables and methods are all static.
     */
    private StickerPackages() {
    }

    /**
     * @return the stickers of both packages, as assets
     */
    @NonNull
    public static ImageStickerAsset[] createAssets() {
        // One array holds both tables, emoticons first. With 58 emoticons and 20 shapes, it has 78
        // slots.
        ImageStickerAsset[] assets = new ImageStickerAsset[EMOTICONS.length + SHAPES.length];
        for (int i = 0; i < EMOTICONS.length; i++) {
            // Emoticon i goes to slot i, with the adjustment option mode.
            assets[i] = createAsset(EMOTICONS[i], ImageStickerAsset.OPTION_MODE.ADJUSTMENT_OPTIONS);
        }
        for (int i = 0; i < SHAPES.length; i++) {
            // Shapes are offset by the emoticon count, so the first shape lands in slot 58 and the
            // last in slot 77, keeping the table's order.
            assets[EMOTICONS.length + i] = createAsset(SHAPES[i], ImageStickerAsset.OPTION_MODE.SOLID_STICKER);
        }
        // Every slot is filled, because the two loops together cover indices 0 to length minus 1.
        return assets;
    }

    /**
     * @return the categories of the sticker tool, emoticons then shapes, each shown by its first
     * sticker
     */
    @NonNull
    public static StickerCategoryItem[] createCategories() {
        // Category names and sticker names are resolved through AppContextHolder.getAppResource()
        // while this runs, so it must be usable by then. The names stay in the locale active at
        // that moment.
        return new StickerCategoryItem[]{
                createCategory("imgly_sticker_category_emoticons", R.string.imgly_sticker_category_name_emoticons, EMOTICONS),
                createCategory("imgly_sticker_category_shapes", R.string.imgly_sticker_category_name_shapes, SHAPES)
        };
    }

    /**
     * Builds one asset from a row; the option mode comes from the caller, not from the row.
     */
    private static ImageStickerAsset createAsset(Object[] sticker, ImageStickerAsset.OPTION_MODE optionMode) {
        // Only column 0, the id, and column 2, the drawable, are used; column 1, the name, is not
        // read for assets. A column that is not of the cast type throws ClassCastException.
        return new ImageStickerAsset((String) sticker[0], ImageSource.create((int) sticker[2]), optionMode);
    }

    /**
     * Builds one category from a whole table: the id and name resource belong to the category, and
     * the rows supply its stickers.
     */
    private static StickerCategoryItem createCategory(String id, int nameRes, Object[][] stickers) {
        // One item per row, in table order.
        ImageStickerItem[] items = new ImageStickerItem[stickers.length];
        for (int i = 0; i < stickers.length; i++) {
            // Column 1 is cast to int and resolved to text right here, unlike in createAsset.
            String name = AppContextHolder.getAppResource().getString((int) stickers[i][1]);
            // Uses the same id and drawable as createAsset uses for this row, so the item and the
            // asset match.
            items[i] = new ImageStickerItem((String) stickers[i][0], name, ImageSource.create((int) stickers[i][2]));
        }
        // items[0] comes from the first row, so the emoticons category shows the thumbnail of
        // imgly_sticker_emoticons_alien and the shapes category that of
        // imgly_sticker_shapes_arrow_02. An empty table would throw ArrayIndexOutOfBoundsException
        // at this line. The name resource goes to the constructor that resolves it.
        return new StickerCategoryItem(id, nameRes, items[0].getThumbnail(), items);
    }
}
