/*
 * Exposes xmpcore's node constructor so a node with a name, value and property options can be
 * built here; all three go to the parent unchanged.
 */
package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.impl.XMPNodeAccess;
import com.adobe.internal.xmp.options.PropertyOptions;

/**
 * xmpcore's node of the XMP tree, as the copied {@link Viewport} hands it out.
 */
public class XmpNode extends XMPNodeAccess
{
    public XmpNode(String name, String value, PropertyOptions options)
    {
        super(name, value, options);
    }
}
