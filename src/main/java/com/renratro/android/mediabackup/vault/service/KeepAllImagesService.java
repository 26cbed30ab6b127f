/*
 * Runs a keep-all request for a batch of media files on the IntentService worker thread, passing
 * the parcelable list from the intent to AlbumApi.keepAllDetectedImages.
 */
package com.renratro.android.mediabackup.vault.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.AlbumApi;
import com.renratro.android.obfuscated.ConnectivityUtils;

import java.io.IOException;
import java.util.ArrayList;

public class KeepAllImagesService extends IntentService {

    public final Logger logger = LoggerFactory.getLogger(KeepAllImagesService.class);

    public KeepAllImagesService() {
        super(KeepAllImagesService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {

        // With no connection the intent is consumed and nothing is sent; there is no retry here.
        if (ConnectivityUtils.isConnected(this)) {
            final ArrayList mediaFileList = intent.getParcelableArrayListExtra("com.renratro.android.mediabackup.vault.service.extra.MediaFileList");
            // A null or empty list skips the API call entirely.
            if (mediaFileList != null && mediaFileList.size() > 0) {
                AlbumApi mediaVaultApi = new AlbumApi(this);
                try {
                    // An IOException is logged and swallowed, so the service finishes normally
                    // either way.
                    mediaVaultApi.keepAllDetectedImages(mediaFileList);
                } catch (IOException e) {
                    logger.error("IOException while performing keepAll", e);
                }
            }
        }
    }
}
