/*
 * Loads photo-book offers on a single background thread by merging a Paper cache with the list
 * fetched through AlbumApi, keyed by photoCollectionId and skipping EXPIRED offers. Offers the
 * server does not list are dropped, and missing cover images are downloaded and checked by
 * fingerprint before the result is rewritten under the "PhotobookOffer" key. onPostExecute
 * publishes the list to mOffers and tells the listener whether any offers exist, so getOffers
 * returns null until a load has finished.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.PhotoBookOffer;
import com.google.android.gms.common.util.CollectionUtils;

import io.paperdb.Paper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotobookOfferLoader extends BaseFeature
{
	/**
	 * With one worker thread, overlapping loadOffers calls run their tasks one after another in
	 * call order, so two merges never run at once.
	 */
	public final ExecutorService mExecutor = Executors.newFixedThreadPool(1);
	/**
	 * Stays null until a task finishes, and is set back to null when the server returns an empty
	 * list.
	 */
	public List<PhotoBookOffer> mOffers = null;

	@Nullable
	public static List<PhotoBookOffer> loadCachedOffers()
	{
		// doInBackground treats a null result here as having no cache.
		return Paper.book().read("PhotobookOffer");
	}

	public static void saveCachedOffers(@NonNull List<PhotoBookOffer> offers)
	{
		// Writes under the same key that loadCachedOffers reads and doInBackground rewrites.
		Paper.book().write("PhotobookOffer", offers);
	}

	@Override public boolean isEnabled(Context context)
	{
		return FeatureFlags2.isEnabled(context, R.bool.feature_photo_book);
	}

	@Override
	public void loadOffers(Context context)
	{
		// A new task is created on every call, because an AsyncTask instance can be executed only
		// once.
		new PhotobookOfferLoader.OfferLoadTask(context).executeOnExecutor(mExecutor);
	}

	@Nullable
	public List<PhotoBookOffer> getOffers()
	{
		return mOffers;
	}

	@SuppressLint("StaticFieldLeak")
	public class OfferLoadTask extends AsyncTask<Void, Void, List<PhotoBookOffer>>
	{

		/**
		 * Held weakly so that a queued task does not keep the context alive.
		 */
		public final WeakReference<Context> contextRef;

		public OfferLoadTask(Context context)
		{
			contextRef = new WeakReference<>(context);
		}

		@Override
		public List<PhotoBookOffer> doInBackground(Void... voids)
		{
			Context context = contextRef.get();
			Map<String, PhotoBookOffer> offerMap = new HashMap<>();

			List<PhotoBookOffer> cachedPhotobooks = PhotobookOfferLoader.loadCachedOffers();
			if (cachedPhotobooks != null)
			{
				// Cached offers are merged first with determineIsNew false, so their stored isNew
				// flags stand and the server pass can copy them.
				mergeOffers(cachedPhotobooks, offerMap, false);
			}

			try
			{
				AlbumApi api = new AlbumApi(context);

				List<PhotoBookOffer> photobooks = api.getPhotobook();

				// An empty server list clears the cache and yields null, so mOffers becomes null
				// and the listener is told there are no offers.
				if (photobooks.isEmpty())
				{
					Paper.book().delete("PhotobookOffer");
					return null;
				}

				// Server entries replace cached entries that have the same photoCollectionId.
				mergeOffers(photobooks, offerMap, true);

				Iterator<Map.Entry<String, PhotoBookOffer>> removalItr =
					offerMap.entrySet().iterator();
				while (removalItr.hasNext())
				{
					Map.Entry<String, PhotoBookOffer> entry = removalItr.next();
					// Membership is decided by PhotoBookOffer.equals against the server list, so
					// cached offers the server no longer lists are dropped.
					if (!photobooks.contains(entry.getValue()))
					{
						logger.debug(
							"removing cached photobook: " + entry.getValue());
						removalItr.remove();
					}
				}

				// Taken after the removal loop, so the cache keeps only the offers the server lists.
				List<PhotoBookOffer> newCache = new ArrayList<>(offerMap.values());

				// Make sure each offer's cover image is available locally
				for (PhotoBookOffer photobookOffer : newCache)
				{
					if (photobookOffer.coverFileId == null)
					{
						continue;
					}
					MediaFile coverFile =
						FileDatabase.getInstance(context).getMediaFile(photobookOffer.coverFileId);
					// Only covers that the file database knows and that are not already on the
					// device are fetched to a temp file.
					if (coverFile != null && !coverFile.isOnDevice())
					{
						File dest = MediaDownloader.DownloadUtils.getTempFile(context, coverFile);
						// A temp file whose fingerprint differs from the stored one is removed
						// through deleteTempFile so that the download below can replace it. An
						// IOException from this fingerprint reaches the outer catch and skips the
						// cache write.
						if (dest.exists())
						{
							final String foundFingerprint =
								FileFingerprints.compute(dest);
							if (!foundFingerprint.equals(coverFile.fileFingerPrint))
							{
								MediaDownloader.DownloadUtils.deleteTempFile(
									context,
									coverFile);
							}
						}
						else if (dest.delete())
						{
							logger.info(
								"Failed to delete corrupted file: " + dest.getAbsolutePath());
						}

						if (!dest.exists())
						{
							// The signal never reports cancellation, so the download runs until it
							// completes or fails.
							dest = MediaDownloader.DownloadUtils.downloadTo(
								context,
								coverFile,
								new MediaDownloader.DownloadUtils.CancelSignal()
								{
									@Override
									public boolean shouldDeleteTempFile()
									{
										return true;
									}

									@Override
									public boolean isCancelled()
									{
										return false;
									}
								},
								false);

							try
							{
								final String dlFound = FileFingerprints.compute(dest);
								// A download that still fails the fingerprint check is discarded,
								// and the file is handed to CloudSyncScheduler instead.
								if (!dlFound.equals(coverFile.fileFingerPrint))
								{
									MediaDownloader.DownloadUtils.deleteTempFile(
										context,
										coverFile);
									CloudSyncScheduler.schedule(context, coverFile);
								}
							}
							catch (IOException e)
							{
								logger.warn(
									"IOException while generating FileFingerPrint",
									e);
							}
						}
					}
				}

				// Reached only when no IOException escaped to the outer catch during the whole
				// pass.
				Paper.book().write("PhotobookOffer", newCache);
			}
			catch (IOException e)
			{
				logger.error(
					"Failed calling photobook API",
					e);
			}

			// After an API failure this still returns the cached offers merged earlier; the order
			// follows the HashMap and is unspecified.
			return new ArrayList<>(offerMap.values());
		}

		public final void mergeOffers(
			List<PhotoBookOffer> newOffers,
			Map<String, PhotoBookOffer> addTo,
			boolean determineIsNew)
		{
			for (PhotoBookOffer photoBookOffer : newOffers)
			{
				// EXPIRED offers never enter the map, whether they come from the cache or from the
				// server.
				if (photoBookOffer.status == PhotoBookOffer.Status.EXPIRED)
				{
					continue;
				}

				if (determineIsNew)
				{
					PhotoBookOffer oldOffer = addTo.get(photoBookOffer.photoCollectionId);
					if (oldOffer != null)
					{
						// Keeps the cached isNew so an offer that was already seen is not flagged
						// new again; an unseen offer is new only when its status is NEW.
						photoBookOffer.isNew =
							addTo.get(photoBookOffer.photoCollectionId).isNew;
						logger.debug(
							"reusing cached photobook: " + photoBookOffer);
					}
					else
					{
						logger.debug(
							"new photobook: " + photoBookOffer);
						photoBookOffer.isNew =
							photoBookOffer.status == PhotoBookOffer.Status.NEW;
					}
				}

				addTo.put(photoBookOffer.photoCollectionId, photoBookOffer);
			}
		}

		@Override
		public void onPostExecute(List<PhotoBookOffer> photoBookOffers)
		{
			super.onPostExecute(photoBookOffers);
			// Runs on the main thread, and from here on getOffers returns this result.
			PhotobookOfferLoader.this.mOffers = photoBookOffers;

			if (PhotobookOfferLoader.this.listener != null)
			{
				// The flag is true only when the list is non-null and non-empty.
				PhotobookOfferLoader.this.listener.onLoaded(
					PhotobookOfferLoader.this,
					!CollectionUtils
						.isEmpty(PhotobookOfferLoader.this.mOffers));
			}
		}
	}
}
