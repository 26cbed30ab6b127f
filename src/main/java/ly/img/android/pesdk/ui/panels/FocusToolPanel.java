/*
 * Shows the focus modes from UiConfigFocus and sets the clicked one in FocusSettings. Item ids
 * double as FocusSettings.MODE ordinals: onAttached uses them to preselect the current mode, and
 * onItemClick uses them to turn a click back into a mode, so list ids and enum order must stay in
 * step. The panel slides and fades by its own height over ANIMATION_DURATION.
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

import com.renratro.android.obfuscated.FocusOptionItem;
import com.renratro.android.obfuscated.LayoutIds;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The focus tool: a list of the focus modes; choosing one sets it in the {@link FocusSettings}.
 */
public class FocusToolPanel extends AbstractToolPanel implements ListItemBase.OnItemClickListener<FocusOptionItem> {

    public static final int LAYOUT_RES = LayoutIds.imgly_panel_tool_focus;

    public FocusSettings focusSettings;
    public UiConfigFocus uiConfig;
    /**
     * Set in onAttached, as is optionAdapter; both are null before it.
     */
    public HorizontalListView optionList;
    public ListItemBase optionAdapter;

    @Keep
    public FocusToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        focusSettings = stateHandler.getStateModel(FocusSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigFocus.class);
    }

    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        // Only FocusSettings is listed to be saved while this panel is active.
        return new Class[]{FocusSettings.class};
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RES;
    }

    @Override
    public void onAttached(Context context, @NonNull View toolView) {
        super.onAttached(context, toolView);
        optionList = toolView.findViewById(ViewIds2.optionList);
        optionAdapter = new ListItemBase();
        optionAdapter.setData(uiConfig.getOptionList());
        // The entry of the current mode starts selected; entry ids are the modes' ordinals.
        for (FocusOptionItem item : uiConfig.getOptionList()) {
            // The loop does not stop at a match, so if two items share the current ordinal the
            // later one ends up selected; with no match setSelection is never called.
            if (item.getId() == focusSettings.getFocusMode().ordinal()) {
                optionAdapter.setSelection(item);
            }
        }
        optionAdapter.setOnItemClickListener(this);
        optionList.setAdapter(optionAdapter);
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void onItemClick(FocusOptionItem item) {
        // The id indexes MODE.values() directly: an item with id 2 sets the third mode, and an id
        // below 0 or not less than the number of modes throws ArrayIndexOutOfBoundsException.
        focusSettings.setFocusMode(FocusSettings.MODE.values()[item.getId()]);
    }

    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View toolView) {
        AnimatorSet set = new AnimatorSet();
        // Same slide and fade as the filter panel: up from one view height below while alpha runs
        // from 0 to 1.
        set.playTogether(
                ObjectAnimator.ofFloat(toolView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(toolView, "translationY", toolView.getHeight(), 0f));
        set.addListener(new VisibilityAnimatorListener(toolView));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View toolView) {
        AnimatorSet set = new AnimatorSet();
        // Slides down by the view's height while fading out; a height of 0 leaves only the fade.
        set.playTogether(
                ObjectAnimator.ofFloat(toolView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(toolView, "translationY", 0f, toolView.getHeight()));
        set.addListener(new VisibilityAnimatorListener(toolView));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }
}
