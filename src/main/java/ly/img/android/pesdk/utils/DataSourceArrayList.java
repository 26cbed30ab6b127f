/*
 * Each mutating override lets ArrayList make the change first and then reports its position and
 * extent to every registered callback. Removals also report just before the change, while the
 * removed items can still be read. Changes that scatter over the list (removeAll, retainAll, the
 * bulk set) are reported only as listInvalid. Callbacks live in a copy-on-write list, so a
 * callback may add or remove callbacks while being notified; the running loop keeps the snapshot
 * it started with.
 */
package ly.img.android.pesdk.utils;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ArrayList that tells its callbacks about every change, so list views and filtered copies of
 * the list can follow it.
 *
 * @param <T> the item type
 */
public class DataSourceArrayList<T> extends ArrayList<T> {

    /**
     * Told about the changes of a DataSourceArrayList. Ranges are given by their first position
     * and the number of items.
     */
    public interface Callback {
        void beforeListItemRemoved(List list, int index);

        void beforeListItemsRemoved(List list, int positionStart, int itemCount);

        void listInvalid(List list);

        void listItemAdded(List list, int index);

        void listItemsAdded(List list, int positionStart, int itemCount);

        void listItemRemoved(List list, int index);

        void listItemsRemoved(List list, int positionStart, int itemCount);

        void listItemChanged(List list, int index);
    }

    @NonNull
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();

    public DataSourceArrayList() {
        super();
    }

    public DataSourceArrayList(int capacity) {
        super(capacity);
    }

    public DataSourceArrayList(@NonNull Collection<? extends T> copy) {
        super(copy);
    }

    /**
     * Reads a list written with Parcel.writeList.
     */
    @NonNull
    public static <T> DataSourceArrayList<T> createTypedDataSourceArrayList(@NonNull Parcel parcel, @Nullable ClassLoader classLoader) {
        DataSourceArrayList<T> list = new DataSourceArrayList<>();
        parcel.readList(list, classLoader);
        return list;
    }

    public void addCallback(@NonNull Callback callback) {
        // addIfAbsent keeps a callback from being registered twice and so notified twice for one
        // change.
        callbacks.addIfAbsent(callback);
    }

    public void removeCallback(@NonNull Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean add(T item) {
        boolean added = super.add(item);
        // The appended item sits at the end, so if the list holds 4 items after the add, the
        // callbacks get index 3.
        int index = size() - 1;
        for (Callback callback : callbacks) {
            callback.listItemAdded(this, index);
        }
        return added;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        for (Callback callback : callbacks) {
            callback.listItemAdded(this, index);
        }
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> items) {
        // The start is read before adding: appending 3 items to a list of 5 reports positionStart
        // 5 and itemCount 3. An empty collection reports nothing, since super.addAll then returns
        // false.
        int start = size();
        boolean added = super.addAll(items);
        if (added) {
            for (Callback callback : callbacks) {
                callback.listItemsAdded(this, start, items.size());
            }
        }
        return added;
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> items) {
        boolean added = super.addAll(index, items);
        if (added) {
            for (Callback callback : callbacks) {
                callback.listItemsAdded(this, index, items.size());
            }
        }
        return added;
    }

    @Override
    public T set(int index, T item) {
        // listItemChanged is sent even when the new item equals the old one.
        T old = super.set(index, item);
        for (Callback callback : callbacks) {
            callback.listItemChanged(this, index);
        }
        return old;
    }

    @Override
    public T remove(int index) {
        // The before-callbacks run while the item is still at index, so they can read it.
        for (Callback callback : callbacks) {
            callback.beforeListItemRemoved(this, index);
        }
        T removed = super.remove(index);
        for (Callback callback : callbacks) {
            callback.listItemRemoved(this, index);
        }
        return removed;
    }

    @Override
    public boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        // Goes through remove(int), so the callbacks see this removal like any other.
        remove(index);
        return true;
    }

    @Override
    public void clear() {
        int count = size();
        // Clearing an empty list notifies no one.
        if (count == 0) {
            return;
        }
        for (Callback callback : callbacks) {
            callback.beforeListItemsRemoved(this, 0, count);
        }
        super.clear();
        for (Callback callback : callbacks) {
            callback.listItemsRemoved(this, 0, count);
        }
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        // subList(from, to).clear() on this list ends up here: removing 2 to 5 reports
        // positionStart 2 and itemCount 3. An empty range notifies no one.
        int count = toIndex - fromIndex;
        if (count <= 0) {
            return;
        }
        for (Callback callback : callbacks) {
            callback.beforeListItemsRemoved(this, fromIndex, count);
        }
        super.removeRange(fromIndex, toIndex);
        for (Callback callback : callbacks) {
            callback.listItemsRemoved(this, fromIndex, count);
        }
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> items) {
        // The removed items can sit anywhere in the list, so no single range describes the change
        // and the whole list is reported invalid.
        boolean changed = super.removeAll(items);
        if (changed) {
            notifyInvalid();
        }
        return changed;
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> items) {
        boolean changed = super.retainAll(items);
        if (changed) {
            notifyInvalid();
        }
        return changed;
    }

    /**
     * Replaces the whole content with the given items; the callbacks are told the list is invalid.
     */
    public void set(@NonNull List<T> items) {
        // The super methods skip the per-item callbacks, so a replacement sends only one
        // listInvalid, even when the new content is empty.
        super.clear();
        super.addAll(items);
        notifyInvalid();
    }

    /**
     * Tells the callbacks that the whole list may have changed.
     */
    public void notifyInvalid() {
        for (Callback callback : callbacks) {
            callback.listInvalid(this);
        }
    }
}
