package ly.img.android.pesdk.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.GroupItem;
import com.renratro.android.obfuscated.IdItem;
import com.renratro.android.obfuscated.ItemContainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * DataSourceArrayList with search ability for {@link IdItem}
 * This list listens for adding removing items internaly to generate a hash map
 */
public class DataSourceIdItemList<T extends IdItem> extends DataSourceArrayList<T> {

  /**
   * Id index of the list items; a GroupItem is stored under every one of its ids and
   * ItemContainers are never stored. On duplicate ids the first item added keeps the key.
   */
  public final HashMap<String, T> hashMap = new HashMap<>();

  /**
   * Create a new DataSourceArrayList.<br/>
   * The initial capacity is specified by the parameter.
   *
   * @param capacity The initial capacity of the new list.
   */
  public DataSourceIdItemList(int capacity) {
    super(capacity);
  }

  /**
   * Create a new DataSourceIdItemList.<br/>
   */
  public DataSourceIdItemList() {
    super();
  }

  /**
   * Create a new DataSourceIdItemList. <br/>
   * See {@link DataSourceArrayList#DataSourceArrayList(Collection)}
   */
  public DataSourceIdItemList(@NonNull Collection<? extends T> copy) {
    super(copy);
  }

  @Override
  public T set(int i, T t) {
    T list = super.set(i, t);
    // Drops only the replaced item's own id; ids of a replaced GroupItem beyond getId() stay
    // mapped.
    hashMap.remove(list.getId());
    putIdOf(t);
    return list;
  }

  @Override
  public void add(int index, T object) {
    // Registered before insertion; since putIdOf never overwrites, an id already taken still
    // points to the earlier item.
    putIdOf(object);
    super.add(index, object);
  }

  @Override
  public boolean add(T object) {
    putIdOf(object);
    return super.add(object);
  }

  @Override
  public boolean addAll(Collection<? extends T> collection) {
    boolean b = super.addAll(collection);
    for (T t : collection) {
      putIdOf(t);
    }
    return b;
  }

  @Override
  public boolean addAll(int i, Collection<? extends T> collection) {
    boolean b = super.addAll(i, collection);
    for (T t : collection) {
      putIdOf(t);
    }
    return b;
  }

  public boolean remove(T object) {
    hashMap.remove(object.getId());
    return super.remove(object);
  }

  @Override
  public T remove(int index) {
    T item = super.remove(index);
    // A null entry, as a parcel may hold, has no id to drop.
    if (item != null) {
      hashMap.remove(item.getId());
    }
    return item;
  }

  @Override
  public void clear() {
    hashMap.clear();
    super.clear();
  }

  @Override
  public boolean removeAll(Collection<?> collection) {
    boolean b = super.removeAll(collection);
    for (Object object : collection) {
      if(object instanceof IdItem) {
        hashMap.remove(((IdItem) object).getId());
      }
    }
    return b;
  }

  @Override
  public void removeRange(int fromIndex, int toIndex) {
    for (int i = fromIndex; i < toIndex; i += 1) {
      // Ids are removed before the range is gone, while get(i) can still reach the items.
      hashMap.remove(get(i).getId());
    }
    super.removeRange(fromIndex, toIndex);
  }


  /**
   * Shortcut to find a IdItem by it's {@link IdItem#getId()}
   * Is the T Item is inside a {@link GroupItem} it will also match
   * any {@link GroupItem#getIds()}
   *
   * @param id id to search for
   * @return the matching item found or null
   */
  @Nullable
  public T findById(String id){
   return findById(id , false);
  }

  /**
   * Shortcut to find a IdItem by it's {@link IdItem#getId()}
   * Is the T item is inside a {@link GroupItem} it will also match
   * any {@link GroupItem#getIds()}
   *
   * @param id              id to search for
   * @param checkDataSource iterate through all possible nested lists
   * @return the matching item found or null
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public T findById(String id, boolean checkDataSource) {
    T match = hashMap.get(id);
    // Nested ItemContainers are searched only when asked, since containers themselves are never in
    // the hash map; the first container that matches wins.
    if (match == null && checkDataSource) {
        for (T item : this) {
          if (item instanceof ItemContainer) {
            match = (T) ((ItemContainer) item).getItemList().findById(id);
            if (match != null) {
              break;
            }
          }
        }
    }
    return match;
  }

  /**
   * Maps the id of the item, or every id of a {@link GroupItem}, to the item if not mapped yet.
   * Item containers are not mapped.
   *
   * @param item the item to register
   */
  @SuppressWarnings("unchecked")
  public void putIdOf(T item) {
    if (item == null || item instanceof ItemContainer) {
      return;
    } else if (item instanceof GroupItem) {
      for (String id : (Set<String>) ((GroupItem) item).getIds()) {
        if (!hashMap.containsKey(id)) {
          hashMap.put(id, item);
        }
      }
    } else if (!hashMap.containsKey(item.getId())) {
      hashMap.put(item.getId(), item);
    }
  }

  @Override
  public void set(List<T> t) {
    super.set(t);
    // Rebuilt from scratch after replacing the contents so no stale ids survive.
    hashMap.clear();
    for (T item : this) {
      putIdOf(item);
    }
  }

  /**
   * Create a DataSourceIdItemList from a parcel.<br/>
   * It will read the items with {@link Parcel#readValue(ClassLoader)}.
   *
   * @param parcel Parcel with content to read.
   * @param <T>    Type of the items
   * @return New list
   * @see #createTypedDataSourceIdItemList(Parcel, Parcelable.Creator)
   */
  @NonNull
  public static <T extends IdItem> DataSourceIdItemList<T> createTypedDataSourceIdItemList(Parcel parcel, ClassLoader loader) {
    int size = parcel.readInt();
    // A negative size is rejected here, while the Creator overload returns null for it instead.
    if (size < 0) {
      throw new RuntimeException("Is required to be not null");
    }
    DataSourceIdItemList<T> arrayList = new DataSourceIdItemList<T>(size);
    while (size > 0) {
      //noinspection unchecked
      arrayList.add((T) parcel.readValue(loader));
      size--;
    }
    return arrayList;
  }

  /**
   * Create a DataSourceIdItemList from a parcel.<br/>
   * It will read the items with {@link Parcelable.Creator#createFromParcel(Parcel)}.
   *
   * @param parcel Parcel with content to read.
   * @param <T>    Type of the items
   * @return New list
   */
  @NonNull
  public static <T extends IdItem> DataSourceIdItemList<T> createTypedDataSourceIdItemList(Parcel parcel, Parcelable.Creator<T> creator) {
    int size = parcel.readInt();
    if (size < 0) {
      //noinspection ConstantConditions
      return null;
    }
    DataSourceIdItemList<T> arrayList = new DataSourceIdItemList<>(size);
    while (size > 0) {
      // Each entry carries a presence flag; 0 stores a null entry, which putIdOf skips.
      if (parcel.readInt() != 0) {
        arrayList.add(creator.createFromParcel(parcel));
      } else {
        //noinspection ConstantConditions
        arrayList.add(null);
      }
      size--;
    }
    return arrayList;
  }
}
