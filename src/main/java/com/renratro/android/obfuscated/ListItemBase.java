/*
 * Adapts a list of ListItem entries to a RecyclerView without a fixed set of holder types. Each
 * new pair of layout and holder class gets the next view type number, and onCreateViewHolder
 * inflates the layout and builds the holder by reflection. Holders keep a reference back to the
 * adapter, through which their click and selection calls reach its single selection and listener.
 * Binding has a quick part and an optional background part, whose result is applied only while the
 * holder still shows the same entry. A DataSourceArrayList is followed only while the adapter is
 * attached to a RecyclerView.
 */
package com.renratro.android.obfuscated;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The adapter of the editor's option lists. Each item names its layout and the view holder class
 * that binds it; the adapter inflates the layout, creates the holder by its (View) constructor,
 * keeps one item selected and tells its listener about clicks. When the data is a
 * DataSourceArrayList, the adapter follows the list's changes while it is attached to a list view.
 */
public class ListItemBase extends RecyclerView.Adapter<ListItemBase.ListItemViewHolder> implements DataSourceArrayList.Callback {

    /**
     * Payload of a change that only moves the selection, so the holder is not bound again.
     */
    private static final Object SELECTION_PAYLOAD = new Object();

    /**
     * An entry of an editor list.
     */
    public interface ListItem {
        /**
         * The layout the entry is inflated from.
         */
        int getLayoutRes();

        /**
         * The holder class that binds the entry; it needs a public (View) constructor.
         */
        Class<? extends ListItemViewHolder> getViewHolderClass();

        /**
         * Whether a click on the entry makes it the selected one.
         */
        boolean isSelectable();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    /**
     * Never null: setData turns a null list into an empty one.
     */
    @NonNull
    private List<? extends ListItem> data = Collections.emptyList();
    /**
     * Compared by identity with the entries in the bind methods, but located with indexOf, which
     * uses equals.
     */
    @Nullable
    private ListItem selectedItem;
    private boolean animationsEnabled = true;
    /**
     * A raw type, so onItemClick receives whatever entry the holder was bound to.
     */
    @Nullable
    private OnItemClickListener onItemClickListener;
    /**
     * Set only between onAttachedToRecyclerView and onDetachedFromRecyclerView; whether the data
     * list's callback is registered depends on it.
     */
    @Nullable
    private RecyclerView recyclerView;
    /**
     * The view types handed out so far: a layout together with its holder class.
     */
    private final List<Integer> typeLayouts = new ArrayList<>();
    /**
     * Runs alongside typeLayouts: index i of both lists is view type i, and pairs are only ever
     * appended, so a type number keeps its meaning for the adapter's whole life.
     */
    private final List<Class<? extends ListItemViewHolder>> typeHolders = new ArrayList<>();

