/*
 * Glide cache key made of a source key and a signature key. Two instances are equal only when both
 * parts are equal, and the disk cache digest takes both parts in a fixed order.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class SourceSignatureKey implements Key {

    public final Key sourceKey;
    public final Key signature;

    public SourceSignatureKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Source first, then signature: swapping the two keys would give a different digest.
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SourceSignatureKey) {
            SourceSignatureKey other = (SourceSignatureKey) o;
            return sourceKey.equals(other.sourceKey) && signature.equals(other.signature);
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = sourceKey.hashCode();
        // Combines both hashes with the usual multiplier of 31, matching equals, so equal keys
        // give equal hashes.
        result = 31 * result + signature.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "DataCacheKey{" + "sourceKey=" + sourceKey + ", signature=" + signature + '}';
    }
}
