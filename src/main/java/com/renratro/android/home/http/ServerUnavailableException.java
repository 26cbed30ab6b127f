package com.renratro.android.home.http;

/**
 *         Thrown when the server is unavailable; carries the error code and the retry times to use.
 */
public class ServerUnavailableException extends ClientProtocolException
{

    /**
     * The three values are stored exactly as passed; retry times stay strings and are not parsed
     * or validated here.
     */
    public final int httpErrorCode;
    public final String serverRetryTime;
    public final String randomRetryTime;

    public ServerUnavailableException(int httpErrorCode, String serverRetryTime, String randomRetryTime)
    {
        // The message is fixed, so the status code and retry values are only available from the
        // fields.
        super("Server Unavailable");
        this.httpErrorCode = httpErrorCode;
        this.serverRetryTime = serverRetryTime;
        this.randomRetryTime = randomRetryTime;
    }

}
