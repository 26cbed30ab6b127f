package com.renratro.android.obfuscated;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

/**
 * Wrapper for a resource containing a file.
 */
public class FileDataSource extends SimpleResource<File> {

	/**
	 * Holds the given file as its resource.
	 */
	public FileDataSource(File file) {
		super(file);
	}
}
