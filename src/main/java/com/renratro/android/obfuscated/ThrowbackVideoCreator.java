/*
 * Renders a list of media files into an H.264 mp4 on a worker thread. create decodes each file,
 * draws it into one 1280 by 720 ARGB frame while fading it over the previous file, and passes the
 * frame's pixels to queueFrame. queueFrame converts them with writeYuv, and together with drain it
 * moves samples from the MediaCodec encoder into a MediaMuxer. The Encoding object carries the
 * muxer, its track and whether the stream has started and ended between those calls. The finally
 * block of create recycles the bitmaps and calls release on every exit.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Makes the video of a throwback: an H.264 mp4 that shows each file for the full-view interval,
 * the next one fading in over it, as the slideshow on the throwback screen does. Photos are drawn
 * from the device's copy, anything else from its preview image, fitted into the frame on black.
 */
public class ThrowbackVideoCreator
{
    public static final Logger logger = LoggerFactory.getLogger(ThrowbackVideoCreator.class);

    public static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * The frame size is fixed for every video; drawFitted, writeYuv and decodeImage all work from
     * these two constants.
     */
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    public static final int FRAME_RATE = 24;
    public static final int BIT_RATE = 4000000;
    public static final int I_FRAME_INTERVAL_SECONDS = 1;
    /**
     * How long each dequeue waits for a buffer, 10 ms, before reporting none.
     */
    public static final long TIMEOUT_US = 10000L;

    /**
     * How far the video is: frames written out of all frames.
     */
    public static class Progress
    {
        /**
         * Frames queued so far, from 1 up to max, which is frames per file times the number of
         * files.
         */
        public final int current;
        public final int max;

        public Progress(int current, int max)
        {
            this.current = current;
            this.max = max;
        }
    }

    /**
     * Asked before every frame; true stops the video, which is then not made.
     */
    public interface CancelSignal
    {
        boolean isCancelled();
    }

    public interface ProgressListener
    {
        void onProgress(@NonNull Progress progress);
    }

    public final Context context;
    public final CancelSignal cancelSignal;
    @Nullable
    public final ProgressListener progressListener;

    public ThrowbackVideoCreator(@NonNull Context context, @NonNull CancelSignal cancelSignal, @Nullable ProgressListener progressListener)
    {
        this.context = context.getApplicationContext();
        this.cancelSignal = cancelSignal;
        this.progressListener = progressListener;
    }

    /**
     * Writes the video of the files to the output. Each file is shown for intervalMillis, and
     * over the first fadeMillis of it the file fades in over the one before. Returns false when
     * the video was cancelled or could not be made; the output may then hold a partial file.
     */
    @WorkerThread
    public boolean create(@NonNull File output, @NonNull List<MediaFile> mediaFiles, int intervalMillis, int fadeMillis)
    {
        // An empty list or no interval gives no video; a fadeMillis of zero or less is allowed and
        // means no fade.
        if (mediaFiles.isEmpty() || intervalMillis <= 0)
        {
            return false;
        }
        // Example: 3000 ms at 24 fps gives 72 frames per file, and a 500 ms fade gives 12 fade
        // frames. Intervals under 42 ms round down to 0 and are raised to one frame, and the fade
        // is capped at the whole interval.
        int framesPerFile = Math.max(1, intervalMillis * FRAME_RATE / 1000);
        int fadeFrames = Math.min(framesPerFile, Math.max(0, fadeMillis * FRAME_RATE / 1000));
        // Five files of 72 frames make 360, the max reported to the progress listener.
        int totalFrames = framesPerFile * mediaFiles.size();

        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        Bitmap previous = null;
        Bitmap current = null;
        // One frame bitmap and one pixel array serve the whole video; frames that need no redraw
        // send the pixels left from the last drawn one.
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[WIDTH * HEIGHT];
        Encoding encoding = new Encoding();
        try
        {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, WIDTH, HEIGHT);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SECONDS);
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // The muxer is not started here; drain starts it once the encoder reports its output
            // format.
            muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            encoding.muxer = muxer;

