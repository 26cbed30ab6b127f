/*
 * IOException signaling a cancelled file download, with a message.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public class FileDownloadCancelException extends IOException
{
    public FileDownloadCancelException(String error)
    {
        super(error);
    }
}
