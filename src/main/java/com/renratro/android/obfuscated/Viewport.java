package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.XMPException;

/**
 * Reads and writes of XMP metadata nodes. Every method may throw XMPException.
 */
public interface Viewport extends Cloneable
{
    XmpNode getRootNode(XmpMetadata xmpMeta) throws XMPException;
    XmpNode getPropertyNode(String str, String str2, XmpMetadata options) throws XMPException;

    void setPropertyValue(String schemaNS, String propName, String propValue, String arrayOption, String itemValue, XmpPropertyOptions options) throws XMPException;
}
