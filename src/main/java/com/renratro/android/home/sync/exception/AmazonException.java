/*
 * IOException carrying the HTTP status and the Amazon error code and message from a failed
 * request, exposed through getters.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public class AmazonException extends IOException
{

    public static final long serialVersionUID = 3565993354171990524L;
    public String mAmazonErrorCode;
    public int mHttpStatusCode;
    public String mAmazonErrorMessage;

    public AmazonException(String msg, int httpStatusCode, String amazonErrorCode, String amazonErrorMessage)
    {
        super(msg);
        this.mHttpStatusCode = httpStatusCode;
        this.mAmazonErrorCode = amazonErrorCode;
        this.mAmazonErrorMessage = amazonErrorMessage;
    }
    
    public String getAmazonErrorMessage()
    {
        return mAmazonErrorMessage;
    }

    /**
     * Returns the Amazon error code string, not the HTTP status, which getHttpStatusCode gives.
     */
    public String getErrorCode()
    {
        return mAmazonErrorCode;
    }
    
    public int getHttpStatusCode()
    {
        return mHttpStatusCode;
    }
}
