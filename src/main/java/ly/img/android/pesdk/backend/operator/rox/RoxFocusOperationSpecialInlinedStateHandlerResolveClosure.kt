/*
 * Looks up EditorShowState through the holder's state handler on every invoke. The lookup happens
 * when the function is called, not when it is constructed.
 */
package ly.img.android.pesdk.backend.operator.rox

import com.renratro.android.obfuscated.StateHandlerHolder

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

class RoxFocusOperationSpecialInlinedStateHandlerResolveClosure(
  private val stateHandlerHolder: StateHandlerHolder
) : () -> EditorShowState {
  override fun invoke() = stateHandlerHolder.stateHandler.getStateModel(
    EditorShowState::class.java
  )
}
