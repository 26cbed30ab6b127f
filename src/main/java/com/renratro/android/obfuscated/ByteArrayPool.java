/*
 * Declares a pool of arrays that are fetched by size and element class, returned with put, and
 * cleared or trimmed.
 */
package com.renratro.android.obfuscated;

public interface ByteArrayPool
{
	void clear();

	void remove(int level);

	<T> T get(int size, Class<T> elementClass);

	<T> T getCached(int size, Class<T> elementClass);

	<T> void put(T array);

}
