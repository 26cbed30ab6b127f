/*
 * Panel with a list of text designs and a row of quick options that act on the selected text
 * design layer. A design click applies the design to that layer with a new seed taken from
 * System.nanoTime(). Quick option clicks are dispatched by numeric id to invert the layer, bring
 * it to front, remove it, undo, redo or switch the menu tool. textDesignSettings is captured in
 * onAttached and refresh and is used by the selection and inversion code, while the other actions
 * read the selected layer again on each call. Public update methods keep toggle states in step
 * with layer order and history.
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
import com.renratro.android.obfuscated.VisibilityAnimatorListener;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.TextDesignItem;
import com.renratro.android.obfuscated.ImageOptionItem;
import com.renratro.android.obfuscated.QuickOptionDefault;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

public class TextDesignOptionToolPanel extends AbstractToolPanel {
  public final static int layoutRes = R.layout.imgly_panel_tool_text_design_option;
  public HorizontalListView optionList;
  public HorizontalListView quickOptionList;
  public ListItemBase optionAdapter;
  public ListItemBase quickOptionAdapter;
  /**
   * Assigned in onAttached from the UI config; setSelection looks up items in it by design id.
   */
  public DataSourceIdItemList<TextDesignItem> designList;
  public ArrayList<ListItemBase.ListItem> quickOptions;
  /**
   * Set only when the selected layer is a text design; refresh keeps the previous value when the
   * selected layer is of another type.
   */
  public TextDesignLayerSettings textDesignSettings;
  public LayerListSettings layerListSettings;
  public UiConfigTextDesign uiConfigTextDesign;
  public AssetConfig assetConfig;
  public UiStateTextDesign uiStateTextDesign;


  @Keep
  public TextDesignOptionToolPanel(@NonNull StateHandler
     stateHandler) {
    super(stateHandler);
    layerListSettings = getStateHandler().getStateModel(LayerListSettings.class);
    uiConfigTextDesign = getStateHandler().getStateModel(UiConfigTextDesign.class);
    assetConfig = getStateHandler().getStateModel(AssetConfig.class);
    uiStateTextDesign = getStateHandler().getStateModel(UiStateTextDesign.class);
  }

  @Override
  public void onAttached(Context context, @NonNull View rootView) {
    super.onAttached(context, rootView);
    designList = uiConfigTextDesign.getTextDesignList();

    optionList = (HorizontalListView) rootView.findViewById(R.id.optionList);
    quickOptionList = (HorizontalListView) rootView.findViewById(R.id.quickOptionList);

    optionAdapter = new ListItemBase();
    optionAdapter.setData(designList);
    // Design clicks go to a listener of their own, separate from the quick option handler.
    optionAdapter.setOnItemClickListener(new TextDesignItemClickListener());
    if (layerListSettings.getSelectedLayer() instanceof TextDesignLayerSettings) {
      textDesignSettings = (TextDesignLayerSettings) layerListSettings.getSelectedLayer();
    }
    // The selection is set before optionAdapter is given to optionList further down.
    setSelection();
    if (quickOptionList != null) {
      quickOptions = getQuickOptions();
      quickOptionAdapter = new ListItemBase();
      quickOptionAdapter.setData(quickOptions);
      quickOptionAdapter.setOnItemClickListener(new QuickOptionClickListener());
      quickOptionList.setAdapter(quickOptionAdapter);
      // Toggle items start in step with the layer's current toggle state, or off when no
      // text design layer is selected.
      for (final ListItemBase.ListItem listOption : quickOptions) {
        if (listOption instanceof QuickOptionDefault) {
          ((QuickOptionDefault) listOption).setEnabled(textDesignSettings != null && textDesignSettings.isInverted());
        }
      }
    }
    if (optionList != null) {
      optionList.setAdapter(optionAdapter);
    }
  }

  public ArrayList<ListItemBase.ListItem> getQuickOptions() {
    return uiConfigTextDesign.getQuickOptionList();
  }

  @Override
  public void onDetached() {

  }

  @Override
  public int onBeforeDetach(@NonNull View view, boolean mustDetach) {
    // The selected text design layer is made inactive on every detach, forced or not.
    LayerListSettings.LayerSettings layerSettings = getSelectedTextDesignSettings();
    if (layerSettings != null) {
      layerSettings.setActive(false);
    }
    return super.onBeforeDetach(view, mustDetach);
  }

  @Override
  public void refresh() {
    // The captured layer and the list selection change only when the selected layer is a text
    // design.
    if (layerListSettings.getSelectedLayer() instanceof TextDesignLayerSettings) {
      textDesignSettings = (TextDesignLayerSettings) layerListSettings.getSelectedLayer();
      setSelection();
    }
  }

  public void setSelection() {

    if (textDesignSettings != null) {
      // The layer's design id picks the matching list item, and whatever findById returns is
      // handed to setSelection.
      String selectID = textDesignSettings.getTextDesign().getId();
      TextDesignItem item = designList.findById(
         selectID);
      optionAdapter.setSelection(item);
    }
  }

  @MainThread
  public void updateToggleOptions() {
    // quickOptions stays null before attach, or when the layout has no quickOptionList, so there
    // is nothing to update then.
    if (quickOptions == null) {
      return;
    }
    for (ListItemBase.ListItem listOption : quickOptions) {
      if (listOption instanceof ToggleOption) {
        ToggleOption option = (ToggleOption) listOption;
        // Id 1 is the option that calls resetTextDesign, which brings the layer to front, so it is
        // enabled only while the selected layer is not already the top layer.
        if (option.getId() == 1) {
          option.setEnabled(!layerListSettings.isTopLayer(layerListSettings.getSelectedLayer()).booleanValue());
        }
        // Every ToggleOption is invalidated, not only the one whose state changed.
        quickOptionAdapter.invalidateItem(option);
      }
    }
  }

  @MainThread
  public void updateHistoryToggles(HistoryState state) {
    if (quickOptions == null) {
      return;
    }
    for (ListItemBase.ListItem listOption : quickOptions) {
      if (listOption instanceof ToggleOption) {
        ToggleOption option = (ToggleOption) listOption;
        // Per the click switch, id 3 is undo and id 4 is redo; each is enabled only when
        // canUndo(1) or canRedo(1) holds. Example: with nothing to redo, id 4 ends up disabled.
        if (option.getId() == 4 || option.getId() == 3) {
          option.setEnabled(
             (option.getId() == 4 && state.canRedo(1)) || (option.getId() == 3 && state.canUndo(1)));
        }
        quickOptionAdapter.invalidateItem(option);
      }
    }
  }

  @Override
  public int getLayoutResource() {
    return layoutRes;
  }

  @NonNull
  @Override
  public Animator createShowAnimator(@NonNull View rootView) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Both lists slide up by their own heights while fading in over 300 ms.
    animatorSet.playTogether(
       ObjectAnimator.ofFloat(optionList, "alpha", 0F, 1F),
       ObjectAnimator.ofFloat(quickOptionList, "alpha", 0F, 1F),
       ObjectAnimator.ofFloat(optionList, "translationY", optionList.getHeight(), 0),
       ObjectAnimator.ofFloat(quickOptionList, "translationY", quickOptionList.getHeight(), 0)
    );
    animatorSet.addListener(new VisibilityAnimatorListener(optionList, quickOptionList));
    animatorSet.setDuration(300L);

    return animatorSet;
  }

  @NonNull
  @Override
  public Animator createExitAnimator(@NonNull View rootView) {
    AnimatorSet animatorSet = new AnimatorSet();
    // The whole root view fades out and moves down by the option list's height.
    animatorSet.playTogether(
       ObjectAnimator.ofFloat(rootView, "alpha", 1F, 0F),
       ObjectAnimator.ofFloat(rootView, "translationY", 0F, optionList.getHeight())
    );
    animatorSet.addListener(new VisibilityAnimatorListener(rootView));
    animatorSet.setDuration(300L);

    return animatorSet;
  }

  @Nullable
  @Override
  public Class<? extends Settings>[] getHistorySettings() {
    // Undo and redo for this panel track LayerListSettings only.
    return new Class[]{LayerListSettings.class};
  }

  public void commitTextDesign() {
    TextDesignLayerSettings layerSettings = getSelectedTextDesignSettings();
    if (layerSettings != null) {
      // The selected layer is removed from the list, then saveEndState is called; with no text
      // design selected nothing happens.
      layerListSettings.removeLayer(layerSettings);
      saveEndState();
    }
  }

  public void resetTextDesign() {
    TextDesignLayerSettings layerSettings = getSelectedTextDesignSettings();
    if (layerSettings != null) {
      // After the move, updateToggleOptions would disable option id 1, since the layer is then on
      // top.
      layerListSettings.bringToFront(layerSettings);
      saveLocalState();
    }
  }

  @Nullable
  public TextDesignLayerSettings getSelectedTextDesignSettings() {
    LayerListSettings.LayerSettings layerSettings = layerListSettings.getSelectedLayer();
    TextDesignLayerSettings textDesignLayerSettings = null;
    if (layerSettings instanceof TextDesignLayerSettings) {
      textDesignLayerSettings = (TextDesignLayerSettings) layerSettings;
    }
    return textDesignLayerSettings;
  }

  @MainThread
  public void showTextDesignMenuIfAttached() {
    // The tool is pushed only while this panel is attached; otherwise the call does nothing.
    if (isAttached()) {
      showTextDesignMenu();
    }
  }

  @MainThread
  public void hideTextDesignMenu() {
    // Hiding and showing both target the same tool id; hiding uses switchToolById, while showing
    // uses pushToolById.
    getUiStateMenu().switchToolById("imgly_tool_text_design");
  }

  @MainThread
  public void showTextDesignMenu() {
    getUiStateMenu().pushToolById("imgly_tool_text_design");
  }

  public UiStateMenu getUiStateMenu() {
    return getStateHandler().getStateModel(UiStateMenu.class);
  }

  // Saves the local state when this panel is the current tool's panel
  public void saveLocalStateIfCurrentPanel(UiStateMenu state) {
    // The exact class is compared with ==, so a subclass of this panel would not match.
    if (state.getCurrentToolData().getPanelClass() == TextDesignOptionToolPanel.class) {
      saveLocalState();
    }
  }

  @MainThread
  public void updateVisibility(UiStateMenu state) {
    if (quickOptionList != null) {
      // The quick option row is shown only while this instance is the current panel; INVISIBLE
      // keeps its space in the layout.
      quickOptionList.setVisibility(state.getCurrentPanel()
         == this ? View.VISIBLE
         : View.INVISIBLE);
    }
  }

  public class TextDesignItemClickListener implements ListItemBase.OnItemClickListener<TextDesignItem> {
    @MainThread
    @Override
    public void onItemClick(TextDesignItem item) {
      // The design is applied only when a text design layer is selected and the item resolves to a
      // registered TextDesign; otherwise nothing changes.
      TextDesignLayerSettings layerSettings = getSelectedTextDesignSettings();
      TextDesign textDesign = item.resolveAsset(assetConfig.getAssetList(TextDesign.class));
      if (layerSettings != null && textDesign != null) {
        uiStateTextDesign.setDesignName(textDesign.getId());
        layerSettings.setTextDesign(textDesign);
        // nanoTime makes a new seed on every click, so even re-clicking the current design changes
        // the seed.
        layerSettings.setSeed(Long.valueOf(System.nanoTime()));
        saveLocalState();
      }
    }
  }

  public class QuickOptionClickListener implements ListItemBase.OnItemClickListener<ListItemBase.ListItem> {
    @MainThread
    @Override
    public void onItemClick(ListItemBase.ListItem item) {
      // Every quick option must be an ImageOptionItem for this cast, and id 0 must also be a
      // QuickOptionDefault; ids outside 0 to 5 fall through and do nothing.
      switch (((ImageOptionItem) item).getId()) {
        case 0:
          onToggleClicked((QuickOptionDefault) item);
          break;
        case 1:
          resetTextDesign();
          break;
        case 2:
          commitTextDesign();
          break;
        case 4:
          redoLocalState();
          break;
        case 3:
          undoLocalState();
          break;
        case 5:
          hideTextDesignMenu();
          break;
      }
    }
  }

  public void onToggleClicked(QuickOptionDefault item) {
    // Does nothing when no text design layer was captured; otherwise it flips inversion and shows
    // the new state on the item.
    if (textDesignSettings == null) {
      return;
    }
    textDesignSettings.setInverted(!textDesignSettings.isInverted());
    item.setEnabled(textDesignSettings.isInverted());
    quickOptionAdapter.invalidateItem(item);
  }
}
