/*
 * Runs one HTTP request over HttpURLConnection and turns the response into a value through a
 * response handler, with optional retries. execute sends the headers and body, reads the status,
 * and then either gives the response to the handler or, when a retry strategy applies, goes to
 * handleRetry. handleRetry may wait and call execute again once, with a handler that turns off
 * further retries, and it schedules, reschedules or cancels a deferred retry. readResponse chooses
 * the success or error stream from the status, and each connection is disconnected once it has
 * been used.
 */
package com.renratro.android.obfuscated;

import android.os.Build;
import android.text.TextUtils;

import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.retry.HttpRetry;
import com.renratro.android.lib.common.http.retry.HttpRetryStrategy;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Executes an HTTP request, and returns an object created as a result of the HTTP request.
 */
public class HttpRequestExecutor
{
    public final Logger logger = LoggerFactory.getLogger( HttpRequestExecutor.class );

    /**
     * With a null handler the result is always null for a 2xx status, and an HttpStatusException
     * is thrown for any other status; with a handler the result comes from handleSuccess or
     * handleError, or from a blocking retry.
     */
    public <T> T execute( HttpRequest request, HttpResponseHandler<T> responseHandler ) throws IOException
    {
        logger.debug( request.getMethod() + " " + request.getUrl() );

        URL url = new URL( request.getUrl() );
        // The connection is opened before the try block, and the first finally block disconnects
        // it unless it has been kept as retryConnection.
        final HttpURLConnection connection = ConnectionFactory.openConnection( url, request.getConnectionConfig() );
        HttpURLConnection retryConnection = null;
        HttpRetry httpRetry = null;
        HttpRetryStrategy httpRetryStrategy = null;
        Header[] headers = null;
        int statusCode = -1;

        try
        {
            connection.setRequestMethod( request.getMethod() );
            // addRequestProperty appends rather than replaces, so two headers with the same name
            // are both sent.
            for ( Header header : request.getHeaders() )
            {
                connection.addRequestProperty( header.getName(), header.getValue() );
            }

            // Only requests that are an OwnedNode can carry a body, taken from getOwner; any other
            // request sends headers only.
            if ( request instanceof OwnedNode )
            {
                RequestBody body = ( (OwnedNode) request ).getOwner();
                if ( body != null )
                {
                    // Output must be enabled before getOutputStream is called in writeBody, or the
                    // connection rejects the write.
                    connection.setDoOutput( true );

                    long contentLength = body.getContentLength();

                    // A negative length means the size is unknown, so no fixed-length mode is set.
                    if ( contentLength > -1 )
                    {
                        // The int overload works on every API level; longer bodies need the long
                        // overload from KitKat, and older devices only get an explicit
                        // Content-Length header. For example, 3221225472 bytes is more than
                        // 2147483647 and takes the long path.
                        if ( contentLength <= Integer.MAX_VALUE )
                        {
                            // In fixed-length mode the body is streamed without being buffered in
                            // full, and writeTo must write exactly this many bytes.
                            connection.setFixedLengthStreamingMode( (int) contentLength );
                        }
                        else
                        {
                            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                            {
                                connection.setFixedLengthStreamingMode( contentLength );
                            }
                            else
                            {
                                connection.setRequestProperty( "Content-Length", Long.toString( body.getContentLength() ) );
                            }
                        }

                    }

                    // A null content type is sent as an empty header value rather than being left
                    // out.
                    connection.setRequestProperty( "Content-Type",
                            body.getContentType() == null
                                    ? ""
                                    : body.getContentType() );

                    // The body has to be written before getResponseCode, because reading the
                    // response ends the request.
                    writeBody( connection, body );
                }
            }

            // check the result code
            statusCode = connection.getResponseCode();

            // no response handler, only the status code matters
            if ( responseHandler == null )
            {
                // Only 200 to 299 count as success here: for example 204 returns null, while 304
                // or 404 throws.
                if ( statusCode < HttpURLConnection.HTTP_OK || statusCode >= HttpURLConnection.HTTP_MULT_CHOICE )
                {
                    throw new HttpStatusException( statusCode );
                }
                return null;
            }

            headers = toHeaders( connection.getHeaderFields() );

            // Retries are considered only when the EnableHttpRetry setting is true; it defaults to
            // false, which leaves the strategy null so that every response goes straight to the
            // handler.
            boolean doRetry = ConfigManager.getInstance()
                    .getValue( "EnableHttpRetry", Boolean.class, Boolean.valueOf( false ) ).booleanValue();

            if ( doRetry )
            {
                // A non-null retry from the handler means this call is itself a scheduled retry;
                // the strategy may depend on the status and the headers.
                httpRetry = responseHandler.getRetry();
                httpRetryStrategy = responseHandler.getRetryStrategy( statusCode, headers );
                // fall back to the strategy of the existing retry
                if ( httpRetryStrategy == null && httpRetry != null )
                {
                    httpRetryStrategy = httpRetry.getStrategy();
                }
            }

            // was successful, or there is nothing to retry
            if ( ( statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE )
                    || httpRetryStrategy == null )
            {
                // A success, or a failure with no strategy, ends the retry that was being tracked.
                if ( httpRetry != null )
                {
                    httpRetry.cancel();
                }

                return readResponse( connection, responseHandler, statusCode, headers );
            }
            // unless a blocking retry is made, the connection stays open so its response can be read afterwards
            else if ( httpRetry != null || !httpRetryStrategy.isBlockingRetry() )
            {
                // For a first blocking retry the condition is false, so the connection is dropped
                // in finally and the result comes from the new request instead.
                retryConnection = connection;
            }
        }
        finally
        {
            if ( retryConnection == null )
            {
                IoUtils.disconnectQuietly( connection );
            }
        }

        // if we get down here it means we had an error
        try
        {
            // This point is reached only for a non-2xx status with a non-null strategy.
            logger.debug( "HttpRetry... Handling retry for failed response code[%d] and url: %s", statusCode, url );

            T result = handleRetry( request, responseHandler, httpRetry, httpRetryStrategy );

            // A null retryConnection means a first blocking retry, so its outcome is the answer,
            // or null if none was made.
            if ( retryConnection == null )
            {
                return result;
            }

            // Otherwise the retry has only been scheduled, and the original error response goes to
            // handleError, because statusCode is not 2xx.
            return readResponse( retryConnection, responseHandler, statusCode, headers );
        }
        finally
        {
            IoUtils.disconnectQuietly( retryConnection );
        }
    }

