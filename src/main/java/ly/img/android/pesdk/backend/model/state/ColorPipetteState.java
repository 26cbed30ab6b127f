package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.Animator;
import com.renratro.android.obfuscated.ColorLayer;
import com.renratro.android.obfuscated.Layer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Colour picked under a screen position. Samples come in through setPixels, setColor smooths them,
 * and the animator refreshes the colour.
 */
public class ColorPipetteState extends LayerListSettings.UILayerState implements Animator.Listener<Enum> {
    public static final Parcelable.Creator<ColorPipetteState> CREATOR = new Parcelable.Creator<ColorPipetteState>() {
        public ColorPipetteState createFromParcel(Parcel in) {
            return new ColorPipetteState(in);
        }

        public ColorPipetteState[] newArray(int size) {
            return new ColorPipetteState[size];
        }
    };

    /**
     * Sets a value for smoothing the color change
     */
    public static int smoothFactor = 10;
    public AtomicBoolean dirty = new AtomicBoolean(true);
    /**
     * -1 means no position yet; hasPosition needs both values above 0.
     */
    public float positionX = -1;
    public float positionY = -1;
    @ColorInt
    public int targetColor = Color.TRANSPARENT;
    @ColorInt
    public int smoothColor = Color.TRANSPARENT;
    @ColorInt
    public int centerColor = Color.TRANSPARENT;

    /**
     * writeLock keeps setPixels calls one at a time; readLock guards swapping currentBitmap and
     * backBitmap against readers.
     */
    public Lock writeLock = new ReentrantLock();
    public Lock readLock = new ReentrantLock();

    public Bitmap currentBitmap = null;
    public Bitmap backBitmap = null;

    public Animator<Enum> animator;

