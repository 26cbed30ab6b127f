/*
 * IOException signaling an ETag mismatch, carrying only a message.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public class ETagMismatchException extends IOException
{
    public static final long serialVersionUID = -2498725192801194235L;
    
    public ETagMismatchException(String error)
    {
        super(error);
    }
}
