/*
 * Gives code outside this package a public way to build an XMPNode; the name, value and options go
 * unchanged to the superclass constructor.
 */
package com.adobe.internal.xmp.impl;

import com.adobe.internal.xmp.options.PropertyOptions;

/**
 * Opens xmpcore's package-private node of the XMP tree to the copied node access in
 * com.renratro.android.obfuscated: a named node with a value, its options, children and qualifiers.
 */
public class XMPNodeAccess extends XMPNode {

    public XMPNodeAccess(String name, String value, PropertyOptions options) {
        super(name, value, options);
    }
}
