package com.renratro.android.obfuscated;

import android.opengl.GLES20;

import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A GL shader program built from a vertex and a fragment shader source in res/raw. It is compiled
 * and linked on the GL thread when first used; attribute and uniform locations are looked up once.
 */
public abstract class GlProgram extends GlObject {

    @RawRes
    private final int vertexShaderRes;
    @RawRes
    private final int fragmentShaderRes;

    protected int programHandle = 0;

    private final HashMap<String, Integer> locations = new HashMap<>();

    private GlRect fullFrame;

    private boolean externalTexture = false;

    public GlProgram(@RawRes int vertexShaderRes, @RawRes int fragmentShaderRes) {
        this.vertexShaderRes = vertexShaderRes;
        this.fragmentShaderRes = fragmentShaderRes;
    }

    /**
     * Makes the program current, building it first if needed.
     */
    public void use() {
        if (programHandle == 0) {
            String fragmentSource = readSource(fragmentShaderRes);
            if (externalTexture) {
                fragmentSource = "#extension GL_OES_EGL_image_external : require\n"
                        + fragmentSource.replace("sampler2D u_image", "samplerExternalOES u_image");
            }
            programHandle = link(readSource(vertexShaderRes), fragmentSource);
            locations.clear();
        }
        GLES20.glUseProgram(programHandle);
    }

    /**
     * Sets whether the input texture is an external one (camera or video frames), which the
     * fragment shader samples as samplerExternalOES; the program is built again when this changes.
     */
    public void setExternalTexture(boolean externalTexture) {
        if (this.externalTexture != externalTexture) {
            this.externalTexture = externalTexture;
            if (programHandle != 0) {
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }
    }

    /**
     * Starts a pass that covers the whole render target: makes the program current on a
     * full-frame rect. Set the inputs, then call end().
     */
    public void begin() {
        if (fullFrame == null) {
            fullFrame = new GlRect(GlShapeDefaults.VERTICES, true);
        }
        fullFrame.enable(this);
    }

    /**
     * Draws the pass started with begin().
     */
    public void end() {
        fullFrame.draw();
        fullFrame.disable();
    }

    /**
     * Draws the program, in use with its inputs set, over the whole render target.
     */
    public void draw() {
        begin();
        end();
    }

    /**
     * Binds the texture to unit 0 and points the "u_image" sampler at it; the program must be in
     * use.
     */
    public void setInputTexture(GlTexture texture) {
        GLES20.glUniform1i(getUniform("u_image"), texture.bindTexture(0));
    }

    /**
     * Binds the 2D texture of that GL name to unit 0, the unit the "u_image" sampler reads.
     */
    public void setTextureId(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    /**
     * @return the location of the vertex attribute, -1 if the program has none of that name
     */
    public int getAttribute(String name) {
        Integer location = locations.get("a:" + name);
        if (location == null) {
            location = GLES20.glGetAttribLocation(programHandle, name);
            locations.put("a:" + name, location);
        }
        return location;
    }

    /**
     * @return the location of the uniform, -1 if the program has none of that name
     */
    public int getUniform(String name) {
        Integer location = locations.get("u:" + name);
        if (location == null) {
            location = GLES20.glGetUniformLocation(programHandle, name);
            locations.put("u:" + name, location);
        }
        return location;
    }

    @Override
    protected void onRelease() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
        locations.clear();
        if (fullFrame != null) {
            fullFrame.releaseGlContext();
        }
    }

    private static String readSource(@RawRes int resId) {
        try (InputStream in = AppContextHolder.getAppResource().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Can't read shader source " + resId, e);
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Can't compile shader: " + log);
        }
        return shader;
    }

    private static int link(String vertexSource, String fragmentSource) {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The shaders are no longer needed once linked; they go with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Can't link program: " + log);
        }
        return program;
    }
}
