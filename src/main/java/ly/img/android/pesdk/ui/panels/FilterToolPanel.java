/*
 * Shows the filters from UiConfigFilter and stores the clicked one in FilterSettings. onAttached
 * builds the adapter, preselects the entry whose id matches the filter FilterSettings holds now,
 * and registers this panel as the click listener. onItemClick resolves the clicked item against
 * AssetConfig's FilterAsset list before storing it. The show and exit animations fade and slide
 * the tool view by its own height over ANIMATION_DURATION.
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

import com.renratro.android.obfuscated.FilterAsset;
import com.renratro.android.obfuscated.FilterItem;
import com.renratro.android.obfuscated.LayoutIds;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The filter tool: a list of the filters with their previews; choosing one sets it in the
 * {@link FilterSettings}.
 */
public class FilterToolPanel extends AbstractToolPanel implements ListItemBase.OnItemClickListener<FilterItem> {

    public static final int LAYOUT_RES = LayoutIds.imgly_panel_tool_filter;

    public FilterSettings filterSettings;
    public AssetConfig assetConfig;
    public UiConfigFilter uiConfig;
    /**
     * optionList and optionAdapter are set only in onAttached and stay null before it.
     */
    public HorizontalListView optionList;
    public ListItemBase optionAdapter;

    @Keep
    public FilterToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        filterSettings = stateHandler.getStateModel(FilterSettings.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
        uiConfig = stateHandler.getStateModel(UiConfigFilter.class);
    }

    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        // Only FilterSettings is listed to be saved while this panel is active.
        return new Class[]{FilterSettings.class};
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
        optionAdapter.setData(uiConfig.getFilterList());
        // The selection comes from the id of the filter already stored, so reopening the panel
        // marks the filter in use.
        optionAdapter.setSelection(uiConfig.getFilterList().findById(filterSettings.readFilterValue().getId()));
        optionAdapter.setOnItemClickListener(this);
        optionList.setAdapter(optionAdapter);
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void onItemClick(FilterItem item) {
        FilterAsset filter = item.getData(assetConfig.getAssetList(FilterAsset.class));
        // When getData finds nothing and returns null, nothing is stored and the current filter
        // stays.
        if (filter != null) {
            filterSettings.storeFilterValue(filter);
        }
    }

    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View toolView) {
        AnimatorSet set = new AnimatorSet();
        // Fades in while sliding up from one view height below: for a tool view 200 px tall,
        // translationY runs from 200 to 0 alongside alpha 0 to 1. getHeight is read now, so a view
        // not yet laid out gives 0 and only fades.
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
        // Reverse of the show animation: slides down by the view's height while fading out.
        set.playTogether(
                ObjectAnimator.ofFloat(toolView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(toolView, "translationY", 0f, toolView.getHeight()));
        set.addListener(new VisibilityAnimatorListener(toolView));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }
}
