/*
 * A thin subclass of Objenesis' ConstructorInstantiator: its only constructor passes the class up,
 * so every instance it makes comes from inherited code.
 */
package com.renratro.android.obfuscated;

import org.objenesis.instantiator.basic.ConstructorInstantiator;

/**
 * Objenesis' instantiator through the type's no-argument constructor, as the copied
 * {@link AccessibleConstructor} extends it: {@code constructor} is null when the type has none.
 *
 * @param <T> - type made by this constructor
 */
public class ConstructorHolder<T> extends ConstructorInstantiator<T>
{
    public ConstructorHolder(Class<T> aClass)
    {
        super(aClass);
    }
}
