/*
 * Shows a font entry as a fixed preview string drawn in its typeface, plus a title label, using
 * the TextStyle resolved from the AssetConfig's TextStyle asset list. bindData applies the
 * typeface only when the style has one. createAsyncData returns the style's typeface for the later
 * bind. A click reports the item, then dispatches selection.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.TextStyle;
import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ViewIds2;
import com.renratro.android.obfuscated.FontItem;
import com.renratro.android.obfuscated.PesdkStringResourceIds;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * A {@link ListItemBase.ListItemViewHolder} for {@link FontItem} entries.
 */
@Keep
public class FontViewHolder extends ListItemBase.ListItemViewHolder<FontItem, Typeface> implements View.OnClickListener {

  @NonNull public final TextView textView;
  @NonNull public final TextView labelView;
  public final View contentHolder;
  public AssetConfig assetConfig;

  @Keep
  public FontViewHolder(@NonNull View view) {
    super(view);
    textView = view.findViewById(ViewIds2.text);
    labelView = view.findViewById(ViewIds2.label);
    contentHolder = view.findViewById(ViewIds2.contentHolder);
    contentHolder.setOnClickListener(this);
    assetConfig = getStateHandler().getStateModel(AssetConfig.class);
  }

  @Override
  public void onClick(View v) {
    dispatchOnItemClick();
    dispatchSelection();
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    contentHolder.setSelected(isSelected);
  }

  @Override
  public Typeface createAsyncData(FontItem item) {
    return item.resolveAsset(assetConfig.getAssetList(TextStyle.class)).getTypeface();
  }

  @Override
  public void bindData(FontItem item) {
    TextStyle style = item.resolveAsset(assetConfig.getAssetList(TextStyle.class));
    if (style.hasTypeface()) {
      textView.setTypeface(style.getTypeface());
    }
    // The preview string is the same for every entry; only the typeface differs.
    textView.setText(PesdkStringResourceIds.pesdk_text_button_fontPreview);
    labelView.setText(item.getTitle());
  }

  @Override
  public void bindData(FontItem item, Typeface asyncData) {
    super.bindData(item, asyncData);
    // asyncData is only passed to super; the style is resolved again and its typeface applied,
    // without the hasTypeface check that bindData(item) makes.
    TextStyle style = item.resolveAsset(assetConfig.getAssetList(TextStyle.class));
    textView.setTypeface(style.getTypeface());
  }
}
