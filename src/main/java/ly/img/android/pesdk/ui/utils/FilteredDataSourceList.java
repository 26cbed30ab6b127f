package ly.img.android.pesdk.ui.utils;

import java.util.List;

import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * A  DataSourceList which is synced to an other {@link #setSource(DataSourceArrayList)}.
 * The Filter supports only adding of none existing items.
 * This means that if an expected object was removed element inside the the "source" list
 * will ot be broke.
 */
public class FilteredDataSourceList<T> extends DataSourceArrayList<T> implements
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
   * Default empty source lets setSource unregister from it without a null check.
   */
  public DataSourceArrayList<T> source = new DataSourceArrayList<>();
  public FilteredDataSourceList.Filter<T> filter = null;

  /**
   * Remove all items from this wrapper list which are missing in the original source list
   */
  private void searchAndDestroyUnreferencedItems() {
    // The size is read once, so after removals get(i) can run past the end; the catch absorbs that
    // and i-- revisits the shifted item.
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
      // Inserts after the closest earlier source item present in this list, so the relative order
      // follows the source; otherwise at index 0.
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
    // Called before the source removes the item, so the index is still valid.
    remove(source.get(index));
  }

  @Override
  public void beforeListItemsRemoved(List originalList, int positionStart, int itemCount) {
    for (int end = positionStart + itemCount; positionStart < end; positionStart++) {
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
      // Without a filter every source item is accepted.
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
    if (filter != null && !filter.accept(item)) {
      // A rejected item is also removed here if this list already held it.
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
    // Guard against registering the same callback twice on one source.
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
   * The order will be the same in the effective scopy.
   *
   * @param filter filter to be applied
   */
  public void setFilter(FilteredDataSourceList.Filter<T> filter) {
    this.filter = filter;
    // Setting the filter immediately re-syncs this list against the source.
    invalidateWrapperList();
  }
}
