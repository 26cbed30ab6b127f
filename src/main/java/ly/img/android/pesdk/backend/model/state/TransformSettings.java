/*
 * Holds the edit's crop, orientation, straightening, flip and crop aspect as revertible Values,
 * and converts between the stored crop and pixel rects. The crop is stored relative to the loaded
 * image, whose size imageRect takes from EditorShowState. readCropRect and setCropRect scale the
 * crop and turn it a quarter at 90 and 270 degrees, so callers see it upright in crop space.
 * obtainTransformation and the two crop-for-transform methods build on that pixel rect and the
 * full rotation to move the crop between the image, crop space and another transformation such as
 * the screen. Changing the orientation or the aspect refits the crop to a fixed aspect, but only
 * once the settings are attached to a running editor.
 */
package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.CropAspect;
import com.renratro.android.obfuscated.CropRect;
import com.renratro.android.obfuscated.Layer;
import com.renratro.android.obfuscated.MultiRect;
import com.renratro.android.obfuscated.TransformMatrix;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;

/**
 * The crop, rotation and flip of the edit.
 * <ul>
 * <li>The crop is kept relative to the image ({@link CropRect}), so it does not depend on the
 * size the image is loaded at.</li>
 * <li>The rotation is the orientation, a multiple of 90 degrees, plus the straightening, a fine
 * angle the crop is turned by around its centre.</li>
 * <li>The aspect is the crop aspect asset chosen in the tool; a fixed aspect keeps the crop at
 * its ratio, a custom one also fixes the size of the result.</li>
 * </ul>
 * Pixel rects and matrices are in the coordinates of the loaded image, whose size the editor's
 * EditorShowState knows. In "crop space" the image is turned by the rotation around the crop's
 * centre, so the crop rect is upright there.
 */
public class TransformSettings extends LayerListSettings.UILayerState {

    /**
     * All five Values use PRIMITIVE, so undo keeps the stored reference itself. A held value, such
     * as a CropRect, must therefore be replaced with a new one and never changed in place, as
     * every setter here does.
     */
    public final Value<Integer> orientationValue = new Value<>(0, Integer.class, RevertStrategy.PRIMITIVE, true, "TransformSettings.ORIENTATION");
    public final Value<Boolean> horizontalFlipValue = new Value<>(false, Boolean.class, RevertStrategy.PRIMITIVE, true, "TransformSettings.HORIZONTAL_FLIP");
    public final Value<Float> straightenValue = new Value<>(0f, Float.class, RevertStrategy.PRIMITIVE, true, "TransformSettings.STRAIGHTEN");
    public final Value<CropAspect> aspectValue = new Value<>(CropAspect.NONE, CropAspect.class, RevertStrategy.PRIMITIVE, true, "TransformSettings.ASPECT");
    /**
     * Null while the crop is the whole image.
     */
    public final Value<CropRect> cropRectValue = new Value<>(null, CropRect.class, RevertStrategy.PRIMITIVE, true,
            new String[]{"TransformSettings.CROP_RECT", "TransformSettings.CROP_RECT_TRANSLATE"});

    public TransformSettings() {
        super();
    }

    public TransformSettings(Parcel in) {
        super(in);
    }

    @Override
    public boolean isFeatureEnabled() {
        return hasFeature(Feature.TRANSFORM);
    }

    @Override
    public boolean isReferenceable() {
        return true;
    }

    @Nullable
    @Override
    public String getTitle() {
        return "imgly_tool_transform";
    }

    @NonNull
    @Override
    public Layer createListener() {
        // Pairs these settings with a TransformUILayer on the same state handler.
        return new TransformUILayer(getStateHandler());
    }

    /**
     * @return the orientation in degrees: 0, 90, 180 or 270
     */
    public int getOrientation() {
        return orientationValue.get(this);
    }

    public void setOrientation(int degrees) {
        // Normalises any int into 0 to 359, negatives included: -90 gives ((-90 % 360) + 360) %
        // 360 = 270, and 450 gives 90. The crop is then refitted, because a quarter turn changes
        // which image side the fixed aspect's width lies along.
        orientationValue.set(this, ((degrees % 360) + 360) % 360);
        fitCropToAspect();
    }

    /**
     * Turns the result a quarter to the left.
     */
    public void rotateCounterClockwise() {
        // Adding 270 equals subtracting 90 after normalisation: 0 becomes 270 and 90 becomes 0.
        setOrientation(getOrientation() + 270);
    }

    public boolean isHorizontalFlipped() {
        return horizontalFlipValue.get(this);
    }

