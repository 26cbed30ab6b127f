/*
 * Checked IOException raised with a message when device storage space is exceeded.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public final class DeviceStorageExceededException extends IOException
{
    public static final long serialVersionUID = 5693518080169892350L;

    public DeviceStorageExceededException(String error)
    {
        super(error);
    }
}
