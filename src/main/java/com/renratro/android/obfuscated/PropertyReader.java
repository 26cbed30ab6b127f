/*
 * Looks up XMP property values and names by signature, properties by namespace and value, and
 * alias info by name.
 */
package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.properties.XMPAliasInfo;

public interface PropertyReader {
	String getProperty(String signature);
	String getPropertyName(String signature);
	String getPropertyWithValue(String namespace, String value) throws XMPException;
	XMPAliasInfo getPropertyValue(String name);
}
