/*
 * Binds a color option to a list cell with an optional label, color swatch and option icon, and
 * keeps a pipette entry in step with the shared ColorPipetteState. bindData stores the item in
 * currentItem, which the two main-thread callbacks read later. Those callbacks act only while this
 * cell is selected and attached and the stored item is a ColorPipetteItem. A color change copies
 * the smoothed pipette color into the item and requests an invalidation, while a position change
 * copies only the pick coordinates without one. setSelectedState shows the option icon only for
 * the selected cell.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AbstractOptionItem;
import com.renratro.android.obfuscated.ColorPipetteItem;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ViewIds2;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;

/**
 * A {@link ListItemBase.ListItemViewHolder} for color entries, including the color pipette entry.
 */
@Keep
public class ColorViewHolder extends ListItemBase.ListItemViewHolder<AbstractOptionItem, Void> implements View.OnClickListener {
  @Nullable public final TextView textView;
  @Nullable public final View colorView;
  @Nullable public final View itemOptionIcon;
  public final View contentHolder;
  public ColorPipetteState colorPipetteState;
  public AbstractOptionItem currentItem;

  @Keep
  public ColorViewHolder(@NonNull View view) {
    super(view);
    // The state model is fetched in the constructor, so getStateHandler must already work once
    // super returns.
    colorPipetteState = getStateHandler().getStateModel(ColorPipetteState.class);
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

  /**
   * Main thread callback for a changed pipette color.
   */
  @MainThread
  public void onColorValueChanged() {
    if (contentHolder.isSelected() && isAttached) {
      if (currentItem instanceof ColorPipetteItem) {
        ((ColorPipetteItem) currentItem).setColor(colorPipetteState.getSmoothColor());
        dispatchInvalidate();
      }
    }
  }

  /**
   * Main thread callback for a changed pipette position.
   */
  @MainThread
  public void onPositionChanged() {
    if (contentHolder.isSelected() && isAttached) {
      if (currentItem instanceof ColorPipetteItem) {
        ((ColorPipetteItem) currentItem).setPickX(colorPipetteState.getPositionX());
        ((ColorPipetteItem) currentItem).setPickY(colorPipetteState.getPositionY());
      }
    }
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    if (itemOptionIcon != null) {
      itemOptionIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }
    contentHolder.setSelected(isSelected);
  }

  @MainThread
  @Override
  public void bindData(AbstractOptionItem item) {
    // Until the first bind currentItem is null, and both pipette callbacks then do nothing because
    // instanceof is false for null.
    currentItem = item;
    itemView.setContentDescription(currentItem.getTitle());
    if (textView != null) {
      textView.setText(currentItem.getTitle());
    }
    if (colorView != null) {
      colorView.setBackgroundColor(currentItem.getOptionState().getColor());
    }
  }
}
