/*
 * Base class for GL operations. The two-argument doOperation clears isIncomplete, runs the
 * subclass's one-argument doOperation, and stores the returned texture with a ready flag.
 * requestSourceAnswer and flagAsIncomplete set isIncomplete, so a source that is not ready marks
 * this result as not ready. setup calls glSetup and ignores the boolean it returns.
 */
package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.GlTexture
import com.renratro.android.obfuscated.OperationRequest
import com.renratro.android.obfuscated.PropertyDelegates
import com.renratro.android.obfuscated.RequestBuilder

import ly.img.android.pesdk.backend.operator.rox.models.RequestResult
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI

abstract class RoxGlOperation : PropertyDelegates() {

  override fun setup() {
    glSetup()
  }

  override fun doOperation(requested: OperationRequest, result: RequestResult) {
    isIncomplete = false
    val resultTexture = doOperation(requested)
    // A null texture leaves the result untouched, including its ready flag.
    if (resultTexture != null) {
      result.setTexture(resultTexture)
      result.setReadyFlag(!isIncomplete)
    }
  }

  abstract fun doOperation(requested: OperationRequest): GlTexture?

  open fun glSetup(): Boolean = true

  override fun requestSourceAnswer(requestI: RequestBuilder): SourceResultI {
    val request = super.requestSourceAnswer(requestI)
    if (!request.isReady()) isIncomplete = true
    return request
  }

  override fun toString(): String {
    return "RoxGlOperation{id=" + this::class.java.name + "}"
  }

  var isIncomplete = false
    private set

  fun flagAsIncomplete() {
    isIncomplete = true
  }
}
