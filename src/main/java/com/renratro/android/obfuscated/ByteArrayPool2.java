/*
 * Supplies byte-array operations to a typed array pool: an array is measured by its length, new
 * arrays are created by length, count is fixed at 1, and the tag reads ByteArrayPool.
 */
package com.renratro.android.obfuscated;

public final class ByteArrayPool2 implements TypedArrayCreator<byte[]> {
    @Override
    public int indexOf(byte[] array) {
        return array.length;
    }

    @Override
    public byte[] newArray(int length) {
        return new byte[length];
    }

    @Override
    public int count() {
        return 1;
    }

    @Override
    public String getTag() {
        return "ByteArrayPool";
    }
}
