/*
 * Maps TextDesignRowTriple.Orientation values to small case numbers through two arrays indexed by
 * ordinal: left maps to 1, right to 2, and any other constant keeps the default 0. Both arrays are
 * sized from values().length, so they follow the enum's size, and both hold the same mapping; the
 * second is created inside the static block instead of at its declaration.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.text_design.model.row.block.TextDesignRowTriple;

public final class TextDesignOrientationSwitchMap {
    public static final int[] $SwitchMap$ly$img$android$pesdk$backend$text_design$model$row$block$TextDesignRowTriple$Orientation = new int[TextDesignRowTriple.Orientation.values().length];
    public static final int[] $SwitchMap$ly$img$android$pesdk$backend$text_design$model$row$block$TextDesignRowTriple$Orientation$;

    static {
        // The first array already exists here, because field initializers and the static block run
        // in textual order.
        $SwitchMap$ly$img$android$pesdk$backend$text_design$model$row$block$TextDesignRowTriple$Orientation[TextDesignRowTriple.Orientation.left.ordinal()] = 1;
        $SwitchMap$ly$img$android$pesdk$backend$text_design$model$row$block$TextDesignRowTriple$Orientation[TextDesignRowTriple.Orientation.right.ordinal()] = 2;
        $SwitchMap$ly$img$android$pesdk$backend$text_design$model$row$block$TextDesignRowTriple$Orientation$ = new int[TextDesignRowTriple.Orientation.values().length];
        $SwitchMap$ly$img$android$pesdk$backend$text_design$model$row$block$TextDesignRowTriple$Orientation$[TextDesignRowTriple.Orientation.left.ordinal()] = 1;
        $SwitchMap$ly$img$android$pesdk$backend$text_design$model$row$block$TextDesignRowTriple$Orientation$[TextDesignRowTriple.Orientation.right.ordinal()] = 2;
    }
}
