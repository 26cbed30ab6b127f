/*
 * Runs the account file sync off the main thread. doInBackground builds an AccountFileSync over a
 * RemoteFileFetcher, both on the application context, and returns the sync's result. An
 * IOException becomes a logged false instead of reaching the caller.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;

/**
 * Brings the local file records up to date with the account's: it fetches the records changed on
 * the server, saves them and broadcasts them, and schedules a sync when some of them still need
 * uploading. The screens start it when they find files the device does not know of yet.
 */
public class RemoteFileFilterTask extends AsyncTask<Void, Void, Boolean> {

    public static final Logger logger = LoggerFactory.getLogger(RemoteFileFilterTask.class);

    /**
     * The application context, so a task outliving its screen does not hold on to it.
     */
    public final Context context;

    public RemoteFileFilterTask(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * True when every fetched record was applied; a failure is logged and gives false, and the
     * records are fetched again next time.
     */
    @Override
    public Boolean doInBackground(Void... params) {
        try {
            // A new AccountFileSync and RemoteFileFetcher are made on every run, so each execution
            // starts from fresh objects.
            return new AccountFileSync(context, new RemoteFileFetcher(context)).sync();
        } catch (IOException e) {
            logger.warn("Fetching the account's file records failed.", e);
            return false;
        }
    }
}
