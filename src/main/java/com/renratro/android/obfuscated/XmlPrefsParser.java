/*
 * Turns a preferences XML stream into a map by walking the pull-parser events once. Each start tag
 * gives an entry by its tag name. A set tag opens a collecting set that string tags feed until its
 * end tag stores the set under its name. currentSet and setName are the only state carried between
 * events, and a later entry with the same key replaces an earlier one.
 */
package com.renratro.android.obfuscated;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads a preferences file in the platform's XML layout: a "map" element holding one element per
 * entry, named after its type (string, int, long, float, boolean, set) with the key in the "name"
 * attribute. Strings keep their value as text, the other simple types in the "value" attribute,
 * and a set holds one "string" element per member.
 */
public class XmlPrefsParser {

    /**
     * Returns every entry of the file, with ints, longs, floats and booleans as their boxed types
     * and sets as a Set of strings. Elements of an unknown type are skipped.
     */
    public static HashMap<String, Object> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");

        HashMap<String, Object> values = new HashMap<>();
        // Non-null only between a set's start and end tags.
        Set<String> currentSet = null;
        String setName = null;

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Read before nextText, which moves the parser past the start tag.
                String name = parser.getAttributeValue(null, "name");
                if ("string".equals(tag)) {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the next loop step moves past that tag.
                    String text = parser.nextText();
                    // strings inside a set are members of it and have no name of their own
                    if (currentSet != null) {
                        currentSet.add(text);
                    } else if (name != null) {
                        values.put(name, text);
                    }
                } else if ("set".equals(tag)) {
                    // The set reaches the map only at its end tag, so an unclosed set is never
                    // stored.
                    currentSet = new HashSet<>();
                    setName = name;
                } else if (name != null) {
                    String value = parser.getAttributeValue(null, "value");
                    if ("int".equals(tag)) {
                        // For int name="count" value="3", count maps to Integer 3; a missing or
                        // malformed value throws NumberFormatException.
                        values.put(name, Integer.parseInt(value));
                    } else if ("long".equals(tag)) {
                        values.put(name, Long.parseLong(value));
                    } else if ("float".equals(tag)) {
                        // Float.parseFloat throws NullPointerException when the value attribute is
                        // missing.
                        values.put(name, Float.parseFloat(value));
                    } else if ("boolean".equals(tag)) {
                        // Anything other than "true", ignoring case, gives false, and so does a
                        // missing value.
                        values.put(name, Boolean.parseBoolean(value));
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "set".equals(parser.getName())) {
                // A set without a name is dropped; an empty set with a name is stored as an empty
                // HashSet.
                if (setName != null) {
                    values.put(setName, currentSet);
                }
                currentSet = null;
                setName = null;
            }
            // Advances to the next event; parse errors surface as XmlPullParserException.
            event = parser.next();
        }
        return values;
    }
}
