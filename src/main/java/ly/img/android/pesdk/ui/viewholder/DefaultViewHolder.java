/*
 * Binds an item with a title and optional image to a list cell. The image comes either straight
 * from the item's image source or from data prepared in createAsyncData. bindData(item) sets the
 * label, shows the image source or clears the image, and lets an OptionItem adjust the view.
 * bindData(item, asyncData) later shows the prepared bitmap, or the drawable when no bitmap was
 * set.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ImageOptionItem;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.ViewIds2;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * A {@link ListItemBase.ListItemViewHolder} for items with a label and an optional image.
 */
@Keep
public class DefaultViewHolder extends ListItemBase.ListItemViewHolder<ImageOptionItem, DefaultViewHolder.AsyncData> implements View.OnClickListener {
  @Nullable public final TextView textView;
  @Nullable public final ImageSourceView imageView;
  public final View contentHolder;
  public final Context context;

  @Keep
  public DefaultViewHolder(@NonNull View view) {
    super(view);
    textView = view.findViewById(ViewIds2.label);
    imageView = view.findViewById(ViewIds2.image);
    contentHolder = view.findViewById(ViewIds2.contentHolder);
    contentHolder.setOnClickListener(this);
    context = view.getContext();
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
  public AsyncData createAsyncData(ImageOptionItem item) {
    // Returns null when there is no image view or when the item already has an image source;
    // bindData with async data ignores a null result.
    if (imageView != null && !item.hasImageSource()) {
      ImageSource imageSource = item.getImageSource();
      // getImageSource is still consulted here: only a GIF source in a VESDK context is passed on
      // as a drawable, and every other case gets a thumbnail.
      if (imageSource != null && imageSource.getImageFormat() == ImageFileFormat.GIF
          && IMGLYProduct.getProductOfContext(context) == IMGLYProduct.VESDK) {
        return new AsyncData(imageSource.getDrawable());
      } else {
        // Thumbnail side is 64 scaled by uiDensity and rounded, e.g. 64 * 1.5 = 96 px.
        return new AsyncData(item.createThumbnail(Math.round(64F * uiDensity)));
      }
    }
    return null;
  }

  @Override
  public void bindData(ImageOptionItem item) {
    itemView.setContentDescription(item.getTitle());
    if (textView != null) {
      textView.setText(item.getTitle());
    }
    if (imageView != null) {
      if (item.hasImageSource()) {
        imageView.setImageSource(item.getImageSource());
      } else {
        imageView.setImageBitmap(null);
      }
    }
    if (item instanceof OptionItem) {
      ((OptionItem) item).onBind(itemView);
    }
  }

  @Override
  public void bindData(ImageOptionItem item, AsyncData asyncData) {
    if (imageView != null && asyncData != null) {
      if (AsyncData.getBitmap(asyncData) != null) {
        imageView.setImageBitmap(AsyncData.getBitmap(asyncData));
      } else {
        imageView.setImageDrawable(AsyncData.getDrawable(asyncData));
      }
    }
  }


  /**
   * Holds one of a bitmap or a drawable, depending on the constructor used; the other field is
   * left null.
   */
  public static class AsyncData {
    public Bitmap bitmap;
    public Drawable drawable;

    public AsyncData(Bitmap bitmap) {
      this.bitmap = bitmap;
    }

    public AsyncData(Drawable drawable) {
      this.drawable = drawable;
    }

    public static Bitmap getBitmap(AsyncData AsyncData) {
      return AsyncData.bitmap;
    }

    public static Drawable getDrawable(AsyncData AsyncData) {
      return AsyncData.drawable;
    }
  }
}
