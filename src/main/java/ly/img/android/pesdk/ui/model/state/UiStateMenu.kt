package ly.img.android.pesdk.ui.model.state

import android.util.Log
import androidx.annotation.MainThread
import com.renratro.android.obfuscated.ToolDescriptor
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * A class to represent the UiStateMenu which can push and pop Tools
 */
class UiStateMenu : ImglyState() {

    lateinit var toolStack: ToolStack

    val progressState by lazy { getStateModel(ProgressState::class.java) }

    /**
     * Creates the tool stack with the main menu as its ground entry.
     */
    override fun onAttached(stateHandler: StateHandler) {
        super.onAttached(stateHandler)

        toolStack = ToolStack(stateHandler)

        // The main menu is the ground entry at index 0 and is never removed by leaveTool,
        // popToMainMenu or switchTool, so currentTool always has an entry to return.
        toolStack.add(UiState.getPanel("imgly_tool_mainmenu")!!)

        dispatchEvent(TOOL_STACK_CHANGED)
        dispatchEvent(ENTER_TOOL)
    }

    /**
     * Call this to leave the current tool. Quit the tool and call revert may set the cancel state
     * onto this tool.
     */
    @MainThread
    fun leaveTool(revert: Boolean) {
        // With only the ground entry left there is nothing to leave, so no events are sent.
        if (toolStack.size > 1) {
            dispatchEvent(if (revert) CANCEL_AND_LEAVE else ACCEPT_AND_LEAVE)
            val toolEntry = currentTool
            // Remove the tool first before onDetach is called.
            toolStack.remove(toolEntry)

            // The entry is already off the stack here, so detach and onDetach see the next tool as
            // current.
            toolEntry.toolPanel.detach(revert)
            if (revert) toolEntry.toolPanel.revertChanges()
            toolEntry.toolPanel.onDetach()


            dispatchEvent(TOOL_STACK_CHANGED)
            dispatchEvent(if (revert) LEAVE_AND_REVERT_TOOL else LEAVE_TOOL)

            // ENTER_GROUND is sent only when this leave brings the stack back to the ground entry
            // alone.
            if (toolStack.size == 1) dispatchEvent(ENTER_GROUND)
        }
    }

    /**
     * Switch to a new top menu button
     */
    @MainThread
    fun switchToolById(toolId: String) {
        val tool = UiState.getPanel(toolId)
        if (tool != null) {
            switchTool(tool)
        } else {
            // An id that resolves to no tool falls back to the main menu instead of failing.
            popToMainMenu()
        }
    }

    fun pushToolById(toolId: String) {
        val tool = UiState.getPanel(toolId)
        if (tool != null) {
            pushTool(tool)
        } else {
            popToMainMenu()
        }
    }

    /**
     * Get panel data of the current visible panel
     */
    @get:MainThread
    val currentToolData: ToolDescriptor
        get() = currentTool.panelData

    /**
     * Get the current visible panel
     */
    @get:MainThread
    val currentTool: ToolEntry
        get() = toolStack[toolStack.size - 1]

    /**
     * Get the current visible panel
     */
    @get:MainThread
    val currentPanel: AbstractToolPanel
        get() = currentTool.toolPanel

    /**
     * Whether the tool panels are shown; the tool container follows it on MENU_VISIBILITY.
     */
    var isMenuVisible = true
        private set

    @MainThread
    fun setMenuVisible(visible: Boolean) {
        if (isMenuVisible != visible) {
            isMenuVisible = visible
            dispatchEvent(MENU_VISIBILITY)
        }
    }

    /**
     * The accept click: leaves the current tool and keeps its changes.
     */
    fun accept() {
        dispatchEvent(ACCEPT_CLICKED)
        leaveTool(false)
    }

    /**
     * The cancel click: leaves the current tool and reverts its changes.
     */
    fun cancel() {
        dispatchEvent(CANCEL_CLICKED)
        leaveTool(true)
    }

    fun close() {
        // Close and save are ignored while an export runs.
        if (!progressState.isExporting())
            dispatchEvent(CLOSE_CLICKED)
    }

    fun save() {
        if (!progressState.isExporting())
            dispatchEvent(SAVE_CLICKED)
    }

    /**
     * Switch the current Panel to the main menu
     */
    @MainThread
    fun popToMainMenu() {
        if (toolStack.size > 1) {
            // last stays true only if the loop body never runs, which cannot happen inside the
            // size check, so this path always sends LEAVE_TOOL.
            var last = true
            // Removes from the top down to index 1, keeping the ground entry, and detaches each
            // panel without reverting.
            for (index in toolStack.size - 1 downTo 1) {
                last = false
                toolStack.removeAt(index).toolPanel.detach(false)
            }
            dispatchEvent(TOOL_STACK_CHANGED)
            dispatchEvent(if (last) ENTER_TOOL else LEAVE_TOOL)
            dispatchEvent(ENTER_GROUND)
        }
    }

