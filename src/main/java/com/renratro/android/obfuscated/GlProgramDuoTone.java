/*
 * Both colour setters share one helper that turns a packed ARGB int into a normalised vec4, and
 * intensity goes as a float; all three upload at once and keep no Java-side copy.
 */
package com.renratro.android.obfuscated;

import android.graphics.Color;
import android.opengl.GLES20;

import androidx.annotation.ColorInt;

/**
 * Maps the brightness of the input texture onto two colours (see {@link DuotoneFilterBase}): the
 * default vertex shader with the duotone fragment shader. The program must be in use when a setter
 * is called.
 */
public class GlProgramDuoTone extends GlProgram {

    public GlProgramDuoTone() {
        super(ShaderIds2.vertex_shader_default, R.raw.fragment_shader_duotone);
    }

    public void setIntensity(float intensity) {
        GLES20.glUniform1f(getUniform("u_intensity"), intensity);
    }

    public void setLightColor(@ColorInt int color) {
        setColor("u_lightColor", color);
    }

    public void setDarkColor(@ColorInt int color) {
        setColor("u_darkColor", color);
    }

    private void setColor(String name, @ColorInt int color) {
        // 0x80FF0000 is sent as (1, 0, 0, about 0.502); alpha is passed through and not multiplied
        // into the colour.
        GLES20.glUniform4f(getUniform(name), Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }
}
