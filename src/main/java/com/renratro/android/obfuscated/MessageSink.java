package com.renratro.android.obfuscated;

/**
 * A DataSink that also accepts named headers and raw bytes.
 */
public interface MessageSink extends DataSink {
    void putHeader(String name, String value);

    void writeBytes(byte[] bytes);
}
