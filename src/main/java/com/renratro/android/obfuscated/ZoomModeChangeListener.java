/*
 * A one-method callback that receives the new zoom level as an int and returns nothing.
 */
package com.renratro.android.obfuscated;

/**
 * Told when a pinch moves a gallery grid to another zoom level (GalleryController.sizeIndex),
 * for example to keep a zoom control of the screen in step.
 */
public interface ZoomModeChangeListener
{
    void onZoomModeChanged(int zoomLevel);
}
