/*
 * A factory for the editor's default text design list. It returns sixteen designs, some from the
 * editor library and the rest subclasses from this package, as fresh objects in a fixed order.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine;

/**
 * The text designs the editor offers by default, in the order of the text design list, so that
 * each entry of the list finds its asset.
 */
public final class TextDesignAssets {

    private TextDesignAssets() {
    }

    /**
     * @return a new instance of each default design
     */
    public static TextDesign[] createDefaults() {
        // Every call builds new objects, so two callers never share a design instance. Index 0 is
        // TextDesignBlocks and index 15 is TextDesignMultiline; an entry added here takes the
        // position it is written in and shifts the ones after it.
        return new TextDesign[]{
                new TextDesignBlocks(), new TextDesignRotated(), new TextDesignBlocksLight(), new TextDesignEqualWidth(),
                new TextDesignMasked(), new TextDesignCelebrate(), new TextDesignSunshine(), new TextDesignMaskedBadge(),
                new TextDesignBlocksCondensed(), new TextDesignCelebrateSimple(), new TextDesignEqualWidthFat(),
                new TextDesignWatercolor(), new TextDesignParticles(), new TextDesignMaskedSpeechBubble(),
                new TextDesignMaskedSpeechBubbleComic(), new TextDesignMultiline()
        };
    }
}
