/*
 * Turns the raw camera frame into a rotated, mirrored and fitted image at the operation's size,
 * and also draws the same frame into a small square texture that is handed to RoxLoadOperation.
 * glSetup must run first to create the programs and both framebuffer textures. render reads size,
 * rotation and mirroring from the CameraFrame singleton and rebuilds coordinates only when one of
 * them changes. It then draws one strip into correctedTexture and one into iconTexture, and
 * returns correctedTexture.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.CameraFrame;
import com.renratro.android.obfuscated.AppContextHolder;
import com.renratro.android.obfuscated.ExternalTexture;
import com.renratro.android.obfuscated.GlOperation;
import com.renratro.android.obfuscated.GlProgramQuad;
import com.renratro.android.obfuscated.GlProgramShapeDraw;
import com.renratro.android.obfuscated.GlTexture;
import com.renratro.android.obfuscated.MultiRect;
import com.renratro.android.obfuscated.RectTransform;

import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;

public class GlCameraInputCorrectionOperation extends GlOperation {
    public static final float[] TEXTURE_COORDS = new float[]{
            0, 0,
            0, 1,
            1, 0,
            1, 1
    };

    public GlFrameBufferTexture correctedTexture;

    public CameraFrame cameraSettings;
    public GlProgramQuad correctionProgram;
    public GlProgramShapeDraw cameraProgram;

    public GlFrameBufferTexture iconTexture;
    public GlProgramQuad overlayProgram;

    /**
     * Cache of the last applied frame settings; the starting -1 rotation and aspect differ from
     * any real frame, so the first frame with a known size builds the coordinates.
     */
    public int lastRotation = -1;
    public float lastAspect = -1f;
    public boolean lastMirrored = false;

    /**
     * Full-screen quad positions, used unchanged until a frame size is known.
     */
    public float[] vertexCoords = new float[]{-1, 1, -1, -1, 1, 1, 1, -1};
    public float[] textureCoords = new float[]{0, 0,
            0, 1,
            1, 0,
            1, 1};
    public Matrix transformMatrix = new Matrix();

    @Override
    public void bindStateHandler(StateHandler stateHandler) {
    }

    @Override
    public void glSetup() {
        cameraSettings = CameraFrame.getInstance();
        correctionProgram = new GlProgramQuad(GlProgramQuad.DEFAULT_QUAD_SHAPE, false);
        cameraProgram = new GlProgramShapeDraw();
        overlayProgram = new GlProgramQuad(GlProgramQuad.DEFAULT_QUAD_SHAPE, false);

        correctedTexture = new GlFrameBufferTexture(width, height);
        correctedTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
        float density = AppContextHolder.getAppResource().getDisplayMetrics().density;
        // Square side of 72dp in pixels; for example, density 2.625 gives Math.round(189.0) = 189.
        iconTexture = new GlFrameBufferTexture(Math.round(72 * density), Math.round(72 * density));
        correctedTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }


    @Override
    public @Nullable GlTexture render(GlTexture imageTexture) {
        correctedTexture.bind();
        if (imageTexture instanceof ExternalTexture) cameraProgram.setMirrored(true);
        CameraFrame.FrameSize cameraSize = cameraSettings.getFrameSize();
        int rotation = cameraSettings.getRotation();
        float aspect = -1;
        // Stays -1 while no size is reported; a 1920 × 1080 frame gives about 1.778.
        if (cameraSize != null) aspect = ((float) cameraSize.width) / cameraSize.height;

        boolean mirrored =  cameraSettings.isMirrored();

        // While the size is unknown the cache is left unchanged, so the same check runs again on
        // later frames.
        if (lastAspect != aspect || lastRotation != rotation || lastMirrored != mirrored) {
            if (cameraSize != null) {
                lastMirrored = mirrored;
                lastAspect = aspect;
                lastRotation = rotation;

                // mapPoints rewrites textureCoords in place, so they are reset from the constant
                // first; without this reset, each change would stack on the previous transform.
                System.arraycopy(TEXTURE_COORDS, 0, textureCoords, 0, TEXTURE_COORDS.length);

                transformMatrix.reset();
                // Both steps pivot on the texture centre: with rotation 90 and no mirroring, (0,
                // 0) rotates to (1, 0) and the vertical flip moves it to (1, 1).
                transformMatrix.postRotate(rotation, .5f, .5f);
                transformMatrix.postScale(mirrored ? -1 : 1, -1, .5f, .5f);
                transformMatrix.mapPoints(textureCoords);

                // The camera height is passed as the source width and the camera width as the
                // source height.
                RectTransform transformer = RectTransform.create(cameraSize.height, cameraSize.width, width, height);
                Rect rect = RectRecycler.obtain(-1, -1, 1, 1);
                MultiRect multiRect = transformer.transform(rect);
                RectRecycler.recycleRect(rect);

                // Corners follow the strip order of TEXTURE_COORDS (top-left, bottom-left,
                // top-right, bottom-right); multiRect is recycled only after all eight values are
                // copied.
                vertexCoords[0] = multiRect.getLeft();
                vertexCoords[1] = multiRect.getTop();
                vertexCoords[2] = multiRect.getLeft();
                vertexCoords[3] = multiRect.getBottom();
                vertexCoords[4] = multiRect.getRight();
                vertexCoords[5] = multiRect.getTop();
                vertexCoords[6] = multiRect.getRight();
                vertexCoords[7] = multiRect.getBottom();
                multiRect.recycle();

                correctionProgram.setCoords(vertexCoords, textureCoords);
                // The icon uses the full default quad with the same transformed texture
                // coordinates, so it gets the rotation and mirroring but not the fitted rectangle.
                overlayProgram.setCoords(GlProgramQuad.DEFAULT_VERTEX_COORDS, textureCoords);
            }
        }

        correctionProgram.useShape(cameraProgram);
        cameraProgram.setInputTexture(imageTexture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        correctionProgram.end();
        correctedTexture.unbind();

        // Draw the camera frame into the small 72dp texture as well and hand it on.
        iconTexture.bind();
        overlayProgram.useShape(cameraProgram);
        cameraProgram.setInputTexture(imageTexture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        overlayProgram.end();
        iconTexture.unbind();
        RoxLoadOperation.setPreviewTexture(iconTexture);
        return correctedTexture;
    }
}
