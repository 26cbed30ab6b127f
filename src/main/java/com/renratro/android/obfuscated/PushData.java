/*
 * Holds a notification button's text and its payload, still encoded. Both are fixed in the
 * constructor and handed back unchanged, so any decoding is up to whoever reads the payload.
 */
package com.renratro.android.obfuscated;

/**
 * One data entry of a PendingNotification: the text of its button and its payload, a JSON
 * object that is URL-encoded as it travels (see MixpanelManager.parseNotification for the keys
 * read from it).
 */
public class PushData
{
    public final String text;
    public final String encodedPayload;

    public PushData(String text, String encodedPayload)
    {
        this.text = text;
        this.encodedPayload = encodedPayload;
    }

    public String getText()
    {
        return text;
    }

    public String getEncodedPayload()
    {
        return encodedPayload;
    }
}
