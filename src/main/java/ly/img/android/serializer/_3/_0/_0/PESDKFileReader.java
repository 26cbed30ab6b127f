/*
 * Defines a reader type in this package that hands the given EditorSettings unchanged to
 * IMGLYFileReader and adds no behavior of its own.
 */
package ly.img.android.serializer._3._0._0;

import com.renratro.android.obfuscated.EditorSettings;

import ly.img.android.serializer._3.IMGLYFileReader;

public class PESDKFileReader extends IMGLYFileReader {

    public PESDKFileReader(EditorSettings settings) {
        super(settings);
    }
}
