/*
 * Pairs a name with six doubles that start at 0.0 and are read and written by index; indexes
 * outside 0 to 5 throw ArrayIndexOutOfBoundsException.
 */
package com.renratro.android.obfuscated;

public class NamedMatrix {
    public final String name;
    public final double[] values = new double[6];

    public NamedMatrix(String name) {
        this.name = name;
    }

    public void setValue(int index, double value) {
        this.values[index] = value;
    }

    public double getValue(int index) {
        return this.values[index];
    }

    public String getName() {
        return this.name;
    }
}
