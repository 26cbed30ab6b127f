/*
 * Passes the directory straight to the library's TagDescriptor, so subclasses only add their own
 * descriptions of its tags.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.Directory;
import com.drew.metadata.TagDescriptor;

/**
 * metadata-extractor's tag descriptor, which describes the tags of the directory it is given, as
 * the copied descriptors in this package extend it.
 *
 * @param <T> The directory described.
 */
public class BaseItemAdapter<T extends Directory> extends TagDescriptor<T> {

    public BaseItemAdapter(T directory) {
        super(directory);
    }
}
