/*
 * Builds and restores snapshots of the revertible values of a settings object, which are found by
 * reflection and cached per class. createSaveState reads each revertible field, unwraps value
 * holders, and copies each value according to its RevertStrategy under the key "declaring
 * class#field name". restoreState goes the other way: it refills a live chunk holder or layer list
 * in place, or writes a fresh copy back, and then sends STATE_REVERTED. attach records the first
 * snapshot as initialState, and hasChanges compares the current snapshot with it. Layer lists are
 * saved as a ListSaveState that keeps each layer by identity together with its own snapshot, so
 * restoring a list also restores every layer in it.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ChunkHolder;
import com.renratro.android.obfuscated.EditorSettings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;

/**
 * Base of the editor's settings: the models that describe an edit or configure the editor. A
 * settings object can write its revertible values into a {@link SaveState} and be put back to
 * one, which is what the undo history and the change checks use.
 * <p>
 * Revertible values are the {@link ImglySettings.Value} fields created as revertible, and the
 * fields marked with {@link RevertibleField}. They are found by reflection over the class and its
 * superclasses, once per class.
 *
 * @param <E> the enum of events an older settings class declares; unused by the newer ones
 */
public abstract class Settings<E> extends StateObservable implements Parcelable {

    /**
     * The revertible fields of each settings class, looked up once.
     */
    private static final HashMap<Class<?>, List<Field>> REVERTIBLE_FIELDS = new HashMap<>();

    /**
     * The state these settings had when they were attached to the running editor; the base for
     * {@link #hasChanges()}.
     */
    @Nullable
    private SaveState initialState;

    /**
     * Frozen settings are a copy handed out of an editor; they no longer belong to one.
     */
    private boolean frozen = false;

    public Settings() {
        super();
    }

    /**
     * @param eventClass the enum that names the events of these settings; the event names are
     *                   the class's simple name and the enum constant joined by a dot
     */
    public Settings(@NonNull Class<E> eventClass) {
        this();
    }

    /**
     * Creates the settings from a Parcel written by {@link #writeToParcel(Parcel, int)}. The base
     * writes nothing; see {@link ImglySettings} for the values it keeps.
     */
    public Settings(@Nullable Parcel parcel) {
        // Reads nothing, matching writeToParcel below, which writes nothing.
        this();
    }

    /**
     * Settings describe the edit, so they are written with the SettingsList that holds them.
     */
    @Override
    public boolean isTransient() {
        return false;
    }

    /**
     * Settings that return false are left out when the editor hands its settings back as a
     * result, for example the source that was loaded.
     */
    public boolean isSaveEnabled() {
        return true;
    }

    /**
     * Whether the licence grants the feature these settings belong to. Settings of a feature
     * override this with the matching {@link #hasFeature(ly.img.android.Feature)} call.
     */
    public boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Whether the renderer may leave these settings out of a frame. The base always renders.
     */
    public boolean shouldSkipRender() {
        return false;
    }

    public boolean isFrozen() {
        return frozen;
    }

    /**
     * Marks these settings as a copy handed out of an editor.
     */
    public void freeze() {
        frozen = true;
    }

    @Override
    public void attach(@NonNull StateHandler stateHandler) {
        super.attach(stateHandler);
        // Only the first attach records the initial state, so attaching again keeps the same base
        // for hasChanges.
        if (initialState == null) {
            initialState = createSaveState();
        }
    }

    /**
     * Takes the current values as the state the edit started from, for settings that finish
     * setting themselves up after they were attached.
     */
    public void saveInitialState() {
        initialState = createSaveState();
    }

    /**
     * @return true if the revertible values differ from those the settings had when the editor
     * started
     */
    public boolean hasChanges() {
        SaveState initial = initialState;
        // Settings that were never attached have no initial state, so they never report changes.
        return initial != null && initial.nonEquals(createSaveState());
    }

