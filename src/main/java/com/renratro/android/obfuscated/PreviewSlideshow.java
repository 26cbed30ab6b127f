/*
 * Runs the slideshow on the main thread: start loads the first file into the front view and queues
 * nextStep, and each showNext loads the following file into the back view, fades it in on top,
 * swaps the two view fields and queues itself again. The running flag and index carry state
 * between calls, and stop cancels the queued step, both fades and pending loads, so a step that
 * still fires finds running false.
 */
package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.cricket.R;

import java.util.List;

/**
 * Plays a set of files as a slideshow in two stacked image views: each file stays for the
 * interval, then the next one fades in over it in the other view. The same fade is used by the
 * throwback video, so the preview looks like the video it makes.
 */
public class PreviewSlideshow
{
    /**
     * Told once the last file has had its interval, unless the slideshow repeats.
     */
    public interface OnCompleteListener
    {
        void onComplete();
    }

    public final List<MediaFile> mediaFiles;
    public final boolean repeat;
    public final long intervalMillis;
    public final long fadeMillis;
    public final GridLayoutHelper imageLoader;
    /**
     * Bound to the main looper, so every step touches the views on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One stored instance, so removeCallbacks in stop matches the very Runnable that postDelayed
     * queued; a new method reference each time would not match.
     */
    public final Runnable nextStep = this::showNext;

    /**
     * The view showing the current file on top, and the one the next file is loaded into.
     */
    public ImageView frontView;
    public ImageView backView;
    public int index = -1;
    public boolean running;
    @Nullable
    public OnCompleteListener onCompleteListener;

    /**
     * The list is read as it is at each step, so files taken out of it while the slideshow runs
     * are skipped from then on.
     */
    public PreviewSlideshow(@NonNull List<MediaFile> mediaFiles, @NonNull ImageView firstView, @NonNull ImageView secondView,
                            boolean repeat, int intervalMillis)
    {
        this.mediaFiles = mediaFiles;
        this.frontView = firstView;
        this.backView = secondView;
        this.repeat = repeat;
        this.intervalMillis = intervalMillis;
        this.fadeMillis = firstView.getResources().getInteger(R.integer.throwback_animation_fade_duration);
        this.imageLoader = new GridLayoutHelper(firstView.getContext());
    }

    public void setOnCompleteListener(@Nullable OnCompleteListener onCompleteListener)
    {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * Starts again from the first file, whatever was showing.
     */
    public void start()
    {
        // Clearing any earlier run first means a second start never leaves two steps queued at
        // once.
        stop();
        if (mediaFiles.isEmpty())
        {
            return;
        }
        running = true;
        index = 0;
        // Resets the stacking, since a stopped run may have left either view on top or half faded.
        frontView.setAlpha(1f);
        backView.setAlpha(0f);
        frontView.bringToFront();
        imageLoader.load(mediaFiles.get(0), frontView);
        handler.postDelayed(nextStep, intervalMillis);
    }

    /**
     * Stops on the file showing now; start plays from the beginning again.
     */
    public void stop()
    {
        running = false;
        handler.removeCallbacks(nextStep);
        frontView.animate().cancel();
        backView.animate().cancel();
        imageLoader.clear();
    }

    public boolean isRunning()
    {
        return running;
    }

    public final void showNext()
    {
        if (!running)
        {
            return;
        }
        int next = index + 1;
        // With three files, after index 2 next is 3: without repeat the show ends and the listener
        // runs, with repeat it wraps to 0. The isEmpty test keeps a repeating show from calling
        // get(0) on an emptied list.
        if (next >= mediaFiles.size())
        {
            if (!repeat || mediaFiles.isEmpty())
            {
                running = false;
                if (onCompleteListener != null)
                {
                    onCompleteListener.onComplete();
                }
                return;
            }
            next = 0;
        }
        index = next;

        // The next file goes into the hidden view, which then fades in on top of the current one.
        final ImageView incoming = backView;
        final ImageView outgoing = frontView;
        imageLoader.load(mediaFiles.get(index), incoming);
        incoming.bringToFront();
        incoming.setAlpha(0f);
        ViewPropertyAnimator animator = incoming.animate().alpha(1f).setDuration(fadeMillis);
        // The old view is hidden only when the fade ends, so nothing behind shows through while
        // the new file is still partly transparent.
        animator.withEndAction(() -> outgoing.setAlpha(0f));
        animator.start();
        // After the swap the view just faded in counts as the front one, so the two views take
        // turns.
        frontView = incoming;
        backView = outgoing;

        // The interval is counted from when the fade starts, not when it ends.
        handler.postDelayed(nextStep, intervalMillis);
    }
}
