/*
 * Holds a three-part version number, reads it from text and orders versions. parse trims the text,
 * cuts off any suffix found by indexOfSuffix, splits the rest on dots and fills missing parts with
 * 0. compareTo, equals and hashCode all use the same three numbers, so equal versions compare as 0
 * and hash alike.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;

/**
 * A version of the form major.minor.patch, as serialized edits carry it. Versions compare by
 * major, then minor, then patch.
 */
public class SemanticVersion implements Comparable<SemanticVersion> {

    public final int major;
    public final int minor;
    public final int patch;

    /**
     * The constructor checks nothing; parse is what rejects text that is not a version.
     */
    public SemanticVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Reads "major.minor.patch". Missing trailing parts count as 0 ("3.5" is 3.5.0); a pre-release
     * or build suffix after '-' or '+' is ignored.
     *
     * @throws ParseException if the text is null or a part is not a number
     */
    @NonNull
    public static SemanticVersion parse(@Nullable String version) throws ParseException {
        if (version == null) {
            throw new ParseException("No version", 0);
        }
        String core = version.trim();
        int suffix = indexOfSuffix(core);
        if (suffix >= 0) {
            core = core.substring(0, suffix);
        }
        String[] parts = core.split("\\.");
        if (parts.length < 1 || parts.length > 3) {
            throw new ParseException("Not a version: " + version, 0);
        }
        // Entries past the parts read stay 0, which is how "3" becomes 3.0.0.
        int[] numbers = new int[3];
        // Start of the current part within the trimmed text, given as the error offset: for
        // "1.x.3" the failing part starts at 2.
        int offset = 0;
        for (int i = 0; i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                throw new ParseException("Not a version: " + version, offset);
            }
            if (numbers[i] < 0) {
                throw new ParseException("Not a version: " + version, offset);
            }
            offset += parts[i].length() + 1;
        }
        return new SemanticVersion(numbers[0], numbers[1], numbers[2]);
    }

    /**
     * The earlier of the first '-' and the first '+', or -1 when there is neither: "1.0+b-c" gives
     * 3.
     */
    private static int indexOfSuffix(String version) {
        int dash = version.indexOf('-');
        int plus = version.indexOf('+');
        if (dash < 0) {
            return plus;
        }
        return plus < 0 ? dash : Math.min(dash, plus);
    }

    @Override
    public int compareTo(@NonNull SemanticVersion other) {
        // Integer.compare rather than subtraction, so numbers far apart cannot overflow into the
        // wrong sign.
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        return Integer.compare(patch, other.patch);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SemanticVersion)) {
            return false;
        }
        SemanticVersion that = (SemanticVersion) o;
        return major == that.major && minor == that.minor && patch == that.patch;
    }

    @Override
    public int hashCode() {
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString() {
        // Always prints all three parts, so parse("3.5").toString() is "3.5.0".
        return major + "." + minor + "." + patch;
    }
}
