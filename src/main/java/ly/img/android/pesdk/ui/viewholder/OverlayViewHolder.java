/*
 * Binds one overlay entry to its row: the label, the preview and the selected state, with the
 * preview's alpha tied to OverlaySettings. Entries with an image source get it in bindData. The
 * other entries get a thumbnail made in createAsyncData and set in bindData(item, asyncData). A
 * click on contentHolder dispatches the selection first and then the item click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.OverlayOption;
import com.renratro.android.obfuscated.ViewIds2;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * A {@link ListItemBase.ListItemViewHolder} for {@link OverlayOption} entries. The entry of the
 * overlay that is set shows its preview at the overlay's intensity.
 */
@Keep
public class OverlayViewHolder extends ListItemBase.ListItemViewHolder<OverlayOption, Bitmap> implements View.OnClickListener {

  /**
   * Whether the "none" entry shows a preview image, in the thumbnail layout, instead of only its
   * label.
   */
  public static boolean SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM = false;

  @Nullable public final ImageSourceView imageView;
  @Nullable public final TextView labelTextView;
  /**
   * The only view treated as required: the constructor attaches the click listener to it without a
   * null check.
   */
  @NonNull public final View contentHolder;

  /**
   * Set by bindData; until the first bind it is null and onValueChanged changes nothing.
   */
  @Nullable
  public OverlayOption option;

  @Keep
  public OverlayViewHolder(@NonNull View view) {
    super(view);
    imageView = view.findViewById(ViewIds2.image);
    labelTextView = view.findViewById(ViewIds2.label);
    contentHolder = view.findViewById(ViewIds2.contentHolder);
    contentHolder.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    dispatchSelection();
    dispatchOnItemClick();
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    contentHolder.setSelected(isSelected);
  }

  @Override
  public Bitmap createAsyncData(OverlayOption item) {
    // Returns null for entries with an image source, since bindData sets that source itself;
    // otherwise the thumbnail edge is 64 times uiDensity, rounded, so 2.625 gives 168 pixels.
    return item.hasImageSource() ? null : item.createThumbnail(Math.round(64F * uiDensity));
  }

  @Override
  public void bindData(OverlayOption item) {
    option = item;
    if (labelTextView != null) {
      labelTextView.setText(item.getTitle());
    }
    if (imageView != null && item.hasImageSource()) {
      imageView.setImageSource(item.getImageSource());
    }
    // Runs on every bind, so a row rebound to another entry drops the alpha it had for its former
    // entry.
    onValueChanged(getStateHandler().getStateModel(OverlaySettings.class));
  }

  @Override
  public void bindData(OverlayOption item, Bitmap asyncData) {
    super.bindData(item, asyncData);
    // The bitmap is skipped for entries with an image source; for them asyncData is the null
    // returned by createAsyncData.
    if (imageView != null && !item.hasImageSource()) {
      imageView.setImageBitmap(asyncData);
    }
  }

  /**
   * The overlay or its intensity changed: the entry of the overlay that is set shows its preview
   * at that intensity, the others in full.
   */
  public void onValueChanged(OverlaySettings settings) {
    if (imageView != null && option != null) {
      boolean isSet = option.getId().equals(settings.getOverlayAsset().getId());
      // With an intensity of 0.4, the entry of the overlay that is set is drawn at 40% opacity,
      // while every other entry stays at 1.
      imageView.setAlpha(isSet ? settings.getOverlayIntensity() : 1f);
    }
  }
}
