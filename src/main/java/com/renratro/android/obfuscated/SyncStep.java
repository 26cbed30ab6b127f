package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.exception.SyncCancelledException;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * One kind of work a sync run performs. SyncJob calls scanSdCard first, so media on a removable
 * card is indexed before syncMedia looks for files to transfer.
 */
public interface SyncStep {

    /**
     * Makes the system index the media on the SD card and waits for it to finish.
     */
    void scanSdCard(Context context) throws SyncCancelledException;

    /**
     * Transfers the media in the given direction. An IOException ends the run; its type tells
     * SyncJob which result to report, for example CloudStorageExceededException.
     */
    void syncMedia(Context context, SyncDirection direction) throws GeneralSecurityException, IOException;
}
