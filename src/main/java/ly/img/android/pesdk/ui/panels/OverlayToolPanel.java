/*
 * Connects three controls to OverlaySettings: a list of overlays, a list of blend modes and an
 * intensity slider. onAttached finds each view, any of which may be missing, and builds adapters
 * that preselect the current overlay and blend mode. Overlay clicks go to onItemClick and blend
 * mode clicks to onBlendModeClick, while the slider reports to onValueChanged and
 * onValueCommitted. Blend mode items carry BlendMode ordinals as ids, and overlay items are
 * resolved against AssetConfig's OverlayAsset list before being stored.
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

import com.renratro.android.obfuscated.LayoutIds;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.OverlayAsset;
import com.renratro.android.obfuscated.OverlayOption;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * Tool panel that shows the available overlays, the blend modes to mix the chosen one with and a
 * slider for its intensity.
 *
 * @see ly.img.android.pesdk.backend.model.state.OverlaySettings
 */
public class OverlayToolPanel extends AbstractToolPanel
        implements ListItemBase.OnItemClickListener<OverlayOption>, SeekSlider.OnSeekBarChangeListener {

    /** ID of the overlay panel layout. */
    public static final int LAYOUT_RESOURCE = LayoutIds.imgly_panel_tool_overlay;
    /**
     * Asset config used to turn list items into overlay assets.
     */
    public AssetConfig assetConfig;
    /**
     * Panel configuration that provides the overlay and blend mode lists.
     */
    public UiConfigOverlay uiConfig;
    /**
     * This holds the state, that stores the overlay of the image.
     */
    public OverlaySettings overlaySettings;
    /**
     * Null when the layout has no such view; all uses check for that.
     */
    @Nullable
    public HorizontalListView optionList;
    /**
     * The blend mode list; null when the layout has no quickOptionList view.
     */
    @Nullable
    public HorizontalListView blendModeList;
    /**
     * The intensity slider, given the range 0 to 1 in onAttached; null when the layout has no
     * seekBar view.
     */
    @Nullable
    public SeekSlider seekSlider;

    /**
     * Basic Constructor that can be used by the StateHandler.
     *
     * @param stateHandler the state handler this panel will work on
     */
    @Keep
    public OverlayToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        overlaySettings = stateHandler.getStateModel(OverlaySettings.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
        uiConfig = stateHandler.getStateModel(UiConfigOverlay.class);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Sets the overlay of the clicked entry to the {@link OverlaySettings}.
     */
    @Override
    public void onItemClick(OverlayOption option) {
        OverlayAsset overlay = option.resolveAsset(assetConfig.getAssetList(OverlayAsset.class));
        // When no asset is resolved for the option, the overlay already set stays as it was.
        if (overlay != null) {
            overlaySettings.setOverlayAsset(overlay);
        }
    }

    /**
     * Sets the blend mode of the clicked entry, whose id is the mode's ordinal.
     */
    public void onBlendModeClick(OptionItem item) {
        // An id below 0 or not less than BlendMode.values().length throws
        // ArrayIndexOutOfBoundsException; findBlendModeItem relies on the same id rule in reverse.
        overlaySettings.setBlendMode(BlendMode.values()[item.getId()]);
    }

    @Override
    public void onValueChanged(SeekSlider seekSlider, float value) {
        // Each step of a drag passes the slider value, on the 0 to 1 range set in onAttached,
        // straight to this call.
        overlaySettings.a(value);
    }

    @Override
    public void onValueCommitted(SeekSlider seekSlider, float value) {
        // The committed value goes through the same call as the live one, so a release writes the
        // final value again.
        overlaySettings.a(value);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This just add translation down and visibility animation to the panel view.
     */
    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The slide distance is the overlay list's height, not the panel's: with a 150 px list the
        // panel moves from 0 to 150 while fading out, and without the list it only fades.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panelView, "translationY", 0,
                        optionList != null ? optionList.getHeight() : 0)
        );
        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This just add translation up and visibility animation to the panel view.
     */
    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Same distance rule as the exit animation, run upward from the list height back to 0.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(panelView, "translationY",
                        optionList != null ? optionList.getHeight() : 0, 0)
        );
        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * Lists of all {@link Settings} classes that this {@link StateHandler} should save
     * if this class is currently active.
     */
    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{OverlaySettings.class};
    }

    @Override
    public int getHistoryLevel() {
        return 1;
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Override
    public void onDetached() {
    }

    @Nullable
    private OptionItem findBlendModeItem(BlendMode mode) {
        // Linear scan matching ids to the mode's ordinal, where the first match wins; it returns
        // null when no entry carries that ordinal.
        for (int i = 0; i < uiConfig.getBlendModeList().size(); i++) {
            // The cast assumes every blend mode entry is an OptionItem; any other type throws
            // ClassCastException.
            OptionItem item = (OptionItem) uiConfig.getBlendModeList().get(i);
            if (item.getId() == mode.ordinal()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Links the overlay list, the blend mode list and the intensity slider with the overlay
     * settings, each showing the current value.
     */
    @Override
    public void onAttached(Context context, @NonNull View rootView) {
        super.onAttached(context, rootView);

        optionList = rootView.findViewById(ViewIds2.optionList);
        blendModeList = rootView.findViewById(ViewIds2.quickOptionList);
        seekSlider = rootView.findViewById(ViewIds2.seekBar);

        // Each adapter is built and given its listener even when its view is missing; it is then
        // never attached to a view.
        ListItemBase overlayAdapter = new ListItemBase();
        overlayAdapter.setData(uiConfig.getOverlayList());
        // Preselects the entry whose id equals the id of the overlay already set.
        overlayAdapter.setSelection(uiConfig.getOverlayList().findById(overlaySettings.getOverlayAsset().getId()));
        overlayAdapter.setOnItemClickListener(this);
        if (optionList != null) {
            optionList.setAdapter(overlayAdapter);
        }

        ListItemBase blendModeAdapter = new ListItemBase();
        blendModeAdapter.setData(uiConfig.getBlendModeList());
        blendModeAdapter.setSelection(findBlendModeItem(overlaySettings.getBlendMode()));
        // The cast to OnItemClickListener<OptionItem> is needed because this panel is already the
        // OverlayOption listener; the method reference sends blend mode clicks to onBlendModeClick
        // instead of onItemClick.
        blendModeAdapter.setOnItemClickListener((ListItemBase.OnItemClickListener<OptionItem>) this::onBlendModeClick);
        if (blendModeList != null) {
            blendModeList.setAdapter(blendModeAdapter);
        }

        if (seekSlider != null) {
            // The range is set before the stored intensity, and the listener is attached only
            // afterwards, so it is not yet registered when setValue runs.
            seekSlider.setRange(0f, 1f);
            seekSlider.setValue(overlaySettings.getOverlayIntensity());
            seekSlider.setOnSeekBarChangeListener(this);
        }
    }
}
