/*
 * Sets a tag's value by its int tag id, as a general object, a string or a byte array.
 */
package com.renratro.android.obfuscated;

/**
 * The tag setters the copied MP4 boxes write their fields through, as metadata-extractor's
 * directories have them.
 */
public interface MetadataWriter {

    void setValue(int tagType, Object value);

    void setString(int tagType, String value);

    void setByteArray(int tagType, byte[] bytes);
}
