/*
 * Records a painting as an ordered list of chunks, each begun with a brush and then fed points,
 * and reports every change to registered listeners. A caller starts a chunk, which becomes the
 * current one and is appended to the list, adds points to it, and ends it with finishCurrentChunk
 * or discards it with removeCurrentChunk. Changes to the chunk list made here run while holding
 * the list's own lock, so copies and replacements see a consistent list. Parceling stores only the
 * chunk list; the listeners and the current chunk are not written.
 */
package ly.img.android.pesdk.backend.brush.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.Brush;
import com.renratro.android.obfuscated.ChunkHolder;
import com.renratro.android.obfuscated.ListenerList;
import com.renratro.android.obfuscated.PaintingChunk;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Painting implements Parcelable, ChunkHolder<Painting.PaintingChunkList> {

    /**
     * Listeners are not parceled and play no part in equals or hashCode.
     */
    public PaintingListenerList listeners = new PaintingListenerList();

    /**
     * Chunk that receives addPoint calls; null whenever no stroke is open.
     */
    public PaintingChunk currentChunk;
    public PaintingChunkList chunks;

    public Painting() {
        chunks = new PaintingChunkList();
    }

    public void removeListener(@NonNull PaintingListener listener) {
        listeners.remove(listener);
    }

    public void reset() {
        chunks.lock();
        try {
            chunks.clear();
        } finally {
            chunks.unlock();
        }
        PaintingListenerList.firePaintingModified(listeners, this);
    }

    /**
     * Marks the open chunk finished and leaves it in the list; no listener is told. Returns true
     * only if a chunk was open, which startChunk uses to warn.
     */
    public boolean finishCurrentChunk() {
        if (currentChunk != null) {
            currentChunk.finish();
            currentChunk = null;
            return true;
        }
        return false;
    }

    @NonNull
    public PaintingChunkList getChunks() {
        return chunks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Painting.class != o.getClass()) {
            return false;
        }

        Painting painting = (Painting) o;

        // Equality depends on the chunk lists alone, and those compare their chunks by identity.
        return chunks != null ? chunks.equals(painting.chunks) : painting.chunks == null;

    }

    /**
     * Only an open, unfinished chunk is taken out of the list. Listeners get the removed chunk
     * through the chunk-finished event, which also sends onPointAdded, before the current chunk is
     * cleared.
     */
    public boolean removeCurrentChunk() {
        if (currentChunk != null && !currentChunk.isFinished()) {
            chunks.lock();
            try {
                chunks.remove(currentChunk);
            } finally {
                chunks.unlock();
            }
            PaintingListenerList.fireChunkFinished(listeners, this, currentChunk);
            currentChunk = null;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return chunks != null ? chunks.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the chunk list; the Parcel constructor reads it back with readList in the
        // same order.
        dest.writeList(this.chunks);
    }

    /**
     * Takes point[0] as x and point[1] as y; further entries are ignored.
     */
    public void addPoint(float[] point) {
        addPoint(point[0], point[1]);
    }

    public Painting(Parcel in) {
        this.chunks = new PaintingChunkList();
        in.readList(this.chunks, PaintingChunk.class.getClassLoader());
    }

    /**
     * Throws IllegalStateException if no chunk is open, for example right after finishCurrentChunk
     * or removeCurrentChunk.
     */
    public void addPoint(float x, float y) {
        if (currentChunk == null) {
            throw new IllegalStateException(
                    "You need to call #startPaintChunk(Brush), before you can add Points");
        }
        currentChunk.addPoint(x, y);
        PaintingListenerList.firePointAdded(listeners, this);
    }

    /**
     * Synchronized on this painting. A chunk still open is finished first and stays in the list,
     * then the new chunk is appended under the list lock and listeners are told before it is
     * returned.
     */
    public synchronized PaintingChunk startChunk(Brush brush) {
        if (finishCurrentChunk()) {
            Log.w("BRUSH", "Warning: old PaintChuck not finalized");
        }

        currentChunk = new PaintingChunk(brush);
        chunks.lock();
        try {
            chunks.add(currentChunk);
        } finally {
            chunks.unlock();
        }
        PaintingListenerList.fireChunkStarted(listeners, this, currentChunk);
        return currentChunk;
    }

    public void addListener(@NonNull PaintingListener listener) {
        listeners.add(listener);
    }

    public static final Parcelable.Creator<Painting> CREATOR = new Parcelable.Creator<Painting>() {
        public Painting createFromParcel(Parcel source) {
            return new Painting(source);
        }

        public Painting[] newArray(int size) {
            return new Painting[size];
        }
    };

    @Override
    public Painting.PaintingChunkList copyChunks() {
        return new PaintingChunkList(chunks);
    }

    @Override
    public void setChunks(Painting.PaintingChunkList paintingChunks) {
        // Replaces the contents in place, so anyone holding this list object sees the new chunks;
        // listeners then get a modified event.
        this.chunks.set(paintingChunks);
        PaintingListenerList.firePaintingModified(listeners, this);
    }

    public static class PaintingChunkList extends ArrayList<PaintingChunk> {
        /**
         * Fair reentrant lock, so a thread that already holds it can call lock, set or the copy
         * constructor again without blocking.
         */
        public final Lock locked = new ReentrantLock(true);

        public PaintingChunkList() {
        }

        public PaintingChunkList lock() {
            locked.lock();
            return this;
        }

        public PaintingChunkList unlock() {
            locked.unlock();
            return this;
        }

        public PaintingChunkList(PaintingChunkList paintingChunks) {
            // The source is locked inside the super call, before ArrayList copies its elements,
            // and released right after.
            super(paintingChunks.lock());
            paintingChunks.unlock();
        }

        /**
         * Locks this list, then the source, so both stay unchanged while the contents are swapped.
         */
        public void set(PaintingChunkList paintingChunks) {
            lock();
            paintingChunks.lock();
            try {
                clear();
                addAll(paintingChunks);
            } finally {
                unlock();
                paintingChunks.unlock();
            }
        }

        @Nullable
        public PaintingChunk last() {
            int i = size();
            // Returns the most recently added chunk, or null for an empty list.
            return i > 0 ? get(i - 1) : null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || PaintingChunkList.class != o.getClass()) {
                return false;
            }

            PaintingChunkList paintingChunks = (PaintingChunkList) o;

            // Locks this list before the other one, in the same order as set().
            lock();
            paintingChunks.lock();

            if (paintingChunks == this) {
                paintingChunks.unlock();
                unlock();
                return true;
            }
            if (paintingChunks.size() != size()) {
                paintingChunks.unlock();
                unlock();
                return false;
            }

            // Uses reference comparison, so two lists holding equal but distinct chunk objects are
            // not equal; e.g. a copyChunks result equals its source because it holds the same
            // objects.
            for (int i = 0; i < size(); i++) {
                if (paintingChunks.get(i) != get(i)) {
                    paintingChunks.unlock();
                    unlock();
                    return false;
                }
            }
            paintingChunks.unlock();
            unlock();

            return true;
        }
    }


    /**
     * The static fire methods only forward to the matching notify method on the given list.
     */
    public static final class PaintingListenerList extends ListenerList<PaintingListener> {
        public PaintingListenerList() {
        }

        public static void firePaintingModified(PaintingListenerList listeners, Painting painting) {
            listeners.notifyPaintingModified(painting);
        }

        public final void notifyPaintingModified(@NonNull Painting painting) {
            for (PaintingListener paintingListener : this) {
                paintingListener.onPaintingModified(painting);
            }
        }

        public static void fireChunkStarted(PaintingListenerList listeners, Painting painting, PaintingChunk currentChunk) {
            listeners.notifyChunkStarted(painting, currentChunk);
        }

        public final void notifyChunkStarted(@NonNull Painting painting, PaintingChunk currentChunk) {
            for (PaintingListener paintingListener : this) {
                paintingListener.onChunkStarted(painting, currentChunk);
            }
        }

        public static void firePointAdded(PaintingListenerList listeners, Painting painting) {
            listeners.notifyPointAdded(painting);
        }

        public final void notifyPointAdded(@NonNull Painting painting) {
            for (PaintingListener paintingListener : this) {
                paintingListener.onPointAdded(painting);
            }
        }

        public static void fireChunkFinished(PaintingListenerList listeners, Painting painting, PaintingChunk currentChunk) {
            listeners.notifyChunkFinished(painting, currentChunk);
        }

        /**
         * Each listener gets onChunkFinished followed by onPointAdded for the same painting.
         */
        public final void notifyChunkFinished(@NonNull Painting painting, PaintingChunk currentChunk) {
            for (PaintingListener paintingListener : this) {
                paintingListener.onChunkFinished(painting, currentChunk);
                paintingListener.onPointAdded(painting);
            }
        }

    }

    /**
     * Callbacks run on the thread that changed the painting, from inside the Painting method that
     * made the change.
     */
    public interface PaintingListener {
        void onPaintingModified(@NonNull Painting painting);

        void onChunkStarted(@NonNull Painting painting, PaintingChunk currentChunk);

        void onPointAdded(@NonNull Painting painting);

        void onChunkFinished(@NonNull Painting painting, PaintingChunk currentChunk);
    }


}
