/*
 * Loads one bitmap on a background thread and reports the outcome on the main thread. load() looks
 * at the task's current type and either submits a BitmapLoadRunnable to the shared executor or
 * answers the listener at once from what is already loaded. The runnable decodes the source named
 * by getName() through decodeBitmap() and stores the bitmap and a new type on the task. It then
 * posts LoadSuccessPoster or LoadFailurePoster to the main-looper handler. The flags passed to
 * load() are kept on the task and decide which listener calls the posters make.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.hw.photomovie.model.ErrorReason;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoadTask extends BitmapSource {
    /**
     * This pool is static, so every instance shares the same four worker threads.
     */
    private static final ExecutorService SHARED_EXECUTOR = Executors.newFixedThreadPool(4);
    public ExecutorService executor = SHARED_EXECUTOR;
    /**
     * Bound to the main looper, so every listener callback posted by the runnables runs on the
     * main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Context context;

    public BitmapLoadTask(Context context, String name, int type) {
        super(name, type);
        // Only the application context is kept, so the task does not hold on to whatever Context
        // the caller passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public void load(int flags, BitmapSource.BitmapListener listener) {
        this.flags = flags;
        // Types -1 and 0 always start a decode. Type 2 decodes again only when the caller asks for
        // flags 4. Type 4 already holds a bitmap and is answered directly. Any other type,
        // including 3 while a decode is running, matches no case, and the listener is not called.
        switch (this.type) {
            case -1:
            case 0:
                this.executor.submit(new BitmapLoadRunnable(this, listener));
                break;
            case 2:
                if (flags == 4) {
                    this.executor.submit(new BitmapLoadRunnable(this, listener));
                } else if (flags == 2 && listener != null) {
                    listener.onComplete(this);
                }
                break;
            case 4:
                if (flags == 4 && listener != null) {
                    listener.onBitmapLoaded(this, this.getBitmap());
                } else if (flags == 2 && listener != null) {
                    listener.onComplete(this);
                }
        }

    }

    public final Bitmap decodeBitmap(String url) {
        Bitmap bitmap = null;
        if (url.startsWith("drawable://")) {
            int resId = Integer.parseInt(url.substring("drawable://".length()));
            bitmap = BitmapFactory.decodeResource(this.context.getResources(), resId);
        } else if (url.startsWith("file://")) {
            bitmap = BitmapFactory.decodeFile(url.substring("file://".length()));
        } else if (url.startsWith("http")) {
            InputStream inputStream = null;

            try {
                URL url1 = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                inputStream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            } catch (Throwable t) {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }

                throw t;
            }
        } else {
            // Any other string is treated as a plain file path.
            bitmap = BitmapFactory.decodeFile(url);
        }

        return bitmap;
    }

    class LoadSuccessPoster implements Runnable {
        private final BitmapLoadTask.BitmapLoadRunnable runnable;

        public LoadSuccessPoster(BitmapLoadTask.BitmapLoadRunnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // Both flag values 2 and 4 get onComplete. Flags 4 also gets onBitmapLoaded right
            // after it.
            if (this.runnable.task.flags >= 2) {
                this.runnable.listener.onComplete(this.runnable.task);
            }

            if (this.runnable.task.flags == 4) {
                this.runnable.listener.onBitmapLoaded(this.runnable.task, this.runnable.task.bitmap);
            }

        }
    }

    class BitmapLoadRunnable implements Runnable {
        private final BitmapLoadTask task;
        private final BitmapSource.BitmapListener listener;

        public BitmapLoadRunnable(BitmapLoadTask task, BitmapSource.BitmapListener listener) {
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Type 3 marks a decode in progress. load() has no case for it, so calls made during
            // the decode are ignored.
            this.task.type = 3;
            this.task.bitmap = this.task.decodeBitmap(this.task.getName());
            if (this.task.bitmap != null) {
                if (this.task.flags == 2) {
                    // The new type records how much was asked for, so a later load() with the same
                    // flags can answer without decoding again.
                    this.task.type = 2;
                } else if (this.task.flags == 4) {
                    this.task.type = 4;
                }

                if (this.listener != null) {
                    this.task.handler.post(new BitmapLoadTask.LoadSuccessPoster(this));
                }
            } else {
                // Type -1 lets the next load() call try the decode again.
                this.task.type = -1;
                if (this.listener != null) {
                    this.task.handler.post(new LoadFailurePoster(this));
                }
            }

        }

        class LoadFailurePoster implements Runnable {
            private final BitmapLoadTask.BitmapLoadRunnable runnable;

            public LoadFailurePoster(BitmapLoadTask.BitmapLoadRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void run() {
                // No reason is passed, so listeners must accept a null ErrorReason.
                this.runnable.listener.onFailed(this.runnable.task, (ErrorReason) null);
            }
        }
    }
}
