/*
 * Holds the camera's output and rendering settings and carries them through a Parcel: where a
 * captured JPEG goes, whether the camera is enabled, an RGBA color, and which CameraInstance class
 * to build. getFilePath makes a path from directory and prefix once, caches it in filePath, and
 * creates its parent folders. getCameraInstance builds and caches an object from instanceClass.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.renratro.android.obfuscated.CameraInstance;

import java.io.File;

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;

public class CameraSettings extends ImglySettings {
    public static final Parcelable.Creator<CameraSettings> CREATOR = new Parcelable.Creator<CameraSettings>() {
        public CameraSettings createFromParcel(Parcel in) {
            return new CameraSettings(in);
        }

        public CameraSettings[] newArray(int size) {
            return new CameraSettings[size];
        }
    };
    public String directory = null;
    public String filePrefix = null;
    public String filePath = null;
    public String extraPath = null;
    public boolean enabled = true;
    /**
     * Default is opaque black, with components red, green, blue, alpha in the range 0..1.
     */
    public float[] color = new float[]{0, 0, 0, 1};
    @Nullable
    public Class<? extends CameraInstance> instanceClass = null;
    public CameraInstance lazyInstance;

    public CameraSettings() {}

    /**
     * Get the absolute file name of the image.
     *
     * @return Absolute file name of the image.
     */
    public String getFilePath() {
        // The first call builds and stores the path, so later calls return the same name even
        // though the clock moves on.
        if (filePath == null) {
            String directory;
            if (this.directory != null) {
                directory = this.directory;
            } else {
                directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            }

            String filePrefix;
            if (this.filePrefix != null) {
                filePrefix = this.filePrefix;
            } else {
                filePrefix = "img_";
            }

            File path = new File(directory);
            if (!path.exists()) {
                path.mkdirs();
            }
            // Example: directory "/sdcard/Pictures", no prefix and time 1500 give
            // "/sdcard/Pictures/img_1500.jpg".
            filePath = path.getAbsolutePath() + "/" + filePrefix + System.currentTimeMillis() + ".jpg";
        } else {
            // For a preset path, the last "/" segment and its separator are cut off to get the
            // folder; "/a/b/x.jpg" gives name "x.jpg" and folder "/a/b".
            final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            File path = new File(filePath.substring(0, filePath.length() - fileName.length() - 1));
            if (!path.exists()) {
                path.mkdirs();
            }
        }

        return filePath;
    }

    /**
     * @return The color information in order red, green, blue, alpha as float values 0..1
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public float[] getColor() {
        return color;
    }

    /**
     * Returns if the camera is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This method returns the camera instance, created lazily from the instance class.
     *
     * @return The camera instance or null
     */
    public @Nullable
    CameraInstance getCameraInstance() {
        // The instance is built only when none is cached and a class is set; if reflection throws,
        // the error is printed, null is returned, and the next call tries again.
        if (lazyInstance == null && instanceClass != null) {
            try {
                lazyInstance = instanceClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        return lazyInstance;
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
        // lazyInstance is not written, so a restored object builds it again from instanceClass.
        super.writeToParcel(dest, flags);
        dest.writeString(directory);
        dest.writeString(filePrefix);
        dest.writeString(filePath);
        dest.writeString(extraPath);
        // The flag is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeSerializable(instanceClass);
        dest.writeFloatArray(color);
    }

    public CameraSettings(Parcel in) {
        super(in);
        directory = in.readString();
        filePrefix = in.readString();
        filePath = in.readString();
        extraPath = in.readString();
        enabled = in.readByte() != 0;
        //noinspection unchecked
        instanceClass = (Class<? extends CameraInstance>) in.readSerializable();
        color = in.createFloatArray();
    }
}
