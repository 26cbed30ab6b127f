/*
 * Binds a ToolItem into a menu cell. The constructor finds the label, the image and the content
 * holder, and the content holder's clicks go to dispatchOnItemClick. bindData shows the item's
 * title and image. Unlike the other cells it keeps no selected state.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ToolItem;
import com.renratro.android.obfuscated.ViewIds2;

import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * Shows a tool of the main menu with its icon and title; a click opens the tool.
 */
@Keep
public class ToolViewHolder extends ListItemBase.ListItemViewHolder<ToolItem, Void> implements View.OnClickListener {

  public final TextView textView;
  public final ImageSourceView imageView;

  @Keep
  public ToolViewHolder(@NonNull View view) {
    super(view);
    textView = view.findViewById(ViewIds2.label);
    imageView = view.findViewById(ViewIds2.image);
    // The layout must hold label, image and contentHolder views, since they are used here and in
    // bindData without null checks.
    view.findViewById(ViewIds2.contentHolder).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    dispatchOnItemClick();
  }

  /**
   * Left empty, so tool cells look the same whether selected or not.
   */
  @Override
  public void setSelectedState(boolean isSelected) {
  }

  @Override
  public void bindData(ToolItem item) {
    itemView.setContentDescription(item.getTitle());
    textView.setText(item.getTitle());
    imageView.setImageSource(item.getImageSource());
  }
}
