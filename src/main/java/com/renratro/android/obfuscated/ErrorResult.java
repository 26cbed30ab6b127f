/*
 * A metadata-extractor Directory named Error that can carry an error message but holds no tags:
 * setObject rejects values and every tag lookup reports nothing.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.Directory;

import java.util.HashMap;

public final class ErrorResult extends Directory {
    public ErrorResult(String message) {
        super.addError(message);
    }

    public ErrorResult() {}

    /**
     * Throwing here keeps the directory free of tag data, so errors are all it can carry.
     */
    @Override
    public void setObject(int tagType, Object value) {
        throw new UnsupportedOperationException(String.format("Cannot add value to %s.", ErrorResult.class.getName()));
    }

    @Override
    public String getName() {
        return "Error";
    }

    @Override
    public HashMap<Integer, String> getTagNameMap() {
        return new HashMap<>();
    }

    @Override
    public boolean hasTagName(int tagType) {
        return false;
    }

    @Override
    public String getDescription(int tagType) {
        return "";
    }
}
