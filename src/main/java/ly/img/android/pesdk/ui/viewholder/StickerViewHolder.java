/*
 * Binds an ImageStickerItem into a list cell that shows only its image. The constructor looks up
 * the views by id once and listens for clicks on the content holder. bindData fills the cell for
 * each item, and setSelectedState mirrors the list's selection onto the content holder. A click is
 * reported only through dispatchOnItemClick.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ImageStickerItem;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ViewIds2;

import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * A {@link ListItemBase.ListItemViewHolder} for {@link ImageStickerItem} entries: the sticker's
 * image.
 */
@Keep
public class StickerViewHolder extends ListItemBase.ListItemViewHolder<ImageStickerItem, Void> implements View.OnClickListener {
  @Nullable public final ImageSourceView imageView;
  @NonNull public final View contentHolder;

  @Keep
  public StickerViewHolder(@NonNull View view) {
    super(view);
    // The image view may be missing from the layout, so bindData checks it before use.
    imageView = view.findViewById(ViewIds2.image);
    contentHolder = view.findViewById(ViewIds2.contentHolder);
    contentHolder.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    dispatchOnItemClick();
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    contentHolder.setSelected(isSelected);
  }

  @Override
  public void bindData(ImageStickerItem item) {
    // The title becomes the content description because the cell shows no text that accessibility
    // services could read.
    itemView.setContentDescription(item.getTitle());
    if (imageView != null) {
      imageView.setImageSource(item.getThumbnail());
    }
  }
}
