/*
 * Writer for this package that passes its settings list to the inherited IMGLYFileWriter and adds
 * no behavior of its own.
 */
package ly.img.android.serializer._3._0._0;

import com.renratro.android.obfuscated.SettingsList;

import ly.img.android.serializer._3.IMGLYFileWriter;

public class PESDKFileWriter extends IMGLYFileWriter {

  /**
   * Creates a new writer for serialization
   */
  public PESDKFileWriter(SettingsList settingsList) {
    super(settingsList);
  }
}
