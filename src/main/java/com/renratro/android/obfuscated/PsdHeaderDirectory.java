/*
 * Extends the metadata-extractor PSD header directory with the name "PSD Header", a static table
 * naming five header tag ids, and a PsdHeaderDescriptor bound to each new instance.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.photoshop.PsdHeaderDescriptor;

import java.util.HashMap;

public class PsdHeaderDirectory extends com.drew.metadata.photoshop.PsdHeaderDirectory {
	/**
	 * Shared by every instance; getTagNameMap returns this same mutable map, so a change made
	 * through it reaches all directories.
	 */
	public static final HashMap<Integer, String> TAG_NAMES = new HashMap<>();

	static {
		TAG_NAMES.put(1, "Channel Count");
		TAG_NAMES.put(2, "Image Height");
		TAG_NAMES.put(3, "Image Width");
		TAG_NAMES.put(4, "Bits Per Channel");
		TAG_NAMES.put(5, "Color Mode");
	}

	public PsdHeaderDirectory() {
		// register the descriptor used to interpret tag values
		setDescriptor(new PsdHeaderDescriptor(this));
	}

	@Override
	public String getName() {
		return "PSD Header";
	}

	@Override
	public HashMap<Integer, String> getTagNameMap() {
		return TAG_NAMES;
	}
}
