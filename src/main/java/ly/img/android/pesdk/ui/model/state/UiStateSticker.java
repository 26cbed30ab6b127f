/*
 * Keeps one integer between openings of the sticker tool: the index of the category chosen last.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * The state of the sticker tool while the editor runs: the sticker category chosen last, which the
 * tool opens on again.
 */
public class UiStateSticker extends ImglyState {

    /**
     * Starts at 0, the first category; the setter stores any int without a range check.
     */
    private int lastCategoryIndex = 0;

    /**
     * @return the position of the category chosen last in the category list
     */
    public int getLastCategoryIndex() {
        return lastCategoryIndex;
    }

    public void setLastCategoryIndex(int index) {
        lastCategoryIndex = index;
    }
}
