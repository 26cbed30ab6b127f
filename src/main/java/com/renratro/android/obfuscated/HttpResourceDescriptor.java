package com.renratro.android.obfuscated;

public class HttpResourceDescriptor extends BaseResourceDescriptor implements ResourceDescriptor {
    /**
     * Defaults to "*". setDescriptor rejects null, so only direct assignment to this field can
     * make it null.
     */
    public String descriptor = "*";

    public HttpResourceDescriptor() {
    }

    @Override
    public String getDescriptor() {
        return this.descriptor;
    }

    @Override
    public void setDescriptor(String descriptor) throws IllegalArgumentException {
        if (descriptor == null) {
            throw new IllegalArgumentException("http resource descriptor must not be null");
        } else {
            this.descriptor = descriptor;
        }
    }
}
