/*
 * Builds the intent that opens a photo book's page off the main thread, then starts it from the
 * fragment. The constructor copies what the background step needs, the application context and the
 * offer, so doInBackground never touches the fragment. onPostExecute reaches the fragment only
 * through a weak reference and drops the result if the fragment is gone or detached. Any failure,
 * including a missing page url, ends with a log line and no navigation.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.PhotoBookOffer;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Opens the photo book the user tapped: its page on the offer site, in the in-app web view, with
 * the account's credentials filled into the url. The credentials need a fresh token, so the url
 * is made in the background.
 */
public class PhotobookSelectTask extends AsyncTask<Void, Void, Intent>
{
    public static final Logger logger = LoggerFactory.getLogger(PhotobookSelectTask.class);

    public final WeakReference<PhotobookPreviewFragment> fragmentRef;
    public final Context context;
    public final PhotoBookOffer photoBookOffer;

    public PhotobookSelectTask(@NonNull PhotobookPreviewFragment fragment)
    {
        this.fragmentRef = new WeakReference<>(fragment);
        // The application context outlives the fragment, so holding it does not keep the screen
        // alive while the task runs.
        this.context = fragment.requireContext().getApplicationContext();
        this.photoBookOffer = fragment.photoBookOffer;
    }

    @Override
    public Intent doInBackground(Void... voids)
    {
        if (photoBookOffer == null || photoBookOffer.playgroundUrl == null)
        {
            logger.warn("Photobook without a page to open: " + photoBookOffer);
            return null;
        }
        try
        {
            return SpecialOfferResponse.getOfferLaunchIntent(photoBookOffer.playgroundUrl, context, null);
        }
        catch (IOException e)
        {
            logger.error("Failed to open photobook: " + photoBookOffer, e);
            return null;
        }
    }

    @Override
    public void onPostExecute(Intent intent)
    {
        PhotobookPreviewFragment fragment = fragmentRef.get();
        // A null intent means the failure was already logged; a collected or detached fragment
        // means the screen is gone, so nothing is started.
        if (intent == null || fragment == null || fragment.getActivity() == null)
        {
            return;
        }
        fragment.startActivity(intent);
    }
}
