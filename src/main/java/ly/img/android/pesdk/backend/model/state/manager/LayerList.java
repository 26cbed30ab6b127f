/*
 * Extends an ArrayList of layer settings so that, when the license state reports a watermark for
 * the settings' product, one extra watermark layer sits after the stored layers: size() counts it
 * and get() returns it at index super.size(). Iteration uses iterators from a fixed pool owned by
 * this list. obtainIterator takes a pooled one under a lock on the pool array, or builds a new
 * one. An iterator goes back into the pool when hasNext first returns false, so one abandoned
 * before its end is not reused.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.Layer;
import com.renratro.android.obfuscated.WatermarkLayer;

import java.util.ArrayList;
import java.util.Iterator;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * This list extension helps to manage the Watermark.
 * <p> The watermark is present at the last index of the list as an extra item.
 */
public final class LayerList extends ArrayList<LayerListSettings.LayerSettings> {

    /**
     * Pool capacity; when all 40 slots are full, returnToPool stores nothing and the finished
     * iterator is simply dropped.
     */
    public static final int REUSE_COUNT = 40;
    // Finished iterators are kept here to be reused
    public final ReusableIterator[] reusePool = new ReusableIterator[REUSE_COUNT];


    /**
     * Decided once in the constructor; later license changes do not add or remove the watermark.
     */
    public final boolean hasWatermark;
    public LayerListSettings.LayerSettings watermarkSettings;

    public LayerList(final LayerListSettings settings) {
        hasWatermark = ly.img.android.LicenseState.getInstance().hasWatermark(settings.getProduct());
        // The watermark layer binds itself to the state handler on its first isAttached call and
        // then always reports attached. It is never referenceable, never skips rendering, counts
        // as a UI layer and draws through WatermarkLayer.
        watermarkSettings = hasWatermark ? new LayerListSettings.LayerSettings() {
            @Override
            public boolean isAttached() {
                if (!super.isAttached()) {
                    bind(settings.getStateHandler());
                }
                return true;
            }

            @Override
            public boolean isReferenceable() {
                return false;
            }

            @Override
            public boolean shouldSkipRender() {
                return false;
            }

            @Override
            public boolean isUiLayer() {
                return true;
            }

            @NonNull
            @Override
            public Layer createListener() {
                return new WatermarkLayer(settings.getStateHandler());
            }

            @Nullable
            @Override
            public String getTitle() {
                return null;
            }
        } : null;
    }

    @NonNull
    @Override
    public final Iterator<LayerListSettings.LayerSettings> iterator() {
        return obtainIterator();
    }

    /**
     * Only pooled iterators are taken, and each is reset to this list. The pool is this list's own,
     * since an iterator reads the list it was made for.
     */
    public ReusableIterator obtainIterator() {
        synchronized (reusePool) {
            ReusableIterator iterator;
            for (int i = 0; i < REUSE_COUNT; i++) {
                iterator = reusePool[i];
                if (iterator != null) {
                    // The slot is emptied under the lock, so two threads can never take the same
                    // iterator.
                    reusePool[i] = null;
                    if (iterator.isPooled()) {
                        iterator.reset();
                        return iterator;
                    }
                }
            }
        }

        return new ReusableIterator();
    }

    @Override
    public int size() {
        // For example, 3 stored layers plus a watermark give a size of 4.
        return super.size() + (hasWatermark ? 1 : 0);
    }

    /**
     * Index of the last stored layer, leaving out the watermark; -1 when nothing is stored.
     */
    public int topLayerIndex() {
        return super.size() - 1;
    }

    @Override
    public LayerListSettings.LayerSettings get(int index) {
        // With 3 stored layers and a watermark, get(3) returns the watermark; every other index
        // goes to ArrayList.get.
        return index == super.size() && hasWatermark ? watermarkSettings : super.get(index);
    }

    public class ReusableIterator implements Iterator<LayerListSettings.LayerSettings> {
        public volatile boolean pooled = false;

        public final boolean isPooled() {
            return pooled;
        }

        public int layerCount;
        public int cursor;

        {
            // Runs on creation so a new iterator starts at 0 with the list's current size.
            reset();
        }

        public void reset() {
            // hasNext compares against this snapshot, not the live size, so layers added during
            // iteration are not visited.
            layerCount = size();
            cursor = 0;
        }

        @Override
        public boolean hasNext() {
            if (cursor < layerCount) {
                return true;
            } else {
                // Reaching the end is the only point where an iterator goes back into the pool.
                this.returnToPool();
                return false;
            }
        }

        public void returnToPool() {
            if (!pooled) {
                this.pooled = true;
                synchronized (reusePool) {
                    for (int i = 0; i < REUSE_COUNT; i++) {
                        if (reusePool[i] == null) {
                            reusePool[i] = this;
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public LayerListSettings.LayerSettings next() {
            return get(cursor++);
        }
    }
}
