/*
 * setImageSource records the requested source, and a worker task then decodes it and hands the
 * drawable back to the main thread. There it is shown only if the same source is still requested.
 * The field imageSource is the guard between the two threads: a newer source or a direct
 * setImageDrawable changes it, so a late result is dropped.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * An image view that shows an {@link ImageSource}. The source is decoded on the editor's worker
 * thread and shown when it is ready; a source set in between replaces the one still loading, so
 * a recycled list item never shows the image of its previous position.
 */
public class ImageSourceView extends AppCompatImageView {

    @Nullable
    private ImageSource imageSource;

    public ImageSourceView(Context context) {
        super(context);
    }

    public ImageSourceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageSourceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the image of the source. The view keeps its current image until the new one is
     * decoded.
     */
    @MainThread
    public void setImageSource(@Nullable final ImageSource source) {
        // A null source clears the image at once. setImageDrawable also resets imageSource, so a
        // pending load is dropped.
        if (source == null) {
            setImageDrawable(null);
            return;
        }
        imageSource = source;
        // The group id is unique per view, so a queued but not yet started load of this view is
        // replaced by the new one, while loads of other views stay queued.
        ThreadUtils.getWorker().addTask(new ThreadUtils.ReplaceThreadRunnable("ImageSourceView" + System.identityHashCode(this)) {
            @Override
            public void run() {
                final Drawable drawable = source.getDrawable();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Compares by identity, so the result is shown only for the exact source
                        // last requested.
                        if (imageSource == source) {
                            // Calls the superclass directly, because the override would reset
                            // imageSource.
                            ImageSourceView.super.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Setting a bitmap or drawable directly ends the display of a source that is still loading.
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        imageSource = null;
        super.setImageDrawable(drawable);
    }
}
