/*
 * Holds a target item and drives a collection of loaders against it. activateLayer applies the
 * loader selected for a layer index to the item. setBounds keeps every loader, the overlay and the
 * stored rectangle in step. Setting groups after non-empty bounds are known replays those bounds
 * onto the new loaders.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;

import com.hw.photomovie.opengl.GLESCanvas;
import com.hw.photomovie.segment.LayerCollection;
import com.hw.photomovie.segment.Loader;

public abstract class LayerHost<T> {
	public Rect bounds;
	public boolean enabled;
	public Loader<T> overlay;
	public volatile int layerIndex;
	public LayerCollection<T> groups;
	public T item;
	public LayerCallback callback;
	public Loader<T> activeLayer;

	public LayerHost() {
		this.bounds = new Rect();
		this.enabled = true;
	}

	public LayerHost<T> setItem(T item) {
		this.item = item;
		return this;
	}

	public void hideOverlay() {
		if (this.overlay == null) {
			return;
		}
		this.overlay.hide();
	}

	public void activateLayer(int layer) {
		if (groups == null || !enabled) {
			return;
		}
		LayerCollection.LayerSelector selector = groups.getSelector();
		Loader<T> layerGroup = selector.getLoader(layer);

		if (layerGroup != null) {
			float strength = selector.getStrength(layerGroup, layer);
			// For an exclusive loader, a different previously selected loader is first applied at
			// strength 0. Only one exclusive loader then acts on the item at a time.
			if (layerGroup.isExclusive()) {
				Loader<T> previousGroup = selector.getPreviousLoader(layer);
				if (previousGroup != null && previousGroup != layerGroup) {
					previousGroup.apply(item, 0);
				}
			}

			layerGroup.apply(item, strength);
			activeLayer = layerGroup;
		}

		// This runs even when no loader matched the layer, but only for a GLESCanvas item and
		// always at strength 0.
		if (overlay != null && item instanceof GLESCanvas) {
			overlay.apply(item, 0f);
		}
	}

	public void setBounds(int left, int top, int right, int bottom) {
		if (groups != null) {
			for (Loader<T> item : groups.getLoaders()) {
				item.setBounds(left, top, right, bottom);
			}
		}
		if (overlay != null) {
			overlay.setBounds(left, top, right, bottom);
		}
		bounds.set(left, top, right, bottom);
	}

	public void setGroups(LayerCollection groups) {
		this.groups = groups;
		// An empty rectangle, as after construction, is not pushed to the new loaders.
		if (bounds.width() > 0 && bounds.height() > 0) {
			setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
		}
	}

	public LayerCollection getGroups() {
		return groups;
	}

	public interface LayerCallback {
		void onDone();
	}
}
