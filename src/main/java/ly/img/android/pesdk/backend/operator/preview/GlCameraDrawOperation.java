/*
 * Draws an input texture as a full-screen quad. glSetup builds the quad program from the
 * interleaved vertexData, and renderScreen resets the corner positions before issuing one
 * four-vertex triangle strip. When render is true, the draw goes into screenTexture and that
 * texture is returned; otherwise the draw lands in whatever framebuffer is bound and the method
 * returns null.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.GlProgramQuad;
import com.renratro.android.obfuscated.GlProgramShapeDraw;
import com.renratro.android.obfuscated.GlTexture;

import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class GlCameraDrawOperation extends GlScreenOperation {

    public GlProgramShapeDraw textureProgram;
    public GlProgramQuad quadProgram;

    public float[] vertexCoords = new float[8];

    /**
     * Four vertices of x, y, u, v in strip order: top-left, bottom-left, top-right, bottom-right;
     * texture v is 0 at the top edge (y = 1).
     */
    public float[] vertexData = {
             -1, 1, 0, 0,
             -1, -1, 0, 1,
             1, 1, 1, 0,
             1, -1, 1, 1,
    };

    @Override
    public void bindStateHandler(StateHandler stateHandler) {

    }

    @Override
    public void glSetup() {
        quadProgram = new GlProgramQuad(vertexData, false);
        textureProgram = new GlProgramShapeDraw();
    }


    @Override
    public @Nullable GlTexture renderScreen(GlTexture texture, boolean render, GlFrameBufferTexture screenTexture) {

        if (render) {
            screenTexture.bind();
        }

        textureProgram.setTextureId(texture.getTextureId());

        vertexCoords[0] = -1;
        vertexCoords[1] = 1;
        vertexCoords[2] = -1;
        vertexCoords[3] = -1;
        vertexCoords[4] = 1;
        vertexCoords[5] = 1;
        vertexCoords[6] = 1;
        vertexCoords[7] = -1;

        // Positions sit at offsets 0, 4, 8 and 12 with stride 4, so only x and y are overwritten
        // and the texture coordinates stay as set.
        vertexData[0] = vertexCoords[0];
        vertexData[1] = vertexCoords[1];
        vertexData[4] = vertexCoords[2];
        vertexData[5] = vertexCoords[3];
        vertexData[8] = vertexCoords[4];
        vertexData[9] = vertexCoords[5];
        vertexData[12] = vertexCoords[6];
        vertexData[13] = vertexCoords[7];


        quadProgram.setVertexCoords(vertexData);
        quadProgram.useShape(textureProgram);
        textureProgram.setInputTexture(texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        quadProgram.end();


        if (render) {
            screenTexture.unbind();
            return screenTexture;
        }
        else return null;
    }

}
