/*
 * Edits the text and color of a text-design layer in a bottom panel, and writes the result into
 * the layer list as the panel leaves. onAttached looks up the views and fills the input from the
 * selected layer when it is a TextDesignLayerSettings. It also preselects the matching color item
 * and starts global layout listening, so onGlobalLayout keeps the action bar, color list and
 * content inside the visible area while the keyboard opens and closes. The show animator raises
 * the keyboard when it ends. onBeforeDetach slides the panel down, stops listening, hides the
 * keyboard, stores selectedId and, unless deselecting, saves the trimmed text.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.AbstractOptionItem;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;
import com.renratro.android.obfuscated.AppContextHolder;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.SnapMath;
import com.renratro.android.obfuscated.TextDesignHelper;
import com.renratro.android.obfuscated.ViewUtils;

import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;

public class TextDesignToolPanel extends AbstractToolPanel
    implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
  public static final int layoutResId = R.layout.imgly_panel_tool_text_design;

  public EditText textInput;
  public View actionBarView = null;
  public View contentView = null;
  public View rootView;
  public RecyclerView colorList;
  public ListItemBase colorAdapter;
  /**
   * Holds a color value. It is read from the edited layer or the clicked color item, or falls back
   * to the design index in UiStateTextDesign. On detach it is written both as the layer color and
   * as that design index.
   */
  public int selectedId = 0;
  public View panelView;
  public UiConfigTextDesign uiConfig;

  public TextDesignHelper textDesignHelper;
  public LayerListSettings layerListSettings;
  /**
   * Null when the panel opened without a selected text-design layer; saveText then creates a new
   * layer instead of updating this one.
   */
  public TextDesignLayerSettings layerSettings;

  @Keep
  public TextDesignToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    uiConfig = stateHandler.getStateModel(UiConfigTextDesign.class);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
  }

  /**
   * Static bridge called from the anonymous listener in createShowAnimator.
   */
  public static void setKeyboardShownFromAnimation(TextDesignToolPanel thizz, boolean showKeyboard) {
    thizz.setKeyboardShown(showKeyboard);
  }

  /**
   * Does nothing until onAttached has set textInput. Showing requests focus first so the input
   * method has a focused target; hiding goes through the input's window token.
   */
  public final void setKeyboardShown(boolean showKeyboard) {
    if (textInput != null) {
      final InputMethodManager inputMethodManager =
          (InputMethodManager) AppContextHolder.getSystemService(Context.INPUT_METHOD_SERVICE);

      if (showKeyboard) {
        textInput.requestFocusFromTouch();
        inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
      } else {
        inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
      }
    }
  }

  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View panelView) {
    final AnimatorSet animatorExitSet = new AnimatorSet();
    animatorExitSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(
            panelView,
            "translationY",
            0f,
            (float) panelView.getHeight()));
    animatorExitSet.addListener(new VisibilityAnimatorListener(panelView));
    animatorExitSet.setDuration(300);
    return animatorExitSet;
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View panelView) {
    final AnimatorSet animatorEnterSet = new AnimatorSet();
    animatorEnterSet.playTogether(
        ObjectAnimator
                .ofFloat(rootView, "alpha", 0f, 1f),
        ObjectAnimator
                .ofFloat(rootView, "translationY",
                    (float) rootView.getHeight(), 0f)
    );
    animatorEnterSet.addListener(new VisibilityAnimatorListener(rootView));
    animatorEnterSet.setDuration(300);

    // Show the keyboard once the panel is fully visible, unless the animation was cancelled.
    animatorEnterSet.addListener(new Animator.AnimatorListener() {
      // onAnimationEnd also fires after a cancel, so this flag turns that end into hiding the
      // keyboard instead of showing it.
      boolean cancel = false;

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        setKeyboardShownFromAnimation(TextDesignToolPanel.this, !cancel);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        cancel = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });

    return animatorEnterSet;
  }

  @Override
  public int getLayoutResource() {
    return layoutResId;
  }

  /**
   * The layer list is kept in the history from the panel's start, so the layer added on leaving is
   * a step that undo takes back.
   */
  @Nullable
  @Override
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{LayerListSettings.class};
  }

  @Override
  public void onAttached(Context context, @NonNull View rootView) {
    super.onAttached(context, rootView);

    panelView = rootView;
    // Looked up on the window's root view because the action bar lies outside this panel's own
    // layout.
    actionBarView = rootView.getRootView().findViewById(R.id.imglyActionBar);
    textInput = (EditText) rootView.findViewById(R.id.textInputField);
    textInput.setOnEditorActionListener(this);
    this.rootView = rootView.findViewById(R.id.rootView);
    colorList = (RecyclerView) rootView.findViewById(R.id.rv_text_colors);
    contentView = rootView.findViewById(R.id.contentView);

    // Starts at five lines; onGlobalLayout later overrides min and max lines to fit the visible
    // height.
    textInput.setSingleLine(false);
    textInput.setLines(5);

    InputFilter[] filters = new InputFilter[1];
    // setFilters replaces any filters the layout declared, leaving only this one.
    filters[0] = TextDesignHelper.createInputFilter();
    textInput.setFilters(filters);

    final LayerListSettings.LayerSettings option =
        layerListSettings.getSelectedLayer();
    // Editing an existing layer prefills its text and color; otherwise the last design index from
    // the UI state is used.
    if (option instanceof TextDesignLayerSettings) {
      layerSettings = (TextDesignLayerSettings) option;
      textInput.setText(layerSettings.getText());
      selectedId = layerSettings.getColor();
    } else {
      selectedId = getStateHandler().getStateModel(UiStateTextDesign.class).getDesignIndex();
    }

    // Places the cursor after any prefilled text.
    textInput.setSelection(textInput.getText().length());
    setGlobalLayoutListening(true);
    textDesignHelper = new TextDesignHelper();
    // Gives the helper's paint the same typeface and size as the input field.
    final TextPaint paint = textDesignHelper.getTextPaint();
    paint.setTypeface(textInput.getTypeface());
    paint.setTextSize(textInput.getTextSize());

    colorAdapter = new ListItemBase();
    colorAdapter.setData(uiConfig.getColorItems());

    // Selects the first color item whose color equals selectedId; when none matches, no item is
    // selected.
    for (AbstractOptionItem item : uiConfig.getColorItems()) {
      if (item.getOptionState().getColor() == selectedId) {
        colorAdapter.setSelection(item);
        break;
      }
    }
    colorList.setAdapter(colorAdapter);
    colorAdapter.setOnItemClickListener(new ListItemBase.OnItemClickListener<AbstractOptionItem>() {
      @Override
      public void onItemClick(AbstractOptionItem item) {
        // Only records the choice; the layer itself changes in saveText on detach.
        selectedId = item.getOptionState().getColor();
      }
    });
  }

  @Override
  public int onBeforeDetach(@NonNull View rootView, boolean deselect) {
    super.onBeforeDetach(rootView, deselect);
    // Deselecting clears the layer selection, and the text is then not saved below.
    if (deselect) {
      layerListSettings.setSelectedLayer(null);
    }

    if (this.rootView != null) {
      // Slides the inner view from its current offset down by its measured height, over 300 ms,
      // matching the returned duration.
      AnimatorSet animatorEnterSet = new AnimatorSet();
      animatorEnterSet.playTogether(
          ObjectAnimator.ofFloat(this.rootView, "translationY",
              this.rootView.getTranslationY(), this.rootView.getMeasuredHeight())
      );
      animatorEnterSet.addListener(new VisibilityAnimatorListener(rootView));
      animatorEnterSet.setDuration(300);
      animatorEnterSet.start();
    }

    // Removing the listener before hiding the keyboard means the layout pass caused by the closing
    // keyboard no longer moves views, and the translations are reset.
    setGlobalLayoutListening(false);
    setKeyboardShown(false);

    final UiStateTextDesign stateMenu = getStateHandler().getStateModel(UiStateTextDesign.class);
    stateMenu.setDesignIndex(selectedId);

    if (!deselect && textInput != null) {
      // Trimmed text that is empty leads saveText to remove an existing layer.
      saveText(textInput.getText().toString().trim(), selectedId);
    }

    return 300;
  }

  @Override
  public void onDetached() {
    // Finds the action bar again from panelView's root, then clears the offset that onGlobalLayout
    // may have applied.
    View topLayerView = panelView != null ? panelView.getRootView() : null;
    View actionBarView = topLayerView != null ? topLayerView.findViewById(R.id.imglyActionBar) : null;

    if (actionBarView != null) {
      actionBarView.setTranslationY(0);
    }
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
    final UiStateMenu stateMenu = getStateHandler().getStateModel(UiStateMenu.class);
    stateMenu.leaveTool(false);
    return true;
  }

  @Override
  public void onGlobalLayout() {
    if (panelView != null) {
      Rect rect = ViewUtils.getVisibleRect(panelView.getRootView());
      int[] loc = new int[2];
      panelView.getLocationOnScreen(loc);

      if (loc[1] < rect.top) {
        loc[1] += rect.top;
      }

      if (textInput != null && actionBarView != null && contentView != null) {
        ViewGroup.LayoutParams contentViewLayoutParams = contentView.getLayoutParams();
        // The content fills the visible height minus the action bar; for example, 1200 visible and
        // a 150 bar give a content height of 1050.
        contentViewLayoutParams.height = rect.height() - actionBarView.getHeight();
        contentView.invalidate();

        // Shift the action bar and the color list up so they stay inside the visible area.
        float actionBar = ViewUtils.getTopOffset(actionBarView);
        float actionBarBottom = actionBar
            + actionBarView.getHeight();

        // Lifts the bar by how far its bottom passes the visible bottom. With top 1000, height 150
        // and rect.bottom 900, it moves by -250; a bar fully inside keeps 0.
        actionBarView.setTranslationY(-Math.max(0, actionBarBottom - rect.bottom));
        SnapMath.adjustToRect(rect,
            actionBar + actionBarView.getTranslationY(),
            actionBarBottom + actionBarView.getTranslationY());

        float colorListOffset = ViewUtils.getTopOffset(colorList);
        float colorListOffsetBottom = colorListOffset
            + colorList.getHeight();

        // Same lifting rule as the action bar, applied to the color list.
        colorList.setTranslationY(-Math.max(0, colorListOffsetBottom - rect.bottom));
        SnapMath.adjustToRect(rect,
            colorListOffset + colorList.getTranslationY(),
            colorListOffsetBottom + colorList.getTranslationY());

        float contentViewTop = ViewUtils.getTopOffset(contentView);

        // Only when the bar's top lies in the upper half of the visible area is the content pushed
        // down below the bar's bottom, clamped at 0.
        if (actionBar < rect.centerY()) {
          contentView.setTranslationY(Math.max(0, actionBarBottom - contentViewTop));
        }

        // Available height divided by the helper's scale, truncated to an int, so 1050 at a scale
        // of 40 gives 26 lines.
        final int lines = (int) ((rect.height() - actionBarView.getHeight()) / textDesignHelper.getScale());

        // Before Jelly Bean, the lines are applied one second later on the input's queue.
        // Otherwise they change only when different, since setting lines requests another layout
        // that would call this listener again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
          textInput.postDelayed(new Runnable() {
            @Override
            public void run() {
              textInput.setMinLines(lines);
              textInput.setMaxLines(lines);
            }
          }, 1000);
        } else {
          if (lines != textInput.getMaxLines()) {
            textInput.setMinLines(lines);
            textInput.setMaxLines(lines);
          }
        }
      }

      // Returns the rect to the recycler; it must not be used after this call.
      RectRecycler.recycleRect(rect);
    }
  }

  /**
   * Always removes the listener first, so enabling twice never registers it twice. The disable
   * branch expects textInput to have been set by onAttached.
   */
  public void setGlobalLayoutListening(boolean enabled) {
    if (panelView != null) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        panelView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }

      if (enabled) {
        panelView.getViewTreeObserver().addOnGlobalLayoutListener(this);
      } else {
        textInput.setTranslationY(0);

        if (actionBarView != null) {
          actionBarView.setTranslationY(0);
        }
      }
    }
  }

  // Blank text removes an existing layer instead of saving it.
  public final void saveText(@NonNull final String text, final int designIndex) {
    // Non-blank text either creates a new layer or updates the edited one. An existing layer is
    // selected again, and a new one is added and selected.
    if (!text.trim().isEmpty()) {
      if (layerSettings == null) {
        final UiStateTextDesign stateMenu = getStateHandler().getStateModel(UiStateTextDesign.class);
        final AssetConfig assetConfig = getStateHandler().getStateModel(AssetConfig.class);
        final TextDesignLayerSettings newLayerSettings =
            new TextDesignLayerSettings(assetConfig.getAsset(TextDesign.class, stateMenu.getDesignName()));
        newLayerSettings.setText(text);
        newLayerSettings.setColor(designIndex);
        layerListSettings.addAndSelectLayer(newLayerSettings);
      } else {
        layerSettings.setText(text);
        layerSettings.setColor(designIndex);
        layerListSettings.setSelectedLayer(layerSettings);
      }
    } else if (layerSettings != null) {
      layerListSettings.removeLayer(layerSettings);
    }
  }
}
