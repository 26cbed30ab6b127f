package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.XMPException;

public interface PropertyReader {
	String getProperty(String signature);
	String getPropertyName(String signature);
	/**
	 * Declares XMPException, so callers must handle XMP failures.
	 */
	String getPropertyWithValue(String namespace, String value) throws XMPException;
	PropertyValue getPropertyValue(String name);
}
