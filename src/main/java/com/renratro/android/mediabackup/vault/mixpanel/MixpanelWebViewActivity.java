/*
 * Loads the intent's URL into a WebView whose client serves GET requests through a per-campaign
 * WebResourceCache. http and https links navigate in place, app-scheme links go to the command
 * service, and other schemes go to outside apps. A local broadcast with the finish action closes
 * the screen: the receiver is registered in onCreate and removed in onDestroy, where the WebView
 * is also destroyed.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.WebResourceCache;

import java.io.File;

/**
 * Shows the web page of a push notification, the page's cached copy when
 * MixpanelNotificationService could save one, so the page opens without a connection. Links in
 * the app's own scheme are commands, run by MixpanelCommandProcessorService; the "exitapp" command
 * closes this screen.
 */
public class MixpanelWebViewActivity extends Activity {
	public static final Logger logger = LoggerFactory.getLogger(MixpanelWebViewActivity.class);

	public MixpanelNotification notification;
	public WebView webView;

	/**
	 * Registered with LocalBroadcastManager, so only broadcasts sent within this app's process
	 * reach it.
	 */
	public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_settings_webview);

		Bundle bundle = getIntent().getBundleExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Bundle");
		notification = bundle != null ? bundle.getParcelable("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification") : null;
		Uri uri = getIntent().getData();
		// Both the notification and the URI are required; a missing one ends the screen before the
		// receiver is registered or any page loads.
		if (notification == null || uri == null) {
			logger.warn("Nothing to show: notification %s, url %s", notification, uri);
			finish();
			return;
		}

		// The campaign decides whether the page is shown under the app's header.
		View header = findViewById(R.id.activity_sprint_webview_header);
		if (notification.displayAppHeader) {
			TextView title = findViewById(R.id.toolbar_title);
			title.setText(TextUtils.isEmpty(notification.title) ? getString(R.string.app_name) : notification.title);
			findViewById(R.id.toolbar_back_button).setOnClickListener(view -> finish());
		} else {
			header.setVisibility(View.GONE);
		}

		final View progressBar = findViewById(R.id.progress_bar_loading);
		final WebResourceCache cache = new WebResourceCache(this, notification, getContentDirectory(this, notification));
		final String appScheme = getString(R.string.app_scheme);

		webView = findViewById(R.id.activity_complete_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			/**
			 * Runs off the main thread. A resource that is neither cached nor downloadable into the
			 * cache is left to the web view to load itself.
			 */
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// Non-GET and icon requests return null, which lets the WebView fetch them itself.
				if (!"GET".equalsIgnoreCase(request.getMethod()) || cache.isIconRequest(request)) {
					return null;
				}
				return cache.getCachedResponseFor(request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				// Returning true keeps the WebView from loading the link; returning false for http
				// and https lets it navigate in place, building the history that the back key
				// walks. For example, a tel: link goes to an outside app while the page stays as
				// it is.
				if (url.startsWith(appScheme)) {
					MixpanelCommandProcessorService.enqueueCommandUrl(notification, url, MixpanelWebViewActivity.this);
					return true;
				}
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					logger.warn("No activity to handle url: " + url);
				}
				return true;
			}
		});

		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
				new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.FinishMixpanelWebView"));

		// Loading starts only once the client is set, so even the first request goes through the
		// cache.
		webView.loadUrl(uri.toString());
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		// webView is still null when onCreate returned early, so it is destroyed only if it was
		// set up.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Where the pages of a campaign are cached: one directory per campaign hash under the cache
	 * directory. WebResourceCache neither creates it nor downloads into it when it is missing, so
	 * a campaign whose page was not cached is loaded from the network as usual.
	 */
	public static File getContentDirectory(Context context, MixpanelNotification notification) {
		// String.valueOf names the directory after the hash. For example, a hash of 12345 gives
		// notifications/12345 under the cache directory, which the system may clear when storage
		// runs low.
		return new File(new File(context.getCacheDir(), "notifications"), String.valueOf(notification.campaignHash()));
	}
}