    /**
     * Wraps the connection's output in a buffer and flushes it before closing; the stream is
     * closed even if writeTo throws.
     */
    public final void writeBody( HttpURLConnection connection, RequestBody requestBody )
    throws IOException
    {
        OutputStream outputStream = null;
        try
        {
            outputStream = connection.getOutputStream();
            outputStream = new BufferedOutputStream( outputStream );
            requestBody.writeTo( outputStream );

            IoUtils.flushQuietly( outputStream );
        }
        finally
        {
            IoUtils.closeQuietly( outputStream );
        }
    }

    /**
     * A 2xx status reads the input stream into handleSuccess, and any other status reads the error
     * stream into handleError. The stream is closed as soon as the handler returns, so a handler
     * must finish reading before it returns.
     */
    public final <T> T readResponse( HttpURLConnection connection,
            HttpResponseHandler<T> responseHandler,
            int statusCode,
            Header[] headers ) throws IOException
    {
        InputStream responseStream = null;

        try
        {
            T result = null;

            if ( statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE )
            {
                responseStream = new BufferedInputStream( connection.getInputStream() );
                result = responseHandler.handleSuccess( statusCode, headers, responseStream );
            }
            else
            {
                responseStream = new BufferedInputStream( connection.getErrorStream() );
                result = responseHandler.handleError( statusCode, headers, responseStream );
            }

            return result;
        }
        finally
        {
            IoUtils.closeQuietly( responseStream );
        }
    }

    /**
     * Flattens the header map into one Header per value: a name with two values gives two entries.
     * A null map gives an empty array.
     */
    public final Header[] toHeaders( Map<String, List<String>> headersMap )
    {
        if ( headersMap == null )
        {
            return new Header[0];
        }

        List<Header> headers = new ArrayList<>();

        for ( Map.Entry<String, List<String>> headerField : headersMap.entrySet() )
        {
            String headerKey = headerField.getKey();

            for ( String headerValue : headerField.getValue() )
            {
                headers.add( new BasicHeader( headerKey, headerValue ) );
            }
        }

        return headers.toArray( new Header[headers.size()] );
    }

