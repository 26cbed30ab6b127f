/*
 * Drives the brush tool's panel: onAttached gives the brush a default colour if it has none, marks
 * the brush settings active, finds the seek bar and the two button lists and fills them from
 * UiConfigBrush, and onBeforeDetach marks the settings inactive again. Taps arrive in onItemClick
 * and slider moves in onValueChanged, both keyed by the option ids below and by seekBarOption.
 * Steps go into history level 1 through saveLocalState and cover only BrushSettings, and
 * updateToggleOptions turns the undo and redo buttons on and off from the HistoryState.
 */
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

import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * Tool panel of the brush: while it is open the brush layer is selected, so touches on the image
 * paint strokes with the brush of {@link BrushSettings}; each finished stroke is a step of the
 * panel's history. The options set the brush's size and hardness with the seek bar, or open the
 * colour list; the quick options delete all strokes, bring the layer to front, undo and redo.
 */
public class BrushToolPanel extends AbstractToolPanel implements ListItemBase.OnItemClickListener<OptionItem>,
        SeekSlider.OnSeekBarChangeListener {

    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_brush;

    /** Option ids of {@link UiConfigBrush}. */
    public static final int OPTION_SIZE = 1;
    /**
     * These ids are compared with getId() in onItemClick and updateToggleOptions; a button whose
     * id is not among them does nothing when tapped.
     */
    public static final int OPTION_REDO = 2;
    public static final int OPTION_UNDO = 3;
    public static final int OPTION_COLOR = 4;
    public static final int OPTION_HARDNESS = 5;
    public static final int OPTION_TO_FRONT = 6;
    public static final int OPTION_DELETE = 7;

    /**
     * Both state models are looked up once in the constructor and kept for the panel's lifetime.
     */
    public final BrushSettings brushSettings;
    public final UiConfigBrush uiConfig;
    /**
     * The views stay null until onAttached finds them, and stay null if the layout lacks them, so
     * each use checks first.
     */
    @Nullable
    public SeekSlider seekSlider;
    @Nullable
    public HorizontalListView optionList;
    @Nullable
    public HorizontalListView quickOptionList;
    /**
     * Kept, unlike the option adapter, so updateToggleOptions can redraw the undo and redo items.
     */
    @Nullable
    public ListItemBase quickOptionAdapter;
    /** The option the seek bar sets: {@link #OPTION_SIZE}, {@link #OPTION_HARDNESS}, or 0 for none. */
    public int seekBarOption = 0;

    @Keep
    public BrushToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        brushSettings = stateHandler.getStateModel(BrushSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigBrush.class);
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Override
    public int getHistoryLevel() {
        // The undo and redo checks in updateToggleOptions ask HistoryState about this same level.
        return 1;
    }

    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        // The panel's history steps cover BrushSettings only.
        return new Class[]{BrushSettings.class};
    }

    @Override
    public void onAttached(Context context, @NonNull View rootView) {
        super.onAttached(context, rootView);
        // The default colour is set only when none is set yet, so a colour chosen earlier survives
        // reopening the panel.
        if (!brushSettings.getHasColor()) {
            brushSettings.setColor(uiConfig.resolveDefaultBrushColor());
        }
        // Selecting the brush layer hands the touches on the image to it.
        brushSettings.setActive(true);

        seekSlider = rootView.findViewById(ViewIds2.seekBar);
        optionList = rootView.findViewById(ViewIds2.optionList);
        quickOptionList = rootView.findViewById(ViewIds2.quickOptionList);
        if (seekSlider != null) {
            seekSlider.setOnSeekBarChangeListener(this);
            // Hidden at the start to match seekBarOption 0; it appears once size or hardness is
            // tapped.
            seekSlider.setVisibility(View.INVISIBLE);
        }
        if (optionList != null) {
            // This adapter is not kept in a field, since no method here touches it again.
            ListItemBase optionAdapter = new ListItemBase();
            optionAdapter.setData(uiConfig.getOptionList());
            optionAdapter.setOnItemClickListener(this);
            optionList.setAdapter(optionAdapter);
        }
        if (quickOptionList != null) {
            quickOptionAdapter = new ListItemBase();
            quickOptionAdapter.setData(uiConfig.getQuickOptionList());
            quickOptionAdapter.setOnItemClickListener(this);
            quickOptionList.setAdapter(quickOptionAdapter);
        }
    }

    @Override
    public int onBeforeDetach(@NonNull View rootView, boolean forceRevertChanges) {
        // Undoes the setActive(true) of onAttached before the parent's detach runs.
        brushSettings.setActive(false);
        return super.onBeforeDetach(rootView, forceRevertChanges);
    }

    @Override
    public void onDetached() {
    }

    /** A stroke was painted: it becomes a step of the panel's history. */
    @MainThread
    public void onStrokeFinished() {
        // Not called within this class; each call saves one step at history level 1.
        saveLocalState();
    }

    @Override
    public void onItemClick(OptionItem option) {
        // Delete and bring-to-front save a step right after changing the painting, so both can be
        // undone; the colour option pushes another tool onto the menu state instead of handling
        // colour here.
        switch (option.getId()) {
            case OPTION_SIZE:
            case OPTION_HARDNESS:
                showSeekBar(option.getId());
                break;
            case OPTION_COLOR:
                getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_brush_color");
                break;
            case OPTION_DELETE:
                brushSettings.getPainting().reset();
                saveLocalState();
                break;
            case OPTION_TO_FRONT:
                brushSettings.bringToFront();
                saveLocalState();
                break;
            case OPTION_UNDO:
                undoLocalState();
                break;
            case OPTION_REDO:
                redoLocalState();
                break;
        }
    }

    /** Shows the seek bar for the size or the hardness, or hides it when that option is shown. */
    @MainThread
    public void showSeekBar(int option) {
        // Tapping the shown option again resets to 0; from 0, tapping size gives 1 and the slider
        // shows, and tapping hardness then gives 5 and the slider switches over. The choice is
        // kept even when the slider is missing.
        seekBarOption = seekBarOption == option ? 0 : option;
        if (seekSlider == null) {
            return;
        }
        if (seekBarOption == OPTION_SIZE) {
            // The range is set before the value, because the slider may still hold the range of
            // the other option.
            seekSlider.setRange(uiConfig.getMinimumSize(), uiConfig.getMaximumSize());
            seekSlider.setValue(brushSettings.getBrushSize());
        } else if (seekBarOption == OPTION_HARDNESS) {
            seekSlider.setRange(uiConfig.getMinimumHardness(), uiConfig.getMaximumHardness());
            seekSlider.setValue(brushSettings.getBrushHardness());
        }
        seekSlider.setVisibility(seekBarOption == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onValueChanged(SeekSlider seekSlider, float value) {
        // Every move writes straight into BrushSettings; with seekBarOption 0 the value is
        // ignored, and no history step is saved here.
        if (seekBarOption == OPTION_SIZE) {
            brushSettings.setBrushSize(value);
        } else if (seekBarOption == OPTION_HARDNESS) {
            brushSettings.setBrushHardness(value);
        }
    }

    @Override
    public void onValueCommitted(SeekSlider seekSlider, float value) {
    }

    /** The undo and redo buttons are enabled while there is something to undo or redo. */
    @MainThread
    public void updateToggleOptions(HistoryState historyState) {
        // Only toggles with the undo or redo id change state, but every toggle in the list is
        // redrawn.
        for (ListItemBase.ListItem option : uiConfig.getQuickOptionList()) {
            if (option instanceof ToggleOption) {
                ToggleOption toggle = (ToggleOption) option;
                if (toggle.getId() == OPTION_UNDO) {
                    toggle.setEnabled(historyState.canUndo(getHistoryLevel()));
                } else if (toggle.getId() == OPTION_REDO) {
                    toggle.setEnabled(historyState.canRedo(getHistoryLevel()));
                }
                if (quickOptionAdapter != null) {
                    quickOptionAdapter.invalidateItem(toggle);
                }
            }
        }
    }

    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The panel fades in while sliding up from one panel height below its place; if the view
        // has no height yet, only the fade shows.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight(), 0f));
        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        // The show and exit animations both run for 300 milliseconds.
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The reverse of the show animation: the panel fades out while sliding down by its own
        // height.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.getHeight()));
        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }
}
