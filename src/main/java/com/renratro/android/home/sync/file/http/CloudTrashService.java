/*
 * Trashes, on the server, the media files that the local lookup marks for trashing, in batches
 * sized by a sync setting. onHandleWork fetches the whole list, then hands each slice to
 * trashFiles while the connectivity check allows syncing. trashFiles calls the remote fetcher,
 * resets each file's operation, stores the files in the file database and logs a success or
 * failure analytics event.
 */
package com.renratro.android.home.sync.file.http;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.MediaFileTags;
import com.renratro.android.obfuscated.AnalyticsTracker;
import com.renratro.android.obfuscated.RemoteFileFetcher;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.LocalFileLookup;
import com.renratro.android.obfuscated.ConnectivityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CloudTrashService extends JobIntentService {
    public final Logger logger = LoggerFactory.getLogger(CloudTrashService.class);

    /**
     * The stats map is built before the try so that both the success and the failure event carry
     * the same file attributes.
     */
    public final void trashFiles(List<MediaFile> filesToTrash) {
        HashMap<String, String> attributes = MediaFileTags.buildUploadStats(filesToTrash);

        try {
            RemoteFileFetcher remoteFileFetcher = new RemoteFileFetcher(this);
            remoteFileFetcher.trash(filesToTrash);

            // The operation is reset only after the remote trash call returns, so files whose call
            // throws keep their pending operation.
            for (MediaFile mediaFile : filesToTrash) {
                mediaFile.fileOperation = FileOperation.None;
            }

            FileDatabase.getInstance(this).updateFiles(filesToTrash);

            AnalyticsTracker.logEvent(this, AnalyticEvent.SuccessTrash, attributes);

        } catch (Exception e) {
            // Any exception, including one from the database update, ends here; the batch is not
            // retried.
            logger.error("Exception while deleting files On server" + e);

            // Use -1 as the status code unless the error is an HttpStatusException, which supplies
            // the real HTTP status.
            String code = "-1";
            if (e instanceof HttpStatusException) {
                code = String.valueOf(((HttpStatusException) e).getStatus());
            }

            attributes.put(ApiEvent.Keys.httpStatusCode.toString(), code);
            attributes.put(ApiEvent.Keys.httpStatusMessage.toString(), e
                    .toString());
            AnalyticsTracker.logEvent(this, AnalyticEvent.FailTrash, attributes);
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        LocalFileLookup localFileLookup = new LocalFileLookup(this);
        List<MediaFile> mediaFilesToTrash = localFileLookup.queryFilesToTrash();

        int fileTrashBatchSize = (Integer) FileSyncSetting.FileTrashBatchSize.getValue(this);

        logger.info(String.format(Locale.US, "Trashing %d files on server..", mediaFilesToTrash.size()
        ));

        // Each pass removes one batch from the list, whatever the outcome, so the loop ends once
        // the list is empty or syncing becomes unavailable; for 25 files and a batch size of 10 it
        // runs batches of 10, 10 and 5.
        while (mediaFilesToTrash.size() > 0) {

            if (!ConnectivityUtils.canSync(this)) {
                break;
            }

            // The batch is a view of the front of the list, capped at the remaining size, so the
            // last batch may be smaller.
            List<MediaFile> filesToTrash = mediaFilesToTrash.subList(0,
                    (fileTrashBatchSize > mediaFilesToTrash.size() ? mediaFilesToTrash.size() : fileTrashBatchSize));

            trashFiles(filesToTrash);

            // Clearing the view removes these files from the backing list, which moves the next
            // batch to the front; the list returned by the lookup must therefore support removal.
            filesToTrash.clear();
        }
    }
}
