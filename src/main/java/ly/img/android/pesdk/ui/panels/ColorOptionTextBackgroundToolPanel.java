/*
 * Reuses the text colour panel for background colours. It swaps the list for UiConfigText's
 * background colours and overrides setColor, so the base class's onItemClick, with its
 * selected-layer lookup and change notification, drives both panels.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AbstractOptionItem;
import com.renratro.android.obfuscated.TextConfig;

import java.util.List;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Tool panel with the text background colours of the text config: a click sets the background
 * of the selected text layer and of the next new text.
 */
public class ColorOptionTextBackgroundToolPanel extends ColorOptionTextForegroundToolPanel {

    @Keep
    public ColorOptionTextBackgroundToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    protected List<AbstractOptionItem> getColorList() {
        // The base onAttached reads this list, so this override alone decides what the panel
        // shows.
        return uiConfig.getTextBackgroundColorList();
    }

    /**
     * UiStateText keeps the background colour of the next new text under textColor.
     */
    @Override
    protected void setColor(@Nullable TextConfig textConfig, int color) {
        textState.setTextColor(color);
        // A null config means no text layer is selected, so only textState is updated.
        if (textConfig != null) {
            textConfig.setBackgroundColor(color);
        }
    }
}
