/*
 * Gives settings classes value holders that Kotlin properties delegate to, and carries the values
 * of those holders through a Parcel. Writing gathers each distinct holder's value under the key
 * "declaring class#field name". Reading runs in the base constructor, before any subclass holder
 * exists, so it only stores the values. takeParcelValues then copies them into the holders on the
 * first get or set, or before the next write. A holder's set compares the old and new value with
 * equals and sends the holder's events only on a real change, while the handover from the Parcel
 * sends none.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kotlin.reflect.KProperty;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;

/**
 * Settings whose values live in {@link Value} holders. A holder knows its default, how it is
 * reverted and which events a change sends; Kotlin settings use the holders as property
 * delegates. The values of all holders are written into the settings' Parcel and read back from
 * it, so subclasses only write the plain fields they add.
 */
public abstract class ImglySettings extends Settings<Void> {

    /**
     * Values read from a Parcel, by holder field. The holders of a subclass do not exist yet
     * while this constructor runs, so the values are handed to them on first use.
     */
    @Nullable
    private HashMap<String, Object> parcelValues;

    public ImglySettings() {
        super();
    }

    /**
     * @param parcel the Parcel to read the values from, or null for default values
     */
    public ImglySettings(@Nullable Parcel parcel) {
        super(parcel);
        if (parcel != null) {
            // The read must match writeToParcel: a count, then that many key and value pairs;
            // Settings writes nothing, so the count comes first.
            int count = parcel.readInt();
            HashMap<String, Object> values = new HashMap<>(count);
            for (int i = 0; i < count; i++) {
                String key = parcel.readString();
                // Reading with this class's loader lets readValue rebuild Parcelable and
                // Serializable values.
                values.put(key, parcel.readValue(ImglySettings.class.getClassLoader()));
            }
            parcelValues = values;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Hands pending Parcel values over first; otherwise settings read from a Parcel and
        // written again before any access would write only their defaults.
        takeParcelValues();
        HashMap<String, Object> values = new HashMap<>();
        // Keyed by identity, because two fields may point at one holder, and each holder is
        // written once under the key of the first field that reaches it.
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        for (Field field : valueFields(getClass())) {
            Object holder = readField(field);
            if (holder instanceof Value && seen.put(holder, Boolean.TRUE) == null) {
                Object value = ((Value<?>) holder).value;
                if (isParcelValue(value)) {
                    values.put(keyOf(field), value);
                }
            }
        }
        // HashMap order is not fixed, but each key travels next to its value, so reading does not
        // depend on the order.
        dest.writeInt(values.size());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    /**
     * Hands the values read from a Parcel to their holders, once, without sending events.
     */
    public final void takeParcelValues() {
        HashMap<String, Object> values;
        // Swapping the map out under the lock lets only one thread hand the values over; later
        // calls find null and do nothing.
        synchronized (this) {
            values = parcelValues;
            parcelValues = null;
        }
        if (values != null) {
            List<Field> fields = valueFields(getClass());
            for (Field field : fields) {
                Object holder = readField(field);
                String key = keyOf(field);
                // Keys with no matching holder are dropped, and holders without a key keep their
                // defaults.
                if (holder instanceof Value && values.containsKey(key)) {
                    ((Value<?>) holder).value = asValueClass((Value<?>) holder, values.get(key));
                }
            }
        }
    }

    /**
     * Only values a Parcel can carry are written; others (for example derived matrices) start
     * from their default again.
     */
    public static boolean isParcelValue(@Nullable Object value) {
        return value == null
                || value instanceof String
                || value instanceof Number
                || value instanceof Boolean
                || value instanceof Parcelable
                || value instanceof Serializable;
    }

    /**
     * A Parcel gives a list back as a plain ArrayList; a holder of a list subclass gets its own
     * class again, with the same items.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public static Object asValueClass(@NonNull Value<?> holder, @Nullable Object value) {
        // Example: a holder whose class is a list subclass with a public no-argument constructor
        // gets a new instance of that class filled from the ArrayList the Parcel returned; a value
        // that already has the holder's class is kept as it is.
        if (value instanceof List && holder.valueClass != null && List.class.isAssignableFrom(holder.valueClass)
                && !holder.valueClass.isInstance(value)) {
            try {
                List<Object> list = (List<Object>) holder.valueClass.newInstance();
                list.addAll((List<Object>) value);
                return list;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The list class " + holder.valueClass.getName() + " needs a public no-argument constructor", e);
            }
        }
        return value;
    }

    /**
     * Holder of one value of a settings object. Used from Kotlin as a property delegate; from Java
     * through {@link #get(Object)} and {@link #set(Object, Object)}, passing the settings object.
     *
     * @param <T> the type of the value
     */
    public static class Value<T> {
        /**
         * The type of the value, or null when it is only known from the default.
         */
        @Nullable
        public final Class<?> valueClass;
        @NonNull
        public final RevertStrategy strategy;
        /**
         * Whether the value belongs to the save state, so that undo and redo restore it and the
         * change checks see it.
         */
        public final boolean revertible;
        /**
         * The events sent when the value changes.
         */
        @NonNull
        public final String[] events;

        @Nullable
        public volatile Object value;

        /**
         * A holder made this way sends no events when it changes.
         */
        public Value(@Nullable T defaultValue, @Nullable Class<?> valueClass, @NonNull RevertStrategy strategy, boolean revertible) {
            this(defaultValue, valueClass, strategy, revertible, new String[0]);
        }

        public Value(@Nullable T defaultValue, @Nullable Class<?> valueClass, @NonNull RevertStrategy strategy, boolean revertible, @NonNull String event) {
            this(defaultValue, valueClass, strategy, revertible, new String[]{event});
        }

        public Value(@Nullable T defaultValue, @Nullable Class<?> valueClass, @NonNull RevertStrategy strategy, boolean revertible, @NonNull String[] events) {
            this.value = defaultValue;
            this.valueClass = valueClass;
            this.strategy = strategy;
            this.revertible = revertible;
            this.events = events;
        }

        public boolean isRevertible() {
            // A holder with strategy NONE stays out of save states even if it was created
            // revertible.
            return revertible && strategy != RevertStrategy.NONE;
        }

        /**
         * @param owner the settings object this holder belongs to
         */
        @SuppressWarnings("unchecked")
        public T get(@Nullable Object owner) {
            // Every read first hands over any pending Parcel values, so a holder never returns its
            // default while a parcelled value is still waiting.
            if (owner instanceof ImglySettings) {
                ((ImglySettings) owner).takeParcelValues();
            }
            return (T) value;
        }

        /**
         * Stores the value; if it differs from the old one, the owner sends this holder's events.
         *
         * @param owner the settings object this holder belongs to
         */
        public void set(@Nullable Object owner, @Nullable T newValue) {
            if (owner instanceof ImglySettings) {
                ((ImglySettings) owner).takeParcelValues();
            }
            Object oldValue = value;
            value = newValue;
            // Null to null is no change; other values are compared with their own equals, so
            // setting WHITE when the value is already WHITE sends nothing.
            boolean changed = oldValue == null ? newValue != null : !oldValue.equals(newValue);
            // Only an owner that is a StateObservable gets the events; with any other owner, or
            // null, the value still changes but nothing is sent.
            if (changed && owner instanceof StateObservable) {
                for (String event : events) {
                    ((StateObservable) owner).dispatchEvent(event);
                }
            }
        }

        /**
         * Kotlin's delegate convention calls this with the object whose property is being read.
         */
        public T getValue(@Nullable Object thisRef, @NonNull KProperty<?> property) {
            return get(thisRef);
        }

        public void setValue(@Nullable Object thisRef, @NonNull KProperty<?> property, @Nullable T newValue) {
            set(thisRef, newValue);
        }
    }
}
