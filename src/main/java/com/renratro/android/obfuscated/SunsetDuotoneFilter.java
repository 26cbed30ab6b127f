/*
 * Duotone filter with the id "imgly_duotone_sunset" that passes two fixed int values unchanged to
 * DuotoneFilterBase.
 */
package com.renratro.android.obfuscated;

public class SunsetDuotoneFilter extends DuotoneFilterBase {

    public SunsetDuotoneFilter() {
        super("imgly_duotone_sunset", -464314, -3931970);
    }
}
