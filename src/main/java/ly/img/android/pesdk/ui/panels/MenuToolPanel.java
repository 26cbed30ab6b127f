package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.ListItemBase;
import com.renratro.android.obfuscated.ImglyLayoutIds;
import com.renratro.android.obfuscated.OptionItem;
import com.renratro.android.obfuscated.ToolItem;
import com.renratro.android.obfuscated.ViewIds3;
import com.renratro.android.obfuscated.VisibilityAnimatorListener;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * Tool panel that shows the main menu.
 */
public class MenuToolPanel extends AbstractToolPanel implements ListItemBase.OnItemClickListener<ToolItem> {

    /** ID of the tool menu panel layout. */
    public static final int LAYOUT_RESOURCE = ImglyLayoutIds.imgly_panel_tool_menu;
    /** Adapter for the quick option buttons */
    @Nullable
    public ListItemBase optionAdapter;
    /**
     * List of the quick options
     */
    @Nullable
    public ArrayList<ListItemBase.ListItem> quickOptions;
    /** This list holds the quick options like undo and redo. */
    @Nullable
    public RecyclerView quickOptionList;

    /**
     * Menu state used to open a tool and to check the current panel.
     */
    public UiStateMenu menuState;
    /**
     * Main menu config holding the quick options.
     */
    public UiConfigMainMenu mainMenuConfig;

    /**
     * Basic Constructor that can be used by the StateHandler.
     *
     * @param stateHandler the state handler this panel will work on
     */
    @Keep
    public MenuToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);

        // Fetched through b(), the call used for UI config and state classes.
        menuState = stateHandler.getStateModel(UiStateMenu.class);
        mainMenuConfig = stateHandler.getStateModel(UiConfigMainMenu.class);
    }

    /**
     * Updates quick options visibility if last panel is the current panel
     *
     * @param menuState The state of the main menu
     */
    @MainThread
    public void updateVisibility(UiStateMenu menuState) {
        if (quickOptionList != null) {
            // Shown only while this menu is the current panel; INVISIBLE keeps its layout space.
            quickOptionList.setVisibility(menuState.getCurrentPanel() == this
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Restores the state to the next saved state of the menu. */
    public void redoChanges() {
        // Goes through the base class at this panel's history level, 0.
        redoLocalState();
    }

    /**
     * Restores the state to the previously saved state of the menu.
     */
    public void undoChanges() {
        undoLocalState();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This Animator hides the main menu panel.
     */
    @NonNull
    @Override
    public Animator createExitAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panelView, "translationY", 0, panelView.getHeight())
        );

        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This Animator shows the main menu panel. This Animator keeps duration 0.
     */
    @NonNull
    @Override
    public Animator createShowAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();

        // Duration 0 makes the menu show at once, jumping straight to the end values.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight(), 0)
        );

        animatorSet.addListener(new VisibilityAnimatorListener(panelView));
        animatorSet.setDuration(0);

        return animatorSet;
    }

    /**
     * Returns the resource id of the layout that this panel is using.
     *
     * @return the layout id
     */
    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    /**
     * Here the {@param rootView} has been inflated from the layout defined by
     * {@link #getLayoutResource()}.
     * Typically here all rootViews get linked as fields with the local variables.
     * ( like: <code>moveButton = view.findViewById(R.id.moveButton);</code> )
     * Also all {@link View.OnClickListener} can be bind to the buttons.
     *
     * @param context  the current themed context
     * @param rootView the view that holds the content of this panel.
     */
    @Override
    public void onAttached(Context context, @NonNull View rootView) {
        super.onAttached(context, rootView);

        // This local shadows the field and is fetched through a() instead of b(); the tool list
        // uses this one, while the quick options read the field.
        UiConfigMainMenu mainMenuConfig = getStateHandler().getStateModel(UiConfigMainMenu.class);

        HorizontalListView toolListView = rootView.findViewById(ViewIds3.optionList);

        ListItemBase listItemAdapter = new ListItemBase();
        listItemAdapter.setData(mainMenuConfig.getToolList());
        listItemAdapter.setOnItemClickListener(this);
        toolListView.setAdapter(listItemAdapter);

        // The quick option list can be missing from the layout; its adapter and options stay null
        // then.
        quickOptionList = (HorizontalListView) rootView.findViewById(ViewIds3.quickOptionList);
        if (quickOptionList != null) {
            optionAdapter = new ListItemBase();
            optionAdapter.setData((quickOptions = getMainOptions()));
            // A separate listener is used because here undo is id 0 and redo is id 1, the reverse
            // of the frame option panel.
            optionAdapter.setOnItemClickListener(new QuickOptionListener());
            quickOptionList.setAdapter(optionAdapter);
        }
    }

    /**
     * @return the list of options in the main menu
     */
    public ArrayList<ListItemBase.ListItem> getMainOptions() {
        // Returns the config list directly, so toggle changes are made on the config's items.
        return mainMenuConfig.getQuickOptionsList();
    }

    /**
     * A interface listener class for the quick option buttons.
     * <p>
     * This will call undo and redo functions.
     *
     * @see #redoChanges()
     * @see #undoChanges()
     */
    public class QuickOptionListener implements ListItemBase.OnItemClickListener<OptionItem> {

        @Override
        public void onItemClick(OptionItem descriptor) {
            switch (descriptor.getId()) {
                case 0: // undo
                    undoChanges();
                    break;
                case 1: // redo
                    redoChanges();
                    break;
            }
        }
    }

    /**
     * Updates the enabled/disabled state for the quick option toggles
     *
     * @param historyState HistoryState of the intended changes
     */
    @MainThread
    public void updateToggleOptions(HistoryState historyState) {
        if (quickOptions != null) {

            for (ListItemBase.ListItem option : quickOptions) {
                if (option instanceof ToggleOption) {
                    ToggleOption toggleOption = (ToggleOption) option;

                    // Id 1 is redo, id 0 is undo
                    toggleOption.setEnabled(
                            (toggleOption.getId() == 1
                                    && historyState.canRedo(0))
                                    || (toggleOption.getId() == 0
                                    && historyState.canUndo(0)));
                    optionAdapter.invalidateItem(toggleOption);
                }
            }
        }
    }

    /**
     * Interface listener class for tool buttons
     * <p>
     * This method forwards the id of the clicked {@link ToolMenuItem} to the menu state.
     *
     * @param descriptor Item that was clicked on
     */
    @Override
    public void onItemClick(@Nullable ToolItem descriptor) {
        if (descriptor != null) {
            // Only the tool id is passed on; the menu state opens the matching panel.
            menuState.switchToolById(descriptor.getToolId());
        }
    }

    /**
     * This will be called after the {@param rootView} detached from the layout.
     * Remove here every bound listener, references and so on,
     * that are bound the the {@param rootView}
     */
    @Override
    public void onDetached() {
    }

    /**
     * Returns how many levels of instance state can be saved for undo/redo. (0: current state only,
     * 1: current + 1 previous state, etc )
     *
     * @return the number of levels (instance sate's history) this tool-panel supports
     */
    @Override
    public int getHistoryLevel() {
        // Level 0 is the main history, below the level 1 used by the frame panels.
        return 0;
    }
}
