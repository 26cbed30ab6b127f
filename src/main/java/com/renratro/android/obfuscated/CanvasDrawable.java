package com.renratro.android.obfuscated;

import android.graphics.Canvas;

public interface CanvasDrawable
{
	/** Draws onto the given canvas. */
	void draw(Canvas drawOn);
}
