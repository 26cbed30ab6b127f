/*
 * Applies the filter currently chosen in FilterSettings to the source texture. LUT, duotone and
 * hatch filters are drawn into an off-screen frame buffer, and that buffer is returned. Any other
 * filter, or none, returns the source texture unchanged. lastSettings remembers the last filter
 * that was handled, so the LUT bitmap is uploaded only when the filter changes. glSetup clears
 * lastSettings, so the next doOperation checks the filter again.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import androidx.annotation.AnyThread

import com.renratro.android.obfuscated.DuotoneFilterBase
import com.renratro.android.obfuscated.FilterAsset
import com.renratro.android.obfuscated.GlBitmapTexture
import com.renratro.android.obfuscated.GlProgram3DLut
import com.renratro.android.obfuscated.GlProgramDuoTone
import com.renratro.android.obfuscated.GlProgramHatch
import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.HatchFilterValue
import com.renratro.android.obfuscated.LutFilterBase
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PropertyDelegates

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request

class RoxFilterOperation : RoxGlOperation() {

  private val lutProgram: GlProgram3DLut by PropertyDelegates.ThreadValue {
    GlProgram3DLut()
  }

  private val hatchProgram: GlProgramHatch by PropertyDelegates.ThreadValue {
    GlProgramHatch()
  }

  private val duoToneProgram: GlProgramDuoTone by PropertyDelegates.ThreadValue {
    GlProgramDuoTone()
  }

  private val frameBufferTexture: GlFrameBufferTexture by PropertyDelegates.ThreadValue {
    GlFrameBufferTexture().apply {
      setFilter(GLES20.GL_LINEAR)
    }
  }

  /**
   * Uses nearest filtering with clamp-to-edge. The bitmap is replaced only when a new
   * LutFilterBase becomes active, not on every frame.
   */
  private val lutTexture: GlBitmapTexture by PropertyDelegates.ThreadValue {
    GlBitmapTexture().apply {
      setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
    }
  }

  override fun getEstimatedMemoryConsumptionFactor() = 1.0f

  override fun doOperation(requested: OperationRequest): GlTexture {
    val request = Request.obtain(requested)

    // The source texture is fetched before the request is recycled, and the request must not be
    // used after recycle.
    val inputTexture = requestSourceAsTexture(request)
    request.recycle()
    val filterValue = filterSettings.filterValue
    // This compares the current filter with the last handled one. For example, the same
    // LutFilterBase on two calls in a row skips setBitmap on the second call.
    if (lastSettings != filterValue) {
      lastSettings = filterValue
      if (filterValue is LutFilterBase) {
        (filterValue as? LutFilterBase)?.let {
          lutTexture.setBitmap(it.lutImage.getBitmap())
        }
      } else if (filterValue !is HatchFilterValue && filterValue !is DuotoneFilterBase) {
        // Unsupported filter types pass the source through unchanged.
        lastSettings = null
      }
    }

    // lastSettings is non-null here only for a LUT, duotone or hatch filter.
    if (lastSettings != null) {
      // The output always has the same size as the input, so a 1920x1080 source gives a 1920x1080
      // result.
      frameBufferTexture.changeSize(inputTexture.width, inputTexture.height)
      try {
        frameBufferTexture.bind(true)
        val filterValue = lastSettings

        if (filterValue is LutFilterBase) {
          lutProgram.setExternalTexture(inputTexture.isExternalTexture)
          lutProgram.apply {
            begin()
            setLutTexture(lutTexture)
            setHorizontalTileCount(filterValue.horizontalTileCount)
            setVerticalTileCount(filterValue.verticalTileCount)
            // Intensity is read from filterSettings on every call, so changing it takes effect
            // without any change check.
            setIntensity(filterSettings.getFilterIntensity())
            setTextureSize(filterValue.textureSize)
            setInputTexture(inputTexture)
            end()
          }
        } else if (filterValue is DuotoneFilterBase) {
          duoToneProgram.setExternalTexture(inputTexture.isExternalTexture)
          duoToneProgram.apply {
            begin()
            setDarkColor(filterValue.darkColor)
            setLightColor(filterValue.lightColor)
            setIntensity(filterSettings.getFilterIntensity())
            setInputTexture(inputTexture)
            end()
          }
        } else if (filterValue is HatchFilterValue) {
          hatchProgram.setExternalTexture(inputTexture.isExternalTexture)
          hatchProgram.apply {
            begin()
            // The hatch stride scales with the shorter side of the request. A 1200x800 request
            // gives 800 / 60 ≈ 13.33.
            setStride(Math.min(requested.getWidth(), requested.getHeight()).toFloat() / 60f)
            setSourceWidth(requested.getWidth())
            setSourceHeight(requested.getHeight())
            setInputTexture(inputTexture)
            end()
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBufferTexture.unbind()
      }
      return frameBufferTexture
    }
    return inputTexture
  }

  @AnyThread
  override fun flagAsDirty() {
    super.flagAsDirty()
  }

  /**
   * Clearing lastSettings makes the next doOperation treat the filter as new, so a LUT bitmap is
   * set on the fresh texture.
   */
  override fun glSetup(): Boolean {
    lastSettings = null
    return true
  }

  /**
   * Resolved from stateHandler on first access and reused after that.
   */
  private val filterSettings: FilterSettings by lazy {
    stateHandler.getStateModel(FilterSettings::class.java)
  }
  private var lastSettings: FilterAsset? = null
}
