/*
 * Keeps header lists free of duplicate names and looks up values by name; both methods match names
 * without regard to case, so "Content-Type" and "content-type" count as one header. addHeader
 * edits the list it is given in place, while getHeader reads a plain array, such as the one a
 * response handler receives.
 */
package com.renratro.android.obfuscated;

import java.util.Iterator;
import java.util.List;

/**
 * Header list helpers. Names are compared without regard to case, as HTTP does.
 */
public class HeaderUtils {

    /**
     * Adds the header, first removing any header of the same name, so a value set again (for
     * example a fresh session token on a retry) replaces the old one instead of being sent twice.
     */
    public static void addHeader(List<Header> headers, Header header) {
        // The iterator's own remove is used so the list can shrink while it is being walked.
        Iterator<Header> iterator = headers.iterator();
        while (iterator.hasNext()) {
            if (header.getName().equalsIgnoreCase(iterator.next().getName())) {
                iterator.remove();
            }
        }
        headers.add(header);
    }

    /**
     * Returns the value of the first header with the given name, or null when there is none or the
     * array itself is null. Headers with a null name, such as the status line, never match.
     */
    public static String getHeader(Header[] headers, String name) {
        if (headers == null) {
            return null;
        }

        for (Header header : headers) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }
}
