/*
 * IOException that wraps another throwable, taking the cause's toString as its message.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public class RetryOperationException extends IOException
{
    public RetryOperationException(Throwable error)
    {
        super(error);
    }
}
