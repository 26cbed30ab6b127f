/*
 * Lists the brush colours from UiConfigBrush and writes the clicked one into BrushSettings. The
 * constructor takes both state models from the StateHandler. onAttached builds a ListItemBase over
 * the colour list with this panel as its click listener, so each click reaches onItemClick, which
 * stores that item's colour. BrushSettings is the only class kept for history, and the panel fades
 * in and out over 300 ms.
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
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * Tool panel with the brush colours of {@link UiConfigBrush}: a click sets the colour of the
 * brush.
 */
public class ColorOptionBrushToolPanel extends AbstractToolPanel implements ListItemBase.OnItemClickListener<AbstractOptionItem> {

    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_color;

    public final BrushSettings brushSettings;
    public final UiConfigBrush uiConfig;

    @Keep
    public ColorOptionBrushToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        // Both models are fetched once into final fields, so every click writes to the
        // BrushSettings instance fetched here.
        brushSettings = stateHandler.getStateModel(BrushSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigBrush.class);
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
        // Only BrushSettings is listed to be saved while this panel is active; the colour list is
        // config and is not recorded.
        return new Class[]{BrushSettings.class};
    }

    @Override
    public void onAttached(Context context, @NonNull View rootView) {
        super.onAttached(context, rootView);
        HorizontalListView colorList = rootView.findViewById(ViewIds2.optionList);
        // Without an optionList view in the layout the panel shows no colours, onItemClick is
        // never called and no error is raised.
        if (colorList != null) {
            ListItemBase colorAdapter = new ListItemBase();
            colorAdapter.setData(uiConfig.getColorList());
            colorAdapter.setOnItemClickListener(this);
            colorList.setAdapter(colorAdapter);
        }
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void onItemClick(AbstractOptionItem item) {
        // The colour is read from the item's option state at click time, not when the list is
        // built.
        brushSettings.setColor(item.getOptionState().getColor());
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
