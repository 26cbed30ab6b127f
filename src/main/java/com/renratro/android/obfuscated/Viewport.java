/*
 * Declares XMP node lookups that take an XMPMeta and a property setter, each throwing
 * XMPException; it extends Cloneable but declares no clone method.
 */
package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.options.PropertyOptions;

public interface Viewport extends Cloneable
{
    XmpNode getRootNode(XMPMeta xmpMeta) throws XMPException;
    XmpNode getPropertyNode(String str, String str2, XMPMeta options) throws XMPException;

    void setPropertyValue(String schemaNS, String propName, String propValue, String arrayOption, String itemValue, PropertyOptions options) throws XMPException;
}
