/*
 * Turns an array resource of fully qualified class names into loaded classes. collectArrayNames
 * flattens the array, descending into entries that point at further arrays. loadClassesFromArray
 * then resolves each name by reflection and keeps only the classes assignable to the requested
 * base type.
 */
package com.renratro.android.obfuscated;

import android.content.res.TypedArray;
import android.util.Log;

import androidx.annotation.ArrayRes;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Loads classes from string arrays
 */
public class ClassArrayLoader {

    /**
     * Unresolvable names are logged and skipped, and resolved classes that are not assignable to
     * the base are dropped without a log. The result can therefore be shorter than the resource,
     * or empty, but it is never null.
     */
    public static <T> Class<? extends T>[] loadClassesFromArray(
            @ArrayRes final int resId, final Class<? extends T> baseClassOrInterface) {
        final ArrayList<String> names = new ArrayList<>();
        collectArrayNames(resId, names);

        final ArrayList<Class<? extends T>> classes = new ArrayList<>();
        for (final String name : names) {
            try {
                final Class<?> cls = Class.forName(name);
                if (baseClassOrInterface.isAssignableFrom(cls)) {
                    classes.add(cls.asSubclass(baseClassOrInterface));
                }
            } catch (final ClassNotFoundException ignored) {
                Log.i("PESDK", "Info: \"" + name + "\" not found. This is just an info, if you don't have integrated the specific module.");
            }
        }

        //noinspection unchecked
        return classes.toArray((Class<? extends T>[]) Array.newInstance(Class.class, classes.size()));
    }

    public static void collectArrayNames(@ArrayRes final int resId, final ArrayList<String> names) {
        final TypedArray typedArray = AppContextHolder.getAppResource().obtainTypedArray(resId);

        final int count = typedArray.length();
        for (int i = 0; i < count; ++i) {
            // entries that reference another array are expanded recursively
            final int typeResId = typedArray.getResourceId(i, ResourceIds.imgly_empty_array);
            // A plain string entry has no resource ID, so getResourceId returns the sentinel
            // passed as its default and the entry is taken as a class name.
            if (typeResId == ResourceIds.imgly_empty_array) {
                names.add(typedArray.getString(i));
            } else {
                collectArrayNames(typeResId, names);
            }
        }
    }
}
