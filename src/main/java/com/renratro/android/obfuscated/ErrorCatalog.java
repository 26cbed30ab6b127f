/*
 * Adds three one-line aliases to a metadata-extractor Directory, each forwarding an integer code
 * to the matching Directory method. The class stays abstract, so a concrete subclass supplies the
 * rest of the Directory contract.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.Directory;

/**
 * metadata-extractor's directory under the names the copied {@link ErrorDescriptor} calls: it holds
 * the values read under each code and gives the name, title and description of each.
 */
public abstract class ErrorCatalog extends Directory {

    public String describe(int code) {
        return getDescription(code);
    }

    public String getTitle(int code) {
        return getTagName(code);
    }

    /**
     * Returns the value stored under the code as text, not the code number formatted.
     */
    public String formatCode(int code) {
        return getString(code);
    }
}