    /**
     * Shows these items. A DataSourceArrayList is followed: its changes update the list view.
     */
    public void setData(@Nullable List<? extends ListItem> data) {
        // Unsubscribes from the old list first, so a replaced list no longer sends its changes
        // here; with no RecyclerView attached, no callback was registered.
        if (recyclerView != null && this.data instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) this.data).removeCallback(this);
        }
        this.data = data != null ? data : Collections.<ListItem>emptyList();
        if (recyclerView != null && this.data instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) this.data).addCallback(this);
        }
        // A full refresh, because the old and the new list share no positions.
        notifyDataSetChanged();
    }

    @NonNull
    public List<? extends ListItem> getData() {
        return data;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Nullable
    public ListItem getItem(int position) {
        // Gives null for a position outside the list instead of throwing as data.get would.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public int indexOf(@Nullable Object item) {
        // Uses equals and gives -1 when no entry matches.
        return data.indexOf(item);
    }

    /**
     * Whether a change of the selection is told to the holders as a selection change, which they
     * animate, or as a plain new binding.
     */
    public void setAnimationsEnabled(boolean animationsEnabled) {
        this.animationsEnabled = animationsEnabled;
    }

    /**
     * Marks this item as the selected one; the holders of the old and the new selection are told.
     */
    public void setSelection(@Nullable ListItem item) {
        ListItem oldItem = selectedItem;
        selectedItem = item;
        // An identity check, so choosing the selected entry again notifies nothing. The field is
        // set before the notifications, so any bind of these rows already reads the new selection.
        if (oldItem != item) {
            int oldIndex = indexOf(oldItem);
            if (oldIndex >= 0) {
                // With animations on, the payload lets onBindViewHolder change only the selected
                // state, while null asks for a full bind; moving from index 2 to index 5 notifies
                // both rows.
                notifyItemChanged(oldIndex, animationsEnabled ? SELECTION_PAYLOAD : null);
            }
            int newIndex = indexOf(item);
            if (newIndex >= 0) {
                notifyItemChanged(newIndex, animationsEnabled ? SELECTION_PAYLOAD : null);
            }
        }
    }

    @Nullable
    public ListItem getSelection() {
        return selectedItem;
    }

    public int getSelectedIndex() {
        return indexOf(selectedItem);
    }

    /**
     * Binds the item again, for example after its values changed.
     */
    public void invalidateItem(@Nullable ListItem item) {
        int index = indexOf(item);
        if (index >= 0) {
            // Sent without a payload, so the holder runs the full bind.
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A linear search over the pairs seen so far. The first new pair becomes type 0, and the
        // third new pair becomes type 2.
        ListItem item = data.get(position);
        int layout = item.getLayoutRes();
        Class<? extends ListItemViewHolder> holderClass = item.getViewHolderClass();
        for (int type = 0; type < typeLayouts.size(); type++) {
            // The Integer from the list is unboxed, so layouts compare by value; holder classes
            // compare by identity.
            if (typeLayouts.get(type) == layout && typeHolders.get(type) == holderClass) {
                return type;
            }
        }
        typeLayouts.add(layout);
        typeHolders.add(holderClass);
        return typeLayouts.size() - 1;
    }

    @NonNull
    @Override
    public ListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an index into the two type lists, which getItemViewType filled before
        // RecyclerView asked for a holder of this type.
        View view = LayoutInflater.from(parent.getContext()).inflate(typeLayouts.get(viewType), parent, false);
        ListItemViewHolder holder;
        try {
            // getConstructor finds only a public constructor whose single parameter is View.
            holder = typeHolders.get(viewType).getConstructor(View.class).newInstance(view);
        } catch (InvocationTargetException e) {
            // The holder's constructor itself threw, so its own exception is kept as the cause.
            throw new RuntimeException("Can't create " + typeHolders.get(viewType).getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            // Covers every other reflective failure, such as a missing constructor, an abstract
            // class or a denied access.
            throw new RuntimeException(typeHolders.get(viewType).getName() + " needs a public (View) constructor", e);
        }
        // The back reference lets the holder's dispatch methods reach this adapter.
        holder.adapter = this;
        RecyclerView.LayoutManager layoutManager = recyclerView != null ? recyclerView.getLayoutManager() : null;
        // Worked out once per holder; a missing layout manager gives false, and a later change of
        // orientation does not reach holders that already exist.
        holder.isInVerticalLayout = layoutManager instanceof LinearLayoutManager
            && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ListItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only a batch made entirely of selection payloads skips the full bind. A null or any
        // other payload, and RecyclerView may hand over several at once, falls back to the full
        // bind.
        if (!payloads.isEmpty() && !payloads.contains(null) && allSelection(payloads)) {
            // An identity check, as in the full bind.
            holder.setSelectedState(data.get(position) == selectedItem);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    private static boolean allSelection(List<Object> payloads) {
        for (Object payload : payloads) {
            if (payload != SELECTION_PAYLOAD) {
                return false;
            }
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ListItemViewHolder holder, int position) {
        ListItem item = data.get(position);
        // Set before the bind, so the check on the background result and the dispatch methods see
        // the current entry.
        holder.boundItem = item;
        // Read before bindData, so a change to receiveTouches made inside bindData takes effect
        // only on the next bind.
        holder.itemView.setEnabled(holder.receiveTouches);
        holder.itemView.setClickable(holder.receiveTouches);
        holder.bindData(item);
        holder.setSelectedState(item == selectedItem);
        // Started last, after the quick bind, so the entry shows its quick data while the slow
        // part loads.
        holder.loadAsyncData(item);
    }

    /**
     * An entry shown in an editor receives the editor's events (those its listener handler in the
     * accessor map declares) while its view is in the window.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ListItemViewHolder holder) {
        holder.isAttached = true;
        StateHandler stateHandler = findStateHandler(holder);
        if (stateHandler != null) {
            // Registered while attached and unregistered on detach, so a holder scrolled out of
            // view gets no editor events.
            stateHandler.registerListener(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ListItemViewHolder holder) {
        holder.isAttached = false;
        StateHandler stateHandler = findStateHandler(holder);
        if (stateHandler != null) {
            stateHandler.unregisterListener(holder);
        }
    }

    @Nullable
    private static StateHandler findStateHandler(@NonNull ListItemViewHolder holder) {
        try {
            // The handler is looked up again from the view's context on every call rather than
            // kept.
            return StateHandler.findInViewContext(holder.itemView.getContext());
        } catch (StateHandler.StateHandlerNotFoundException e) {
            // A list outside an editor has no events to receive.
            return null;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Subscribes only while attached, in step with onDetachedFromRecyclerView; setData keeps
        // the two in step when the list is replaced while attached.
        if (data instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) data).addCallback(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (data instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) data).removeCallback(this);
        }
        // Cleared after unsubscribing; setData reads it to decide whether to touch the callbacks.
        this.recyclerView = null;
    }

    @SuppressWarnings("unchecked")
    void dispatchSelection(ListItemViewHolder holder) {
        // boundItem is the entry of this holder's last full bind, or null before the first one.
        ListItem item = (ListItem) holder.boundItem;
        // Selection is separate from the click report, so an entry that cannot be selected can
        // still report its click through dispatchOnItemClick.
        if (item != null && item.isSelectable()) {
            setSelection(item);
        }
    }

    @SuppressWarnings("unchecked")
    void dispatchOnItemClick(ListItemViewHolder holder) {
        if (onItemClickListener != null && holder.boundItem != null) {
            onItemClickListener.onItemClick(holder.boundItem);
        }
    }

    //MARK: DataSourceArrayList.Callback
    //=================================================================================

    @Override
    public void beforeListItemRemoved(List list, int index) {
    }

    /**
     * Nothing is needed before a removal; the removal itself comes through listItemsRemoved.
     */
    @Override
    public void beforeListItemsRemoved(List list, int positionStart, int itemCount) {
    }

    @Override
    public void listInvalid(List list) {
        // The list gives no detail of what changed, so everything is bound again.
        notifyDataSetChanged();
    }

    @Override
    public void listItemAdded(List list, int index) {
        // The list's indexes serve directly as adapter positions, because the adapter shows the
        // list one entry per row.
        notifyItemInserted(index);
    }

    @Override
    public void listItemsAdded(List list, int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void listItemRemoved(List list, int index) {
        notifyItemRemoved(index);
    }

    @Override
    public void listItemsRemoved(List list, int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void listItemChanged(List list, int index) {
        notifyItemChanged(index);
    }

    /**
     * Binds one entry. {@link #bindData(Object)} runs at once on the main thread; the data that
     * takes longer, such as a thumbnail, is made by {@link #createAsyncData(Object)} on the worker
     * thread and handed to {@link #bindData(Object, Object)} when the holder still shows the entry.
     *
     * @param <T> the entry type
     * @param <D> the type of the data made on the worker thread
     */
    public abstract static class ListItemViewHolder<T, D> extends RecyclerView.ViewHolder {
        /**
         * Pixels per dp of the screen.
         */
        public final float uiDensity;
        /**
         * Whether the list runs from top to bottom.
         */
        public boolean isInVerticalLayout;
        /**
         * Whether the entry takes touches; a holder clears it for entries that only fill space.
         */
        public boolean receiveTouches = true;
        /**
         * Whether the holder's view is in the window.
         */
        public boolean isAttached;
        /**
         * Set by onCreateViewHolder; for a holder created anywhere else it stays null, and the
         * dispatch methods then do nothing.
         */
        @Nullable
        ListItemBase adapter;
        /**
         * The entry of the latest full bind, compared by identity when the background result comes
         * back.
         */
        @Nullable
        T boundItem;

        public ListItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Read once per holder; at a density of 2, 8 dp is 16 px.
            uiDensity = itemView.getResources().getDisplayMetrics().density;
        }

        public abstract void setSelectedState(boolean isSelected);

        public abstract void bindData(T data);

        /**
         * Binds the data made by {@link #createAsyncData(Object)}; called only when there is some.
         */
        public void bindData(T data, D asyncData) {
        }

        /**
         * Makes the data that takes long to make, on the worker thread; null for none.
         */
        @Nullable
        public D createAsyncData(T data) {
            return null;
        }

        /**
         * The state handler of the editor the list is shown in.
         */
        @NonNull
        public StateHandler getStateHandler() {
            try {
                return StateHandler.findInViewContext(itemView.getContext());
            } catch (StateHandler.StateHandlerNotFoundException e) {
                // A holder outside an editor fails here, while the adapter's own lookup gives null
                // in that case.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Makes the entry the selected one of its list, when the entry can be selected.
         */
        public void dispatchSelection() {
            if (adapter != null) {
                adapter.dispatchSelection(this);
            }
        }

        /**
         * Tells the list's listener that the entry was clicked.
         */
        public void dispatchOnItemClick() {
            if (adapter != null) {
                adapter.dispatchOnItemClick(this);
            }
        }

        /**
         * Binds the entry again, after its values changed.
         */
        public void dispatchInvalidate() {
            // Only a bound value that is an adapter ListItem can be bound again through
            // invalidateItem; any other value is ignored.
            if (adapter != null && boundItem instanceof ListItem) {
                adapter.invalidateItem((ListItem) boundItem);
            }
        }

        void loadAsyncData(final T item) {
            // The name is built from this holder's identity hash, so all loads of one holder share
            // one name and different holders' loads have different names.
            new ThreadUtils.ReplaceThreadRunnable("ListItemAsyncData" + System.identityHashCode(this)) {
                @Override
                public void run() {
                    // Runs on the worker thread, so createAsyncData must not touch views.
                    final D asyncData = createAsyncData(item);
                    // A null result means there is nothing to bind, so the main thread is not
                    // called.
                    if (asyncData != null) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The holder may have been bound to another entry meanwhile.
                                if (boundItem == item) {
                                    bindData(item, asyncData);
                                }
                            }
                        });
                    }
                }
            }.enqueue();
        }
    }
}
