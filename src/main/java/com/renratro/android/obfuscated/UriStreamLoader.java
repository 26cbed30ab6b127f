/*
 * Loads video thumbnails from MediaStore video Uris for Glide. handles accepts only MediaStore
 * video Uris. buildLoadData returns a ThumbFetcher video fetcher keyed on the Uri, or null when
 * the requested size or the options rule it out.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class UriStreamLoader implements ModelLoader<Uri, InputStream>
{
	public static class UriStreamFactory implements ModelLoaderFactory<Uri, InputStream>
	{
		public final Context context;

		public UriStreamFactory(Context context)
		{
			this.context = context;
		}

		@NonNull
		@Override
		public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory)
		{
			return new UriStreamLoader(context);
		}
	}

	public final Context context;

	public UriStreamLoader(Context context)
	{
		this.context = context.getApplicationContext();
	}

	@Nullable
	@Override
	public LoadData<InputStream> buildLoadData(@NonNull Uri model, int width, int height, @NonNull Options options)
	{
		// Returning null here means this loader produces nothing for sizes outside MediaStore
		// thumbnail bounds.
		if (!MediaStoreUtil.isThumbnailSize(width, height))
		{
			return null;
		}

		// Continues only when TARGET_FRAME is exactly -1; an absent option or any other frame
		// value returns null.
		if (!isTimeoutUnset(options))
		{
			return null;
		}

		return new LoadData<>(new ObjectKey(model), ThumbFetcher.buildVideoFetcher(context, model));
	}

	public final boolean isTimeoutUnset(Options options)
	{
		Long val = options.get(VideoDecoder.TARGET_FRAME);

		// A null option is treated as not -1, so a missing value gives false.
		return val != null && val == -1L;
	}

	@Override
	public boolean handles(@NonNull Uri model)
	{
		return MediaStoreUtil.isMediaStoreVideoUri(model);
	}
}
