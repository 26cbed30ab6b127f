/*
 * Reuses everything of the JPEG saver and overrides only format, the Bitmap.CompressFormat it
 * compresses with, so the same saving steps write PNG data.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

/**
 * Saves the export as a PNG file, tile by tile like the JPEG saver, keeping transparency.
 */
class RoxSaverPNG(saveOperation: RoxSaveOperation) : RoxSaverJPEG(saveOperation) {

    override val format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
}
