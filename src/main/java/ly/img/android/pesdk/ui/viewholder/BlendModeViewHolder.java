/*
 * Binds a blend mode option to a list cell that shows its title and marks selection by scaling the
 * whole cell. A click on the content holder dispatches selection and then reports the click.
 * setSelectedState toggles the holder's selected flag and scales the item view to full or reduced
 * size.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ImageOptionItem;
import com.renratro.android.obfuscated.ViewIds2;

/**
 * A {@link ListItemBase.ListItemViewHolder} for blend mode entries.
 */
@Keep
public class BlendModeViewHolder extends ListItemBase.ListItemViewHolder<ImageOptionItem, Void> implements View.OnClickListener {

  /**
   * UI Scale value for the selected mode
   */
  public static float SELECTED_SCALE_VALUE = 1f;
  /**
   * UI Scale value for the deselect modes
   */
  public static float DESELECTED_SCALE_VALUE = 7f / 9f;
  public final View contentHolder;
  @Nullable public final TextView textView;

  @Keep
  public BlendModeViewHolder(@NonNull View view) {
    super(view);
    textView = view.findViewById(ViewIds2.label);
    contentHolder = view.findViewById(ViewIds2.contentHolder);
    // contentHolder is used without a null check, so the layout must contain that id; the label is
    // optional and is null-checked in bindData.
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
    // Deselected cells shrink to 7/9, about 0.78 of full size; both scale values are public static
    // fields, so changing one affects every instance.
    float toScale = isSelected ? SELECTED_SCALE_VALUE : DESELECTED_SCALE_VALUE;
    itemView.setScaleX(toScale);
    itemView.setScaleY(toScale);
  }


  @Override
  public void bindData(ImageOptionItem item) {
    itemView.setContentDescription(item.getTitle());
    if (textView != null) {
      textView.setText(item.getTitle());
    }
  }
}
