/*
 * Binds a frame entry to a cell with an optional image and label, and treats the entry with id
 * "imgly_frame_none" specially. Only that entry shows its label, and once async data arrives its
 * image is made invisible. bindData(item) records this case in isNoneFrameItem, and bindData(item,
 * bitmap) reads it later, so it relies on the plain bind having run first for the same item. An
 * image source is shown directly; otherwise the image stays transparent until the thumbnail from
 * createAsyncData is applied.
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
import com.renratro.android.obfuscated.FrameItem;

import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * A {@link ListItemBase.ListItemViewHolder} for {@link FrameItem} entries.
 */
@Keep
public class FrameViewHolder extends ListItemBase.ListItemViewHolder<FrameItem, Bitmap> implements View.OnClickListener {
  @Nullable public final ImageSourceView imageView;
  @Nullable public final TextView labelTextView;
  @NonNull public final View contentHolder;

  /**
   * Recomputed on every bindData(item) call, so a recycled holder does not keep the previous
   * item's value.
   */
  public boolean isNoneFrameItem = false;

  @Keep
  public FrameViewHolder(@NonNull View view) {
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
  public Bitmap createAsyncData(FrameItem item) {
    return item.hasImageSource() ? null : item.createThumbnail(Math.round(64F * uiDensity));
  }

  @Override
  public void bindData(FrameItem item) {
    isNoneFrameItem = "imgly_frame_none".equals(item.getId());
    if (labelTextView != null) {
      labelTextView.setText(item.getTitle());
      // INVISIBLE keeps the label's space in the layout for the other frames, unlike GONE.
      labelTextView.setVisibility(isNoneFrameItem ? View.VISIBLE : View.INVISIBLE);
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
  public void bindData(FrameItem item, Bitmap asyncData) {
    super.bindData(item, asyncData);
    if (imageView != null) {
      imageView.setAlpha(1f);
      imageView.setImageBitmap(asyncData);
      imageView.setVisibility(isNoneFrameItem ? View.INVISIBLE : View.VISIBLE);
    }
  }
}