    public final <T> T handleRetry( final HttpRequest request,
            final HttpResponseHandler<T> responseHandler,
            final HttpRetry httpRetry,
            final HttpRetryStrategy httpRetryStrategy ) throws IOException
    {
        // These branches only log which of the three retry cases applies.
        if ( httpRetry == null && httpRetryStrategy.isBlockingRetry() )
        {
            logger.debug( "HttpRetry... Retry strategy should block, and this is the first attempt" );
        }
        else if ( httpRetryStrategy.isBlockingRetry() )
        {
            logger.debug( "HttpRetry... Retry strategy specified blocking attempt, but has already been tried" );
        }
        else
        {
            logger.debug( "HttpRetry... Retry strategy does not specify a blocking attempt" );
        }

        T result = null;

        IOException e = null;

        // will only execute if it's the first attempt and it should block - don't keep retrying!
        if ( httpRetry == null && httpRetryStrategy.isBlockingRetry() )
        {
            // The exception is held back so that the scheduling below still runs, and it is
            // rethrown at the end.
            try
            {
                result = executeBlockingRetry( request,
                        responseHandler,
                        httpRetry,
                        httpRetryStrategy );
            }
            catch ( IOException ex )
            {
                e = ex;
            }
        }

        // schedule, reschedule or cancel the retry
        if ( httpRetry == null )
        {
            // On a first failure a deferred retry is scheduled only when the strategy names a
            // processor; TextUtils.isEmpty treats null and "" alike, so neither schedules
            // anything.
            if ( !TextUtils.isEmpty( httpRetryStrategy.getProcessor() ) )
            {
                RetryScheduler.getInstance().schedule( httpRetryStrategy );
            }
        }

        else if ( httpRetry.shouldRetry() )
        {
            // this is not the initial scheduling
            httpRetry.reschedule( httpRetryStrategy );
        }

        else
        {
            // this is not the initial scheduling and the retry has been exhausted
            httpRetry.cancel();
        }

        // The blocking retry's exception comes out only after the retry state has been updated.
        if ( e != null )
        {
            throw e;
        }

        // if we were able to retry, the result will be returned, otherwise null
        return result;
    }

    /**
     * Derives the delay from the strategy's blocking delay and randomization factor, blocks for
     * it, and then runs the request once more. The wrapping handler returns null from getRetry and
     * getRetryStrategy, so the nested execute sends every status straight to readResponse and can
     * never retry again.
     */
    public final <T> T executeBlockingRetry( final HttpRequest request,
            final HttpResponseHandler<T> responseHandler,
            final HttpRetry httpRetry,
            final HttpRetryStrategy httpRetryStrategy ) throws IOException
    {
        final long blockingDelay =
                RetryDelayCalculator.computeDelay( httpRetryStrategy.getBlockingRetryDelay(),
                        httpRetryStrategy.getRandomizationFactor() );

        // The seconds value is only logged and is truncated: for example 2500 ms logs as 2.
        long delaySeconds = TimeUnit.MILLISECONDS.toSeconds( blockingDelay );

        logger.debug( "HttpRetry... Handling blocking retry with delay of %d seconds (%d)",
                delaySeconds,
                blockingDelay );

        // Wait for the delay, the calling thread is blocked meanwhile
        sleepFor( blockingDelay );

        logger.debug( "HttpRetry... Blocking retry delay complete" );

        return execute( request, new HttpResponseHandler<T>()
        {
            @Override
            public T handleSuccess( int statusCode, Header[] headers, InputStream responseStream )
                    throws IOException
            {
                logger.debug( "HttpRetry... Blocking retry was successful" );

                return responseHandler.handleSuccess( statusCode, headers, responseStream );
            }

            @Override
            public T handleError( int statusCode, Header[] headers, InputStream responseStream )
                    throws IOException
            {
                logger.debug( "HttpRetry... Blocking retry was not successful" );

                return responseHandler.handleError( statusCode, headers, responseStream );
            }

            @Override
            public HttpRetry getRetry()
            {
                // no further retries
                return null;
            }

            @Override
            public HttpRetryStrategy getRetryStrategy( int statusCode, Header[] headers )
                    throws IOException
            {
                // no further retries
                return null;
            }
        } );
    }

    /**
     * Blocks for at least blockingDelay ms of wall-clock time, and zero or a negative value
     * returns at once. An interruption only cuts one sleep short: with 3000 ms requested and an
     * interrupt at 1200 ms, the loop sleeps the remaining 1800 ms.
     */
    public final void sleepFor( final long blockingDelay )
    {
        if ( blockingDelay > 0 )
        {
            final long started = System.currentTimeMillis();

            long diff = 0;
            while ( diff < blockingDelay )
            {
                try
                {
                    Thread.sleep( blockingDelay - diff );
                }
                catch ( InterruptedException ex )
                {
                    // Ignore interruptions..
                }

                diff = System.currentTimeMillis() - started;
            }
        }
    }
}
