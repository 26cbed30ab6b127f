package com.renratro.android.obfuscated;

public interface TypedArrayCreator<T> {
	/**
	 * @return a new array of the given size
	 */
	T newArray(int size);
	int count();
	String getTag();
	/**
	 * Returns the position of the value among the count() entries.
	 */
	int indexOf(T value);
}