            Canvas canvas = new Canvas(frame);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            int frameIndex = 0;
            for (MediaFile mediaFile : mediaFiles)
            {
                // Only two decoded images are kept, the one fading out and the one fading in; the
                // older one is recycled before the next file is decoded.
                if (previous != null)
                {
                    previous.recycle();
                }
                previous = current;
                current = decodeImage(mediaFile);
                // A file without a readable image ends the whole video instead of being skipped.
                if (current == null)
                {
                    logger.warn("No image to show for file " + mediaFile.id + " in the throwback video");
                    return false;
                }

                for (int i = 0; i < framesPerFile; i++)
                {
                    if (cancelSignal.isCancelled())
                    {
                        return false;
                    }
                    // The frame is drawn again only while it changes: during the fade and for the
                    // first frame of each file.
                    boolean fading = previous != null && i < fadeFrames;
                    // With 12 fade frames, frames 0 to 11 of every file but the first are drawn
                    // with rising alpha, frame 12 is drawn once at full alpha, and frames 13 to 71
                    // resend frame 12's pixels. For the first file, which has no previous image,
                    // frames 0 and 12 draw the same picture.
                    if (fading || i == 0 || i == fadeFrames)
                    {
                        canvas.drawColor(Color.BLACK);
                        if (fading)
                        {
                            paint.setAlpha(255);
                            drawFitted(canvas, previous, paint);
                            // With 12 fade frames the incoming image's alpha rises from 255*1/13 =
                            // 19 at i = 0 to 255*12/13 = 235 at i = 11, before the full-alpha
                            // redraw at i = fadeFrames.
                            paint.setAlpha(255 * (i + 1) / (fadeFrames + 1));
                        }
                        else
                        {
                            paint.setAlpha(255);
                        }
                        drawFitted(canvas, current, paint);
                        frame.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
                    }
                    // Timestamps follow the frame count, not the clock: frame 24 lands at
                    // 1,000,000 microseconds.
                    long presentationTimeUs = frameIndex * 1000000L / FRAME_RATE;
                    queueFrame(encoder, encoding, pixels, presentationTimeUs, false);
                    frameIndex++;
                    if (progressListener != null)
                    {
                        progressListener.onProgress(new Progress(frameIndex, totalFrames));
                    }
                }
            }
            // The end-of-stream marker is stamped one frame past the last frame, and drain then
            // waits for all remaining output.
            queueFrame(encoder, encoding, null, frameIndex * 1000000L / FRAME_RATE, true);
            // False when the encoder never reported an output format, as then no sample reached
            // the file.
            return encoding.muxerStarted;
        }
        catch (IOException | RuntimeException e)
        {
            logger.error("Failed to make the throwback video " + output.getAbsolutePath(), e);
            return false;
        }
        finally
        {
            frame.recycle();
            if (previous != null)
            {
                previous.recycle();
            }
            if (current != null)
            {
                current.recycle();
            }
            // Runs on every exit, including the early returns for a cancel or a missing image.
            release(encoder, muxer, encoding);
        }
    }

    /**
     * The muxer's track and whether it has started, which it does only once the encoder has told
     * the output format.
     */
    public static class Encoding
    {
        public MediaMuxer muxer;
        /**
         * Stays -1 until drain adds the track at the format change.
         */
        public int trackIndex = -1;
        public boolean muxerStarted;
        /**
         * Set by the encoder's end-of-stream buffer; drain returns at once after that.
         */
        public boolean ended;
    }

    /**
     * Hands one frame to the encoder, or the end of the stream when pixels is null, writing out
     * whatever the encoder has ready meanwhile.
     */
    public final void queueFrame(MediaCodec encoder, Encoding encoding, @Nullable int[] pixels, long presentationTimeUs,
                                 boolean endOfStream)
    {
        // Drains ready output before each dequeue attempt so the encoder can free input buffers;
        // when no input buffer comes within the timeout, it tries again without limit.
        while (true)
        {
            drain(encoder, encoding, false);
            int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex < 0)
            {
                continue;
            }
            if (endOfStream)
            {
                encoder.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }
            Image image = encoder.getInputImage(inputIndex);
            if (image == null)
            {
                throw new IllegalStateException("The encoder gave no input image");
            }
            writeYuv(pixels, image);
            // The declared size is one 4:2:0 frame, luma plus half as much chroma: 1280*720*3/2 =
            // 1,382,400 bytes.
            encoder.queueInputBuffer(inputIndex, 0, WIDTH * HEIGHT * 3 / 2, presentationTimeUs, 0);
            break;
        }
        if (endOfStream)
        {
            // Only the end of stream waits for all output; ordinary frames leave the rest to the
            // next call.
            drain(encoder, encoding, true);
        }
    }

    /**
     * Moves the encoded samples to the muxer. At the end of the stream it waits until the encoder
     * has given out its last sample.
     */
    public final void drain(MediaCodec encoder, Encoding encoding, boolean untilEnd)
    {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // With untilEnd false it leaves at the first timeout; with untilEnd true it polls until
        // the end-of-stream buffer arrives.
        while (!encoding.ended)
        {
            int outputIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                if (!untilEnd)
                {
                    return;
                }
            }
            else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                // The track is added and the muxer started from this format, which has to happen
                // before any sample is written.
                encoding.trackIndex = encoding.muxer.addTrack(encoder.getOutputFormat());
                encoding.muxer.start();
                encoding.muxerStarted = true;
            }
            else if (outputIndex >= 0)
            {
                ByteBuffer data = encoder.getOutputBuffer(outputIndex);
                // The codec's setup data went into the format the muxer already has.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Samples that arrive before the muxer started are dropped.
                if (data != null && info.size > 0 && !config && encoding.muxerStarted)
                {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    encoding.muxer.writeSampleData(encoding.trackIndex, data, info);
                }
                // Every output buffer goes back to the encoder, written or not, or the encoder
                // would run out of them.
                encoder.releaseOutputBuffer(outputIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    encoding.ended = true;
                }
            }
        }
    }

    /**
     * Converts the ARGB pixels to the YUV 4:2:0 planes of the encoder's input image, whatever
     * their strides.
     */
    public static void writeYuv(int[] pixels, Image image)
    {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yPlane = planes[0].getBuffer();
        ByteBuffer uPlane = planes[1].getBuffer();
        ByteBuffer vPlane = planes[2].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        int uRowStride = planes[1].getRowStride();
        int uPixelStride = planes[1].getPixelStride();
        int vRowStride = planes[2].getRowStride();
        int vPixelStride = planes[2].getPixelStride();
        for (int y = 0; y < HEIGHT; y++)
        {
            for (int x = 0; x < WIDTH; x++)
            {
                // Alpha is ignored, as the frame is painted black before anything is drawn on it.
                int argb = pixels[y * WIDTH + x];
                int r = (argb >> 16) & 0xff;
                int g = (argb >> 8) & 0xff;
                int b = argb & 0xff;
                // BT.601 limited range, as H.264 players expect.
                int luma = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                // Example: white, r = g = b = 255, gives (220*255 + 128) >> 8 = 219, plus 16 is
                // 235; black gives 0 + 16 = 16.
                yPlane.put(y * yRowStride + x * yPixelStride, (byte) clamp(luma));
                // Chroma is taken from the top-left pixel of each 2 by 2 block, not averaged,
                // giving 640 by 360 values per plane.
                if ((y & 1) == 0 && (x & 1) == 0)
                {
                    // For grey the colour terms cancel: r = g = b = 255 gives (0*255 + 128) >> 8 =
                    // 0, so u = 128, and v likewise.
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    uPlane.put((y / 2) * uRowStride + (x / 2) * uPixelStride, (byte) clamp(u));
                    vPlane.put((y / 2) * vRowStride + (x / 2) * vPixelStride, (byte) clamp(v));
                }
            }
        }
    }

    public static int clamp(int value)
    {
        // Keeps converted values within the 0 to 255 a plane byte holds before the narrowing cast.
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /**
     * Draws the image as large as fits in the frame, centred, keeping its proportions.
     */
    public static void drawFitted(Canvas canvas, Bitmap image, Paint paint)
    {
        // Example: a 4000 by 3000 image scales by min(0.32, 0.24) = 0.24 to 960 by 720 and is
        // placed at left 160, top 0; smaller images are scaled up the same way.
        float scale = Math.min((float) WIDTH / image.getWidth(), (float) HEIGHT / image.getHeight());
        int width = Math.round(image.getWidth() * scale);
        int height = Math.round(image.getHeight() * scale);
        int left = (WIDTH - width) / 2;
        int top = (HEIGHT - height) / 2;
        canvas.drawBitmap(image, null, new Rect(left, top, left + width, top + height), paint);
    }

    /**
     * The photo from the device when it is there, otherwise the file's preview image, made from
     * the device's copy or fetched from the cloud. Decoded no larger than needed for the frame.
     */
    @Nullable
    public final Bitmap decodeImage(@NonNull MediaFile mediaFile)
    {
        File source = null;
        // The device copy is used only for photos; videos, and photos missing from the device,
        // fall back to the preview file.
        if (mediaFile.isPhoto() && mediaFile.path != null && new File(mediaFile.path).exists())
        {
            source = new File(mediaFile.path);
        }
        if (source == null)
        {
            source = CloudSyncScheduler.getPreviewFile(context, mediaFile);
        }
        if (!source.exists())
        {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass only reads the size into bounds and decodes no pixels.
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while halving again would still leave one side at least as large
        // as the frame. Example: 4000 by 3000 goes to 2, then to 4, because 3000/4 = 750 is still
        // at least 720, and decodes at 1000 by 750.
        while (bounds.outWidth / (options.inSampleSize * 2) >= WIDTH || bounds.outHeight / (options.inSampleSize * 2) >= HEIGHT)
        {
            options.inSampleSize *= 2;
        }
        // Null when the file can't be decoded, which create treats like a missing image.
        return BitmapFactory.decodeFile(source.getAbsolutePath(), options);
    }

    public final void release(@Nullable MediaCodec encoder, @Nullable MediaMuxer muxer, Encoding encoding)
    {
        // Stop and release are kept apart so that a failing stop still releases the codec.
        if (encoder != null)
        {
            try
            {
                encoder.stop();
            }
            catch (RuntimeException e)
            {
                logger.warn("Failed to stop the video encoder", e);
            }
            encoder.release();
        }
        if (muxer != null)
        {
            try
            {
                // A muxer that never started is not stopped, as MediaMuxer.stop throws when the
                // muxer was never started.
                if (encoding.muxerStarted)
                {
                    muxer.stop();
                }
            }
            catch (RuntimeException e)
            {
                logger.warn("Failed to finish the throwback video", e);
            }
            muxer.release();
        }
    }
}
