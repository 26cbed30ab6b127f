/*
 * Binds a divider entry that has no data and no selection look, so both callbacks are empty and no
 * click listener is set.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.ListItemBase;

/**
 * A {@link ListItemBase.ListItemViewHolder} for a divider entry.
 */
@Keep
public class DividerViewHolder extends ListItemBase.ListItemViewHolder<Object, Void> {
  @Keep
  public DividerViewHolder(@NonNull View view) {
    super(view);
  }

  @Override
  public void setSelectedState(boolean isSelected) {

  }

  @Override
  public void bindData(Object o) {

  }
}
