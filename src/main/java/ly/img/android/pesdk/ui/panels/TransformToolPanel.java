/*
 * Binds the transform settings to three controls on the panel: a straighten slider, a flip button
 * and a rotate button, plus a horizontal list of aspect options. onAttached marks the settings
 * active, looks up the views, wires this panel as their listener and seeds the slider value and
 * list selection from the settings. onBeforeDetach marks them inactive again. The slider shows the
 * stored straighten angle negated while the image is horizontally flipped, and onValueChanged
 * negates it back. updateSliderValue and updateOptionList read the settings back into the controls
 * and depend on the views that onAttached assigned.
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

import com.renratro.android.obfuscated.CropAspect;
import com.renratro.android.obfuscated.DrawableResourceIds;
import com.renratro.android.obfuscated.GroupItem;
import com.renratro.android.obfuscated.IdItem;
import com.renratro.android.obfuscated.LayoutIds;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ToolOption;
import com.renratro.android.obfuscated.TransformToolOption;
import com.renratro.android.obfuscated.Id;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.widgets.ImgLyFloatSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * TransformToolPanel of transformation settings
 */
public class TransformToolPanel extends AbstractToolPanel implements
    ListItemBase.OnItemClickListener<IdItem>,
    View.OnClickListener, ImgLyFloatSlider.PesdkChangeListener {

  /**
   * Layout that getLayoutResource hands out, so the root view given to onAttached is expected to
   * contain the ids looked up there.
   */
  public static final int layoutRes = LayoutIds.imgly_panel_tool_transform;

  public HorizontalListView optionList;
  public ListItemBase optionAdapter;
  public ImgLyFloatSlider slider;
  public ImageSourceView flipButton;
  public ImageSourceView rotateButton;

  public AssetConfig assetConfig;
  public UiConfigAspect uiConfigAspect;

  /**
   * The shared model that every control writes into and that both update methods read back from.
   */
  public TransformSettings transformSettings;

  @Keep
  public TransformToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    // The state models are fetched once here, before any view exists, so the click and slider
    // callbacks can use them directly.
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    uiConfigAspect = stateHandler.getStateModel(UiConfigAspect.class);
    transformSettings = stateHandler.getSettings(TransformSettings.class);
  }

  @Override
  public void onItemClick(IdItem item) {
    // Each clicked item is cast to TransformToolOption, so the aspect list must hold only that
    // type. A null result from findAspect, meaning no crop aspect from the asset config matched,
    // is what lets the reset item reach the branch below.
    CropAspect aspect = ((TransformToolOption) item).findAspect(assetConfig.getAssetList(CropAspect.class));

    if (aspect != null) {
      // Apply aspect
      transformSettings.setAspect(aspect);
    } else if ("imgly_crop_reset".equals(item.getId())) {
      // Reset all transformations
      transformSettings.resetTransform();
    }
  }

  @MainThread
  public void updateSliderValue() {
    // The negation round-trips with onValueChanged: if the image is flipped and straighten is 10,
    // the slider shows -10, and moving it to -12 stores 12.
    if (transformSettings.isHorizontalFlipped()) {
      slider.setValue(-transformSettings.getStraighten());
    } else {
      slider.setValue(transformSettings.getStraighten());
    }
  }

  @NonNull
  @Override
  public Animator createExitAnimator(@NonNull View panelView) {
    AnimatorSet set = new AnimatorSet();

    set.playTogether(
        ObjectAnimator
            .ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator
            .ofFloat(panelView, "translationY", 0f, panelView.getHeight())
    );
    set.addListener(new VisibilityAnimatorListener(panelView));
    // Both property animators run together over 300 ms, sliding the panel down by its own height
    // while it fades out.
    set.setDuration(300);
    return set;
  }

  @NonNull
  @Override
  public Animator createShowAnimator(@NonNull View panelView) {
    AnimatorSet set = new AnimatorSet();

    set.playTogether(
        ObjectAnimator
            .ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator
            .ofFloat(panelView, "translationY", panelView.getHeight(), 0f)
    );
    set.addListener(new VisibilityAnimatorListener(panelView));
    // The show animation mirrors the exit one, rising from its own height to 0 while fading in.
    set.setDuration(300);
    return set;
  }

  @Nullable
  @Override
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{ TransformSettings.class };
  }

  @Override
  public int getLayoutResource() {
    return layoutRes;
  }

  @Override
  public void onDetached() {

  }

  @Override
  public void onAttached(Context context, @NonNull View rootView) {
    super.onAttached(context, rootView);

    // Set before the views are wired and cleared in onBeforeDetach, so the flag holds exactly
    // while the panel is attached.
    transformSettings.setActive(true);

    slider = rootView.findViewById(Id.slider);
    optionList = rootView.findViewById(Id.optionList);
    flipButton = rootView.findViewById(Id.buttonHorizontalFlip);
    rotateButton = rootView.findViewById(Id.buttonRotateCCW);

    // Any of these views may be missing from the layout, so each one's setup is skipped when it is
    // null.
    if (flipButton != null) {
      flipButton.setImageSource(ImageSource.create(DrawableResourceIds.imgly_icon_horizontal_flip_transform));
      flipButton.setOnClickListener(this);
    }
    if (rotateButton != null) {
      rotateButton.setImageSource(ImageSource.create(DrawableResourceIds.imgly_icon_rotate));
      rotateButton.setOnClickListener(this);
    }
    if (slider != null) {
      // The slider covers -45 to 45. Its value is seeded before this panel becomes its listener,
      // so the initial setValue cannot call back into onValueChanged.
      slider.setMin(-45);
      slider.setMax(45);
      updateSliderValue();
      slider.setOnSeekBarChangeListener(this);
    }

    if (optionList != null) {
      optionAdapter = new ListItemBase();
      optionAdapter.setData(uiConfigAspect.getAspectList());
      // The selection is looked up by the current aspect's id, and findById yields null when that
      // id is not mapped in the aspect list.
      optionAdapter.setSelection(uiConfigAspect.getAspectList().findById(transformSettings.getAspect().getId()));
      optionAdapter.setOnItemClickListener(this);
      optionList.setAdapter(optionAdapter);
    }

    if (slider != null) {
      // getLocationOnScreen fills index 0 with x and index 1 with y, so the slider's top edge on
      // screen is what is passed to updateStageOverlapping.
      int[] point = new int[2];
      slider.getLocationOnScreen(point);
      updateStageOverlapping(point[1]);
    }
  }

  @Override
  public int onBeforeDetach(@NonNull View rootView, boolean isOutAnimationSuppressed) {
    transformSettings.setActive(false);

    return super.onBeforeDetach(rootView, isOutAnimationSuppressed);
  }

  /**
   * See {@link View.OnClickListener#onClick(View)}
   */
  @Override
  public void onClick(View v) {
    if (v.getId() ==  Id.buttonRotateCCW) {
      transformSettings.rotateCounterClockwise();
    } else if (v.getId() == Id.buttonHorizontalFlip) {
      transformSettings.flipHorizontal();
    }
  }

  @MainThread
  public void updateOptionList() {
    // optionAdapter and optionList are assigned only in onAttached when the list view exists, so
    // this must run after that.
    ToolOption toolOption = transformSettings.getAspect();
    IdItem item = uiConfigAspect.getAspectList().findById(toolOption.getId());
    // If the item is a group, record the current id in it before selecting it
    if (item instanceof GroupItem) {
      ((GroupItem) item).addId(toolOption.getId());
      // The group now also holds the current id, so its row is redrawn before it is selected.
      optionAdapter.invalidateItem(item);
    }
    // Example for the scroll below: a selected index of 5 scrolls to position 3, and an index of 1
    // is clamped to 0.
    optionAdapter.setSelection(item);

    // keep up to two items before the selection in view
    optionList.scrollToPosition(Math.max(optionAdapter.getSelectedIndex() - 2, 0));
  }

  @Override
  public void onValueChanged(ImgLyFloatSlider instance, float value, boolean isFinish) {
    // Every value is written whether or not isFinish is set, so the stored angle follows the
    // slider continuously during a drag.
    if (transformSettings.isHorizontalFlipped()) {
      transformSettings.setStraighten(-value);
    } else {
      transformSettings.setStraighten(value);
    }
  }

  @Override
  public void onStartTracking(ImgLyFloatSlider seekBar) {
  }

  @Override
  public void onStopTracking(ImgLyFloatSlider seekBar) {
  }
}
