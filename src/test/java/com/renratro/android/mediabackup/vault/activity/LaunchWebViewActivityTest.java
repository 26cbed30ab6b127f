/*
 * Tests the in-app web view screen without network access. The open() helper builds the screen
 * from a VIEW intent that carries the page as data and the title as an extra. The shadow WebView
 * records the URL it was asked to load, and it exposes the WebViewClient. The second test calls
 * that client's shouldOverrideUrlLoading directly with hand-built requests.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.Map;

/**
 * I4: the in-app web view loads the page it is given under the given title, and closes on the page's close link.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchWebViewActivityTest {

    private static final String PAGE = "http://127.0.0.1:8765/pages/benefits";

    /**
     * Each test builds a fresh activity, so the two tests share no screen state.
     */
    private LaunchWebViewActivity open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle", "Benefits");
        return Robolectric.buildActivity(LaunchWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageUnderItsTitle() {
        LaunchWebViewActivity activity = open();
        WebView webView = activity.findViewById(R.id.activity_complete_webview);

        // The shadow only records the loaded URL, so the check compares it with the intent's data.
        assertEquals(PAGE, Shadows.shadowOf(webView).getLastLoadedUrl());
        assertEquals("Benefits", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void closesOnTheCloseLinkAndLeavesWebLinksToTheView() {
        LaunchWebViewActivity activity = open();
        WebView webView = activity.findViewById(R.id.activity_complete_webview);

        // A false result leaves an ordinary link to the web view, and the activity stays open.
        assertFalse(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://127.0.0.1/next")));
        assertFalse(activity.isFinishing());
        // The close link returns true, meaning the client handled it, and it finishes the
        // activity.
        assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("asurionmemories://close-webview")));
        assertTrue(activity.isFinishing());
    }

    /**
     * Only getUrl carries the test's input. The other methods return fixed values for a main-frame
     * GET with a gesture.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
