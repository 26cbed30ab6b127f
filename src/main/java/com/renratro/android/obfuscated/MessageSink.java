/*
 * Adds setting a named header and writing raw bytes to the websocket handshake data type.
 */
package com.renratro.android.obfuscated;

import com.mixpanel.android.java_websocket.handshake.Handshakedata;

public interface MessageSink extends Handshakedata {
    void putHeader(String name, String value);

    void writeBytes(byte[] bytes);
}
