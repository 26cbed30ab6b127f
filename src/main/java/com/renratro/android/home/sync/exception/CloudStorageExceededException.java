/*
 * Checked IOException raised with a message when cloud storage space is exceeded.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public final class CloudStorageExceededException extends IOException
{
    public static final long serialVersionUID = 6984205403245615309L;

    public CloudStorageExceededException(String error)
    {
        super(error);
    }

}
