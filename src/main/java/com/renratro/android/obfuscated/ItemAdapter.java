/*
 * Subclasses the com.drew.metadata TagDescriptor for a Directory and passes every description
 * request straight to the base implementation.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.Directory;
import com.drew.metadata.TagDescriptor;

public class ItemAdapter extends TagDescriptor<Directory> {

    public ItemAdapter(Directory item) {
        super(item);
    }

    @Override
    public String getDescription(int position) {
        return super.getDescription(position);
    }
}
