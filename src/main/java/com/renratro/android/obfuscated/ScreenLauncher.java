/*
 * Static helpers used by screens. launch checks the connection, fetches the screen's feedback
 * prompt on a background thread and shows it as a dialog back on the main thread. formatTime and
 * isDarkMode turn stored values and the configuration into what a screen displays. toRect maps a
 * face's fractional bounds to a pixel rectangle cut to an output aspect.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.Feedback;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Small helpers for screens: the feedback prompt a screen shows at a milestone, times and the
 * dark mode for the profile properties, and the crop around a face.
 */
public class ScreenLauncher
{
    public static final Logger log = LoggerFactory.getLogger(ScreenLauncher.class);

    /**
     * Shows the feedback prompt that the server keeps under the screen's name over the given
     * activity, for example after a large backup completed or after throwbacks were opened a few
     * times. The prompt is fetched in the background; it is skipped offline, when the server has
     * none for the screen, and once the activity is finishing.
     */
    public static void launch(@NonNull final Activity activity, @NonNull final UIEventScreen screen)
    {
        // Checked on the calling thread before any task is started, so offline no request is made
        // at all.
        if (!ConnectivityUtils.isConnected(activity))
        {
            log.debug("No feedback prompt for %s while offline", screen);
            return;
        }

        // The screen's string form is the id the feedback is looked up under.
        final String feedbackId = screen.toString();
        (new AsyncTask<Void, Void, Feedback>()
        {
            // Runs on a pool thread. A failed request is logged and turned into null, which
            // onPostExecute treats as no prompt.
            @Override
            public Feedback doInBackground(Void... params)
            {
                try
                {
                    return (new AlbumApi(activity.getApplicationContext())).getFeedback(feedbackId);
                }
                catch (IOException e)
                {
                    log.error("Unable to load feedback %s", e, feedbackId);
                    return null;
                }
            }

            @Override
            public void onPostExecute(Feedback feedback)
            {
                // Runs on the main thread once the request is done. The activity may have been
                // closed in the meantime, so the dialog is only built over one still running.
                if (feedback != null && !activity.isFinishing())
                {
                    (new FeedbackDialog(activity, feedback, UIView.GiveFeedback, screen, null, null)).show();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * @param time a time in milliseconds as the settings keep it, 0 when it never happened
     * @return the formatted time, or null when there is no time
     */
    @Nullable
    public static String formatTime(@NonNull DateFormat format, @Nullable Long time)
    {
        // Both null and 0 mean never. Negative values are treated the same, so a bad stored time
        // yields null rather than a date before 1970.
        if (time == null || time <= 0L)
            return null;

        return format.format(new Date(time));
    }

    /**
     * @return whether the night mode of the system is on for the app
     */
    public static boolean isDarkMode(@NonNull Context context)
    {
        // uiMode packs the night bits together with others, such as the UI mode type, so only the
        // night bits are compared.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Works out the part of a picture to show for a face. The bounds are fractions of the
     * picture (left, top, right, bottom); the face is widened or heightened to the aspect of the
     * output, kept centred where the picture allows and never made larger than the picture.
     * Example: a face at (0.4, 0.4, 0.6, 0.5) in a 1000x800 picture cut for 100x100 gives
     * (400, 300, 600, 500).
     *
     * @return the rectangle in pixels of the picture
     */
    @NonNull
    public static RectF toRect(@NonNull float[] faceBounds, int pictureWidth, int pictureHeight, int outWidth, int outHeight)
    {
        float left = faceBounds[0] * pictureWidth;
        float top = faceBounds[1] * pictureHeight;
        float right = faceBounds[2] * pictureWidth;
        float bottom = faceBounds[3] * pictureHeight;
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        // At least one pixel, so a face of zero size still gives a nonzero rectangle and the ratio
        // below never divides by zero.
        float width = Math.max(1f, right - left);
        float height = Math.max(1f, bottom - top);

        // When the output has no height, the face keeps its own aspect and is not widened.
        // Example: an output of 200x100 gives an aspect of 2, so a 100x100 face becomes 200x100.
        float aspect = outHeight > 0 ? (float) outWidth / outHeight : width / height;
        // The side that is too short for the aspect grows; the face is never shrunk here.
        if (width / height < aspect)
            width = height * aspect;
        else
            height = width / aspect;

        // Each clamp keeps the aspect. Clamping the height second can only narrow the width again,
        // so after both clamps the rectangle fits in the picture.
        if (width > pictureWidth)
        {
            width = pictureWidth;
            height = width / aspect;
        }
        if (height > pictureHeight)
        {
            height = pictureHeight;
            width = height * aspect;
        }

        // Centred on the face, then pushed in from the right or bottom edge and then from the left
        // or top. Example: a rectangle 200 wide centred at x 950 in a picture 1000 wide starts at
        // 800, not 850.
        left = Math.max(0f, Math.min(centerX - width / 2f, pictureWidth - width));
        top = Math.max(0f, Math.min(centerY - height / 2f, pictureHeight - height));
        return new RectF(left, top, left + width, top + height);
    }
}
