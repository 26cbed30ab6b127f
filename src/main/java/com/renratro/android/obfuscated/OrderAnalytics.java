/*
 * Sends one analytics event for a placed order. A null context ends the call before anything is
 * built; otherwise a one-entry property map goes to AnalyticsTracker2 together with the screen,
 * which may itself be null.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.analytics.UIEvent;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;

import java.util.HashMap;

/**
 * Reports orders placed through the offer pages, such as a photo book, that the app learns of
 * when it checks the offer again.
 */
public final class OrderAnalytics
{
    /**
     * Reports an order made from the offer of the screen. Nothing is reported without a context,
     * as when the screen has closed meanwhile.
     */
    public static void track(@Nullable Context context, @Nullable UIEventScreen screen)
    {
        if (context == null)
        {
            return;
        }
        HashMap<String, String> properties = new HashMap<>(1);
        // This is the only property sent, and the event type is the generic ActionPerformed, so
        // this entry is what marks the event as an order.
        properties.put("order", "placed");
        AnalyticsTracker2.trackEvent(context, null, UIEvent.ActionPerformed, null, screen, properties, null);
    }

    private OrderAnalytics()
    {
    }
}
