/*
 * Writes an InputStream into a file as a Glide Encoder, using a 64 KiB buffer borrowed from the
 * ArrayPool and handed back in finally. Returns true only when the whole stream was copied and the
 * file closed. An IOException is logged at debug level and yields false.
 */
package com.renratro.android.obfuscated;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamEncoder implements Encoder<InputStream> {
    private static final String TAG = "StreamEncoder";
    public final ArrayPool byteArrayPool;

    public StreamEncoder(ArrayPool byteArrayPool) {
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public boolean encode(@NonNull InputStream data, @NonNull File file, @NonNull Options options) {
        boolean success = false;
        OutputStream outputStream = null;
        // getExact gives an array of exactly 65536 bytes, so each read copies at most that much.
        byte[] buffer = (byte[]) this.byteArrayPool.getExact(65536, byte[].class);
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                int read = data.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            // success is set only after close returns, so a close that throws makes the result
            // false.
            outputStream.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            // Closes the stream on the failure path; errors here are ignored because the result is
            // already decided.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                }
            }
            this.byteArrayPool.put(buffer);
        }
        return success;
    }
}
