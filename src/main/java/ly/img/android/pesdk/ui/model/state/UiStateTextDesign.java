/*
 * Keeps the chosen text design name and index. Each is null until set, then filled on first read
 * from a default of the UiConfigTextDesign model fetched in onAttached.
 */
package ly.img.android.pesdk.ui.model.state;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class UiStateTextDesign extends ImglyState {

    public String designName = null;
    public Integer designIndex = null;
    public UiConfigTextDesign designConfig = null;

    @Override
    public void onAttached(@NonNull StateHandler stateHandler) {
        // Set here so the getters can fall back to it; reading them before attachment dereferences
        // null.
        designConfig = stateHandler.getStateModel(UiConfigTextDesign.class);
    }

    public UiStateTextDesign setDesignName(@NonNull String designName) {
        this.designName = designName;
        return this;
    }

    @NonNull
    public String getDesignName() {
        if (designName == null) {
            designName = designConfig.getDefaultLayoutId();
        }
        return designName;
    }

    public int getDesignIndex() {
        // Once filled, the default stays cached; setDesignIndex(null) clears it so the next read
        // fetches it again.
        if (designIndex == null) {
            designIndex = designConfig.getDefaultTextColor();
        }
        return designIndex;
    }

    public UiStateTextDesign setDesignIndex(Integer designIndex) {
        this.designIndex = designIndex;
        return this;
    }
}
