/*
 * Shows a font entry as preview text drawn in its typeface, plus a title label. The item's
 * TextStyle is looked up in the TextStyle asset list of the AssetConfig taken from the state
 * handler. bindData applies the typeface only if the style already has one. createAsyncData
 * fetches the typeface so that bindData(item, typeface) can apply it afterwards. A click reports
 * the item before dispatching selection, the reverse of the color and frame holders.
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
import com.renratro.android.obfuscated.FontPreviewItem;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * A {@link ListItemBase.ListItemViewHolder} for {@link FontPreviewItem} entries.
 */
@Keep
public class FontPreviewViewHolder extends ListItemBase.ListItemViewHolder<FontPreviewItem, Typeface> implements View.OnClickListener {

  /**
   * Both text views are used without checks, so the layout must contain the text and label ids.
   */
  @NonNull public final TextView textView;
  @NonNull public final TextView labelView;
  public final View contentHolder;
  public AssetConfig assetConfig;

  @Keep
  public FontPreviewViewHolder(@NonNull View view) {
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
  public Typeface createAsyncData(FontPreviewItem item) {
    return item.resolveAsset(assetConfig.getAssetList(TextStyle.class)).getTypeface();
  }

  @Override
  public void bindData(FontPreviewItem item) {
    TextStyle style = item.resolveAsset(assetConfig.getAssetList(TextStyle.class));
    if (style.hasTypeface()) {
      textView.setTypeface(style.getTypeface());
    }
    textView.setText(TextStyle.PREVIEW_TEXT);
    labelView.setText(item.getTitle());
  }

  @Override
  public void bindData(FontPreviewItem item, Typeface typeface) {
    super.bindData(item, typeface);
    textView.setTypeface(typeface);
  }
}
