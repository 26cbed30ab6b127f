/*
 * Base for editor tool panels that drives their life cycle. attach adds a bottom-aligned container
 * to a parent; the container inflates the layout off the main thread, and callAttached then binds
 * views, records the initial history state and plays the show animation. detach saves or reverts
 * the panel's changes, plays the exit animation and removes the view once that animation's
 * duration has passed. History uses two levels of HistoryState: toolHistoryLevel - 1 for the state
 * before and after a panel session, and toolHistoryLevel for undo and redo steps inside it.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.constant.ERROR;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;

public abstract class AbstractToolPanel {
    public static final int ANIMATION_DURATION = 300;
    public final StateHandler stateHandler;
    public ViewGroup parentView;
    public boolean isActivated = false;
    public boolean isInited = false;
    /**
     * Field initializers call overridable methods before any subclass constructor body runs.
     * Overrides of getHistoryLevel and getHistorySettings must therefore not read subclass fields.
     */
    @IntRange(from = 0)
    public int toolHistoryLevel = getHistoryLevel();
    public Class<? extends Settings>[] historySettings = getHistorySettings();
    public Animator currentAnimator;
    public float uiDensity;
    public ToolPanelLayout toolView;
    public EditorShowState showState;

    @Keep
    public AbstractToolPanel(@NonNull StateHandler stateHandler) {
        // feature() is also called from this constructor, before subclass fields are set, and its
        // default null result is passed to hasFeature as is. If the feature is missing, the error
        // is reported and construction ends by throwing.
        Feature feature = feature();
        if (stateHandler.hasFeature(feature)) {
            this.stateHandler = stateHandler;
            showState = stateHandler.getStateModel(EditorShowState.class);
        } else {
            ERROR.featureNotLicensed(feature);
            throw null;
        }
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public Feature feature() {
        return null;
    }

    /**
     * @param viewGroup the parent the panel view is added to
     */
    @MainThread
    public final View attach(final @NonNull ViewGroup viewGroup) {
        // Clears the local history level so undo and redo steps from an earlier session do not
        // carry over.
        setupHistory();
        uiDensity = viewGroup.getResources().getDisplayMetrics().density;
        isActivated = true;
        parentView = viewGroup;
        // A layout kept from a previous attach is reused; it is dropped only when its view leaves
        // the window. -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        if (toolView == null) {
            toolView = new ToolPanelLayout(this, viewGroup.getContext(), getLayoutResource());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            toolView.setLayoutParams(layoutParams);
        }

        // Android refuses to add a view that already has a parent, so a reused layout is first
        // taken out of its old one.
        if (toolView.getParent() instanceof ViewGroup) {
            ViewGroup nowParent = ((ViewGroup) toolView.getParent());
            nowParent.removeView(toolView);
        }

        viewGroup.addView(toolView);
        // Stays hidden until callAttached switches it to GONE and later plays the show animation.
        toolView.setVisibility(View.INVISIBLE);
        return toolView;
    }

    /**
     * Identity is by class: all instances of one panel class are equal and hash alike.
     */
    @Override
    public int hashCode() {
        return this.getClass().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return !(obj == null || this.getClass() != obj.getClass());
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }

    @IntRange(from = 0)
    public int getHistoryLevel() {
        return 1;
    }

    @Nullable
    public Class[] getHistorySettings() {
        return new Class[]{};
    }

    public boolean isCancelable() {
        return true;
    }

    public boolean isAcceptable() {
        return true;
    }

    /**
     * @param toolView is detaching
     * @return the Duration of detaching animation
     */
    @CallSuper
    @MainThread
    public int onBeforeDetach(@NonNull View toolView, boolean forceRevertChanges) {
        // If no exit animator is created, the earlier animator stays current. Its duration, or 0
        // if there is none, becomes the removal delay.
        Animator animator = currentAnimator;
        // A confirmed panel writes its end state to the outer history level; a forced revert
        // rewinds to the initial state instead.
        if (!forceRevertChanges) {
            saveEndState();
        } else {
            revertChanges();
        }
        // -1 tells the show state that the panel no longer overlaps the stage.
        updateStageOverlapping(-1);


        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (isInited) {
            try {
                animator = createExitAnimator(toolView);
                animator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        currentAnimator = animator;
        isInited = false;
        // This value is the delay detach waits before removing the view, which is why exit
        // animators need a set duration.
        return currentAnimator != null ? (int) currentAnimator.getDuration() : 0;
    }

    public void onDetach() {
    }

    /**
     * Started by {@link #callAttached(Context, View)} once the panel view is inflated.
     */
    @MainThread
    @NonNull
    public abstract Animator createShowAnimator(@NonNull View toolView);


    /**
     * The returned animation MUST have a set Duration because it is used as the delay
     * before the panel view is removed.
     */
    @MainThread
    @NonNull
    public abstract Animator createExitAnimator(@NonNull View toolView);

    @MainThread
    public boolean isReady() {
        return isAttached() && isInited();
    }

    public boolean isInited() {
        return toolView != null && isInited;
    }

    public boolean isAttached() {
        return toolView != null && isActivated;

    }


    @CallSuper
    public void onAttached(Context context, @NonNull View toolView) {
    }

    public abstract void onDetached();

    // Call this Methode to update the View of this ToolPanel
    public void refresh() {
    }

    @LayoutRes
    public abstract int getLayoutResource();

    @VisibleForTesting
    public View getPanelView() {
        return toolView;
    }

    public ImgLyActivity getActivity() {
        return (ImgLyActivity) toolView.getContext();
    }

    public AssetConfig getConfig() {
        return stateHandler.getStateModel(AssetConfig.class);
    }

    /**
     * The History Save/Restore system needs three different methodes.
     * <br>
     * saveInitialState: is at the beginning of the attach process before anything has changed
     * saveEndState: is at end of detach processes if changes will be preserved
     * revertToInitialState: if revertChanges() want to restore the old state revertToInitialState
     * have to restore the initial state of the TimeSpan saveInitialState() do save.
     */
    public void saveInitialState() {
        // Called from callAttached after onAttached, so the outer level records the settings
        // before the user changes anything.
        if (historySettings == null) {
            throw new RuntimeException("You need to call setupHistory before you can call saveInitialState");
        }
        // With the default level 1, the initial and end states go to level 0, while local steps
        // use level 1.
        getHistoryState().createHistory(toolHistoryLevel - 1, historySettings);
    }

    public void saveEndState() {
        getHistoryState().saveHistory(toolHistoryLevel - 1, historySettings);
    }

    public void revertToInitialState() {
        getHistoryState().rewind(toolHistoryLevel);
    }

    public void saveLocalState() {
        getHistoryState().saveHistory(toolHistoryLevel, historySettings);
    }

    public void undoLocalState() {
        HistoryState historyState = getHistoryState();
        historyState.updateHistory(toolHistoryLevel, historySettings);
        historyState.undo(toolHistoryLevel);
    }

    public void redoLocalState() {
        getHistoryState().redo(toolHistoryLevel);
    }

    @NonNull
    public HistoryState getHistoryState() {
        return stateHandler.getStateModel(HistoryState.class);
    }

    public final void setupHistory() {
        getHistoryState().clearHistory(toolHistoryLevel);
    }

    public void revertChanges() {
        revertToInitialState();
    }

    public void updateStageOverlapping(int activeHeight) {
        if (showState != null) {
            showState.setStageOverlap(activeHeight);
        }
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    @SuppressLint("ViewConstructor")
    public static class ToolPanelLayout extends RelativeLayout implements AsyncLayoutInflater.OnInflateFinishedListener {
        public final AbstractToolPanel panel;

        /**
         * AsyncLayoutInflater inflates on a worker thread using the themed context. It then calls
         * onInflateFinished on the main thread with this layout as parent.
         */
        public ToolPanelLayout(AbstractToolPanel panel, Context context, @LayoutRes int layoutResource) {
            super(context);
            this.panel = panel;


            AsyncLayoutInflater asyncLayoutInflater =
                    new AsyncLayoutInflater(ImgLyActivity.getThemedContext(getContext()));
            asyncLayoutInflater.inflate(layoutResource, this, this);
        }

        public AbstractToolPanel getPanel() {
            return panel;
        }

        /**
         * Leaving the window drops the panel's view references, so the next attach builds and
         * inflates a new layout.
         */
        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            panel.onDetached();
            panel.toolView = null;
            panel.parentView = null;
        }

        @Override
        @MainThread
        public void onInflateFinished(View view, @LayoutRes int resid, ViewGroup parent) {
            // The inflation is finished, drop the inflated view in to its parent
            parent.addView(view);
            panel.callAttached(getContext(), this);
        }
    }

    public final void callAttached(Context context, @NonNull final View toolView) {
        // The outer post runs after the inflated child is added. The view stays GONE while
        // onAttached binds views, the initial history is saved and refresh updates them.
        toolView.post(() -> {
            toolView.setVisibility(View.GONE);

            onAttached(context, toolView);
            saveInitialState();
            isInited = true;

            refresh();

            // The inner post moves the show animation to a later pass of the message queue. Any
            // running animator, such as a previous exit animation, is cancelled first, and the
            // panel only starts receiving state events once it is being shown.
            toolView.post(() -> {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }
                Animator animator = createShowAnimator(toolView);
                toolView.setVisibility(View.VISIBLE);
                animator.start();
                currentAnimator = animator;
                if (stateHandler != null) {
                    stateHandler.registerListener(AbstractToolPanel.this);
                }
            });

        });
    }

    /**
     * Detach the ToolPanel from its current parentView.
     *
     * @param forceRevertChanges true if you want that all changes are reverted immediately, or false
     *                           if the current changes in the saveLocalState saveState should overwrite
     *                           the panels history. Use false when panel was confirmed otherwise true;
     */
    @MainThread
    final public void detach(boolean forceRevertChanges) {
        // Does nothing unless the panel has a view and is activated, so a second detach is
        // ignored.
        if (isAttached()) {
            if (stateHandler != null) {
                stateHandler.unregisterListener(this);
            }

            // Clearing isActivated first lets the delayed removal see whether attach ran again in
            // the meantime; if it did, the view is left in place.
            isActivated = false;
            if (parentView != null) {
                // onBeforeDetach runs here as the delay argument, so saving or reverting and the
                // exit animation start before the removal is queued. If parentView is already
                // null, none of that runs.
                toolView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (parentView != null && !isActivated) {
                            // Removes the panelView from hierarchy
                            parentView.removeView(toolView);
                            parentView = null;
                            toolView = null;
                        }
                    }
                }, onBeforeDetach(toolView, forceRevertChanges));
            }
            onDetach();
        }
    }
}
