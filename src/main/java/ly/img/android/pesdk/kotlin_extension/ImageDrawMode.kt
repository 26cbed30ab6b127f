/*
 * Names two image drawing modes, FIT and CENTER, without attaching any behavior.
 */
package ly.img.android.pesdk.kotlin_extension

enum class ImageDrawMode {
    FIT,
    CENTER
}
