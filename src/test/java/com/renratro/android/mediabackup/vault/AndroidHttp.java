/*
 * Reaches sun.misc.Unsafe by reflection and reads HttpURLConnection's static methods array through
 * a field base and offset, without changing the field's accessibility. It then overwrites one slot
 * of that array. The method is synchronized and returns early once PATCH is present, so repeated
 * calls change nothing.
 */
package com.renratro.android.mediabackup.vault;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

/**
 * The app sends PATCH requests (album rename, file tags, people) through HttpURLConnection, which Android's
 * implementation accepts. Under Robolectric the JDK's implementation serves instead, and it refuses any method
 * outside its fixed list. allowPatch plays the host's part: it puts PATCH into that list, in the place of TRACE,
 * which the app never sends. The list is changed in place, so code the JVM has already compiled sees it too.
 */
public final class AndroidHttp {

    private AndroidHttp() {
    }

    public static synchronized void allowPatch() {
        try {
            // Unsafe is looked up by class name, and its single instance is read from the private
            // static field theUnsafe.
            Class<?> unsafeType = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeType.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Field methodsField = HttpURLConnection.class.getDeclaredField("methods");
            Object base = unsafeType.getMethod("staticFieldBase", Field.class).invoke(unsafe, methodsField);
            // staticFieldBase and staticFieldOffset locate where the static field is stored, and
            // getObject then reads it from there.
            long offset = (Long) unsafeType.getMethod("staticFieldOffset", Field.class).invoke(unsafe, methodsField);
            Method getObject = unsafeType.getMethod("getObject", Object.class, long.class);
            // This is the array object itself, so writing into it changes the list that
            // HttpURLConnection checks methods against.
            String[] methods = (String[]) getObject.invoke(unsafe, base, offset);
            for (int i = 0; i < methods.length; i++) {
                if ("PATCH".equals(methods[i])) {
                    return;
                }
            }
            // Reached only when PATCH is absent. The first TRACE slot is replaced, so the array
            // keeps its length.
            for (int i = 0; i < methods.length; i++) {
                if ("TRACE".equals(methods[i])) {
                    methods[i] = "PATCH";
                    return;
                }
            }
            // Thrown when the list holds neither PATCH nor TRACE. Reflective failures below also
            // surface as IllegalStateException, with their cause attached.
            throw new IllegalStateException("no place for PATCH among the HTTP methods");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot let HttpURLConnection send PATCH", e);
        }
    }
}
