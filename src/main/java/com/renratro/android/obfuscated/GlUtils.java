/*
 * Holds a shared 4x4 identity matrix and a helper that turns a pending OpenGL ES error into a
 * logged RuntimeException.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

public class GlUtils {
    public static final float[] IDENTITY_MATRIX;

    static {
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    public static void checkGlError(String operation) {
        int error;
        // A glGetError result of 0 means no error; e.g. operation "draw" with error 1282 logs and
        // throws "draw: glError 0x502".
        if ((error = GLES20.glGetError()) != 0) {
            String message;
            Log.e("Grafika", message = operation + ": glError 0x" + Integer.toHexString(error));
            throw new RuntimeException(message);
        }
    }
}
