package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.BoolProperty;
import com.renratro.android.obfuscated.TypedProperty;

import ly.img.android.acs.constants.CameraFacing;
import ly.img.android.acs.constants.FlashMode;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.utils.PrefManger;

/**
 * Camera UI state; each setter sends its event and notify* methods send only events.
 */
public class CameraState extends ImglySettings {
    public static final Parcelable.Creator<CameraState> CREATOR = new Parcelable.Creator<CameraState>() {
        public CameraState createFromParcel(Parcel in) {
            return new CameraState(in);
        }

        public CameraState[] newArray(int size) {
            return new CameraState[size];
        }
    };
    /**
     * This state controls the hdr mode.
     *
     * @see #setHdrMode(boolean)
     * @see #isHdrOn()
     */
    public final BoolProperty hdrOn = new BoolProperty(PROPERTIES.HDR_ON);
    /**
     * Stores the flash mode of the camera.
     */
    public final TypedProperty<FlashMode> flashMode = new TypedProperty<FlashMode>(PROPERTIES.FLASH_MODE);
    /**
     * Stores the current camera facing.
     */
    public final TypedProperty<CameraFacing> cameraFacing = new TypedProperty<CameraFacing>(PROPERTIES.CAMERA_FACING);

    public CameraState() {}

    /**
     * Dispatches that the photo roll was canceled.
     *
     * @see #notifyPictureTake()
     * @see #notifyPictureTaken()
     */
    public void notifyPhotoRollCanceled() {
        // Event names are plain strings, so listeners must use the same text.
        dispatchEvent("CameraState.PHOTO_ROLL_CANCELED");
    }

    /**
     * Dispatches that the photo roll was opened.
     *
     * @see #notifyPhotoRollCanceled()
     * @see #notifyPictureTaken()
     */
    public void notifyPhotoRollOpen() {
        dispatchEvent("CameraState.PHOTO_ROLL_OPEN");
    }

    /**
     * Dispatches that a picture is being taken.
     *
     * @see #notifyPictureTaken()
     * @see #notifyPhotoRollOpen()
     * @see #notifyPhotoRollCanceled()
     */
    public void notifyPictureTake() {
        dispatchEvent("CameraState.PICTURE_TAKE");
    }

    /**
     * Dispatches that a picture was taken.
     *
     * @see #notifyPictureTake()
     * @see #notifyPhotoRollCanceled()
     */
    public void notifyPictureTaken() {
        dispatchEvent("CameraState.PICTURE_TAKEN");
    }

    /**
     * This changes the camera facing with an value. There is no check if the camera is already switched, the change is always dispatched.
     *
     * @param facing the new value
     */
    public void setCameraFacing(CameraFacing facing) {
        // The value is stored before the event, so listeners already read the new facing.
        this.cameraFacing.set(facing);
        // Sent even when the facing did not change.
        dispatchEvent("CameraState.CAMERA_FACE_SWITCH");
    }

    /**
     * Sets the HDR mode.
     *
     * @param enable state of hdr mode
     */
    public void setHdrMode(boolean enable) {
        // Sent even when the mode did not change; the value is stored first.
        hdrOn.set(enable);
        dispatchEvent("CameraState.HDR_MODE");
    }

    /**
     * The actual camera facing
     *
     * @return the current camera face
     */
    public CameraFacing getCameraFacing() {
        return cameraFacing.get();
    }

    /**
     * The actual flash mode
     *
     * @return the current flash mode
     */
    public FlashMode getFlashMode() {
        return flashMode.get();
    }

    /**
     * Return the state of hdr mode.
     *
     * @return true is hdr mode is enabled
     */
    public boolean isHdrOn() {
        return hdrOn.get();
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No fields of its own are written; the properties are not written here.
        super.writeToParcel(dest, flags);
    }

    /**
     * Dispatches that the filter panel was closed.
     *
     * @see #notifyFilterPanelOpen()
     */
    public void notifyFilterPanelClose() {
        dispatchEvent("CameraState.FILTER_PANEL_CLOSE");
    }

    /**
     * Dispatches that the filter panel was opened.
     *
     * @see #notifyFilterPanelClose()
     */
    public void notifyFilterPanelOpen() {
        dispatchEvent("CameraState.FILTER_PANEL_OPEN");
    }

    /**
     * Dispatches that the camera is ready.
     */
    public void notifyIsReady() {
        dispatchEvent("CameraState.IS_READY");
    }

    /**
     * This changes the flash mode with an value. There is no check if the flash was already changed and change is fired.
     *
     * @param flashMode the mode that is used while flash is enabled
     */
    public void setFlashMode(FlashMode flashMode) {
        // Sent on every call, also for the current mode; the value is stored first.
        this.flashMode.set(flashMode);
        dispatchEvent("CameraState.FLASH_MODE");
    }

    /**
     * Each constant's config is keyed by name(), so renaming a constant changes its key and loses
     * the value stored under the old name.
     */
    public enum PROPERTIES implements PrefManger.Property {
        /**
         * Defaults: HDR off, flash AUTO, back camera.
         */
        HDR_ON(false),
        FLASH_MODE(FlashMode.AUTO),
        CAMERA_FACING(CameraFacing.BACK);

        @NonNull
        public final PrefManger.Config config;

        PROPERTIES(Object defaultObject) {
            this.config = new PrefManger.Config(name(), defaultObject);
        }

        @Override
        @NonNull
        public PrefManger.Config getConfig() {
            return config;
        }
    }

    public CameraState(Parcel in) {
        // Reads only what the superclass wrote, matching writeToParcel.
        super(in);
    }
}
