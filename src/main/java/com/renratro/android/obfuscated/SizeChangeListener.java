/*
 * Callback interface with one method that receives a new width and height.
 */
package com.renratro.android.obfuscated;

public interface SizeChangeListener
{
	void onSizeChanged(int width, int height);
}