    public void setHorizontalFlipped(boolean flipped) {
        // No refit follows, since a mirror keeps the crop's width and height.
        horizontalFlipValue.set(this, flipped);
    }

    public void flipHorizontal() {
        setHorizontalFlipped(!isHorizontalFlipped());
    }

    /**
     * @return the straightening in degrees; the tool offers -45 to 45
     */
    public float getStraighten() {
        return straightenValue.get(this);
    }

    public void setStraighten(float degrees) {
        // Stored as given; unlike setOrientation, this leaves the crop untouched.
        straightenValue.set(this, degrees);
    }

    /**
     * @return the whole rotation in degrees, orientation plus straightening
     */
    public float getRotation() {
        // Orientation 90 with straightening -12.5 gives 77.5, and obtainTransformation and the
        // crop-for-transform methods turn by this sum.
        return getOrientation() + getStraighten();
    }

    @NonNull
    public CropAspect getAspect() {
        return aspectValue.get(this);
    }

    /**
     * Chooses the crop aspect; a fixed aspect fits the crop to it at once.
     */
    public void setAspect(@NonNull CropAspect aspect) {
        aspectValue.set(this, aspect);
        // The refit changes nothing for the free crop or outside a running editor.
        fitCropToAspect();
    }

    public boolean hasFixedAspect() {
        return !getAspect().isFreeCrop();
    }

    /**
     * @return the width / height ratio of the fixed aspect, NaN for the free crop
     */
    public double getAspectRatio() {
        return getAspect().getRatio();
    }

    /**
     * Puts the crop, rotation, flip and aspect back to the untouched image.
     */
    public void resetTransform() {
        // Writes the Values directly instead of through setOrientation and setAspect, so no refit
        // runs between the steps. The null crop afterwards means the whole image.
        orientationValue.set(this, 0);
        horizontalFlipValue.set(this, false);
        straightenValue.set(this, 0f);
        aspectValue.set(this, CropAspect.NONE);
        cropRectValue.set(this, null);
    }

