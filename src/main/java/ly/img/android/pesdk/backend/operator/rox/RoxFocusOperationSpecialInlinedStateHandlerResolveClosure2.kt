/*
 * Looks up FocusSettings through the holder's state handler each time it is invoked, so the result
 * comes from the handler at call time.
 */
package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.StateHandlerHolder

import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

class RoxFocusOperationSpecialInlinedStateHandlerResolveClosure2(
  private val stateHandlerHolder: StateHandlerHolder
) : () -> FocusSettings {
  override fun invoke() = stateHandlerHolder.stateHandler.getStateModel(
    FocusSettings::class.java
  )
}
