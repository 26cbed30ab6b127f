package com.renratro.android.obfuscated;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class IoUtils {

    public static final Logger LOG = LoggerFactory.getLogger(IoUtils.class);

    /**
     * Quietly close a closeable resource (e.g. a stream or file). The input may already be closed and it may even be null.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        // Null is ignored so callers can close in finally blocks without checks.
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Exception e) {
            // Close failures are only logged at debug level and never rethrown.
            LOG.debug("Error closing " + closeable.getClass().getSimpleName(), e);
        }
    }

    /**
     * Quietly closes an HTTP connection. The input may already be disconnected and it can even be null.
     */
    public static void disconnectQuietly(HttpURLConnection connection) {
        if(connection == null) {
            return;
        }

        try {
            connection.disconnect();
        } catch (Exception e) {
            LOG.debug("Error closing " + connection.getClass().getSimpleName(), e
            );
        }
    }

    /**
     * Quietly flushes a flushable resource (e.g. a stream or file).  The input may already be flushed and it may even be null.
     */
    public static void flushQuietly(Flushable flushable) {
        if (flushable == null) {
            return;
        }

        try {
            flushable.flush();
        } catch (Exception e) {
            LOG.debug("Error flushing " + flushable.getClass().getSimpleName(), e);
        }
    }

    /**
     * Reads until end of stream. Closing the stream is left to the caller.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        IoUtils.copy(inputStream, byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read() returns -1. Neither stream is closed.
        byte[] buf = new byte[8192];

        while (true) {
            int bytesCount = in.read(buf);

            if (bytesCount == -1) {
                break;
            }

            out.write(buf, 0, bytesCount);
        }

        // Flush errors are logged, not thrown.
        flushQuietly(out);
    }
}
