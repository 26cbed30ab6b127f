/*
 * Applies the filter chosen in FilterSettings to the image: a 3D lookup table, a blur or a colour
 * gradient, each drawn as one triangle strip into outputTexture. bindStateHandler must run before
 * render to fetch the settings, and glSetup must run before it to build the programs and textures.
 * render first compares the current filter with activeFilter; on a change it uploads the LUT
 * bitmap and flags the operation dirty. Drawing happens only while isDirty reports true, and when
 * no supported filter is active the input texture is returned unchanged.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Color;
import android.opengl.GLES20;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.BlurFilterValue;
import com.renratro.android.obfuscated.BlurProgram;
import com.renratro.android.obfuscated.FilterAsset;
import com.renratro.android.obfuscated.GlBitmapTexture;
import com.renratro.android.obfuscated.GlOperation;
import com.renratro.android.obfuscated.GlProgram3DLut;
import com.renratro.android.obfuscated.GlProgramQuad;
import com.renratro.android.obfuscated.GlTexture;
import com.renratro.android.obfuscated.GradientFilterValue;
import com.renratro.android.obfuscated.GradientProgram;
import com.renratro.android.obfuscated.LutFilterBase;
import com.renratro.android.obfuscated.Angles;

import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class GlFilterOperation extends GlOperation {

    public FilterSettings filterSettings;
    public GlProgramQuad drawProgram;

    public GlProgram3DLut lutProgram;

    public GlFrameBufferTexture outputTexture;
    public GlBitmapTexture lutTexture;
    public BlurProgram blurProgram;
    public GradientProgram gradientProgram;

    /**
     * Last filter of a supported kind; null means the image passes through.
     */
    public FilterAsset activeFilter = null;

    @Override
    public void bindStateHandler(StateHandler stateHandler) {
        filterSettings = stateHandler.getStateModel(FilterSettings.class);
    }

    @Override
    public void glSetup() {
        drawProgram = new GlProgramQuad(GlProgramQuad.DEFAULT_QUAD_SHAPE, true);

        lutProgram = new GlProgram3DLut();
        blurProgram = new BlurProgram();
        gradientProgram = new GradientProgram();
        lutTexture = new GlBitmapTexture();
        lutTexture.setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);

        outputTexture = new GlFrameBufferTexture(width, height);
        outputTexture.setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }


    @Override
    public @Nullable GlTexture render(GlTexture imageTexture) {
        FilterAsset filterValue = filterSettings.getFilterValue();

        // Runs when the filter differs from the last one, or on every call while none is active;
        // an intensity change alone does not reach this branch, so a redraw then rests on isDirty.
        if (activeFilter == null || !activeFilter.equals(filterValue)) {
            if (filterValue instanceof LutFilterBase) {
                activeFilter = filterValue;
                // The LUT bitmap is uploaded only here, once per filter change, not on each
                // redraw.
                lutTexture.setBitmap(((LutFilterBase) filterValue).getLutImage().getBitmap());
                flagAsDirty();
            } else if (filterValue instanceof BlurFilterValue || filterValue instanceof GradientFilterValue) {
                activeFilter = filterValue;
                flagAsDirty();
            } else activeFilter = null;
        }

        if (isDirty()) {
            // Resized to the incoming image on every redraw, so the output always matches the
            // input size.
            outputTexture.changeSize(imageTexture.getWidth(), imageTexture.getHeight());

            if (activeFilter instanceof LutFilterBase) {
                final LutFilterBase lutFilterValue = (LutFilterBase) activeFilter;
                outputTexture.bind();
                lutProgram.setTextureId(imageTexture.getTextureId());
                drawProgram.useShape(lutProgram);
                lutProgram.setHorizontalTileCount(lutFilterValue.getHorizontalTileCount());
                lutProgram.setVerticalTileCount(lutFilterValue.getVerticalTileCount());
                lutProgram.setTextureSize(lutFilterValue.getTextureSize());
                // Intensity is read at draw time, so it takes effect whenever a redraw happens.
                lutProgram.setIntensity(filterSettings.getFilterIntensity());
                lutProgram.setInputTexture(imageTexture);
                lutProgram.setLutTexture(lutTexture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                drawProgram.end();
                outputTexture.unbind();
            } else if (activeFilter instanceof BlurFilterValue) {
                outputTexture.bind();
                drawProgram.useShape(blurProgram);
                // The radius scales with the shorter side of the operation; for example, 1080 ×
                // 1920 gives 18.
                blurProgram.setRadius(Math.min(width, height) / 60);
                blurProgram.setWidth(width);
                blurProgram.setHeight(height);
                blurProgram.setInputTexture(imageTexture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                drawProgram.end();
                outputTexture.unbind();
            } else if (activeFilter instanceof GradientFilterValue) {
                final GradientFilterValue gradientFilterValue = (GradientFilterValue) activeFilter;
                final int color1 = gradientFilterValue.getColor1();
                final int color2 = gradientFilterValue.getColor2();
                outputTexture.bind();
                gradientProgram.setTextureId(imageTexture.getTextureId());
                drawProgram.useShape(gradientProgram);
                // Filter intensity is passed to Angles.mapRange with the ranges 0..1 and -1..1,
                // and the result becomes the gradient angle.
                gradientProgram.setAngle(Angles.mapRange(filterSettings.getFilterIntensity(), 0, 1, -1, 1));
                // Each ARGB channel is scaled to 0..1; for example, 0xFF336699 gives red 0.2,
                // green 0.4, blue 0.6 and alpha 1.
                gradientProgram.setStartColor(Color.red(color1) / 255.f, Color.green(color1) / 255.f, Color.blue(color1) / 255.f, Color.alpha(color1) / 255.f);
                gradientProgram.setEndColor(Color.red(color2) / 255.f, Color.green(color2) / 255.f, Color.blue(color2) / 255.f, Color.alpha(color2) / 255.f);
                gradientProgram.setInputTexture(imageTexture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                drawProgram.end();
                outputTexture.unbind();
            }
        }

        // When nothing was redrawn, the output from the last redraw is returned as it stands.
        return activeFilter != null ? outputTexture : imageTexture;
    }

    /**
     * Only delegates to the base class; the annotation marks it as callable from any thread.
     */
    @Override
    @AnyThread
    public void flagAsDirty() {
        super.flagAsDirty();
    }
}
