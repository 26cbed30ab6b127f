package ly.img.android.pesdk.backend.model.state;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * This state handles the history of {@link ly.img.android.pesdk.backend.model.state.manager.Settings}
 * see {@link #saveHistory(int, Class[])} this method creates steps in the history
 *
 * Every class of {@link Settings} that was pass locState {@link #saveHistory(int, Class[])}
 * will be sotred
 */
public class HistoryState extends ImglyState {
    /**
     * One save list per group, created on first access.
     */
    public SaveStateListArray historyLists = new SaveStateListArray();
    @NonNull
    public SparseIntArray levels = new SparseIntArray();
    /**
     * Snapshot that index 0 of group 0 returns; addSaveState fills it.
     */
    public HistorySnapshot pendingSnapshot = new HistorySnapshot();

    /**
     * This method returns the previous state compared to the current history state for the group
     *
     * @param group the history group
     * @return The snapshot of the history
     */
    @Nullable
    public HistorySnapshot getPreviousState(@IntRange(from = 0) int group) {
        return getStateAt(group, -1);
    }

    /**
     * This method returns the next state compared to the current history state for the group
     *
     * @param group the history group
     * @return The snapshot of the history
     */
    @Nullable
    public HistorySnapshot getNextState(@IntRange(from = 0) int group) {
        return getStateAt(group, 1);
    }

    /**
     * This method returns the state at the given offset to the current history state for the group
     *
     * @param group the group of the snapshot
     * @param diff  the differents to the current level
     * @return The snapshot of the history
     */
    @Nullable
    public HistorySnapshot getStateAt(@IntRange(from = 0) int group, int diff) {
        // Offsets are relative to the clamped level. An index the list cannot serve returns null,
        // except below 1, which returns the base snapshot.
        return historyLists.get(group).get(getCurrentLevel(group) + diff);
    }

    /**
     * The current history level of this history element
     *
     * @param group the history group
     * @return the current history level
     */
    @IntRange(from = 0)
    public int getCurrentLevel(@IntRange(from = 0) int group) {
        // Clamped into [0, size() - 1]. With no saved steps size() is 1, so the level is 0.
        return Math.min(Math.max(levels.get(group, 0), 0), historyLists.get(group).size() - 1);
    }

    /**
     * This method can be used to store the current settings state to this one state
     *
     * @param settingsClass   the class of the settings
     * @param settingsSavable the current settings save state
     */
    @SuppressWarnings("unused")
    public void addSaveState(@NonNull Class<? extends Settings> settingsClass, Settings.SaveState settingsSavable) {
        pendingSnapshot.putState(settingsClass, settingsSavable);
    }

    /**
     * The ImageSdkHistoryState is able to store and manage a history of different state and their
     * backup.
     *
     * @param group               the group that stores this history
     * @param settingsClassArrays the settings who are watched and stored inside the
     *                            {@link HistoryState}
     */
    @SuppressWarnings("unused")
    @SafeVarargs
    public final void createHistory(@IntRange(from = 0) int group, @NonNull Class<? extends Settings>... settingsClassArrays) {
        historyLists.get(group).updateMissingStates(settingsClassArrays);
        dispatchEvent("HistoryState.HISTORY_CREATED");
    }

    /**
     * This removes all history objects
     *
     * @param group group to remove
     */
    @SuppressWarnings("unused")
    public void clearHistory(@IntRange(from = 0) int group) {
        historyLists.get(group).clear();
        dispatchEvent("HistoryState.HISTORY_LEVEL_LIST_CREATED");
    }

    /**
     * Undo any alteration locState who the settings was not register.
     *
     * @param group group to update
     */
    @SuppressWarnings("unused")
    public void undo(@IntRange(from = 0) int group) {
        HistorySnapshot previousState = getPreviousState(group);
        // The level is stored before restoring, so listeners see the new level. At level 0 the
        // base snapshot at index -1 is restored and the level stays 0 after clamping.
        levels.append(group, getCurrentLevel(group) - 1);

        if (previousState != null) {
            previousState.restoreAll();
            dispatchEvent("HistoryState.UNDO");
        }
    }

    /**
     * Redo any alteration locState who the settings was not register.
     *
     * @param group group to update
     */
    @SuppressWarnings("unused")
    public void redo(@IntRange(from = 0) int group) {
        HistorySnapshot nextState = getNextState(group);
        // Past the last step nextState is null; the level is clamped back and nothing is restored.
        levels.append(group, getCurrentLevel(group) + 1);

        if (nextState != null) {
            nextState.restoreAll();
            dispatchEvent("HistoryState.REDO");
        }
    }

    /**
     * Reset all locState alteration who the settings was not register.
     *
     * @param group group to update
     */
    @SuppressWarnings("unused")
    public void rewind(@IntRange(from = 0) int group) {
        // Index 0 is the base snapshot: pendingSnapshot for group 0, or the current state of the
        // group below.
        HistorySnapshot previousState = historyLists.get(group).get(0);
        levels.append(group, 0);

        if (previousState != null) {
            previousState.restoreAll();
            dispatchEvent("HistoryState.REDO");
        }
    }

    /**
     * This method update every every state this is settings prepared to save. After this you could
     * be assume that the user see exactly the state of saving histories.
     *
     * @param group               group to update
     * @param settingsClassArrays The history class.
     */
    @SuppressWarnings("unused")
    @SafeVarargs
    public final void updateHistory(@IntRange(from = 0) int group, @NonNull Class<? extends Settings>... settingsClassArrays) {
        historyLists.get(group).update(settingsClassArrays);
        dispatchEvent("HistoryState.HISTORY_CREATED");
    }

    /**
     * This method saves the current state of the settings as a new history step, if it differs
     * from the current history state.
     *
     * @param group               group to update
     * @param settingsClassArrays The history class.
     */
    @SuppressWarnings("unused")
    @SafeVarargs
    public final void saveHistory(@IntRange(from = 0) int group, @NonNull Class<? extends Settings>... settingsClassArrays) {
        // -1 means nothing changed, so neither level nor event is touched.
        int index = historyLists.get(group).save(settingsClassArrays);
        if (index >= 0) {
            // The saved index is one past the last valid level; reads clamp it to the new last
            // step.
            levels.append(group, index);
            dispatchEvent("HistoryState.HISTORY_CREATED");
        }
    }

    /**
     * This can check which group can do history. This is if the there more then 1 element inside the list.
     *
     * @param group to check
     * @return Whether can currently redo or not
     */
    @SuppressWarnings("unused")
    public boolean canRedo(@IntRange(from = 0) int group) {
        return historyLists.get(group).size() - 1 > getCurrentLevel(group);
    }

    /**
     * This can check which history is the current one. This is if the index is larger then 1
     *
     * @param group group to check
     * @return Whether can currently undo or not
     */
    @SuppressWarnings("unused")
    public boolean canUndo(@IntRange(from = 0) int group) {
        return getCurrentLevel(group) > 0;
    }

    /**
     * get never returns null, so callers can chain on any group.
     */
    public class SaveStateListArray extends SparseArray<SaveStateList> {
        @Override
        @NonNull
        public SaveStateList get(@IntRange(from = 0) int group) {
            SaveStateList list = super.get(group);
            if (list == null) {
                list = new SaveStateList(group);
                put(group, list);
            }
            return list;
        }
    }

    /**
     * Indices are shifted by one against the backing list: index 0 is the base snapshot, index n
     * is stored element n-1.
     */
    public class SaveStateList extends ArrayList<HistorySnapshot> {
        @IntRange(from = 0)
        public final int level;

        public SaveStateList(@IntRange(from = 0) int level) {
            super();
            this.level = level;
        }

        @IntRange(from = -1)
        @SafeVarargs
        public final int save(@NonNull Class<? extends Settings>... settingsClassArrays) {
            HistorySnapshot newState = new HistorySnapshot();
            for (Class<? extends Settings> settingsClass : settingsClassArrays) {
                Settings settings = getStateModel(settingsClass);
                newState.putState(settingsClass, settings.createSaveState());
            }
            // Steps after the current level are discarded before appending, so saving after an
            // undo drops the redo branch.
            if (getCurrentState().differsFrom(newState)) {
                deleteAfter(getCurrentLevel(level));
                add(newState);

                return size();
            }
            return -1;
        }

        @SafeVarargs
        public final void update(@NonNull Class<? extends Settings>... settingsClassArrays) {
            // Overwrites the current snapshot in place without adding a step; at index 0 that is
            // the base snapshot.
            HistorySnapshot currentState = getCurrentState();

            for (Class<? extends Settings> settingsClass : settingsClassArrays) {
                Settings settings = getStateModel(settingsClass);
                currentState.putState(settingsClass, settings.createSaveState());
            }
        }

        @SafeVarargs
        public final void updateMissingStates(@NonNull Class<? extends Settings>... settingsClassArrays) {
            HistorySnapshot newState = getCurrentState();
            for (Class<? extends Settings> settingsClass : settingsClassArrays) {
                // Only fills classes that are missing; existing entries and null save states are
                // left unchanged.
                if (!newState.hasState(settingsClass)) {
                    Settings settings = getStateModel(settingsClass);
                    Settings.SaveState saveState = settings.createSaveState();
                    if (saveState != null) {
                        newState.putState(settingsClass, saveState);
                    }
                }
            }
        }

        @Override
        @Nullable
        public HistorySnapshot get(@IntRange(from = 0) int index) {
            // Shift from history index to backing index.
            index--;
            if (index >= 0) {
                return index < super.size() ? super.get(index) : null;
            } else {
                // Group 0 falls back to pendingSnapshot; higher groups chain to the current state
                // of the group below.
                return level > 0 ? historyLists.get(level - 1).getCurrentState() : pendingSnapshot;
            }
        }

        @NonNull
        public HistorySnapshot getCurrentState() {
            return get(getCurrentLevel(level));
        }

        @NonNull
        public HistorySnapshot getLatestState() {
            return get(size() - 1);
        }

        /**
         * Keeps indices 0..fromIndex. Example: size() 5 and fromIndex 2 removes history indices 3
         * and 4.
         */
        public void deleteAfter(@IntRange(from = 0) int fromIndex) {
            int toIndex;
            if ((toIndex = size()) > 0) {
                if (toIndex >= ++fromIndex) {
                    removeRange(fromIndex, toIndex);
                }
            }
        }

        @Override
        public void removeRange(@IntRange(from = 1) int fromIndex, int toIndex) {
            // Translates history indices to backing indices, matching get.
            super.removeRange(fromIndex - 1, toIndex - 1);
        }

        @Override
        public int size() {
            // Because index 0 is the first real element which will saved into super
            // The Index -1 is the pending snapshot or the last history element
            return super.size() + 1;
        }
    }

    public class HistorySnapshot {
        public HashMap<Class<? extends Settings>, Settings.SaveState> states = new HashMap<Class<? extends Settings>, Settings.SaveState>();

        public void putState(Class<? extends Settings> settingsClass, Settings.SaveState settingsSavable) {
            states.put(settingsClass, settingsSavable);
        }

        public void restoreAll() {
            for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry : states.entrySet()) {
                getStateModel(entry.getKey()).restoreState(entry.getValue());
            }
        }

        /**
         * Only classes in newState are compared; a class missing here counts as a difference, one
         * missing there does not.
         */
        public boolean differsFrom(HistorySnapshot newState) {
            for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry : newState.states.entrySet()) {
                Settings.SaveState savableSettings = states.get(entry.getKey());
                if (savableSettings == null || savableSettings.nonEquals(entry.getValue())) {
                    return true;
                }
            }
            return false;
        }

        public boolean hasState(Class<? extends Settings> settingsClass) {
            return states.containsKey(settingsClass);
        }
    }
}
