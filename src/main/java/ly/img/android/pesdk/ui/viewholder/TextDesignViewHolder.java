/*
 * Binds a TextDesignItem into a list cell with an optional image and an optional label, both
 * looked up by id once in the constructor. A click on the content holder dispatches the selection
 * and then the item click. setSelectedState shows the list's selection through the content
 * holder's selected state, which drives its state-dependent drawables.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.TextDesignItem;
import com.renratro.android.obfuscated.ViewIds2;

import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * A {@link ListItemBase.ListItemViewHolder} for {@link TextDesignItem} entries: the design's icon
 * and name.
 */
@Keep
public class TextDesignViewHolder extends ListItemBase.ListItemViewHolder<TextDesignItem, Void> implements View.OnClickListener {
  @Nullable public final ImageSourceView imageView;
  @Nullable public final TextView labelTextView;
  @NonNull public final View contentHolder;

  @Keep
  public TextDesignViewHolder(@NonNull View view) {
    super(view);
    imageView = view.findViewById(ViewIds2.image);
    labelTextView = view.findViewById(ViewIds2.label);
    contentHolder = view.findViewById(ViewIds2.contentHolder);
    contentHolder.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    // dispatchSelection is called before dispatchOnItemClick, so the selection goes out first. The
    // sticker cell calls only the latter.
    dispatchSelection();
    dispatchOnItemClick();
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    contentHolder.setSelected(isSelected);
  }

  @Override
  public void bindData(TextDesignItem item) {
    // Label and image are each optional in the layout; a missing one is skipped and the other is
    // still bound.
    if (labelTextView != null) {
      labelTextView.setText(item.getTitle());
    }
    if (imageView != null) {
      imageView.setImageSource(item.getImageSource());
    }
  }
}
