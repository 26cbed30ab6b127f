/*
 * Two values, BACK and FRONT, select the device camera to use.
 */
package ly.img.android.acs.constants;

/**
 * Which camera of the device takes the picture.
 */
public enum CameraFacing {
    BACK, FRONT
}
