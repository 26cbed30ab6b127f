package ly.img.android.pesdk.backend.layer

import com.renratro.android.obfuscated.StateHandlerHolder
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

/**
 * Resolves LoadState from the holder's state handler on each invocation rather than once at
 * construction.
 */
class TextGlLayerSpecialInlinedStateHandlerResolveClosure2(val holder: StateHandlerHolder) :
    () -> StateObservable {
    override fun invoke(): StateObservable {
        return holder.stateHandler.getStateModel(LoadState::class.java)
    }
}
