/*
 * Records the id of the current menu's tool and resolves it to a title through a shared registry.
 * Titles and panels are registered in companion stores shared by all instances, so a title must be
 * registered before title can find it.
 */
package ly.img.android.pesdk.ui.model.state

import com.renratro.android.obfuscated.FilterToolOption
import com.renratro.android.obfuscated.ItemStore
import com.renratro.android.obfuscated.ToolDescriptor

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class UiState : ImglyState() {

    // Tracks the most recent current menu
    var titleId: String? = null

    /**
     * Null while no titleId is set; otherwise the result of titleStore's lookup.
     */
    val title: FilterToolOption?
        get() = titleId?.let { titleStore.get(it) }

    public fun setMenuState(menuState: UiStateMenu) {
        titleId = menuState.currentToolData.id
    }

    companion object {
        /**
         * Both stores are mutable and shared; assigning a new store replaces the registry for
         * every UiState.
         */
        var titleStore = ItemStore(FilterToolOption::class.java)
        var panelStore = ItemStore(ToolDescriptor::class.java)

        /**
         * Returns the store itself, so calls can be chained.
         */
        @JvmStatic
        fun registerPanel(panel: ToolDescriptor) = panelStore.apply { add(panel) }

        @JvmStatic
        fun registerTitle(title: FilterToolOption) = titleStore.apply { add(title) }

        public fun getPanel(id: String) = panelStore.get(id)
    }
}
