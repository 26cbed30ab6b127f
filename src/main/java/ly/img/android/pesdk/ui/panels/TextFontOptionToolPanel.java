/*
 * Font picker for the selected text layer, showing the same fonts as a horizontal preview strip
 * and a larger vertical list inside an expandable view. onAttached fills both adapters from
 * UiConfigText and, when a text layer is selected, marks its current font in both lists and stores
 * it in TextStyle.sharedFontAsset. A click in either list collapses the expander, keeps both
 * selections in step, scrolls the strip, records the item id in UiStateText and applies the
 * resolved font to the selected layer. Both animators use views set in onAttached, so they need it
 * to have run.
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

import com.renratro.android.obfuscated.BaseListItem;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.ResourceIds;
import com.renratro.android.obfuscated.TextStyle;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VerticalListView;

public class TextFontOptionToolPanel extends AbstractToolPanel implements ListItemBase.OnItemClickListener<BaseListItem> {
  public static final int layoutResId = ResourceIds.imgly_panel_tool_font;

  public UiStateText textState;
  public ListItemBase fontAdapter;
  public HorizontalListView optionList;
  public VerticalListView bigFontList;
  public DraggableExpandView expandView;
  public ListItemBase bigFontAdapter;
  public UiConfigText uiConfig;
  public AssetConfig assetConfig;
  public LayerListSettings layerListSettings;

  @Keep
  public TextFontOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    textState = stateHandler.getStateModel(UiStateText.class);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    uiConfig = stateHandler.getStateModel(UiConfigText.class);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
  }

  @Nullable
  public final TextLayerSettings getTextLayerSettings() {
    final LayerListSettings.LayerSettings option =
        layerListSettings.getSelectedLayer();
    if (option instanceof TextLayerSettings) {
      return (TextLayerSettings) option;
    }
    return null;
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
            (float) optionList.getHeight()));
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
            .ofFloat(optionList, "alpha", 0f, 1f),
        ObjectAnimator
            .ofFloat(bigFontList, "alpha", 0f, 1f),
        ObjectAnimator
            .ofFloat(optionList, "translationY",
                (float) optionList.getHeight(), 0f),
        ObjectAnimator
            .ofFloat(expandView, "alpha", 0f, 1f),
        ObjectAnimator
            .ofFloat(expandView, "translationY",
                (float) expandView.getHeight() / 2f, 0f)
    );
    animatorEnterSet.addListener(new VisibilityAnimatorListener(optionList, bigFontList));
    animatorEnterSet.setDuration(300);
    return animatorEnterSet;
  }

  @Nullable
  @Override
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{LayerListSettings.class};
  }

  @Override
  public int getLayoutResource() {
    return layoutResId;
  }

  @Override
  public void onAttached(Context context, @NonNull View rootView) {
    super.onAttached(context, rootView);
    optionList = (HorizontalListView) rootView.findViewById(ViewIds2.optionList);
    expandView = (DraggableExpandView) rootView.findViewById(R.id.expandView);
    bigFontList = (VerticalListView) rootView.findViewById(R.id.bigFontList);

    expandView.setExpandable(true);
    TextLayerSettings layerSettings = getTextLayerSettings();
    bigFontAdapter = new ListItemBase();
    fontAdapter = new ListItemBase();

    fontAdapter.setData(uiConfig.getFontPreviewList());
    bigFontAdapter.setData(uiConfig.getFontList());

    if (layerSettings != null) {
      fontAdapter.setSelection(uiConfig.getFontPreviewList().findById(layerSettings.getTextConfig().getFont().getId()));
      bigFontAdapter.setSelection(uiConfig.getFontList().findById(layerSettings.getTextConfig().getFont().getId()));
      // Set only when a text layer is selected; otherwise the static field keeps whatever value it
      // already held.
      TextStyle.sharedFontAsset = layerSettings.getTextConfig().getFont();
    }

    fontAdapter.setOnItemClickListener(this);
    bigFontAdapter.setOnItemClickListener(this);

    // The preview strip updates without item animations, while the big list animates them.
    fontAdapter.setAnimationsEnabled(false);
    bigFontAdapter.setAnimationsEnabled(true);

    optionList.setAdapter(fontAdapter);
    bigFontList.setAdapter(bigFontAdapter);
  }

  @Override
  public int onBeforeDetach(@NonNull final View rootView, final boolean deselect) {
    // Passes the parent's duration through unchanged; the collapse starts without waiting for it.
    final int duration = super.onBeforeDetach(rootView, deselect);
    expandView.collapse();
    return duration;
  }

  @Override
  public void onDetached() {
  }

  @Override
  public void onItemClick(BaseListItem item) {
    expandView.collapse();
    // Whichever list was clicked, both adapters select the item. An index of -1 from the strip is
    // clamped to 0, so scrolling then goes to the first position.
    fontAdapter.setSelection(item);
    bigFontAdapter.setSelection(item);
    optionList.smoothScrollToPosition(Math.max(fontAdapter.indexOf(item), 0));

    // Stores the clicked item's id in UiStateText through setText.
    textState.setText(item.getId());

    TextLayerSettings layerSettings = getTextLayerSettings();
    if (layerSettings != null) {
      // The font is resolved against the TextStyle asset list in AssetConfig.
      // notifyTextConfigChanged then announces the change on the layer, since the font is changed
      // inside its text config.
      layerSettings.getTextConfig().setFont(
          item.resolveAsset(assetConfig.getAssetList(TextStyle.class)));
      layerSettings.notifyTextConfigChanged();
    }
  }

  @Override
  public int getHistoryLevel() {
    return 2;
  }
}
