/*
 * Holds the resource descriptor for a client handshake request. It starts as "*" and can be
 * replaced by any value except null.
 */
package com.renratro.android.obfuscated;

import com.mixpanel.android.java_websocket.handshake.ClientHandshakeBuilder;
import com.mixpanel.android.java_websocket.handshake.HandshakedataImpl1;

public class HttpResourceDescriptor extends HandshakedataImpl1 implements ClientHandshakeBuilder {
    public String descriptor = "*";

    public HttpResourceDescriptor() {
    }

    @Override
    public String getResourceDescriptor() {
        return this.descriptor;
    }

    @Override
    public void setResourceDescriptor(String descriptor) throws IllegalArgumentException {
        if (descriptor == null) {
            throw new IllegalArgumentException("http resource descriptor must not be null");
        } else {
            this.descriptor = descriptor;
        }
    }
}
