/*
 * Shows the URL from the launching intent's data in a WebView with JavaScript and DOM storage on,
 * plus an optional title bar and a loading spinner. If a post body extra is present, it is sent to
 * each loaded page as a web message limited to the URL's origin. Links with other schemes go to
 * other apps, and one fixed URL closes the activity. File input from the page opens a system
 * picker, whose result comes back through onActivityResult to the stored filePathCallback.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.BrowserLauncher;

public class LaunchWebViewActivity extends Activity  {
    /**
     * Holds the callback from the latest onShowFileChooser; it must receive one value, a Uri array
     * or null, for the page's file input to complete.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public Logger logger = LoggerFactory.getLogger(LaunchWebViewActivity.class);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 matches the startActivityForResult call in onShowFileChooser. Only a
        // single picked Uri from getData is passed on; a cancelled or empty result sends null, so
        // the page is not left waiting.
        if (requestCode == 1 && resultCode == RESULT_OK && filePathCallback != null &&
                intent != null && intent.getData() != null) {
            filePathCallback.onReceiveValue(new Uri[]{intent.getData()});
        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings_webview);
        // This extra chooses between hiding the whole header and filling in its title and back
        // button.
        if(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar",
                false)){
            findViewById(com.renratro.android.mediabackup.vault.R.id.activity_sprint_webview_header).setVisibility(View.GONE);
        } else{
            TextView tvTitle = findViewById(com.renratro.android.mediabackup.vault.R.id.toolbar_title);
            tvTitle.setText(getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle"));
            findViewById(R.id.toolbar_back_button)
                    .setOnClickListener(view -> onBackPressed());
        }
        WebView webViewDetail = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_complete_webview);
        ProgressBar progressBar = findViewById(com.renratro.android.mediabackup.vault.R.id.progress_bar_loading);
        String postData = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewPostBody");

        progressBar.getIndeterminateDrawable().setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(this, R.color.main_color),
                        BlendModeCompat.SRC_IN));
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                // Runs on every page finish, so each loaded page is sent the post body while the
                // intent carries both data and the extra.
                if (postData != null && getIntent().getData() != null) {
                    Uri target = getIntent().getData();
                    Uri targetOrigin = new Uri.Builder().scheme(target.getScheme())
                            .encodedAuthority(target.getEncodedAuthority()).build();
                    WebMessagePort[] ports = webViewDetail.createWebMessageChannel();
                    // The page receives the post body as the message data, together with port 1 of
                    // a newly created channel.
                    webViewDetail.postWebMessage(new WebMessage(postData, new WebMessagePort[]{ports[1]}), targetOrigin);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // http and https links stay in the WebView because false is returned; other
                // schemes are handled here.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // One fixed close URL ends the activity instead of navigating.
                    if (url.equals("asurionmemories://close-webview")) {
                        finish();
                        return true;
                    }

                    // Other schemes, such as mailto: or tel:, open in a matching app; if none
                    // exists, a warning is logged and false lets the WebView handle the URL
                    // itself.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        logger.warn("No activity to handle url: " + url);
                    }
                    return false;
                }

                return false;
            }
        };

        // Passing true also clears disk files, so each launch fetches fresh content.
        webViewDetail.clearCache(true);
        webViewDetail.getSettings().setJavaScriptEnabled(true);
        webViewDetail.getSettings().setLoadWithOverviewMode(true);
        webViewDetail.getSettings().setUseWideViewPort(true);
        webViewDetail.getSettings().setDomStorageEnabled(true);
        // Lets pages start audio or video without a user tap.
        webViewDetail.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewDetail.setWebViewClient(webViewClient);
        webViewDetail.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LaunchWebViewActivity.this.filePathCallback = filePathCallback;
                // Returning true tells the WebView the callback will be answered, which
                // onActivityResult does for request code 1.
                startActivityForResult(fileChooserParams.createIntent(), 1);
                return true;
            }
        });

        if(getIntent().getData() != null){
            String url = getIntent().getData().toString();
            String path = getIntent().getData().getPath();

            // Downloads are sent to BrowserLauncher only on the collage view path; other pages get
            // no download listener.
            if (path!=null && getString(com.renratro.android.mediabackup.vault.R.string.cta_collage_view_path).equals(path)) {
                webViewDetail.setDownloadListener((url1, userAgent, contentDisposition, mimeType, contentLength) -> {
                    BrowserLauncher.openUrl(this, url1);
                });
            }

            logger.info("Loading url to webview: "+url);
            webViewDetail.loadUrl(url);
        } else{
            // With no intent data nothing loads, and the WebView stays blank with its spinner
            // showing.
            logger.error("Url either not provided or incorrect");
        }
    }
}
