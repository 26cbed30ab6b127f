/*
 * Function object that fetches the LoadState model from the holder's state handler on every
 * invocation, keeping nothing between calls.
 */
package ly.img.android.pesdk.backend.layer

import com.renratro.android.obfuscated.StateHandlerHolder
import ly.img.android.pesdk.backend.model.state.LoadState

class TextGlLayerSpecialInlinedStateHandlerResolveClosure2(val holder: StateHandlerHolder) :
    () -> LoadState {
    override fun invoke(): LoadState {
        return holder.stateHandler.getStateModel(LoadState::class.java)
    }
}