    /**
     * @param imageBounds the image, to take its aspect from
     * @return the crop relative to the image
     */
    @NonNull
    public CropRect getRelativeCropRect(@NonNull RectF imageBounds) {
        // Always returns a new CropRect carrying the given bounds' width/height ratio, so the
        // stored crop is never handed out; a 4000 x 3000 bounds passes 1.333.
        CropRect cropRect = cropRectValue.get(this);
        double imageAspect = (double) imageBounds.width() / imageBounds.height();
        if (cropRect == null) {
            // No stored crop means the whole image, 0,0 to 1,1.
            return new CropRect(0, 0, 1, 1, imageAspect);
        }
        return new CropRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, imageAspect);
    }

    /**
     * Sets the crop relative to the image.
     */
    public void setCropRect(@NonNull CropRect cropRect) {
        cropRectValue.set(this, cropRect);
    }

    /**
     * Sets the crop from a rect in image pixels (crop space).
     */
    public void setCropRect(@NonNull MultiRect pixelRect) {
        // The divisors come from the loaded image, or a 1 x 1 rect before one exists.
        Rect image = imageRect();
        float width = image.width();
        float height = image.height();
        // Works on a pooled rect obtained from pixelRect and recycled at the end. At 90 or 270
        // degrees it is turned a quarter back into the image's orientation first.
        MultiRect crop = turnWithOrientation(MultiRect.obtain(pixelRect));
        // Divides by the image size: on a 1000 x 500 image at orientation 0, pixels 100,50,600,300
        // become 0.1,0.1,0.6,0.6. A new CropRect is stored each time.
        cropRectValue.set(this, new CropRect(
                crop.left / width, crop.top / height,
                crop.right / width, crop.bottom / height,
                (double) width / height));
        crop.recycle();
    }

    /**
     * Writes the crop rect in image pixels (crop space) into the given rect.
     */
    @NonNull
    public MultiRect readCropRect(@NonNull MultiRect cropRect) {
        Rect image = imageRect();
        CropRect relative = getRelativeCropRect(new RectF(image));
        // Scales the relative crop by the image size and overwrites the caller's rect, which is
        // also the return value. Relative 0.1,0.1,0.6,0.6 on 1000 x 500 gives 100,50,600,300.
        cropRect.set(
                (float) (relative.left * image.width()), (float) (relative.top * image.height()),
                (float) (relative.right * image.width()), (float) (relative.bottom * image.height()));
        // At 90 degrees that 500 x 250 rect about centre 350,175 becomes 225,-75,475,425. The turn
        // only swaps width and height about a fixed centre, so it undoes itself and setCropRect
        // reverses this method.
        return turnWithOrientation(cropRect);
    }

    /**
     * The crop is kept in the image's orientation; at 90 and 270 degrees it turns a quarter around
     * its centre between the image and crop space, so its width and height swap.
     */
    @NonNull
    private MultiRect turnWithOrientation(@NonNull MultiRect rect) {
        if (getOrientation() % 180 != 0) {
            // All four arguments are computed from the old rect before set writes any of them, so
            // the centre stays put. A 400 x 100 rect centred at 200,50 becomes 100 x 400 at the
            // same centre.
            rect.set(rect.centerX() - rect.height() / 2, rect.centerY() - rect.width() / 2,
                    rect.centerX() + rect.height() / 2, rect.centerY() + rect.width() / 2);
        }
        return rect;
    }

    /**
     * @return whether a crop is set
     */
    public boolean hasCrop() {
        return cropRectValue.get(this) != null;
    }

    /**
     * @return the width of the crop in image pixels (crop space)
     */
    public int getCropWidth() {
        // Rounds the crop-space width, so at 90 or 270 degrees this is the crop's extent along the
        // image's height.
        MultiRect cropRect = obtainCropRect();
        int width = Math.round(cropRect.width());
        cropRect.recycle();
        return width;
    }

    /**
     * @return the height of the crop in image pixels (crop space)
     */
    public int getCropHeight() {
        MultiRect cropRect = obtainCropRect();
        int height = Math.round(cropRect.height());
        cropRect.recycle();
        return height;
    }

    /**
     * @return a pooled rect with the crop in image pixels (crop space); recycle it
     */
    @NonNull
    public MultiRect obtainCropRect() {
        // Reads into a fresh pooled rect that the caller owns and must recycle, as getCropWidth
        // and getCropHeight do.
        return readCropRect(MultiRect.obtain());
    }

    /**
     * @return a pooled matrix from image pixels to crop space: turned by the rotation, and
     * mirrored if flipped, around the crop's centre; recycle it
     */
    @NonNull
    public TransformMatrix obtainTransformation() {
        MultiRect cropRect = obtainCropRect();
        TransformMatrix transformation = TransformMatrix.obtain();
        // setRotate replaces whatever the pooled matrix held. The turn keeps the crop's centre, so
        // this is also the crop's centre in image pixels.
        transformation.setRotate(getRotation(), cropRect.centerX(), cropRect.centerY());
        if (isHorizontalFlipped()) {
            // The mirror is added after the rotation, about the same centre.
            transformation.postScale(-1, 1, cropRect.centerX(), cropRect.centerY());
        }
        // Only the rect is recycled here; the matrix goes to the caller.
        cropRect.recycle();
        return transformation;
    }

    /**
     * Writes where the crop ends up under a transformation of image pixels, for example to the
     * screen, into the given rect: the bounds of the crop's corners after the transformation.
     */
    @NonNull
    public MultiRect readCropRectForTransform(@NonNull MultiRect cropRect, @NonNull TransformMatrix transformation) {
        MultiRect crop = obtainCropRect();
        float[] corners = {
                crop.left, crop.top,
                crop.right, crop.top,
                crop.right, crop.bottom,
                crop.left, crop.bottom
        };
        TransformMatrix cropToImage = TransformMatrix.obtain();
        // Turning the crop-space corners by minus the rotation about the crop's centre gives the
        // crop's corners in image pixels. They are then mapped with the given transformation.
        cropToImage.setRotate(-getRotation(), crop.centerX(), crop.centerY());
        cropToImage.mapPoints(corners);
        transformation.mapPoints(corners);
        cropToImage.recycle();
        crop.recycle();
        // The result is the axis-aligned bounds of the four mapped corners. Under a straightening
        // it is larger than the crop: with an identity transformation, a 100 x 100 crop at 45
        // degrees spans about 141 x 141.
        float left = Math.min(Math.min(corners[0], corners[2]), Math.min(corners[4], corners[6]));
        float right = Math.max(Math.max(corners[0], corners[2]), Math.max(corners[4], corners[6]));
        float top = Math.min(Math.min(corners[1], corners[3]), Math.min(corners[5], corners[7]));
        float bottom = Math.max(Math.max(corners[1], corners[3]), Math.max(corners[5], corners[7]));
        cropRect.set(left, top, right, bottom);
        return cropRect;
    }

    /**
     * Sets the crop from where it is shown under a transformation of image pixels, for example on
     * the screen: the reverse of {@link #readCropRectForTransform}.
     */
    public void setCropRectForTransform(@NonNull TransformMatrix transformation, @NonNull MultiRect transformedRect) {
        float[] corners = {
                transformedRect.left, transformedRect.top,
                transformedRect.right, transformedRect.top,
                transformedRect.right, transformedRect.bottom,
                transformedRect.left, transformedRect.bottom
        };
        // The inverse is a pooled matrix, recycled as soon as the corners are mapped back to image
        // pixels.
        TransformMatrix inverted = transformation.obtainInverted();
        inverted.mapPoints(corners);
        inverted.recycle();
        MultiRect crop = obtainCropRect();
        TransformMatrix imageToCrop = TransformMatrix.obtain();
        // Turns the image corners into crop space about the current crop's centre.
        imageToCrop.setRotate(getRotation(), crop.centerX(), crop.centerY());
        imageToCrop.mapPoints(corners);
        imageToCrop.recycle();
        // The pooled crop rect is reused as output, overwritten with the bounds of the turned
        // corners, then stored relative to the image by setCropRect.
        crop.set(
                Math.min(Math.min(corners[0], corners[2]), Math.min(corners[4], corners[6])),
                Math.min(Math.min(corners[1], corners[3]), Math.min(corners[5], corners[7])),
                Math.max(Math.max(corners[0], corners[2]), Math.max(corners[4], corners[6])),
                Math.max(Math.max(corners[1], corners[3]), Math.max(corners[5], corners[7])));
        setCropRect(crop);
        crop.recycle();
    }

    /**
     * In a running editor, makes the crop the largest centred rect of the fixed aspect, unless it
     * has that aspect already. The aspect is the one of the result, so at 90 and 270 degrees the
     * crop in the image has the inverse ratio. Outside an editor (settings being prepared or read
     * from a file) the crop is left as it was set.
     */
    public void fitCropToAspect() {
        // Nothing changes without a fixed aspect or when isAttached reports no running editor.
        if (!hasFixedAspect() || !isAttached()) {
            return;
        }
        Rect image = imageRect();
        double ratio = getAspectRatio();
        // The ratio is inverted at quarter turns: a 16:9 aspect of 1.778 becomes 0.5625 in the
        // image, since the result is turned.
        if (getOrientation() % 180 != 0) {
            ratio = 1 / ratio;
        }
        CropRect current = getRelativeCropRect(new RectF(image));
        // A crop already within 1 percent of the ratio is kept, so the user's own crop of that
        // aspect is not reset.
        if (Math.abs(current.getAspect() / ratio - 1) < 0.01) {
            return;
        }
        // Takes the full width and derives the height, and falls back to the full height if that
        // is too tall. On a 4000 x 3000 image with ratio 1, the height 4000 exceeds 3000, so the
        // crop is 3000 x 3000.
        double width = image.width();
        double height = width / ratio;
        if (height > image.height()) {
            height = image.height();
            width = height * ratio;
        }
        // Centres the crop: for that example, left = (4000 - 3000) / 2 / 4000 = 0.125 and top = 0,
        // giving 0.125,0 to 0.875,1.
        double left = (image.width() - width) / 2 / image.width();
        double top = (image.height() - height) / 2 / image.height();
        cropRectValue.set(this, new CropRect(left, top, 1 - left, 1 - top, (double) image.width() / image.height()));
    }

    /**
     * @return true when a fixed aspect is chosen that the crop, in the running editor, does not
     * have
     */
    public boolean isCropUnmatched() {
        if (!hasFixedAspect() || !isAttached()) {
            return false;
        }
        // Uses the same ratio and 1 percent tolerance as fitCropToAspect, so it reports whether a
        // refit there would change the crop.
        double ratio = getOrientation() % 180 != 0 ? 1 / getAspectRatio() : getAspectRatio();
        return Math.abs(getRelativeCropRect(new RectF(imageRect())).getAspect() / ratio - 1) >= 0.01;
    }

    /**
     * @return the loaded image in pixels; a unit square before anything is loaded
     */
    @NonNull
    public Rect imageRect() {
        // Before a settings holder exists, a 1 x 1 rect gives the divisions in setCropRect and
        // fitCropToAspect a non-zero size.
        if (getSettingsHolder() != null) {
            return getStateModel(EditorShowState.class).getImageRect();
        }
        return new Rect(0, 0, 1, 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TransformSettings> CREATOR = new Parcelable.Creator<TransformSettings>() {
        @Override
        public TransformSettings createFromParcel(Parcel source) {
            return new TransformSettings(source);
        }

        @Override
        public TransformSettings[] newArray(int size) {
            return new TransformSettings[size];
        }
    };
}
