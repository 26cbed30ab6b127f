/*
 * Drives the sticker options panel: it binds a seek slider and two horizontal option lists to the
 * selected image sticker layer, and turns option clicks into layer edits, tool switches or history
 * steps. onAttached finds the views, builds one adapter over a filtered copy of the configured
 * options and another over the quick options, then calls refresh. refresh narrows the options to
 * those the sticker's option mode allows and resets the slider mode. Clicks go through onItemClick
 * to setSeekBarMode, which toggles seekBarMode and runs animateSeekBar; slider moves then write to
 * the layer in onValueChanged, and onValueCommitted saves local state. Every layer accessor
 * resolves the layer again through getLayerSettings, so each call acts on the current selection.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ColorOptionItem;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.constants.StickerOptionsSeekBarMode;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * Serves as the click listener of both option adapters and as the slider listener, so a single
 * onItemClick handles ids from either list.
 */
public class StickerOptionToolPanel extends AbstractToolPanel implements ListItemBase.OnItemClickListener<OptionItem>,
        SeekSlider.OnSeekBarChangeListener {

    public static final int layoutResId = R.layout.imgly_panel_tool_sticker_options;
    public LayerListSettings layerListSettings;
    public UiConfigSticker uiConfigSticker;
    public SeekSlider seekBar;
    public HorizontalListView optionList, quickOptionList;
    /**
     * Replaced in onAttached by createOptionList and handed to optionAdapter there;
     * updateOptionsForAsset and updateQuickOptionStates then work on that same instance.
     */
    public FilteredDataSourceList<OptionItem> filteredOptions = new FilteredDataSourceList<>();
    /**
     * Stays null until onAttached; updateToggleOptions and updateUndoRedoToggles do nothing while
     * it is null.
     */
    public ArrayList<ListItemBase.ListItem> optionItems;
    public @NonNull
    StickerOptionsSeekBarMode seekBarMode = StickerOptionsSeekBarMode.NONE;
    public ListItemBase quickOptionAdapter, optionAdapter;
    /**
     * Holds the running slider animation so the next animateSeekBar call can cancel it before
     * starting its own.
     */
    public AnimatorSet seekAnimator = null;
    @Keep
    public StickerOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        // Both state models are fetched once here, while the menu state is looked up on every
        // getMenuState call.
        layerListSettings = getStateHandler().getStateModel(LayerListSettings.class);
        uiConfigSticker = getStateHandler().getStateModel(UiConfigSticker.class);
    }

    /**
     * Removes the selected sticker layer from the layer list and saves the end state; with no
     * sticker layer selected it neither removes nor saves.
     */
    public void commitLayerChanges() {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        if (layerSettings != null) {
            layerListSettings.removeLayer(layerSettings);
            saveEndState();
        }
    }

    public float getBrightness() {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        // POSITIVE_INFINITY is returned when no sticker layer is selected; getContrast, getOpacity
        // and getSaturation use the same fallback, while the color getters fall back to white.
        return layerSettings != null ? layerSettings.getBrightness() : Float.POSITIVE_INFINITY;
    }

    public float getContrast() {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        return layerSettings != null ? layerSettings.getContrast() : Float.POSITIVE_INFINITY;
    }

    @Nullable
    public ImageStickerAsset getStickerAsset() {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        return layerSettings != null ? layerSettings.getStickerConfig() : null;
    }

    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        // Only LayerListSettings is listed for history, so undo and redo act on layer list state.
        return new Class[]{
                LayerListSettings.class,
        };
    }

    @Override
    public int getLayoutResource() {
        return layoutResId;
    }

    @Nullable
    public ImageStickerLayerSettings getLayerSettings() {
        // Yields null both when nothing is selected and when the selection is another kind of
        // layer, since instanceof is false for null.
        LayerListSettings.LayerSettings selectedLayer = this.layerListSettings.getSelectedLayer();
        return selectedLayer instanceof ImageStickerLayerSettings ? (ImageStickerLayerSettings)selectedLayer  : (null);
    }

    public int getInkColor() {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        return layerSettings != null ? layerSettings.getInkColor() : Color.WHITE;
    }

    public UiStateMenu getMenuState() {
        return getStateHandler().getStateModel(UiStateMenu.class);
    }

    public float getOpacity() {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        return layerSettings != null ? layerSettings.getOpacity() : Float.POSITIVE_INFINITY;
    }

    public float getSaturation() {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        return layerSettings != null ? layerSettings.getSaturation() : Float.POSITIVE_INFINITY;
    }

    public int getTintColor() {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        return layerSettings != null ? layerSettings.getTintColor() : Color.WHITE;
    }

    public void resetPanel() {
        // refresh already animates through setSeekBarMode; this extra call cancels that animation
        // and starts a new one toward the same mode.
        refresh();
        animateSeekBar();
    }

    @MainThread
    public void updateToggleOptions() {
        // Enables toggle id 6, which runs resetLayerState and brings the layer to front, only
        // while the selected layer is not already the top layer. Every toggle is redrawn, changed
        // or not.
        if (optionItems != null) {
            for (ListItemBase.ListItem item : optionItems) {
                if (item instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption)item;
                    if (toggleOption.getId() == 6) {
                        toggleOption.setEnabled(layerListSettings.isTopLayer(layerListSettings.getSelectedLayer()) == false);
                    }
                    quickOptionAdapter.invalidateItem(toggleOption);
                }
            }
        }
    }

    @Override
    public void onAttached(Context context, @NonNull View rootView) {
        super.onAttached(context, rootView);
        // Only seekBar is null-checked; optionList and quickOptionList are used directly, so the
        // layout must contain them.
        seekBar = (SeekSlider)rootView.findViewById(R.id.seekBar);
        optionList = (HorizontalListView)rootView.findViewById(R.id.optionList);
        optionList.setAnimated(false);
        quickOptionList = (HorizontalListView)rootView.findViewById(R.id.quickOptionList);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
            // The slider starts on a -1 to 1 range, transparent, centered and pushed down by its
            // own height; the quick list gets the same offset, matching the hidden position
            // animateSeekBar targets.
            seekBar.setRange(-1.0f, 1.0f);
            seekBar.setAlpha(0.0f);
            seekBar.setValue(0.0f);
            seekBar.setTranslationY(seekBar.getHeight());
            quickOptionList.setTranslationY(seekBar.getHeight());
        }
        optionAdapter = new ListItemBase();
        // filteredOptions is created before setData so the adapter holds the same list that later
        // filtering changes.
        filteredOptions = createOptionList();
        optionAdapter.setOnItemClickListener(this);
        optionAdapter.setData(filteredOptions);
        optionList.setAdapter(optionAdapter);
        quickOptionAdapter = new ListItemBase();
        optionItems = getOptionItems();
        quickOptionAdapter.setData(optionItems);
        quickOptionAdapter.setOnItemClickListener(this);
        quickOptionList.setAdapter(quickOptionAdapter);
        // Runs last because setSeekBarMode can call optionAdapter.setSelection, so the adapter
        // must already exist.
        this.refresh();
    }

    @Override
    public int onBeforeDetach(@NonNull View rootView, boolean reverse) {
        LayerListSettings.LayerSettings layerSettings = this.getLayerSettings();
        if (layerSettings != null) {
            // The selected sticker layer is marked inactive before the base class handles
            // detaching.
            layerSettings.setActive(false);
        }
        return super.onBeforeDetach(rootView, reverse);
    }

    public void openInkColorPicker() {
        // Delegates to closeInkColorPicker, which pushes the ink color tool onto the menu state.
        this.closeInkColorPicker();
    }

    public void openTintColorPicker() {
        this.closeTintColorPicker();
    }

    public void openStickerSelection() {
        // Switches to the selection tool, while closeStickerSelection pushes the same tool id.
        this.getMenuState().switchToolById("imgly_tool_sticker_selection");
    }

    @Override
    public void refresh() {
        ImageStickerAsset asset = this.getStickerAsset();
        // With no sticker layer selected the options are not refiltered and keep their previous
        // filter.
        if(asset != null) {
            this.updateOptionsForAsset(asset);
        }

        // Because setSeekBarMode toggles, passing NONE ends at NONE either way: from NONE it also
        // clears the option selection, from any other mode it simply switches off.
        this.setSeekBarMode(StickerOptionsSeekBarMode.NONE);
    }

    public void closeStickerSelection() {
        this.getMenuState().pushToolById("imgly_tool_sticker_selection");
    }

    public void closeInkColorPicker() {
        this.getMenuState().pushToolById("imgly_tool_sticker_ink_color");
    }

    public void closeTintColorPicker() {
        this.getMenuState().pushToolById("imgly_tool_sticker_tint_color");
    }

    public void rotateSticker() {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        if (layerSettings != null) {
            // The rotation passed in is the negated value from TransformSettings.getRotation(), read fresh
            // on every click.
            layerSettings.applyRotation(-this.getStateHandler().getSettings(TransformSettings.class).getRotation());
        }

        // Local state is saved even when no sticker layer is selected.
        this.saveLocalState();
    }

    public FilteredDataSourceList<OptionItem> createOptionList() {
        // Returns a new list over the configured options with no filter yet; updateOptionsForAsset
        // sets the filter once a sticker asset is known.
        FilteredDataSourceList<OptionItem> optionList = new FilteredDataSourceList<>();
        optionList.setSource(this.uiConfigSticker.getOptionList());
        return (optionList);
    }

    public ArrayList<ListItemBase.ListItem> getOptionItems() {
        return this.uiConfigSticker.getQuickOptionList();
    }

    /**
     * Does nothing without a selected sticker layer. Id 2 is the ink swatch and id 1 the tint
     * swatch, matching onItemClick where 2 opens the ink picker and 1 the tint picker; both are
     * also enabled and redrawn.
     */
    public void updateQuickOptionStates() {
        if (getLayerSettings() != null) {
            // Show the current ink and tint colors on the color options
            for (OptionItem listItemObj : this.filteredOptions) {
                if (listItemObj instanceof ColorOptionItem) {
                    ColorOptionItem optionItem = (ColorOptionItem) listItemObj;
                    switch (listItemObj.getId()) {
                        case 2:
                            optionItem.setColor(this.getInkColor());
                            optionItem.setEnabled(true);
                            optionAdapter.invalidateItem(optionItem);
                            break;
                        case 1:
                            optionItem.setColor(this.getTintColor());
                            optionItem.setEnabled(true);
                            optionAdapter.invalidateItem(optionItem);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onDetached() {
        // Do nothing
    }

    @MainThread
    public void animateSeekBar() {
        if (seekBar != null) {
            // Target slider value taken from the layer for the current mode.
            float value;
            switch (seekBarMode) {
                case BRIGHTNESS:
                    value = getBrightness();
                    break;
                case CONTRAST:
                    // Positive contrast is shown on the slider at half scale
                    value = getContrast();
                    // Example: a stored contrast of 0.8 puts the slider at 0.4, and onValueChanged
                    // doubles it back to 0.8; a negative value such as -0.5 passes through
                    // unchanged both ways.
                    value = value > 0.0f ? value * 0.5f : value;
                    break;
                case SATURATION:
                    value = getSaturation();
                    break;
                case OPACITY:
                    value = getOpacity();
                    break;
                case NONE:
                    value = 0f;
                    break;
                default:
                    // Reached only for a mode not listed above.
                    throw new RuntimeException("Unhandled SeekBar mode");
            }

            boolean show = seekBarMode != StickerOptionsSeekBarMode.NONE;
            // The old animation is cancelled first so two sets never animate the same properties;
            // its listener sees onAnimationCancel and skips its end-time visibility change.
            AnimatorSet oldAnimatorSet = seekAnimator;
            if (oldAnimatorSet != null) {
                oldAnimatorSet.cancel();
                seekAnimator = null;
            }

            AnimatorSet animatorSet = new AnimatorSet();
            // Each animator starts from the current property value, so an interrupted animation
            // carries on from where it stopped rather than jumping.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(seekBar, "min", seekBar.getMin(), seekBarMode.min),
                    ObjectAnimator.ofFloat(seekBar, "max", seekBar.getMax(), seekBarMode.max),
                    ObjectAnimator.ofFloat(seekBar, "value", seekBar.getValue(), value),
                    ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.getAlpha(), show ? 1f : 0f),
                    ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.getTranslationY(), show ? 0f : seekBar.getHeight()),
                    ObjectAnimator.ofFloat(quickOptionList, "translationY", seekBar.getTranslationY(), show ? 0f : seekBar.getHeight())
            );
            animatorSet.addListener(new Animator.AnimatorListener() {
                public boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at the start so a fade-in can be seen.
                    seekBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        // After a full run the slider becomes INVISIBLE if it ended fully
                        // transparent, as for mode NONE, and VISIBLE otherwise; a cancelled run
                        // leaves visibility to the animation that replaced it.
                        seekBar.setVisibility(seekBar.getAlpha() == 0f ? View.INVISIBLE : View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // 300 ms, the same duration used by the panel's show and exit animators.
            animatorSet.setDuration(300);

            seekAnimator = animatorSet;
            animatorSet.start();
        }
    }

    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View view) {
        // Fades the whole panel view out while sliding it down by the option list's height.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationY", 0f, optionList.getHeight())
        );
        animatorSet.addListener(new VisibilityAnimatorListener(view));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        // Fades both lists in; the option list rises from its own height to zero, and the quick
        // list moves from half its height to the slider's height, the offset it keeps while the
        // slider is hidden.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(optionList, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(quickOptionList, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionList, "translationY", optionList.getHeight(), 0f),
                ObjectAnimator.ofFloat(quickOptionList, "translationY", quickOptionList.getHeight() / 2f, seekBar.getHeight())
        );
        animatorSet.addListener(new VisibilityAnimatorListener(optionList, quickOptionList));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    /**
     * Id 8 triggers redo and id 9 triggers undo in onItemClick. So id 8 is enabled from
     * history.canRedo(1) and id 9 from history.canUndo(1), and the two can differ.
     */
    @MainThread
    public void updateUndoRedoToggles(HistoryState history) {
        if (optionItems != null) {
            for (ListItemBase.ListItem item : optionItems) {
                if (item instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption)item;
                    // Other toggles keep their enabled state but are still redrawn below.
                    if (toggleOption.getId() == 8 || toggleOption.getId() == 9) {
                        toggleOption
                                .setEnabled(
                                        (toggleOption.getId() == 8 && history.canRedo(1))
                                        || (toggleOption.getId() == 9 && history.canUndo(1)));
                    }
                    quickOptionAdapter.invalidateItem(toggleOption);
                }
            }
        }
    }

    /**
     * The value setters write to the layer only and save nothing; saving happens once per drag in
     * onValueCommitted.
     */
    public void setOpacity(float opacity) {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        if (layerSettings != null) {
            layerSettings.setOpacity(opacity);
        }
    }

    @Override
    public void onValueCommitted(SeekSlider seekSlider, float value) {
        this.saveLocalState();
    }

    public void setContrast(float contrast) {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        if (layerSettings != null) {
            layerSettings.setContrast(contrast);
        }
    }

    public void setSaturation(float saturation) {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        if (layerSettings != null) {
            layerSettings.setSaturation(saturation);
        }
    }

    public void onUiMenuChanged(UiStateMenu state) {
        // Saves local state only when the current tool's panel class is this panel.
        if (state.getCurrentTool().getPanelData().getPanelClass() == StickerOptionToolPanel.class) {
            this.saveLocalState();
        }
    }

    /**
     * Builds the allowed option ids: 14 and 13 always, plus 2 for COLORIZED_STICKER, 1 for
     * SOLID_STICKER, or 12, 10 and 11 for ADJUSTMENT_OPTIONS. Example: a solid sticker keeps ids
     * 14, 13 and 1, which onItemClick maps to the selection tool, opacity and the tint picker.
     */
    public void updateOptionsForAsset(ImageStickerAsset asset) {
        ArrayList<Integer> activeOptionList = new ArrayList<>();

        activeOptionList.add((Integer) 14);
        activeOptionList.add((Integer) 13);

        switch (asset
            .getOptionMode()) {
            case COLORIZED_STICKER: {
                activeOptionList.add((Integer) 2);
                break;
            }
            case SOLID_STICKER: {
                activeOptionList.add((Integer) 1);
                break;
            }
            case NO_OPTIONS: {
                break;
            }
            case ADJUSTMENT_OPTIONS: {
                activeOptionList.add((Integer) 12);
                activeOptionList.add((Integer) 10);
                activeOptionList.add((Integer) 11);
                break;
            }
            default: {
                throw new RuntimeException("Not supported option mode");
            }
        }

        // The source is set again from the config before the new filter; an item is kept when its
        // id is in activeOptionList.
        this.filteredOptions.setSource(this.uiConfigSticker.getOptionList());
        this.filteredOptions.setFilter(item -> activeOptionList.contains(item.getId()));

        // Unlike updateQuickOptionStates, swatch colors are set here without enabling or redrawing
        // the items.
        for (OptionItem listItemObj : this.filteredOptions) {
            if (listItemObj instanceof ColorOptionItem) {
                ColorOptionItem optionItem = (ColorOptionItem) listItemObj;
                switch (listItemObj.getId()) {
                    case 2: {
                        optionItem.setColor(this.getInkColor());
                        break;
                    }
                    case 1: {
                        optionItem.setColor(this.getTintColor());
                        break;
                    }
                }
            }
        }
    }

    @MainThread
    public void updateVisibility(UiStateMenu menuState) {
        // Null before onAttached, so nothing happens then.
        if (quickOptionList != null) {
            // The quick list is visible only while this panel is the current panel.
            quickOptionList.setVisibility(menuState.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    @MainThread
    public void onItemClick(@NonNull OptionItem listItemObj) {
        // Ids 10 to 13 choose a slider mode, and clicking the same one again hides the slider. Ids
        // 14, 6, 4, 3, 2 and 1 always leave the slider at NONE; ids 0, 5, 7, 8 and 9 keep the
        // current mode; unknown ids are ignored.
        switch (listItemObj.getId()) {
            case 14:
                this.closeStickerSelection();
                this.setSeekBarMode(StickerOptionsSeekBarMode.NONE);
                break;
            case 13:
                this.setSeekBarMode(StickerOptionsSeekBarMode.OPACITY);
                break;
            case 12:
                this.setSeekBarMode(StickerOptionsSeekBarMode.BRIGHTNESS);
                break;
            case 11:
                this.setSeekBarMode(StickerOptionsSeekBarMode.SATURATION);
                break;
            case 10:
                this.setSeekBarMode(StickerOptionsSeekBarMode.CONTRAST);
                break;
            case 9:
                this.undoLocalState();
                break;
            case 8:
                this.redoLocalState();
                break;
            case 7:
                this.commitLayerChanges();
                break;
            case 6:
                this.resetLayerState();
                this.setSeekBarMode(StickerOptionsSeekBarMode.NONE);
                break;
            case 5:
                this.rotateSticker();
                break;
            case 3:
                this.setFlipHorizontal(false);
                this.setSeekBarMode(StickerOptionsSeekBarMode.NONE);
                break;
            case 2:
                this.openInkColorPicker();
                this.setSeekBarMode(StickerOptionsSeekBarMode.NONE);
                break;
            case 1:
                this.openTintColorPicker();
                this.setSeekBarMode(StickerOptionsSeekBarMode.NONE);
                break;
            case 4:
                this.setFlipHorizontal(true);
                this.setSeekBarMode(StickerOptionsSeekBarMode.NONE);
                break;
            case 0:
                this.openStickerSelection();
                break;
        }
    }

    @MainThread
    public final void setSeekBarMode(StickerOptionsSeekBarMode mode) {
        // Choosing the active mode again turns the slider off and clears the option selection.
        // Example: clicking id 13 twice goes from OPACITY to NONE.
        if (seekBarMode == mode) {
            seekBarMode = StickerOptionsSeekBarMode.NONE;
            optionAdapter.setSelection((ListItemBase.ListItem)null);
        } else {
            seekBarMode = mode;
        }
        animateSeekBar();
    }

    /**
     * true calls applyVerticalFlip() and false calls applyHorizontalFlip(). Option 4 passes true and option 3 passes false. Local
     * state is saved even when no sticker layer is selected.
     */
    public void setFlipHorizontal(boolean vertical) {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        if (layerSettings != null) {
            if (vertical) {
                layerSettings.applyVerticalFlip();
            } else {
                layerSettings.applyHorizontalFlip();
            }
        }
        this.saveLocalState();
    }

    @Override
    public void onValueChanged(SeekSlider seekSlider, float value) {
        // Writes the slider value to the layer property for the current mode; NONE writes nothing.
        // Positive contrast is doubled, undoing the halving in animateSeekBar.
        switch (seekBarMode) {
            case BRIGHTNESS:
                this.setBrightness(value);
                break;
            case CONTRAST:
                setContrast(value > 0 ? value * 2f : value);
                break;
            case SATURATION:
                setSaturation(value);
                break;
            case OPACITY:
                setOpacity(value);
                break;
        }
    }

    public void setBrightness(float brightness) {
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        if (layerSettings != null) {
            layerSettings.setBrightness(brightness);
        }
    }

    public void resetLayerState() {
        // Brings the selected sticker layer to the front and saves local state; with no sticker
        // layer selected nothing is saved.
        ImageStickerLayerSettings layerSettings = this.getLayerSettings();
        if (layerSettings != null) {
            layerListSettings.bringToFront(layerSettings);
            this.saveLocalState();
        }
    }

}
