/*
 * Fills list space with a blank cell whose size comes from the item: height in a vertical layout,
 * width otherwise, with the other axis matching the parent. It turns receiveTouches off and has no
 * selection look.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.SpaceFillItem;

/**
 * Creates an empty space in the list.
 */
@Keep
public class SpaceFillViewHolder extends ListItemBase.ListItemViewHolder<SpaceFillItem, Void> {
  @Keep
  public SpaceFillViewHolder(@NonNull View view) {
    super(view);
    receiveTouches = false;
  }

  @Override
  public void setSelectedState(boolean isSelected) {

  }

  @Override
  public void bindData(SpaceFillItem spaceFillItem) {
    int size = spaceFillItem.getSize();

    if (isInVerticalLayout) {
      // New RelativeLayout params replace any set earlier, so a recycled cell takes the new size.
      itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
    } else {
      itemView.setLayoutParams(new RelativeLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
    }
  }
}
