/*
 * Turns an HTTP 503 response into a ServerUnavailableException and a recorded retry time. detect
 * reads Retry-After and converts it to seconds with parseRetrySeconds. It then adds a random extra
 * and passes the resulting wall-clock time to ServerAvailability.markUnavailable before returning
 * the exception.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import com.renratro.android.home.http.ServerUnavailableException;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Recognises the server's answer that it is unavailable: status 503, usually with a Retry-After
 * header saying how long to stay away. Recognising it also records the wait in
 * ServerAvailability, which sets the alarm that brings the sync back afterwards.
 */
public final class ServerUnavailableDetector {
    public static final Logger logger = LoggerFactory.getLogger(ServerUnavailableDetector.class);

    /**
     * The wait when the server names none, or names one that cannot be read.
     */
    public static final long DEFAULT_RETRY_SECONDS = TimeUnit.MINUTES.toSeconds(5);

    public static final Random random = new SecureRandom();

    /**
     * Returns the exception to throw for an unavailable server, or null for any other response.
     * Its serverRetryTime is the Retry-After header as sent (null without one). Its
     * randomRetryTime is the number of seconds, up to half the server's wait, added to that wait
     * for this device, so that devices turned away together do not all come back at the same
     * moment.
     */
    @Nullable
    public static ServerUnavailableException detect(int responseCode, Header[] headers) {
        if (responseCode != HttpURLConnection.HTTP_UNAVAILABLE) {
            return null;
        }

        String serverRetryTime = HeaderUtils.getHeader(headers, "Retry-After");
        long retrySeconds = parseRetrySeconds(serverRetryTime, System.currentTimeMillis());
        // nextInt needs a positive bound, so 1 is added after halving, and the cap keeps that sum
        // within int. With the 300-second default the bound is 151, giving 0 to 150 extra seconds.
        // With a Retry-After of 0 or 1 the bound is 1 and the extra is always 0.
        long randomSeconds = (long) random.nextInt((int) Math.min(Integer.MAX_VALUE - 1, retrySeconds / 2) + 1);

        // For example, 300 seconds plus 40 random seconds puts the retry 340000 ms after now.
        long retryTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(retrySeconds + randomSeconds);
        ServerAvailability.markUnavailable(AppContextProvider.getAppContext(), retryTime);

        // Only the random part is passed as a number string; the computed retry time itself is not
        // in the exception.
        return new ServerUnavailableException(responseCode, serverRetryTime, String.valueOf(randomSeconds));
    }

    /**
     * Retry-After is either a number of seconds ("120") or an HTTP date ("Wed, 21 Oct 2015
     * 07:28:00 GMT"); a date in the past means no wait.
     */
    public static long parseRetrySeconds(@Nullable String retryAfter, long now) {
        if (retryAfter == null || retryAfter.trim().isEmpty()) {
            return DEFAULT_RETRY_SECONDS;
        }

        String value = retryAfter.trim();
        try {
            // A negative number counts as no wait; "120" gives 120.
            return Math.max(0L, Long.parseLong(value));
        } catch (NumberFormatException e) {
            // not a number of seconds, so it should be a date
        }

        // Made for each call because SimpleDateFormat is not thread-safe. Locale.US lets English
        // day and month names parse whatever the device language.
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        try {
            Date date = httpDate.parse(value);
            // Whole seconds until the date, rounded down: a date 90.5 seconds after now gives 90.
            return Math.max(0L, TimeUnit.MILLISECONDS.toSeconds(date.getTime() - now));
        } catch (ParseException e) {
            // Neither a number nor a date, so the five-minute default applies.
            logger.warn("Unreadable Retry-After header: %s", value);
            return DEFAULT_RETRY_SECONDS;
        }
    }
}
