/*
 * Handshakedata that also exposes a name through getName.
 */
package com.renratro.android.obfuscated;

import com.mixpanel.android.java_websocket.handshake.Handshakedata;

public interface NamedItem extends Handshakedata {
    String getName();
}
