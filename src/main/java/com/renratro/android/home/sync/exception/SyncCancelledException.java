/*
 * IOException thrown with a reason string when a sync is cancelled.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public class SyncCancelledException extends IOException
{
    public static final long serialVersionUID = 4923244683044230086L;

    public SyncCancelledException(String reason)
    {
        super(reason);
    }

}
