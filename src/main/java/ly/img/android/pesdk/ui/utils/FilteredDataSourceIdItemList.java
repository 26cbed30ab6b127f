package ly.img.android.pesdk.ui.utils;

import com.renratro.android.obfuscated.IdItem;

import java.util.List;

import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * A  DataSourceIdItemList which is synced to an other {@link #setSource(DataSourceArrayList)}.
 * This extends {@link DataSourceIdItemList} to be in the same search scope.
 * The Filter supports only add of none existing items.
 * This means that if an expected object was removed or recreated inside the the "source" list
 * will ot be broke.
 */
public class FilteredDataSourceIdItemList<T extends IdItem> extends DataSourceIdItemList<T> implements
    DataSourceArrayList.Callback {

  /**
   * The Filter lets you filter out unwanted items from the source list
   */
  public interface Filter<T> {
    /**
     * When returned {@code true} the item will added or keep in this list other wise not.
     *
     * @param item the item which get checked
     * @return accept the item or not
     */
    boolean accept(T item);
  }

  /**
   * Starts with an empty placeholder source so setSource can always unregister from the previous
   * one.
   */
  public DataSourceArrayList<T> source = new DataSourceArrayList<>();
  public FilteredDataSourceIdItemList.Filter<T> filter = null;

  /**
   * Remove all items from this wrapper list which are missing in the original source list
   */
  private void searchAndDestroyUnreferencedItems() {
    // Removals shrink the list while the size stays fixed, so reads past the end throw and are
    // swallowed; i-- rechecks the item that moved into the current slot.
    int size = size();
    for (int i = 0; i < size; i += 1) {
      try {
        if (!source.contains(get(i))) {
          remove(i);
          i--;
        }
      } catch (Exception e) {
        // The size read before the loop can exceed the list after removals
      }
    }
  }

  private void addItemFromSource(int index) {
    T item = source.get(index);
    // Search the previous item of the added item on the source list.
    // Normal at the same place
    for (int i = index - 1; i >= 0; i -= 1) {
      // Places the new item after its nearest earlier neighbour from the source that is also in
      // this list, keeping the source order; with no such neighbour it goes first.
      int found = indexOf(source.get(i));
      if (found > -1) {
        add(found + 1, item);
        return;
      }
    }
    add(0, item);
  }

  @Override
  public void beforeListItemRemoved(List originalList, int index) {
    // Must run before removal while the source still holds the item at this index.
    remove(source.get(index));
  }

  @Override
  public void beforeListItemsRemoved(List originalList, int positionStart, int itemCount) {
    int end = positionStart + itemCount;
    for (; positionStart < end; positionStart++) {
      remove(source.get(positionStart));
    }
  }

  /**
   * Sync the source list to this list.
   */
  public void invalidateWrapperList() {
    int size = source.size();
    for (int i = 0; i < size; i += 1) {
      T item = source.get(i);
      boolean contains = contains(item);
      // A null filter accepts every item.
      boolean accept = filter == null || filter.accept(item);
      if (accept && !contains) {
        addItemFromSource(i);
      } else if (!accept && contains) {
        remove(item);
      }
    }
    searchAndDestroyUnreferencedItems();
  }

  @Override
  public void listInvalid(List originalList) {
    invalidateWrapperList();
  }

  @Override
  public void listItemAdded(List originalList, int index) {
    T item = source.get(index);
    // Rejected items are removed in case they were present before.
    if (filter != null && !filter.accept(item)) {
      this.remove(item);
    } else {
      addItemFromSource(index);
    }
  }

  @Override
  public void listItemsAdded(List originalList, int positionStart, int itemCount) {
    int end = positionStart + itemCount;
    while (positionStart < end) {
      listItemAdded(originalList, positionStart);
      positionStart += 1;
    }
  }

  @Override
  public void listItemRemoved(List originalLis, int index) {
    // Handled inside beforeListItemRemoved
  }

  @Override
  public void listItemsRemoved(List originalList, int positionStart, int itemCount) {
    // Handled inside beforeListItemsRemoved
  }

  @Override
  public void listItemChanged(List originalList, int index) {
    searchAndDestroyUnreferencedItems();
    T item = source.get(index);
    boolean removeStillExists = contains(item);

    boolean accept = filter == null || filter.accept(item);
    if (accept && !removeStillExists) {
      addItemFromSource(index);
    } else if (!accept && removeStillExists) {
      remove(item);
    }
  }

  /**
   * Set the source list to be mirrored to and by this filtered list
   *
   * @param source the new source list
   */
  @SuppressWarnings("SuspiciousMethodCalls")
  public void setSource(DataSourceArrayList<T> source) {
    // Re-setting the same source does nothing, so the callback is never registered twice.
    if (this.source != source) {
      this.source.removeCallback(this);
      this.source = source;
      this.source.addCallback(this);
    }
  }

  /**
   * Set a filter for limit the content the same list.
   * This will mirror all changes done to the {@link #setSource(DataSourceArrayList)}
   * every time the filter gets invalidate.
   * But the content of this list can only have ids that are in the source list.
   * The order will be the same in the effective scopy.
   *
   * @param filter filter to be applied
   */
  public void setFilter(FilteredDataSourceIdItemList.Filter<T> filter) {
    this.filter = filter;
    // Applying a filter resyncs right away, which adds items accepted now and drops rejected ones.
    invalidateWrapperList();
  }
}
