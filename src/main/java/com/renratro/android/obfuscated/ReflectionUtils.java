/*
 * Reflection helpers. One reports whether a class carries the abstract modifier. The other creates
 * an instance through its no-argument constructor and turns either checked reflection failure into
 * an IllegalArgumentException that names the class.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.Modifier;

public final class ReflectionUtils {

  /**
   * Returns true if the specified class object represents an abstract class.
   */
  public static boolean isAbstract(Class<?> type) {
    int modifiers = type.getModifiers();
    return Modifier.isAbstract(modifiers);
  }

  public static <T> T newInstance(Class<T> clazz) {
    try {
      return clazz.newInstance();
    } catch (InstantiationException e) {
      throw new IllegalArgumentException("Unable to create " + clazz.getName(), e);
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException("Unable to create " + clazz.getName(), e);
    }
  }
}