    /**
     * Select the visible tab by the LayerList
     */
    @MainThread
    fun selectToolFromSettings(listSettings: LayerListSettings) {
        val selectedLayer = listSettings.selectedLayer
        if (selectedLayer != null) {
            // A selected layer whose title is null changes nothing; only a missing selection pops to
            // the main menu.
            selectedLayer.title?.also { switchToolById(it) }
        } else popToMainMenu()
    }

    /**
     * Switch the current Panel to another menu and replace all
     */
    @MainThread
    fun switchTool(newTool: ToolDescriptor) {
        val toolEntry = currentTool
        // Selecting the tool that is already on top refreshes its panel instead of rebuilding the
        // stack.
        if (toolEntry.panelData != newTool) {
            // last stays true when only the ground entry was on the stack, so the event is
            // ENTER_TOOL; after removing tools it is LEAVE_TOOL.
            var last = true
            for (index in toolStack.size - 1 downTo 1) {
                last = false
                toolStack.removeAt(index).toolPanel.detach(false)
            }

            // If createPanel returns null nothing is added, yet TOOL_STACK_CHANGED is still sent.
            toolStack.add(newTool)
            dispatchEvent(TOOL_STACK_CHANGED)
            dispatchEvent(if (last) ENTER_TOOL else LEAVE_TOOL)
        } else toolEntry.toolPanel.refresh()
    }

    /**
     * Push a new Panel to the Stack
     */
    @MainThread
    fun pushTool(newTool: ToolDescriptor) {
        // Pushing the tool that is already on top sends REFRESH_PANEL instead of stacking a
        // duplicate.
        if (newTool != currentTool.panelData) {
            toolStack.add(newTool)
            dispatchEvent(TOOL_STACK_CHANGED)
            dispatchEvent(ENTER_TOOL)
        } else dispatchEvent(REFRESH_PANEL)
    }


    /**
     * Tool stack is a dependency between a menu button on the UI and the Tools push from within the
     * ToolPanel to stack up
     */
    class ToolStack(val stateHandler: StateHandler) : ArrayList<ToolEntry>() {

        /**
         * Add a Tool on top of the stack
         */
        fun add(panelData: ToolDescriptor): Boolean {
            // A null panel is logged and reported as false rather than thrown, so callers must not
            // assume the stack grew.
            val panel = panelData.createPanel(stateHandler)
            return if (panel != null) {
                super.add(ToolEntry(panelData, panel))
            } else {
                Log.e("PESDK", "Panel class not found, you may not have included the package")
                false
            }
        }
    }

    /**
     * Combination that defines a tool stack item
     */
    class ToolEntry(val panelData: ToolDescriptor, val toolPanel: AbstractToolPanel)

    companion object {
        // Use TOOL_STACK_CHANGED state to check if the visible tool menu has changed
        const val TOOL_STACK_CHANGED = "UiStateMenu.TOOL_STACK_CHANGED"
        const val LEAVE_TOOL = "UiStateMenu.LEAVE_TOOL"
        const val LEAVE_AND_REVERT_TOOL = "UiStateMenu.LEAVE_AND_REVERT_TOOL"

        /**
         * Use REFRESH_PANEL to force an update in the panel that is visible on top of the stack
         */
        const val REFRESH_PANEL = "UiStateMenu.REFRESH_PANEL"

        const val CANCEL_CLICKED = "UiStateMenu.CANCEL_CLICKED"
        const val ACCEPT_CLICKED = "UiStateMenu.ACCEPT_CLICKED"
        const val SAVE_CLICKED = "UiStateMenu.SAVE_CLICKED"
        const val CLOSE_CLICKED = "UiStateMenu.CLOSE_CLICKED"

        const val CANCEL_AND_LEAVE = "UiStateMenu.CANCEL_AND_LEAVE"
        const val ACCEPT_AND_LEAVE = "UiStateMenu.ACCEPT_AND_LEAVE"
        // Use this state when all ToolStacks are cleaned up a mainMenu is selected
        const val ENTER_GROUND = "UiStateMenu.ENTER_GROUND"

        const val ENTER_TOOL = "UiStateMenu.ENTER_TOOL"

        const val MENU_VISIBILITY = "UiStateMenu.MENU_VISIBILITY"
    }

}
