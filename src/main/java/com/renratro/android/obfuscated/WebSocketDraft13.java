/*
 * Draft_10 variant that accepts a client handshake only when its version reads as 13. As a client,
 * it adds a version 13 header to the request that the parent builds.
 */
package com.renratro.android.obfuscated;

import com.mixpanel.android.java_websocket.drafts.Draft;
import com.mixpanel.android.java_websocket.drafts.Draft_10;
import com.mixpanel.android.java_websocket.exceptions.InvalidHandshakeException;
import com.mixpanel.android.java_websocket.handshake.ClientHandshake;
import com.mixpanel.android.java_websocket.handshake.ClientHandshakeBuilder;

public class WebSocketDraft13 extends Draft_10 {
    @Override
    public HandshakeState acceptHandshakeAsServer(ClientHandshake handshakedata) throws
            InvalidHandshakeException {
        // Any other version, including a missing or unreadable one as readVersion reports it,
        // gives NOT_MATCHED.
        return (readVersion(handshakedata) == 13) ? HandshakeState.MATCHED : HandshakeState.NOT_MATCHED;
    }

    @Override
    public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder request) {
        // The parent builds the standard request first; the version header is then added on top.
        super.postProcessHandshakeRequestAsClient(request);
        request.put("Sec-WebSocket-Version", "13");
        return request;
    }

    @Override
    public Draft copyInstance() {
        // Returns a new instance each time because the class holds no state to copy.
        return new WebSocketDraft13();
    }
}