    /**
     * Create ColorPipettes state
     */
    public ColorPipetteState() {
        // The animator drives onAnimationTick through this listener; the Parcel constructor builds
        // it the same way.
        Animator<Enum> animator = new Animator<Enum>(null);
        animator.setListener(this);
        this.animator = animator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Integer getPanelId() {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public
    @NonNull
    Layer createListener() {
        return new ColorLayer(getStateHandler());
    }

    /**
     * Set the color
     *
     * @param color the color
     */
    public void setColor(int color) {
        // Forces full alpha, so picked colours are always opaque.
        color |= 0xFF000000;

        int smoothA = Color.alpha(smoothColor);
        int smoothR = Color.red(smoothColor);
        int smoothG = Color.green(smoothColor);
        int smoothB = Color.blue(smoothColor);

        int newA = Color.alpha(color);
        int newR = Color.red(color);
        int newG = Color.green(color);
        int newB = Color.blue(color);

        // Moving average. With smoothFactor 10 a red step from 0 to 255 gives 0*0.9 + 255*0.1 =
        // 25.5, rounded to 26.
        float percent = 1f / smoothFactor;
        float oldPercent = 1f - percent;

        // Alpha gets +0.001 before rounding, which lifts results that fall just under a .5
        // boundary through float error.
        smoothColor = Color.argb(
                Math.round(smoothA * oldPercent + newA * percent + 0.001f),
                Math.round(smoothR * oldPercent + newR * percent),
                Math.round(smoothG * oldPercent + newG * percent),
                Math.round(smoothB * oldPercent + newB * percent));


        // COLOR is sent only when the target really changes; SMOOTH_COLOR is sent while the smooth
        // colour still lags behind.
        if (targetColor != color) {
            targetColor = color;
            dispatchEvent("ColorPipetteState.COLOR");
        }

        if (color != smoothColor) {
            dispatchEvent("ColorPipetteState.SMOOTH_COLOR");
        }

        // register to call every fixed frame per seconds
        int fixedFrameRate = 60;
        int millis = 1000;
        // Integer maths: 10 * 1000 / 60 = 166 ms of ticks.
        animator.start(smoothFactor * millis / fixedFrameRate);
    }

    /**
     * This method returns the current color value as integer.
     *
     * @return The color
     */
    @ColorInt
    public int getColor() {
        return targetColor;
    }

    /**
     * The X position for the color
     *
     * @return to position site
     */
    public float getPositionX() {
        return positionX;
    }

    /**
     * The Y position for the color
     *
     * @return to position site
     */
    public float getPositionY() {
        return positionY;
    }

    /**
     * Checks if the state stores position information
     *
     * @return if positions are set
     * @see #getPositionX()
     * @see #getPositionY()
     */
    public boolean hasPosition() {
        // Strict checks: a clamped position of 0 on either axis counts as no position.
        return positionX > 0 && positionY > 0;
    }

    /**
     * Get the smoothed color.
     *
     * @return the color that is smoothed
     * @see #updateSmoothColor()
     * @see #setPosition(float, float)
     */
    @ColorInt
    public int getSmoothColor() {
        return smoothColor;
    }

    /**
     * This method sets the color pipette state to a new location with a XY position.
     * Negative values are clamped to 0.
     *
     * @param x the x input position
     * @param y the y input position
     */
    public void setPosition(float x, float y) {
        // Negative input is clamped to 0, which hasPosition then treats as unset.
        positionX = Math.max(x, 0f);
        positionY = Math.max(y, 0f);
        dispatchEvent("ColorPipetteState.POSITION");
    }

    /**
     * Sets the smooth color to the current color.
     *
     * @see #getSmoothColor()
     */
    public void updateSmoothColor() {
        // Jumps straight to the target and skips the smoothing.
        smoothColor = targetColor;
        dispatchEvent("ColorPipetteState.SMOOTH_COLOR");
    }

    /**
     * This method could be used to set a new bitmap. The center pixel is stored as the color
     * used by {@link #refreshColor()}.
     *
     * @param pixels the new pixels as array
     * @param w      the width
     * @param h      the height
     */
    public void setPixels(@NonNull int[] pixels, int w, int h) {
        // Needs pixels.length >= w * h. The centre pixel is taken before drawing and is later used
        // by refreshColor.
        writeLock.lock();

        Bitmap bitmap = backBitmap;
        // The back buffer is reused when its size matches; otherwise a new bitmap is allocated.
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        // Middle index of the array; a 3x3 sample of 9 pixels gives index 4.
        this.centerColor = pixels[(pixels.length - 1) / 2];

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        // readLock is held only for the swap, so a reader never sees a half-swapped pair. The old
        // front bitmap becomes the next back buffer.
        readLock.lock();
        backBitmap = currentBitmap;
        currentBitmap = bitmap;
        readLock.unlock();

        writeLock.unlock();
    }

    /**
     * Returns the bitmap that is used by this color pipette and locks the read lock.
     *
     * @return the bitmap
     * @see #unlockRead()
     */
    @Nullable
    public Bitmap getBitmap() {
        // Returns with readLock still held; every call must be paired with unlockRead, or
        // setPixels will block.
        readLock.lock();
        return currentBitmap;
    }

    /**
     * Unlock the read lock state
     */
    public void unlockRead() {
        readLock.unlock();
    }

    /**
     * Marks this State as dirty
     */
    public void markDirty() {
        dirty.set(true);
    }

    /**
     * Consumes the dirty state and return the previous state.
     *
     * @return is dirty
     */
    public boolean consumeDirty() {
        // True at most once per markDirty; concurrent callers cannot both consume the same mark.
        return dirty.compareAndSet(true, false);
    }

    /**
     * Force immediately refresh of the color.
     * The color will be set to the center color of the last pixels set by {@link #setPixels(int[], int, int)}
     *
     * @see #getColor()
     */
    public void refreshColor() {
        setColor(centerColor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationTick(Enum key) {
        // Inactive states ignore ticks; active ones move the smooth colour one step towards the target.
        if (active) {
            float percent = 1f / smoothFactor;
            float oldPercent = 1f - percent;
            smoothColor = Color.argb(
                    Math.round(Color.alpha(smoothColor) * oldPercent + Color.alpha(targetColor) * percent + 0.001f),
                    Math.round(Color.red(smoothColor) * oldPercent + Color.red(targetColor) * percent),
                    Math.round(Color.green(smoothColor) * oldPercent + Color.green(targetColor) * percent),
                    Math.round(Color.blue(smoothColor) * oldPercent + Color.blue(targetColor) * percent));
            dispatchEvent("ColorPipetteState.SMOOTH_COLOR");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTransient() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReferenceable() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public ColorPipetteState(Parcel in) {
        super(in);
        // The animator is not parceled, so it is rebuilt and wired to this listener.
        Animator<Enum> animator = new Animator<Enum>(null);
        animator.setListener(this);
        this.animator = animator;
    }
}
