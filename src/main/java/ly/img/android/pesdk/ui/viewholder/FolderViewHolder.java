/*
 * Binds a folder entry to a cell with an optional label and image. A click only reports the item
 * and does not dispatch selection. setSelectedState is empty because bindData copies the item's
 * own selected flag onto the item view. An image source is shown directly; otherwise the image is
 * hidden with zero alpha until the thumbnail from createAsyncData arrives in bindData(item,
 * bitmap), which makes it opaque again.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.FolderItem;

import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * A {@link ListItemBase.ListItemViewHolder} for {@link FolderItem} entries.
 */
@Keep
public class FolderViewHolder extends ListItemBase.ListItemViewHolder<FolderItem, Bitmap> implements View.OnClickListener {
  @Nullable public final TextView textView;
  @Nullable public final ImageSourceView imageView;
  public final View contentHolder;

  @Keep
  public FolderViewHolder(@NonNull View view) {
    super(view);
    textView = view.findViewById(ViewIds2.label);
    imageView = view.findViewById(ViewIds2.image);
    contentHolder = view.findViewById(ViewIds2.contentHolder);
    contentHolder.setOnClickListener(this);
    // Set explicitly to true here; SpaceFillViewHolder sets the same flag to false.
    this.receiveTouches = true;
  }


  @Override
  public void onClick(View view) {
    dispatchOnItemClick();
  }

  @Override
  public void setSelectedState(boolean isSelected) {
  }

  @Override
  public Bitmap createAsyncData(FolderItem item) {
    // Returns null when the item has an image source; otherwise the thumbnail side is 64 scaled by
    // uiDensity, e.g. 64 * 3 = 192 px.
    return item.hasImageSource() ? null : item.createThumbnail(Math.round(64F * uiDensity));
  }

  @Override
  public void bindData(FolderItem item) {
    itemView.setContentDescription(item.getTitle());
    itemView.setSelected(item.isSelected());
    if (textView != null) {
      textView.setText(item.getTitle());
    }
    if (imageView != null) {
      if (item.hasImageSource()) {
        imageView.setAlpha(1f);
        imageView.setImageSource(item.getImageSource());
      } else {
        imageView.setAlpha(0f);
      }
    }

  }

  @Override
  public void bindData(FolderItem item, Bitmap asyncData) {
    if (imageView != null) {
      imageView.setAlpha(1f);
      imageView.setImageBitmap(asyncData);
    }
  }
}