    /**
     * Checks the settings of the named class in the same holder for changes. A class that is not
     * part of this build, or that the holder never created, counts as unchanged.
     *
     * @param className the full class name of a settings class
     */
    public boolean hasStateChanges(@NonNull String className) {
        try {
            // Class.forName also initialises the class when it finds it.
            return hasModelChanges(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks the settings of the given class in the same holder for changes. Settings the holder
     * never created count as unchanged.
     */
    public boolean hasModelChanges(@NonNull Class<?> settingsClass) {
        EditorSettings holder = getSettingsHolder();
        StateObservable model = holder != null ? holder.peekStateModel(settingsClass) : null;
        // A missing holder, or a model that is not Settings, also counts as unchanged.
        return model instanceof Settings && ((Settings<?>) model).hasChanges();
    }

    /**
     * Copies the revertible values into a new save state.
     */
    @NonNull
    public SaveState createSaveState() {
        SaveState saveState = new SaveState();
        // A Kotlin property delegating to another holder field shares that holder; it is saved once.
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        for (Field field : revertibleFields(getClass())) {
            Object value = readField(field);
            RevertStrategy strategy;
            if (value instanceof ImglySettings.Value) {
                ImglySettings.Value<?> holder = (ImglySettings.Value<?>) value;
                // Skips holders that are not revertible and any holder already saved under another
                // field, so the first field to reach a holder owns its key.
                if (!holder.isRevertible() || seen.put(holder, Boolean.TRUE) != null) {
                    continue;
                }
                strategy = holder.strategy;
                // Read through get, so pending Parcel values are taken over before saving.
                value = holder.get(this);
            } else {
                // A holder field that currently holds null also lands here and gets NONE unless it
                // is marked.
                strategy = strategyOf(field);
            }
            saveState.values.put(keyOf(field), copyForSave(strategy, value));
        }
        return saveState;
    }

    /**
     * Puts the revertible values back to a save state made by {@link #createSaveState()} and
     * sends "&lt;Class&gt;.STATE_REVERTED". Values whose content changes also send their own
     * events.
     */
    public void restoreState(@NonNull SaveState saveState) {
        for (Field field : revertibleFields(getClass())) {
            String key = keyOf(field);
            // A key that is missing from the state leaves the field as it is; this covers holders
            // that are not revertible and the second field of a shared holder.
            if (!saveState.values.containsKey(key)) {
                continue;
            }
            Object saved = saveState.values.get(key);
            Object fieldValue = readField(field);
            if (fieldValue instanceof ImglySettings.Value) {
                @SuppressWarnings("unchecked")
                ImglySettings.Value<Object> holder = (ImglySettings.Value<Object>) fieldValue;
                Object current = holder.get(this);
                // Example: a CLONE_REVERT TextConfig is not restored in place, so the holder gets
                // a fresh Parcel copy of the saved one, and the saved copy stays untouched for a
                // later undo or redo.
                if (!restoreInPlace(holder.strategy, current, saved)) {
                    // Goes through set, so the holder's events go out only if the restored value
                    // really differs.
                    holder.set(this, copyForSave(holder.strategy, saved));
                }
            } else {
                RevertStrategy strategy = strategyOf(field);
                if (!restoreInPlace(strategy, fieldValue, saved)) {
                    // Plain fields are written directly and send no event of their own.
                    writeField(field, copyForSave(strategy, saved));
                }
            }
        }
        // Always sent, even when nothing changed; for TextLayerSettings, for example, the event is
        // TextLayerSettings.STATE_REVERTED.
        dispatchEvent(getClass().getSimpleName() + ".STATE_REVERTED");
    }

    /**
     * Restores values that are kept as the same object: chunk holders and layer lists.
     *
     * @return false if the value has to be replaced instead
     */
    public static boolean restoreInPlace(@NonNull RevertStrategy strategy, @Nullable Object current, @Nullable Object saved) {
        // Both the strategy and the type of the live object must match; otherwise the caller
        // replaces the value.
        if (strategy == RevertStrategy.REVERTIBLE_INTERFACE && current instanceof ChunkHolder) {
            restoreChunks((ChunkHolder<?>) current, saved);
            return true;
        }
        if (strategy == RevertStrategy.SETTINGS_LIST_REVERT && current instanceof List) {
            // The saved value is cast to ListSaveState, so a saved value of any other type throws
            // ClassCastException.
            restoreList((List<?>) current, (ListSaveState) saved);
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; ImglySettings adds the holder values after this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Marks a field of a settings class as part of its save state.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface RevertibleField {
        /**
         * Unless stated otherwise, a marked field is saved and restored as the value itself.
         */
        RevertStrategy strategy() default RevertStrategy.PRIMITIVE;
    }

    /**
     * The revertible values of one settings object at one moment, by field.
     */
    public static class SaveState {
        public final HashMap<String, Object> values = new HashMap<>();

        /**
         * @return true if any value differs from the one in the other state
         */
        public boolean nonEquals(@Nullable SaveState other) {
            // When the sizes are equal, a key missing on one side shows up as a missing lookup, so
            // the loop only has to look up this state's keys.
            if (other == null || other.values.size() != values.size()) {
                return true;
            }
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (!other.values.containsKey(entry.getKey())) {
                    return true;
                }
                Object mine = entry.getValue();
                Object theirs = other.values.get(entry.getKey());
                // Values are compared with their own equals; a ListSaveState compares its layers
                // by identity and their nested states by content.
                if (mine == null ? theirs != null : !mine.equals(theirs)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Save state of a list of layer settings: the layers in order, each with its own save state.
     */
    public static class ListSaveState {
        /**
         * Parallel lists: states.get(i) is the snapshot of items.get(i), or null if that item is
         * not Settings.
         */
        public final ArrayList<Object> items = new ArrayList<>();
        public final ArrayList<SaveState> states = new ArrayList<>();

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ListSaveState)) {
                return false;
            }
            ListSaveState that = (ListSaveState) o;
            if (that.items.size() != items.size()) {
                return false;
            }
            for (int i = 0; i < items.size(); i++) {
                // Compared by identity, not equals: the same layer objects must stand in the same
                // order.
                if (items.get(i) != that.items.get(i)) {
                    return false;
                }
                SaveState mine = states.get(i);
                SaveState theirs = that.states.get(i);
                // A null nested state matches only another null.
                if (mine == null ? theirs != null : mine.nonEquals(theirs)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, which requires equal sizes.
            return items.size();
        }
    }

    @NonNull
    public static String keyOf(@NonNull Field field) {
        // Example: a field x declared in class p.B gets the key p.B#x; the declaring class keeps
        // fields of the same name in a class and its superclass apart.
        return field.getDeclaringClass().getName() + "#" + field.getName();
    }

    /**
     * Finds the fields of a settings class and its superclasses that may take part in a save
     * state: the value holders, and the fields marked with {@link RevertibleField}.
     */
    @NonNull
    public static List<Field> revertibleFields(@NonNull Class<?> settingsClass) {
        synchronized (REVERTIBLE_FIELDS) {
            List<Field> fields = REVERTIBLE_FIELDS.get(settingsClass);
            if (fields == null) {
                fields = new ArrayList<>();
                // Stops at Settings, whose own fields are never part of a save state; a subclass's
                // fields come before those of its superclasses.
                for (Class<?> type = settingsClass; type != null && type != Settings.class; type = type.getSuperclass()) {
                    for (Field field : type.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers())) {
                            // Static fields, such as CREATOR, are skipped.
                            continue;
                        }
                        if (field.isAnnotationPresent(RevertibleField.class)
                                || ImglySettings.Value.class.isAssignableFrom(field.getType())) {
                            // Made accessible once here, so that readField and writeField can
                            // reach private fields.
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                // The cached list is handed to every caller as it is.
                REVERTIBLE_FIELDS.put(settingsClass, fields);
            }
            return fields;
        }
    }

    /**
     * The value holder fields of a settings class and its superclasses, revertible or not.
     */
    @NonNull
    public static List<Field> valueFields(@NonNull Class<?> settingsClass) {
        List<Field> valueFields = new ArrayList<>();
        // Reuses the cached reflection rather than scanning the class again.
        for (Field field : revertibleFields(settingsClass)) {
            if (ImglySettings.Value.class.isAssignableFrom(field.getType())) {
                valueFields.add(field);
            }
        }
        return valueFields;
    }

    @NonNull
    public final RevertStrategy strategyOf(@NonNull Field field) {
        RevertibleField marker = field.getAnnotation(RevertibleField.class);
        if (marker != null) {
            return marker.strategy();
        }
        // Unmarked fields get NONE, which copyForSave keeps as the same object.
        return RevertStrategy.NONE;
    }

    @Nullable
    public final Object readField(@NonNull Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can not read " + keyOf(field), e);
        }
    }

    public final void writeField(@NonNull Field field, @Nullable Object value) {
        try {
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can not write " + keyOf(field), e);
        }
    }

    /**
     * Makes the copy a save state keeps of a value, following its strategy.
     */
    @Nullable
    public static Object copyForSave(@NonNull RevertStrategy strategy, @Nullable Object value) {
        // Null is saved as null under every strategy.
        if (value == null) {
            return null;
        }
        switch (strategy) {
            case CLONE_REVERT:
                // A Parcel round trip gives a separate copy of a Parcelable value; any other value
                // is kept by reference.
                return value instanceof Parcelable ? parcelCopy((Parcelable) value) : value;
            case REVERTIBLE_INTERFACE:
                // A chunk holder is saved as the copy of its chunks that copyChunks returns, which
                // restoreChunks hands back to setChunks.
                return value instanceof ChunkHolder ? ((ChunkHolder<?>) value).copyChunks() : value;
            case SETTINGS_LIST_REVERT:
                // A value that already is a list state, as when restoreState copies a saved one,
                // is shared rather than rebuilt.
                if (value instanceof ListSaveState) {
                    return value;
                }
                ListSaveState listState = new ListSaveState();
                // A layer list's watermark is shown after its items but is none of them: it is not saved.
                List<?> items = value instanceof LayerList
                        ? ((LayerList) value).subList(0, ((LayerList) value).topLayerIndex() + 1) : (List<?>) value;
                for (Object item : items) {
                    listState.items.add(item);
                    // Layers that are Settings get their own nested snapshot; any other item is
                    // kept by identity with a null state.
                    listState.states.add(item instanceof Settings ? ((Settings<?>) item).createSaveState() : null);
                }
                return listState;
            default:
                // PRIMITIVE and NONE keep the value itself, which suits values that are never
                // changed in place.
                return value;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T parcelCopy(@NonNull T value) {
        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable records the class name so that readParcelable can find its creator;
            // the data position is reset so the read starts at the beginning.
            parcel.writeParcelable(value, 0);
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(value.getClass().getClassLoader());
        } finally {
            // Recycled even if reading throws, which returns the Parcel to Android's pool.
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <C> void restoreChunks(@NonNull ChunkHolder<C> holder, @Nullable Object saved) {
        // A null saved value leaves the chunks unchanged.
        if (saved != null) {
            holder.setChunks((C) saved);
        }
    }

    @SuppressWarnings("unchecked")
    public static void restoreList(@NonNull List<?> list, @Nullable ListSaveState saved) {
        if (saved == null) {
            return;
        }
        List<Object> target = (List<Object>) list;
        // Clearing and refilling keeps the same list object, so everything holding that list sees
        // the restored layers; each layer then gets its own state back once the order is restored.
        target.clear();
        target.addAll(saved.items);
        for (int i = 0; i < saved.items.size(); i++) {
            Object item = saved.items.get(i);
            SaveState state = saved.states.get(i);
            if (item instanceof Settings && state != null) {
                ((Settings<?>) item).restoreState(state);
            }
        }
    }
}
