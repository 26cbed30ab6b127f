package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.constants.FrameOptionsSeekBarMode;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * Tool panel that shows options regarding frames.
 *
 * @see ly.img.android.pesdk.backend.model.state.FrameSettings
 */
public class FrameOptionToolPanel extends AbstractToolPanel
        implements ListItemBase.OnItemClickListener<OptionItem>, SeekSlider.OnSeekBarChangeListener {

    /** ID of the frame panel layout. */
    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_frame_options;
    /**
     * List of options.
     */
    public ArrayList<OptionItem> options;
    /**
     * Adapter for the options list; created in onAttached, so it stays null until the panel is
     * attached.
     */
    public ListItemBase optionAdapter;
    /**
     * Seek bar for the frame width and opacity.
     */
    public SeekSlider seekSlider;
    /**
     * List of action-options
     */
    public HorizontalListView quickOptionList;
    /**
     * List that shows the main options; onAttached and createShowAnimator assume the layout
     * provides it.
     */
    public HorizontalListView optionList;
    /**
     * Quick options taken from the UI config in onAttached; null until then, which the toggle
     * updates check for.
     */
    public ArrayList<ListItemBase.ListItem> quickOptions;
    /**
     * Adapter for the quick options; set in onAttached together with quickOptions.
     */
    public ListItemBase quickOptionAdapter;

    /**
     * Indicate what the {@link SeekSlider} will do on changes
     */
    @NonNull
    public FrameOptionsSeekBarMode seekBarMode = FrameOptionsSeekBarMode.NONE;

    /**
     * UI configuration this panel is reading from.
     */
    public UiConfigFrame uiConfig;
    /**
     * This holds the state, that stores the main frame settings of the image.
     *
     * @see ly.img.android.pesdk.backend.model.state.FrameSettings
     */
    public FrameSettings frameSettings;
    /**
     * The layer list settings.
     */
    public LayerListSettings layerListSettings;
    /**
     * Running seek slider animation, kept so a new mode change can cancel it before starting the
     * next one.
     */
    public AnimatorSet seekAnimator = null;

    /**
     * Basic Constructor that can be used by the StateHandler.
     *
     * @param stateHandler the state handler this panel will work on
     */
    @Keep
    public FrameOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        // Frame, UI and layer settings are fetched once here and reused for the panel's whole
        // life.
        frameSettings = getStateHandler().getStateModel(FrameSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigFrame.class);
        layerListSettings = getStateHandler().getStateModel(LayerListSettings.class);
    }

    /**
     * Returns the seek slider of the given panel.
     *
     * @param panel the panel
     * @return its {@link #seekSlider}
     */
    public static SeekSlider getSeekSlider(FrameOptionToolPanel panel) {
        // Static accessor used from the anonymous animator listener to reach the slider of this
        // panel.
        return panel.seekSlider;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This Animator shows the {@link #optionList} and the {@link #quickOptionList}.
     */
    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();

        // The quick option list rises from half its height to one slider height down, leaving room
        // for the still hidden slider below it.
        animatorSet.playTogether(

                ObjectAnimator.ofFloat(optionList, "alpha", 0, 1),
                ObjectAnimator.ofFloat(quickOptionList, "alpha", 0, 1),

                ObjectAnimator.ofFloat(optionList, "translationY", optionList.getHeight(), 0),
                ObjectAnimator.ofFloat(quickOptionList, "translationY",
                        quickOptionList.getHeight() / 2, seekSlider.getHeight())
        );

        // The listener handles view visibility around the animation for both lists.
        animatorSet.addListener(new VisibilityAnimatorListener(optionList, quickOptionList));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This Animator hides the {@param panelView} using alpha animation and translation down.
     */
    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();

        // The exit slide uses the option list height, so the panel moves down by about one row of
        // options.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panelView, "translationY", 0, optionList.getHeight())
        );

        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    /**
     * Wrapper that returns the list of quick options from the {@link #uiConfig}
     *
     * @return the quick options. This result should be not modified.
     */
    public ArrayList<ListItemBase.ListItem> getQuickOptions() {
        // Returns the config's list directly; the adapter and toggle updates work on that same
        // instance.
        return uiConfig.getQuickOptionsList();
    }

    /**
     * Wrapper that returns the frame opacity from the {@link #frameSettings}
     *
     * @return Float.POSITIVE_INFINITY if no frame settings exist, or the opacity of the frame.
     */
    public float getOpacity() {
        // Positive infinity is returned as a marker when no frame settings are present.
        if (frameSettings != null) {
            return frameSettings.getFrameOpacity();
        } else {
            return Float.POSITIVE_INFINITY;
        }
    }

    /**
     * Wrapper that returns the frame width from the {@link #frameSettings}
     *
     * @return Float.POSITIVE_INFINITY if no frame settings exist, or the width of the frame.
     */
    public float getWidth2() {
        if (frameSettings != null) {
            return frameSettings.getFrameScale();
        } else {
            return Float.POSITIVE_INFINITY;
        }
    }

    /**
     * Updates the toggle state of the quick option with id 0 from the selected layer.
     */
    @MainThread
    public void refreshToggleOptions() {
        if (quickOptions != null) {

            // Every toggle is invalidated even when its state did not change, so the adapter
            // redraws all toggles.
            for (ListItemBase.ListItem option : quickOptions) {
                if (option instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) option;

                    // Toggle id 0 is enabled only when the layer from layerListSettings.z() fails
                    // the e check.
                    if (toggleOption.getId() == 0) {
                        toggleOption.setEnabled(
                                !layerListSettings.isTopLayer(layerListSettings.getSelectedLayer()));
                    }
                    quickOptionAdapter.invalidateItem(toggleOption);
                }
            }
        }
    }

    /**
     * Open the frame replacement tool panel
     */
    public void openFrameReplacement() {
        // The replacement panel is opened through the menu state by its tool id string.
        getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_frame_replacement");
    }

    /**
     * Updates the enabled/disabled state for the quick option toggles
     *
     * @param historyState HistoryState of the intended changes
     */
    @MainThread
    public void updateToggleOptions(HistoryState historyState) {
        if (quickOptions != null) {

            for (ListItemBase.ListItem option : quickOptions) {
                if (option instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) option;

                    // Id 1 is redo, id 2 is undo
                    if (toggleOption.getId() == 1
                            || toggleOption.getId() == 2) {
                        // Both toggles read history level 1, the level this panel reports in
                        // getHistoryLevel.
                        toggleOption.setEnabled((toggleOption.getId() == 1
                                && historyState.canRedo(1))
                                || (toggleOption.getId() == 2
                                && historyState.canUndo(1)));
                    }
                    quickOptionAdapter.invalidateItem(toggleOption);
                }
            }
        }
    }

    /**
     * Updates quick options visibility if this panel is the current panel
     *
     * @param menuState The state of the menu
     */
    @MainThread
    public void updateVisibility(UiStateMenu menuState) {
        if (quickOptionList != null) {
            // Quick options are shown only while this panel is the current one in the menu;
            // INVISIBLE keeps their layout space.
            quickOptionList.setVisibility(menuState.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns how many levels of instance state can be saved for undo/redo. (0: current state only,
     * 1: current + 1 previous state, etc )
     *
     * @return the number of levels (instance sate's history) this tool-panel supports
     */
    @Override
    public int getHistoryLevel() {
        // One level of history lets this panel undo and redo its own changes separately from the
        // main menu, which uses level 0.
        return 1;
    }

    /**
     * Lists of all {@link Settings} classes that this {@link StateHandler} should save
     * if this class is currently active.
     */
    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        // Layer list settings are saved too, so undo also covers the layer toggled through option
        // 0.
        return new Class[]{FrameSettings.class, LayerListSettings.class};
    }

    /**
     * Returns the resource id of the layout that this panel is using.
     *
     * @return the layout id
     */
    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    /**
     * Here the {@param rootView} has been inflated from the layout defined by
     * {@link #getLayoutResource()}.
     * Typically here all rootViews get linked as fields with the local variables.
     * ( like: <code>moveButton = view.findViewById(R.id.moveButton);</code> )
     * Also all {@link View.OnClickListener} can be bind to the buttons.
     *
     * @param context  the current themed context
     * @param rootView the view that holds the content of this panel.
     */
    @Override
    public void onAttached(Context context, @NonNull View rootView) {
        super.onAttached(context, rootView);

        seekSlider = rootView.findViewById(ViewIds2.seekBar);
        optionList = rootView.findViewById(ViewIds2.optionList);
        quickOptionList = rootView.findViewById(ViewIds2.quickOptionList);

        // Marks the frame settings while the panel is attached; onBeforeDetach clears this mark
        // again.
        frameSettings.setActive(true);

        // If no frame is selected, we directly open the frame selection
        if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getId())) {
            // With only the none frame set there is nothing to adjust, so the replacement panel
            // opens at once.
            openFrameReplacement();
        }

        if (seekSlider != null) {
            seekSlider.setOnSeekBarChangeListener(this);
            // Starts at the range -1 to 1 with 100 steps; animateSeekBar later animates min and
            // max to the bounds of the chosen mode.
            seekSlider.setRange(-1f, 1f);
            seekSlider.setSteps(100);
            // The slider starts hidden and moved down by its own height; the quick options are
            // moved down with it so they sit where the slider would be.
            seekSlider.setAlpha(0);
            seekSlider.setTranslationY(seekSlider.getHeight());
            // If the layout has no seek slider, this offset is skipped and the quick options stay
            // in place.
            quickOptionList.setTranslationY(seekSlider.getHeight());
        }

        optionAdapter = new ListItemBase();
        // Both adapters use this panel as click listener, so ids from the two lists share one
        // switch in onItemClick.
        optionAdapter.setData((options = getOptions()));
        optionAdapter.setOnItemClickListener(this);
        optionList.setAdapter(optionAdapter);

        quickOptionAdapter = new ListItemBase();
        quickOptionAdapter.setData((quickOptions = getQuickOptions()));
        quickOptionAdapter.setOnItemClickListener(this);
        quickOptionList.setAdapter(quickOptionAdapter);
    }

    /**
     * Clears the mark set in onAttached before the base class detaches the view.
     */
    @Override
    public int onBeforeDetach(@NonNull View rootView, boolean keepInstanceState) {
        frameSettings.setActive(false);
        return super.onBeforeDetach(rootView, keepInstanceState);
    }

    /**
     * This will be called after the {@param rootView} detached from the layout.
     * Remove here every bound listener, references and so on, that are bound to the {@param rootView}
     */
    @Override
    public void onDetached() {
    }

    /**
     * This updates the list of options and their current state from the {@link #uiConfig}
     */
    @Override
    public void refresh() {
        // Rebuilds the options so the width option follows the fixed-width state of the current
        // frame.
        super.refresh();
        options = getOptions();
        if (optionAdapter != null) {
            optionAdapter.setData(options);
        }
    }

    /**
     * Receiver for the list of options for this tool inspector
     *
     * @return list of options
     */
    public ArrayList<OptionItem> getOptions() {
        // Copies the config list into a new list, so removing items here does not change the
        // config.
        DataSourceArrayList<OptionItem> options = new DataSourceArrayList<>(uiConfig.getOptionList());
        if (frameSettings.getFrameConfig().hasFixedScale()) {
            // Drop the width option (id 3)
            for (OptionItem option : options) {
                // Only the first option with id 3 is removed; the break also stops the iteration
                // right after the removal.
                if (option.getId() == 3) {
                    options.remove(option);
                    break;
                }
            }
        }
        return options;
    }

    /**
     * Slider release: the local state is saved once per drag, not on every value change.
     */
    @Override
    public void onValueCommitted(SeekSlider seekSlider, float v) {
        saveLocalState();
    }

    /**
     * {@inheritDoc}
     * Acts as interface for the seek bar changes.
     * Forwards the seek bar change to the specific function using the current seek bar mode.
     */
    @Override
    public void onValueChanged(SeekSlider seekSlider, float v) {
        // Values are written straight into the frame settings while the slider is dragged.
        switch (seekBarMode) {
            case NONE:
                break;
            case WIDTH:
                setWidth(v);
                break;
            case OPACITY:
                setOpacity(v);
                break;
            default:
                break;
        }
    }

    /**
     * Updating opacity using the given value.
     *
     * @param opacity the new opacity of the frame
     */
    public void setOpacity(float opacity) {
        if (frameSettings != null) {
            frameSettings.setFrameOpacity(opacity);
        }
    }

    /**
     * Updating width of a frame using the given value.
     *
     * @param width the new width of the frame
     */
    public void setWidth(float width) {
        if (frameSettings != null) {
            frameSettings.setFrameScale(width);
        }
    }

    @Override
    public void onItemClick(OptionItem descriptor) {
        switch (descriptor.getId()) {
            // Switching to replacement closes the seek bar unless the mode is already NONE, where
            // setSeekBarMode keeps it NONE.
            case 5: // frame replacement
                openFrameReplacement();
                setSeekBarMode(FrameOptionsSeekBarMode.NONE);
                break;
            case 3: // width
                setSeekBarMode(FrameOptionsSeekBarMode.WIDTH);
                // A positive default width becomes the snap value; zero or less turns snapping
                // off.
                float defaultFrameScale = frameSettings.getFrameConfig().getScale();
                seekSlider.setSnapValue(defaultFrameScale > 0 ? defaultFrameScale : null);
                break;
            case 4: // opacity
                setSeekBarMode(FrameOptionsSeekBarMode.OPACITY);
                seekSlider.setSnapValue(null);
                break;
            // Id 0 is the layer toggle; refreshToggleOptions shows its state.
            case 0:
                frameSettings.bringToFront();
                break;
            case 2: // undo
                undoLocalState();
                break;
            case 1: // redo
                redoLocalState();
                break;
        }
    }

    /**
     * Sets the current mode of the SeekBar and animates it in or out.
     *
     * @param mode The new SeekBar mode
     */
    @MainThread
    public final void setSeekBarMode(FrameOptionsSeekBarMode mode) {
        // Set mode to none to hide the seek bar
        if (seekBarMode == mode) {
            // Picking the active mode again closes the slider, so each option works as an on and
            // off switch.
            seekBarMode = FrameOptionsSeekBarMode.NONE;
        } else {
            seekBarMode = mode;
        }

        animateSeekBar();
    }

    /**
     * Animates the {@link #seekSlider} using the current {@link #seekBarMode}
     */
    @MainThread
    public void animateSeekBar() {
        if (seekSlider != null) {
            // Grab the values for the seek bar depending on not none mode
            float value;
            switch (seekBarMode) {
                case WIDTH:
                    value = getWidth2();
                    break;
                case OPACITY:
                    value = getOpacity();
                    break;
                case NONE:
                    value = 0f;
                    break;
                default:
                    // The switch names every mode, so this is reached only if a new mode is added
                    // without a case.
                    throw new RuntimeException("Unhandled SeekBar mode");
            }

            // To recap: if none mode is active we are going to hide the SeekBar
            boolean setHidden = seekBarMode != FrameOptionsSeekBarMode.NONE;

            // Cancelling the running animation first lets each new one start from the slider's
            // current values, so nothing jumps.
            if (seekAnimator != null) {
                seekAnimator.cancel();
                seekAnimator = null;
            }

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.playTogether(
                    ObjectAnimator
                            .ofFloat(seekSlider, "min", seekSlider.getMin(), seekBarMode.min),
                    ObjectAnimator
                            .ofFloat(seekSlider, "max",
                                    seekSlider.getMax(), seekBarMode.max),
                    ObjectAnimator
                            .ofFloat(seekSlider, "value", seekSlider.getValue(), value),

                    ObjectAnimator
                            .ofFloat(seekSlider, "alpha", seekSlider.getAlpha(),
                                    setHidden ? 1f : 0f),
                    ObjectAnimator
                            .ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(),
                                    setHidden ? 0 : seekSlider.getHeight()),
                    ObjectAnimator
                            .ofFloat(quickOptionList, "translationY", seekSlider.getTranslationY(),
                                    setHidden ? 0 : seekSlider.getHeight())
            );

            animatorSet.addListener(new Animator.AnimatorListener() {
                // After a cancel a newer animation has taken over, so the visibility is not
                // changed here.
                boolean canceled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    // The slider is made visible at the start so the fade in can be seen.
                    getSeekSlider(FrameOptionToolPanel.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!canceled) {
                        // Ends INVISIBLE only when the animation faded it to alpha 0.
                        getSeekSlider(FrameOptionToolPanel.this)
                                .setVisibility(getSeekSlider(FrameOptionToolPanel.this).getAlpha()
                                        == 0 ? View.INVISIBLE : View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animatorSet.setDuration(300);
            seekAnimator = animatorSet;
            seekAnimator.start();

            if (setHidden) {
                int[] location = new int[2];
                // Reads the position while the animation has just started, so the translation is
                // subtracted to get the slider's final top on screen.
                seekSlider.getLocationOnScreen(location);
                updateStageOverlapping(
                        (int) (location[1] - seekSlider.getTranslationY()));
            } else {
                // -1 tells the stage that nothing covers it.
                updateStageOverlapping(-1);
            }
        }
    }
}
