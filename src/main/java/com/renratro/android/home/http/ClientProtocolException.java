/*
 * Checked IOException subtype for HTTP protocol errors; the second constructor also keeps the
 * underlying cause.
 */
package com.renratro.android.home.http;

import java.io.IOException;

public class ClientProtocolException extends IOException
{
    
    public ClientProtocolException(String message)
    {
        super(message);
    }
    
    public ClientProtocolException(String message, Throwable ex)
    {
        super(message, ex);
    }
    
}
