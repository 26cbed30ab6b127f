/*
 * Keeps parsed XMP metadata in a metadata directory named "XMP". Setting the metadata counts its
 * leaf properties that have a path and stores that count under tag 65535, the only named tag; the
 * same leaf walk yields a read-only path-to-value map.
 */
package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.impl.XMPMetaImpl;
import com.adobe.internal.xmp.options.IteratorOptions;
import com.adobe.internal.xmp.properties.XMPPropertyInfo;

import com.drew.metadata.Directory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Describes tags specific to XMP segments.</p>
 */
public class FilterParameters extends Directory
{
    public static final HashMap<Integer, String> tagNames = new HashMap<Integer, String>();

    public XMPMeta xmpMeta;

    static
    {
        tagNames.put(65535, "XMP Value Count");
    }

    public FilterParameters()
    {
        setDescriptor(new TypedBoxHolder(this));
    }

    /**
     * The metadata is stored before counting, so an XMPException during the walk keeps it but
     * leaves tag 65535 unset. Example: three leaf nodes with paths give a count of 3, even if one
     * has no value.
     */
    public void setXmpMeta(XMPMeta xmpMeta)
    {
        this.xmpMeta = xmpMeta;
        int valueCount = 0;
        try
        {
            IteratorOptions popts = new IteratorOptions();
            popts.setJustLeafnodes(true);
            Iterator<XMPPropertyInfo> iterator = this.xmpMeta.iterator(popts);
            while (iterator.hasNext())
            {
                XMPPropertyInfo prop = iterator.next();
                if (prop.getPath() != null)
                {
                    valueCount++;
                }
            }
            setInt(65535, valueCount);
        }
        catch (XMPException ignored)
        {
        }
    }

    @Override
    public String getName() {
        return "XMP";
    }

    @Override
    public HashMap<Integer, String> getTagNameMap() {
        return tagNames;
    }

    /**
     * Never returns null: when nothing was set it creates an empty metadata object, but that
     * object goes through no count, so tag 65535 stays unset.
     */
    public XMPMeta getXmpMeta()
    {
        if (xmpMeta == null)
        {
            xmpMeta = new XMPMetaImpl();
        }
        return xmpMeta;
    }

    /**
     * Returns an empty map when no metadata is set, and on an XMPException only the pairs gathered
     * so far.
     */
    public Map<String, String> getProperties()
    {
        Map<String, String> v = new HashMap<String, String>();
        if (xmpMeta != null)
        {
            try
            {
                IteratorOptions options = new IteratorOptions();
                options.setJustLeafnodes(true);
                for(Iterator<XMPPropertyInfo> i = xmpMeta.iterator(options); i.hasNext();)
                {
                    XMPPropertyInfo sn = i.next();
                    String key = sn.getPath();
                    String value = sn.getValue();
                    // Unlike the count, a leaf with a null value is skipped here, so the map can
                    // hold fewer entries than tag 65535 says.
                    if (key != null && value != null)
                    {
                        v.put(key, value);
                    }
                }
            }
            catch (XMPException ignored)
            {
            }
        }
        return Collections.unmodifiableMap(v);
    }
}
