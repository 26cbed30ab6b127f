/*
 * Makes one server call on AsyncTask's background thread. doInBackground reads the Context back
 * from its weak reference, passes the store id and the flag to AlbumApi.validateStoreId, and
 * returns the response to a subclass's onPostExecute. A collected Context and an IOException both
 * end in null, so subclasses must handle null without knowing which case occurred.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Asks the server whether a store offer can be redeemed. The server alone decides: the answer
 * carries the offer's status and, for a valid offer, the url to open with the credentials it
 * needs. Subclasses act on the answer in onPostExecute; a failed call gives null.
 */
public class SpecialOfferTask extends AsyncTask<Void, Void, SpecialOfferResponse>
{
    public static final Logger logger = LoggerFactory.getLogger(SpecialOfferTask.class);

    /**
     * Held weakly, so a screen closed meanwhile is not kept alive by the call.
     */
    public final WeakReference<Context> contextReference;
    /**
     * Passed through unchanged to validateStoreId, null included.
     */
    @Nullable
    public final String storeId;
    /**
     * True attaches the credentials to any answer, not only to one that came with an offer url.
     */
    public final boolean validateWithoutStoreId;

    public SpecialOfferTask(@NonNull Context context, @Nullable String storeId, boolean validateWithoutStoreId)
    {
        this.contextReference = new WeakReference<>(context);
        this.storeId = storeId;
        this.validateWithoutStoreId = validateWithoutStoreId;
    }

    @Override
    public SpecialOfferResponse doInBackground(Void... voids)
    {
        // Null means the Context was collected before the task ran; in that case no call is made.
        Context context = contextReference.get();
        if (context == null)
        {
            return null;
        }
        try
        {
            // A new AlbumApi is built on every run, from the Context just read back.
            return new AlbumApi(context).validateStoreId(storeId, validateWithoutStoreId);
        }
        catch (IOException e)
        {
            // Only IOException is caught; any other exception from the call escapes
            // doInBackground.
            logger.error("Failed to validate the store offer", e);
            return null;
        }
    }
}
