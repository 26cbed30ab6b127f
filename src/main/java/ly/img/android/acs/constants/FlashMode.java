/*
 * Three constants, OFF, ON and AUTO, select the camera's flash behavior.
 */
package ly.img.android.acs.constants;

/**
 * When the camera's flash fires: never, always, or when the scene is dark.
 */
public enum FlashMode {
    OFF, ON, AUTO
}
