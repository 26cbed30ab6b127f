/*
 * Panel that lets the user pick a sticker category from a horizontal option list, browse that
 * category's stickers in an expandable grid, and apply a chosen sticker to the image-sticker layer
 * that was selected at attach time, or as a new layer when none was. Both adapters send clicks to
 * the one onItemClick, which branches on the item's type. A gallery item opens an image picker,
 * and its result is registered as a temporary asset before it is applied. The panel listens to the
 * configured sticker lists from onAttached until onDetached, and keeps the last category index in
 * UI state so the next attach can restore it.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.BaseListItem;
import com.renratro.android.obfuscated.GalleryPickItem;
import com.renratro.android.obfuscated.ImageStickerItem;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.StickerCategoryItem;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;
import com.renratro.android.obfuscated.AppContextHolder;

import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateSticker;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.DataSourceArrayList;

public class StickerToolPanel extends AbstractToolPanel implements ListItemBase.OnItemClickListener<BaseListItem>, DataSourceArrayList.Callback {

  /**
   * Static, so every panel instance shares it; onAttached sets its data, type and extras on each
   * attach, and pickImageFromGallery launches a copy.
   */
  public static Intent pickIntent = new Intent(Intent.ACTION_PICK);
  public static final int layoutRes = R.layout.imgly_panel_tool_sticker;

  public AssetConfig assetConfig;
  public LayerListSettings layerListSettings;
  public UiConfigSticker uiConfigSticker;
  public UiStateSticker uiStateSticker;
  /**
   * Captured once in onAttached; while it is null, applyStickerAsset adds a new layer instead of
   * changing an existing one.
   */
  public ImageStickerLayerSettings stickerSettings;

  public RecyclerView grid;
  public HorizontalListView optionList;
  public DraggableExpandView expandView;

  public ListItemBase optionAdapter;
  public ListItemBase gridAdapter;

  @Keep
  public StickerToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    uiConfigSticker = stateHandler.getStateModel(UiConfigSticker.class);
    uiStateSticker = stateHandler.getStateModel(UiStateSticker.class);
  }

  @Override
  public void onAttached(Context context, @NonNull final View view) {
    super.onAttached(context, view);
    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
    }
    stickerSettings = getSelectedStickerSettings();

    grid = (RecyclerView) view.findViewById(R.id.grid);
    optionList = (HorizontalListView) view.findViewById(R.id.optionList);
    expandView = (DraggableExpandView) view.findViewById(R.id.expandView);

    DataSourceArrayList stickerLists = uiConfigSticker.stickerLists();
    // Balanced by removeCallback in onDetached; while registered, removals from the sticker lists
    // reach listItemRemoved and listItemsRemoved.
    stickerLists.addCallback(this);

    if (optionList != null) {
      optionAdapter = new ListItemBase();
      optionAdapter.setData(stickerLists);
      optionAdapter.setOnItemClickListener(this);
      optionList.setAdapter(optionAdapter);
    }

    if (grid != null) {
      gridAdapter = new ListItemBase();
      gridAdapter.setOnItemClickListener(this);

      // The grid starts without data; onItemClick fills it when a category item is clicked.
      grid.setAdapter(gridAdapter);
    }

    // Set default selection
    int defaultSelectionIndex = 0;
    // Starts from the remembered category index, so reattaching reopens the category the user last
    // chose.
    ListItemBase.ListItem defaultStickerItem = optionAdapter.getItem(uiStateSticker.getLastCategoryIndex());

    // If the remembered item is not a category, scan from index 0 until a StickerCategoryItem, a
    // null item or the end of the list. Example: remembered index 3 holds a gallery item, item 0
    // is a gallery item and item 1 is a category; the loop fetches item 0, then item 1, and stops.
    while (defaultStickerItem != null && !(defaultStickerItem instanceof StickerCategoryItem) && defaultSelectionIndex < optionAdapter.getItemCount()) {
      defaultStickerItem = optionAdapter.getItem(defaultSelectionIndex++);
    }

    // Nothing is scrolled to or selected when neither the remembered index nor the scan yielded an
    // item.
    if (defaultStickerItem != null) {
      optionList.scrollToItem(defaultStickerItem);
      optionAdapter.setSelection(defaultStickerItem);
    }
  }

  @Override
  public int onBeforeDetach(@NonNull View view, boolean mustDetach) {
    // Only a forced detach clears the selected layer; otherwise the selection stays as it is.
    if (mustDetach) {
      layerListSettings.setSelectedLayer(null);
    }

    return super.onBeforeDetach(view, mustDetach);
  }

  @Override
  public void onDetached() {
    uiConfigSticker.stickerLists().removeCallback(this);
  }


  @Override
  public int getLayoutResource() {
    return layoutRes;
  }

  public void pickImageFromGallery() {
    final ImgLyActivity imgLyActivity = getActivity();
    // A copy is launched, so nothing done to this intent reaches the shared static template.
    Intent intent = new Intent(pickIntent);

    // resolveActivity returns null when no installed app can handle the pick, and the user gets a
    // toast instead.
    if (intent.resolveActivity(imgLyActivity.getPackageManager()) != null) { // If there are apps that can handle it
      imgLyActivity.startActivityWithCallback(intent, (resultCode, data) -> {
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored without a message.
        if (resultCode == Activity.RESULT_OK) {
          Uri uri = data.getData();
          // The picked URI is accepted only if it decodes to a supported image; any other content
          // shows an error toast.
          if (ImageSource.create(uri).isSupportedImage()) {
            // The URI string is passed as both arguments.
            ImageStickerAsset asset = ImageStickerAsset.createTemporaryAsset(uri.toString(), uri.toString());

            StateHandler stateHandler = getStateHandler();
            // Registering the asset in AssetConfig and in the sticker UI config lets later clicks
            // resolve and show it like a configured sticker before it is applied here.
            stateHandler.getStateModel(AssetConfig.class).addAssets(asset);
            stateHandler.getStateModel(UiConfigSticker.class).addImageSticker(ImageStickerItem.create(asset));

            applyStickerAsset(asset);
          } else {
            Toast.makeText(
               AppContextHolder.getAppContext(),
               R.string.imgly_unknown_source_from_gallery,
               Toast.LENGTH_LONG
            ).show();
          }
        }
      });
    } else {
      Toast.makeText(
         AppContextHolder.getAppContext(),
         R.string.imgly_no_gallery_found,
         Toast.LENGTH_LONG
      ).show();
    }
  }

  /**
   * Both branches end by collapsing the expand view, so the canvas is visible again after a
   * sticker is chosen.
   */
  public void applyStickerAsset(ImageStickerAsset stickerAsset) {
    if (stickerSettings == null) {
      addStickerLayer(stickerAsset);
    } else {
      stickerSettings.setStickerConfig(stickerAsset);

      // Stickers without color options get their tint and ink color reset.
      if (ImageStickerAsset.OPTION_MODE.NO_OPTIONS.equals(stickerAsset.getOptionMode())) {
        // 0 as an ARGB int is fully transparent black.
        stickerSettings.setTintColor(0);
        stickerSettings.setInkColor(0);
      }
    }

    if (expandView != null) {
      expandView.collapse();
    }
  }

  /**
   * Returns null when no layer is selected or when the selected layer is of another type.
   */
  public final ImageStickerLayerSettings getSelectedStickerSettings() {
    LayerListSettings.LayerSettings layerSettings = layerListSettings.getSelectedLayer();
    ImageStickerLayerSettings imageStickerLayerSettings = null;
    if (layerSettings instanceof ImageStickerLayerSettings) {
      imageStickerLayerSettings = (ImageStickerLayerSettings) layerSettings;
    }
    return imageStickerLayerSettings;
  }

  @Override
  public void onItemClick(@NonNull BaseListItem item) {
    if (item instanceof ImageStickerItem) {
      // Resolves against every registered image sticker asset, including temporary ones added from
      // the gallery.
      ImageStickerAsset asset = ((ImageStickerItem) item).resolveAsset(assetConfig.getAssetList(ImageStickerAsset.class));
      applyStickerAsset(asset);
    } else if (item instanceof StickerCategoryItem) {
      // The position is stored so the next onAttached restores this category.
      int index = optionAdapter.indexOf(item);
      uiStateSticker.setLastCategoryIndex(index);
      // The grid is scrolled back to the top before its data is swapped, so each category opens at
      // its first sticker.
      grid.scrollToPosition(0);
      gridAdapter.setData(((StickerCategoryItem) item).getDataSource());
      if (expandView != null) {
        // post queues the expansion on the view's message queue, so it runs after this click
        // handler and the data swap have finished.
        expandView.post(new Runnable() {
          @Override
          public void run() {
            expandView.expand();
          }
        });
      }
    } else if (item instanceof GalleryPickItem) {
      pickImageFromGallery();
    }
  }

  /**
   * Create and add a new {@link ImageStickerLayerSettings} to the {@link LayerListSettings}
   * from a given {@link ImageStickerAsset}.
   *
   * @param stickerAsset the {@link ImageStickerAsset} to create a {@link ImageStickerLayerSettings} from
   */
  @MainThread
  public void addStickerLayer(ImageStickerAsset stickerAsset) {
    // The new layer is added and then selected, after which saveLocalState is called.
    ImageStickerLayerSettings layerSettings = new ImageStickerLayerSettings(stickerAsset);
    layerListSettings.addLayer(layerSettings);
    layerListSettings.setSelectedLayer(layerSettings);

    saveLocalState();
  }

  @Override
  public void beforeListItemsRemoved(List source, int startPosition, int itemCount) {

  }

  @Override
  public void beforeListItemRemoved(List source, int position) {

  }

  @Override
  public void listItemRemoved(List source, final int position) {
    // Refresh the selected entry if it was the removed one
    optionList.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (uiStateSticker.getLastCategoryIndex() == position) {
          optionAdapter.notifyItemRemoved(position);
          optionAdapter.notifyItemChanged(position);
        }
      }
    }, 100L);
  }

  @Override
  public void listItemAdded(List source, int position) {

  }

  @Override
  public void listItemsAdded(List source, int startPosition, int itemCount) {

  }

  @Override
  public void listItemChanged(List source, int position) {

  }

  @Override
  public void listInvalid(List source) {

  }

  @Override
  public void listItemsRemoved(List source, final int startIndex, final int endIndex) {
    // Refresh the selected entry if it lies in the removed range
    optionList.postDelayed(new Runnable() {
      @Override
      public void run() {
        // endIndex is exclusive: with start 2 and end 5, remembered indices 2, 3 and 4 refresh,
        // but 5 does not.
        if (uiStateSticker.getLastCategoryIndex() >= startIndex && uiStateSticker.getLastCategoryIndex() < endIndex) {
          optionAdapter.notifyItemRemoved(uiStateSticker.getLastCategoryIndex());
          optionAdapter.notifyItemChanged(uiStateSticker.getLastCategoryIndex());
        }
      }
    }, 100L);
  }

  @NonNull
  @Override
  public Animator createShowAnimator(@NonNull View rootView) {
    // The option list slides up by its full height and the expand view by half its height while
    // both fade in over 300 ms; heights are read when the animator is built, so before layout they
    // are 0 and nothing slides.
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
       ObjectAnimator.ofFloat(optionList, "alpha", 0F, 1F),
       ObjectAnimator.ofFloat(expandView, "alpha", 0F, 1F),
       ObjectAnimator.ofFloat(optionList, "translationY", optionList.getHeight(), 0),
       ObjectAnimator.ofFloat(expandView, "translationY", expandView.getHeight() / 2F, 0)
    );
    animatorSet.addListener(new VisibilityAnimatorListener(optionList, expandView));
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
}
