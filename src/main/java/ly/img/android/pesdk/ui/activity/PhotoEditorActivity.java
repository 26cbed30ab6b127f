package ly.img.android.pesdk.ui.activity;

import ly.img.android.IMGLYProduct;

/**
 * This class is the activity for the UI
 */
public class PhotoEditorActivity extends EditorActivity {

  @Override
  public final IMGLYProduct getProduct() {
    return IMGLYProduct.PESDK;
  }
}
