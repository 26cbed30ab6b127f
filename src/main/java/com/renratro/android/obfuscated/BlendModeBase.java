/*
 * Keeps an int uniform value so it can be set before its location is known, and passes it to GL at
 * bind time and on every later setValue.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

import androidx.annotation.WorkerThread;

/**
 * An int uniform of a GL program. The value is kept, and passed to the program's uniform once
 * the uniform is bound to its location in the program in use.
 */
@WorkerThread
public class BlendModeBase {

    private int value = 0;
    /**
     * -1 means unbound; until bind is called, setValue only stores the value.
     */
    private int location = -1;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        if (location != -1) {
            GLES20.glUniform1i(location, value);
        }
    }

    /**
     * Points the uniform at its location in the program in use and passes the value to it.
     */
    public void bind(int location) {
        this.location = location;
        GLES20.glUniform1i(location, value);
    }
}
