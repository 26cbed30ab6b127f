package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public final class SourceSignatureKey implements CacheKey {

    public final CacheKey sourceKey;
    public final CacheKey signature;

    public SourceSignatureKey(CacheKey sourceKey, CacheKey signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // The digest order is fixed: sourceKey first, then signature. Swapping them changes the
        // digest.
        sourceKey.updateDigest(messageDigest);
        signature.updateDigest(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        // Both keys must match, which keeps equals consistent with hashCode.
        if (o instanceof SourceSignatureKey) {
            SourceSignatureKey other = (SourceSignatureKey) o;
            return sourceKey.equals(other.sourceKey) && signature.equals(other.signature);
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = sourceKey.hashCode();
        result = 31 * result + signature.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "DataCacheKey{" + "sourceKey=" + sourceKey + ", signature=" + signature + '}';
    }
}
