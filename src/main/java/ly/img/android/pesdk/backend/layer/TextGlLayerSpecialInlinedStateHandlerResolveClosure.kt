/*
 * Function object that looks up the TransformSettings state model from the holder's state handler
 * each time it is invoked, so nothing is cached.
 */
package ly.img.android.pesdk.backend.layer

import com.renratro.android.obfuscated.StateHandlerHolder
import ly.img.android.pesdk.backend.model.state.TransformSettings

class TextGlLayerSpecialInlinedStateHandlerResolveClosure(val holder: StateHandlerHolder) :
    () -> TransformSettings {
    override fun invoke(): TransformSettings {
        return holder.stateHandler.getStateModel(TransformSettings::class.java)
    }
}
