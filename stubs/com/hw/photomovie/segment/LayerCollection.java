package com.hw.photomovie.segment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a part of PhotoMovie (com.hw.photomovie), which no registry serves here: the parts
 * of a show in the order they play, as the copied renderers in com.renratro.android.obfuscated use
 * them. Its selector tells which part a frame falls in and how far into that part it is.
 *
 * @param <T> The type of the canvas the parts are applied to.
 */
public class LayerCollection<T> {

    public final List<Loader<T>> loaders = new ArrayList<>();

    public LayerCollection<T> add(Loader<T> loader) {
        loaders.add(loader);
        return this;
    }

    public List<Loader<T>> getLoaders() {
        return loaders;
    }

    /**
     * The collection as it stands now: null once it holds no parts, so a renderer that is released
     * lets go of an empty show.
     */
    public LayerCollection<T> getCurrent() {
        return loaders.isEmpty() ? null : this;
    }

    public LayerSelector<T> getSelector() {
        return new LayerSelector<>(loaders);
    }

    /**
     * Finds the part of a frame by adding up the parts' durations in order.
     */
    public static class LayerSelector<T> {

        public final List<Loader<T>> loaders;

        public LayerSelector(List<Loader<T>> loaders) {
            this.loaders = loaders;
        }

        /**
         * @return the part that frame falls in, or null past the last part
         */
        public Loader<T> getLoader(int frame) {
            int index = indexOf(frame);
            return index < 0 ? null : loaders.get(index);
        }

        /**
         * @return the part played before the one that frame falls in, or null for the first part
         */
        public Loader<T> getPreviousLoader(int frame) {
            int index = indexOf(frame);
            return index > 0 ? loaders.get(index - 1) : null;
        }

        /**
         * @return how far frame is into loader, from 0 at its first frame to 1 at its last
         */
        public float getStrength(Loader<T> loader, int frame) {
            int start = 0;
            for (Loader<T> item : loaders) {
                if (item == loader) {
                    int span = Math.max(loader.getDuration() - 1, 1);
                    return Math.min(Math.max((frame - start) / (float) span, 0f), 1f);
                }
                start += item.getDuration();
            }
            return 0f;
        }

        public final int indexOf(int frame) {
            if (frame < 0) {
                return -1;
            }
            int end = 0;
            for (int index = 0; index < loaders.size(); index++) {
                end += loaders.get(index).getDuration();
                if (frame < end) {
                    return index;
                }
            }
            return -1;
        }
    }
}
