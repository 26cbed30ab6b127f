/*
 * Maps OverlayGlLayer to its event accessor in the dispatcher's shared map when the class is first
 * initialized. Creating an instance triggers that once, and later instances add nothing.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.layer.OverlayGlLayer;
import ly.img.android.pesdk.backend.model.state.manager.EditorEventDispatcher;

/**
 * Adds the listener handler of the overlay layer to the accessor map.
 */
public final class OverlayLayerRegistration {
	static {
		EditorEventDispatcher.accessorMap().put(OverlayGlLayer.class, OverlayGlLayerEventAccessor.class);
	}

	/**
	 * The editor settings argument is not used; registration happens once, in the static block.
	 */
	public OverlayLayerRegistration(EditorSettings editorSettings) {
	}
}
