/*
 * Panel for colour adjustments. A list of options picks which ColorAdjustmentSettings value a
 * shared slider edits, and an optional quick-option list offers undo and redo of local steps.
 * seekMode holds the chosen option id: onItemClick sets it, updateSeekMode loads the setting into
 * the slider and shows or hides it, and onValueChanged writes slider values back through
 * per-setting scaling. Each committed slider change, deselection or reset is saved as a local
 * history step, and updateToggles enables the undo and redo toggles from that history.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.AdjustmentOption;
import com.renratro.android.obfuscated.LayoutIds;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;
import com.renratro.android.obfuscated.ViewIds2;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider
        .OnSeekBarChangeListener, ListItemBase.OnItemClickListener<AdjustmentOption> {

    public static final int LAYOUT_RES = LayoutIds.imgly_panel_tool_adjust;
    public ColorAdjustmentSettings colorSettings;
    public UiConfigAdjustment uiConfig;
    @NonNull
    public int seekMode = 2; // 2: no adjustment selected
    public ListItemBase optionAdapter;
    public HorizontalListView optionList;
    public SeekSlider seekSlider;

    @Nullable
    public ArrayList<OptionItem> quickOptions;
    @Nullable
    public RecyclerView quickOptionList;
    @Nullable
    public ListItemBase quickOptionAdapter;


    @Keep
    public AdjustmentToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        colorSettings = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigAdjustment.class);
    }

    @Nullable
    @Override
    public Class<? extends Settings>[] getHistorySettings() {
        // Only ColorAdjustmentSettings is saved and restored by the base class history methods.
        return new Class[]{
            ColorAdjustmentSettings.class
        };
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
        optionAdapter.setData(getOptions());
        optionAdapter.setOnItemClickListener(this);
        optionList.setAdapter(optionAdapter);

        // The quick-option list is optional in the layout; without it, quickOptions and its
        // adapter stay null.
        quickOptionList = toolView.findViewById(ViewIds2.quickOptionList);
        if (quickOptionList != null) {
            quickOptionAdapter = new ListItemBase();
            quickOptions = getQuickOptions();
            quickOptionAdapter.setData(quickOptions);
            quickOptionAdapter.setOnItemClickListener(new LocalHistoryItemListener());
            quickOptionList.setAdapter(quickOptionAdapter);
        }

        seekSlider = toolView.findViewById(ViewIds2.seekBar);
        // The slider starts transparent. The posted runnable runs after layout, so getHeight()
        // returns the measured height there.
        seekSlider.setAlpha(0f);
        seekSlider.setOnSeekBarChangeListener(this);

        seekSlider.post(new Runnable() {
            @Override
            public void run() {
                seekSlider.setAlpha(0);
                seekSlider.setTranslationY(seekSlider.getHeight());
                // Both views are pushed down by the slider height once it is measured.
                // quickOptionList may be null here, so it is checked again.
                if (quickOptionList != null) {
                    quickOptionList.setTranslationY(seekSlider.getHeight());
                }
            }
        });
    }

    @Override
    public void onDetached() {
        // Removing the listener stops slider callbacks from writing settings after the view is
        // gone.
        if (seekSlider != null) {
            seekSlider.setOnSeekBarChangeListener(null);
        }
    }

    @MainThread
    public void updateSeekMode() {
        float seekValue = 0;
        Float snapValue = 0f;
        int mode = seekMode;

        boolean showQuickOption = true;
        // Modes 2 and 14 save the current settings as a local step and hide the slider. Every
        // other mode sets the snap value to 0 and maps the stored setting into the slider's -1..1
        // range.
        switch (mode) {
            case 2:
            case 14:
                saveLocalState();
                showQuickOption = false;
                break;
            case 3:
                seekSlider.setSnapValue(snapValue);
                // Gamma 1 sits at 0, and values below 1 are doubled so gamma 0.5 reaches -1.
                // Example: gamma 0.75 gives -0.25, then -0.5, and onValueChanged maps -0.5 back to
                // 0.75.
                seekValue = colorSettings.getGamma() - 1;
                if (seekValue <= 0) {
                    seekValue *= 2;
                }
                break;
            case 4:
                seekSlider.setSnapValue(snapValue);
                seekValue = colorSettings.getClarity();
                break;
            case 5:
                seekSlider.setSnapValue(snapValue);
                seekValue = colorSettings.getContrast();
                // Contrast above 0 is halved, so contrast 2 lands at slider 1; onValueChanged
                // doubles it back.
                if (seekValue > 0) {
                    seekValue *= 0.5;
                }
                break;
            case 6:
                seekSlider.setSnapValue(snapValue);
                seekValue = colorSettings.getSaturation();
                break;
            case 7:
                seekSlider.setSnapValue(snapValue);
                seekValue = colorSettings.getBrightness();
                break;
            case 8:
                seekSlider.setSnapValue(snapValue);
                seekValue = colorSettings.getTemperature();
                break;
            case 9:
                seekSlider.setSnapValue(snapValue);
                seekValue = colorSettings.getHighlight();
                break;
            case 10:
                seekSlider.setSnapValue(snapValue);
                seekValue = colorSettings.getExposure();
                break;
            case 11:
                seekSlider.setSnapValue(snapValue);
                // Shadow is halved for display and doubled again in onValueChanged, so shadow 1
                // shows as 0.5.
                seekValue = colorSettings.getShadow() * 0.5f;
                break;
            case 12:
                seekSlider.setSnapValue(snapValue);
                seekValue = colorSettings.getBlacks();
                break;
            case 13:
                seekSlider.setSnapValue(snapValue);
                seekValue = colorSettings.getWhites();
                break;
            case 15:
                seekSlider.setSnapValue(snapValue);
                seekValue = colorSettings.getSharpness();
                break;
            default:
                throw new RuntimeException("Unsupported SeekMode " + seekMode);
        }
        // The percentage is read before the range is reset to -1..1 with 1024 steps and put back
        // afterwards, so the thumb keeps its relative position while the range changes.
        float progress = seekSlider.getPercentageProgress();

        seekSlider.setSteps(1024);
        seekSlider.setMin(-1f);
        seekSlider.setMax(1f);

        seekSlider.setPercentageProgress(progress);


        // In modes 2 and 14 seekValue stays 0, so the slider animates to 0 while fading out. Any
        // value changes that reach onValueChanged then hit its default branch and leave the
        // settings unchanged.
        Animator valueAnimator = ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), seekValue);

        Animator fadeAnimation = ObjectAnimator.ofFloat(seekSlider, "alpha",
                seekSlider.getAlpha(), showQuickOption ? 1 : 0);

        Animator translationYBottomAnimation = ObjectAnimator.ofFloat(seekSlider, "translationY",
                seekSlider.getTranslationY(), showQuickOption ? 0 : seekSlider.getHeight());

        // The quick-option list moves in step with the slider, starting from the slider's current
        // offset.
        Animator QuickOptionAnimation = ObjectAnimator.ofFloat(quickOptionList, "translationY",
                seekSlider.getTranslationY(), showQuickOption ? 0 : seekSlider.getHeight());

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(valueAnimator, fadeAnimation, translationYBottomAnimation,
                QuickOptionAnimation);
        // While the slider is shown, the stage overlap is the slider's screen top without its
        // animated offset; -1 clears the overlap when the slider is hidden.
        if (showQuickOption) {
            int[] screenPos = new int[2];
            seekSlider.getLocationOnScreen(screenPos);
            updateStageOverlapping((int) (screenPos[1] - seekSlider.getTranslationY()));
        } else {
            updateStageOverlapping(-1);
        }
        animatorSet.addListener(new VisibilityAnimatorListener(seekSlider));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
    }

    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View toolView) {
        AnimatorSet set = new AnimatorSet();
        // optionList height is the slide distance. The exit animator below reverses this with the
        // same 300 ms duration, which the base class uses as the removal delay.
        Animator transAnimation = ObjectAnimator.ofFloat(toolView, "alpha", 0, 1);
        Animator translationYAnimation = ObjectAnimator.ofFloat(toolView, "translationY",
                optionList.getHeight(), 0);
        set.playTogether(transAnimation, translationYAnimation);
        set.addListener(new VisibilityAnimatorListener(toolView));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View toolView) {
        AnimatorSet set = new AnimatorSet();
        Animator transAnimation = ObjectAnimator.ofFloat(toolView, "alpha", 1, 0);
        Animator translationYAnimation = ObjectAnimator.ofFloat(toolView, "translationY",
                0, optionList.getHeight());
        set.playTogether(transAnimation, translationYAnimation);
        set.addListener(new VisibilityAnimatorListener(toolView));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    @MainThread
    public void updateToggles(HistoryState history) {
        if (quickOptions != null) {
            for (OptionItem option : quickOptions) {
                if (option instanceof ToggleOption) {
                    ToggleOption toggle = (ToggleOption) option;
                    boolean enabled = false;
                    // Toggle 1 is enabled from history.canRedo(1), toggle 0 from history.canUndo(1), matching
                    // the redo and undo ids in LocalHistoryItemListener.
                    if (toggle.getId() == 1) {
                        enabled = history.canRedo(1);
                    }
                    if (toggle.getId() == 0) {
                        enabled = history.canUndo(1);
                    }
                    toggle.setEnabled(enabled);
                    quickOptionAdapter.invalidateItem(toggle);
                }
            }
        }
    }

    public ArrayList<OptionItem> getQuickOptions() {
        return uiConfig.getQuickOptionList();
    }

    public class LocalHistoryItemListener implements ListItemBase.OnItemClickListener<OptionItem> {
        @Override
        public void onItemClick(OptionItem option) {
            // Ids 0 and 1 map to undo and redo at the panel's local history level; other ids are
            // ignored.
            switch (option.getId()) {
                case 0:
                    undoLocalState();
                    break;
                case 1:
                    redoLocalState();
                    break;
            }
        }
    }

    public ArrayList<AdjustmentOption> getOptions() {
        return uiConfig.getOptionList();
    }


    @Override
    public void onValueCommitted(SeekSlider seekSlider, float v) {
        // Each finished slider gesture becomes one local undo step.
        saveLocalState();
    }

    @Override
    public void onItemClick(@NonNull AdjustmentOption adjustmentPanelListItem) {

        // Id 14 calls colorSettings.reset() and clears the selection; updateSeekMode then saves the
        // result as a local step.
        if (adjustmentPanelListItem
                .getId() == 14) {
            colorSettings.reset();
            optionAdapter.setSelection(null);
        }

        // Clicking the selected option again deselects it. Example: in seekMode 5, clicking id 5
        // gives mode 2 and the slider hides; clicking id 7 then gives mode 7. Clicking id 14 twice
        // resets both times and ends in mode 2.
        boolean toggled = (seekMode == adjustmentPanelListItem.getId());
        seekMode = toggled ?
                2 :
                adjustmentPanelListItem.getId();

        if (toggled) {
            optionAdapter.setSelection(null);
        }

        updateSeekMode();
    }

    @Override
    public void onValueChanged(SeekSlider seekSlider, float v) {
        // Inverse of the mapping in updateSeekMode; modes 2 and 14, and any unknown mode, change
        // nothing.
        switch (seekMode) {
            case 3:
                // Negative slider values are halved, so -1..1 covers gamma 0.5..2.
                if (v <= 0) {
                    v *= 0.5;
                }
                colorSettings.setGamma(1 + v);
                break;
            case 4:
                colorSettings.setClarity(v);
                break;
            case 5:
                // Positive values are doubled, giving a contrast range of -1..2.
                if (v > 0) {
                    v *= 2;
                }
                colorSettings.setContrast(v);
                break;
            case 6:
                colorSettings.setSaturation(v);
                break;
            case 7:
                colorSettings.setBrightness(v);
                break;
            case 8:
                colorSettings.setTemperature(v);
                break;
            case 9:
                colorSettings.setHighlight(v);
                break;
            case 10:
                colorSettings.setExposure(v);
                break;
            case 11:
                // Slider -1..1 covers shadow -2..2.
                colorSettings.setShadow(v * 2);
                break;
            case 12:
                colorSettings.setBlacks(v);
                break;
            case 13:
                colorSettings.setWhites(v);
                break;
            case 15:
                colorSettings.setSharpness(v);
                break;
            default:
                break;
        }
    }
}
