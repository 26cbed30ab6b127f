/*
 * Binds a color option to a small cell. The color view is tinted through a hardware layer whose
 * paint carries a color matrix filter, rather than by setting a background. bindData writes the
 * item's red, green, blue and alpha, each divided by 255, into the diagonal of the matrix array,
 * builds a new filter from it and assigns the layer. setSelectedState shows the option icon only
 * for the selected cell.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AbstractOptionItem;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ViewIds2;

/**
 * A {@link ListItemBase.ListItemViewHolder} for small color entries.
 */
@Keep
public class SmallColorViewHolder extends ListItemBase.ListItemViewHolder<AbstractOptionItem, Void> implements View.OnClickListener {
  @Nullable public final View colorView;
  @Nullable public final TextView textView;
  @Nullable public final View itemOptionIcon;
  public final View contentHolder;
  /**
   * Paint and matrix array are reused across binds; each bind overwrites all four diagonal
   * entries, so no earlier color remains.
   */
  public final Paint paint = new Paint();
  // Color matrix whose diagonal is scaled by the item's color channels
  public final float[] colorMatrixValues = new float[]{
      1, 0, 0, 0, 0,
      0, 1, 0, 0, 0,
      0, 0, 1, 0, 0,
      0, 0, 0, 1, 0
  };

  @Keep
  public SmallColorViewHolder(@NonNull View view) {
    super(view);
    textView = view.findViewById(ViewIds2.label);
    colorView = view.findViewById(ViewIds2.colorView);
    contentHolder = view.findViewById(ViewIds2.contentHolder);
    itemOptionIcon = view.findViewById(ViewIds2.itemOptionIcon);
    contentHolder.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    dispatchSelection();
    dispatchOnItemClick();
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    if (itemOptionIcon != null) {
      itemOptionIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }
    contentHolder.setSelected(isSelected);
  }

  @Override
  public void bindData(AbstractOptionItem item) {
    itemView.setContentDescription(item.getTitle());
    if (textView != null) {
      textView.setText(item.getTitle());
    }
    if (colorView != null) {
      int color = item.getOptionState().getColor();
      int r = Color.red(color);
      int g = Color.green(color);
      int b = Color.blue(color);
      int a = Color.alpha(color);

      // Indices 0, 6, 12 and 18 are the diagonal of the 4x5 matrix; e.g. color 0x80FF4000 gives
      // 1.0, about 0.25, 0.0 and about 0.5.
      colorMatrixValues[0] = r / 255f;
      colorMatrixValues[6] = g / 255f;
      colorMatrixValues[12] = b / 255f;
      colorMatrixValues[18] = a / 255f;

      paint.setColorFilter(new ColorMatrixColorFilter(colorMatrixValues));
      // The filter scales each channel of what the view draws, so white content becomes exactly
      // the item color and darker content comes out darker.
      colorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
  }
}
