package com.renratro.android.obfuscated;

import java.lang.reflect.Constructor;

/**
 * Accessible constructor class.
 *
 * @param <T> - type wrapped by this constructor
 */
public class AccessibleConstructor<T> extends ConstructorHolder<T>
{
    public AccessibleConstructor(Class<T> aClass)
    {
        super(aClass);
        Constructor<T> constructor = this.constructor;
        // The superclass may leave constructor null, in which case nothing is made accessible.
        if (constructor != null)
        {
            constructor.setAccessible(true);
        }
    }
}
