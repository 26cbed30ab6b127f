/*
 * Lets the user pick a text colour from UiConfigText and applies it to the selected text layer and
 * to UiStateText. onAttached lists getColorList() with this panel as its click listener.
 * onItemClick finds the selected layer in LayerListSettings and passes its TextConfig, or null
 * when no text layer is selected, with the item's colour to setColor. It then tells the layer that
 * its config changed. getColorList and setColor are the two hooks a subclass overrides, as the
 * background colour panel does; LayerListSettings is the history class and the panel fades in and
 * out over 300 ms.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AbstractOptionItem;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.TextConfig;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import java.util.List;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * Tool panel with the text colours of {@link UiConfigText}, which the text options open: a click
 * sets the colour of the selected text layer and of the next new text.
 */
public class ColorOptionTextForegroundToolPanel extends AbstractToolPanel implements ListItemBase.OnItemClickListener<AbstractOptionItem> {

    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_color;

    public final LayerListSettings layerListSettings;
    public final UiConfigText uiConfig;
    public final UiStateText textState;

    @Keep
    public ColorOptionTextForegroundToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        // The three models are fetched once; subclasses reach uiConfig and textState through these
        // fields.
        layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigText.class);
        textState = stateHandler.getStateModel(UiStateText.class);
    }

    /**
     * @return the colours this panel lists
     */
    protected List<AbstractOptionItem> getColorList() {
        return uiConfig.getTextColorList();
    }

    /**
     * Sets the chosen colour on the text and keeps it for the next new text (UiStateText keeps the
     * text colour under fontSize).
     */
    protected void setColor(@Nullable TextConfig textConfig, int color) {
        textState.setFontSize(color);
        // With null, as when the selection is not a text layer, only textState changes.
        if (textConfig != null) {
            textConfig.setColor(color);
        }
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Override
    public int getHistoryLevel() {
        return 2;
    }

    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        // History tracks LayerListSettings, the model the selected text layer is read from, and
        // not UiStateText.
        return new Class[]{LayerListSettings.class};
    }

    @Override
    public void onAttached(Context context, @NonNull View rootView) {
        super.onAttached(context, rootView);
        HorizontalListView colorList = rootView.findViewById(ViewIds2.optionList);
        if (colorList != null) {
            ListItemBase colorAdapter = new ListItemBase();
            // Calls the overridable getColorList, so a subclass's list is shown without changing
            // this method.
            colorAdapter.setData(getColorList());
            colorAdapter.setOnItemClickListener(this);
            colorList.setAdapter(colorAdapter);
        }
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void onItemClick(AbstractOptionItem item) {
        LayerListSettings.LayerSettings layer = layerListSettings.getSelectedLayer();
        // Any other layer type, or no selection at all, becomes null here instead of failing the
        // cast.
        TextLayerSettings textLayer = layer instanceof TextLayerSettings ? (TextLayerSettings) layer : null;
        setColor(textLayer != null ? textLayer.getTextConfig() : null, item.getOptionState().getColor());
        // The notice follows setColor, so it goes out after the new colour is in the config; with
        // no text layer there is nothing to notify.
        if (textLayer != null) {
            textLayer.notifyTextConfigChanged();
        }
    }

    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Fade only, with no slide: alpha runs from 0 to 1 over 300 ms.
        animatorSet.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f));
        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Mirror of the show animation: alpha runs from 1 to 0 over 300 ms.
        animatorSet.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f));
        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }
}
