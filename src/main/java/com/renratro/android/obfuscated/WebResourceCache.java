/*
 * Pre-caches a web page by loading the notification's URL in an off-screen WebView whose own
 * network loads are blocked. Each intercepted resource is downloaded over HttpURLConnection and
 * served back from disk. Every URL is stored as a data file named from its hash, plus a .metadata
 * JSON sidecar holding the URL, content type and encoding. waitForCache posts the WebView setup to
 * the main thread, then blocks the caller on three shared flags until the page finishes, an error
 * is flagged or five minutes pass. CacheWebViewClient sets those flags from WebView callbacks and
 * wakes the waiter.
 */
package com.renratro.android.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.mixpanel.MixpanelNotification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WebResourceCache {
	public final Logger logger = LoggerFactory.getLogger(WebResourceCache.class);
	public final Context context;
	public final MixpanelNotification notification;
	public final File cacheDir;

	public WebResourceCache(Context context, MixpanelNotification notification, File cacheDir) {
		this.context = context;
		this.notification = notification;
		this.cacheDir = cacheDir;
	}

	/**
	 * Example: a hashCode of -12345 becomes "N12345". The name depends only on the URL's hash, so
	 * the same URL always maps to the same file.
	 */
	public final String toCacheFileName(String url) {
		return Integer.toString(url.hashCode()).replace('-', 'N');
	}

	/**
	 * Returns null when the URL has no recognizable extension or that extension has no known MIME
	 * type.
	 */
	public final String getMimeType(String url) {
		String mimeType = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return mimeType;
	}

	public final boolean isIconUrl(String url) {
		return url.endsWith(".ico");
	}

	public final boolean isIconRequest(final WebResourceRequest request) {
		return isIconUrl(request.getUrl().toString());
	}

	/**
	 * Reads the sidecar written by downloadToCache. Returns null when the sidecar is missing, and
	 * logs and returns null when it cannot be read or parsed.
	 */
	public final JSONObject readMetadata(File dataFile) {
		File metadataFile = new File(dataFile + ".metadata");
		if (!metadataFile.exists()) {
			return null;
		}
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(metadataFile);
			byte[] bytes = IoUtils.readBytes(inputStream);
			String json = new String(bytes);
			JSONObject metadata = new JSONObject(json);
			return metadata;
		} catch (Exception e) {
			logger.error("%s: Unable to load metadata file: %s", e, cacheDir.getName(), metadataFile);
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
		return null;
	}

	/**
	 * A cache miss triggers a synchronous download before the response is built from disk. The
	 * result is null if the file is still absent or its metadata is unusable.
	 */
	public final WebResourceResponse getCachedResponse(String url) {
		File cacheFile = new File(cacheDir, toCacheFileName(url));
		if (!cacheFile.exists()) {
			downloadToCache(url);
			if (!cacheFile.exists()) {
				logger.info("%s: Failed to download url to cache: %s", cacheDir.getName(), url);
			}
		}
		return createResponseFromFile(cacheFile);
	}

	public WebResourceResponse getCachedResponseFor(final WebResourceRequest request) {
		return getCachedResponse(request.getUrl().toString());
	}

	public static WebResourceResponse createNotFoundResponse() {
		// Gives the WebView an empty body with status 404.
		WebResourceResponse response = new WebResourceResponse(null, null, null);
		setStatus(response, 404, "Not Found");
		return response;
	}

	public final void destroyWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		// WebView calls are posted to the main thread, so this returns before the view is actually
		// destroyed.
		new Handler(context.getMainLooper()).post(() -> {
			webView.stopLoading();
			webView.destroy();
		});
	}

	public final WebResourceResponse createResponseFromFile(File cacheFile) {
		if (!cacheFile.exists()) {
			return null;
		}
		JSONObject metadata = readMetadata(cacheFile);
		if (metadata == null) {
			return null;
		}

		FileInputStream inputStream = null;
		try {
			String mimeType = metadata.getString("mimeType");
			// Parameters are dropped from the stored content type, so "text/html; charset=UTF-8"
			// becomes "text/html". The charset travels separately as encoding.
			if (mimeType.contains(";")) {
				mimeType = mimeType.substring(0, mimeType.indexOf(';'));
			}
			String encoding = metadata.getString("encoding");
			inputStream = new FileInputStream(cacheFile);
			// The open stream passes to the response. It is closed here only when building the
			// response fails.
			return new WebResourceResponse(mimeType, encoding, inputStream);
		} catch (Exception e) {
			logger.error("%s: Unable to load file: %s", e, cacheDir.getName(), cacheFile);
			IoUtils.closeQuietly(inputStream);
		}
		return null;
	}

	public final File downloadToCache(String url) {
		// When the cache directory does not exist, this returns null without touching the network;
		// the directory is never created here.
		if (!cacheDir.exists()) {
			return null;
		}

		InputStream inputStream = null;
		HttpURLConnection connection = null;
		FileWriter fw = null;
		OutputStream outputStream = null;
		File cacheFile = new File(cacheDir, toCacheFileName(url));
		File metadataFile = new File(cacheFile + ".metadata");
		boolean downloaded = false;

		// Elapsed time is logged in whole seconds, so 2500 ms logs as 2s.
		long startTime = System.currentTimeMillis();
		try {
			connection = ConnectionFactory.openConnection(new URL(url), new ConnectionFactory.Config());
			// Connect and read timeouts are two minutes each, i.e. 120000 ms.
			connection.setConnectTimeout((int) TimeUnit.MINUTES.toMillis(2));
			connection.setReadTimeout((int) TimeUnit.MINUTES.toMillis(2));
			inputStream = connection.getInputStream();
			if (inputStream == null) {
				throw new IOException("InputSteam not opened.");
			}
			String contentType = connection.getContentType();
			String encoding = null;
			// Without a Content-Type header, the type is guessed from the URL's extension and may
			// stay null.
			if (contentType == null) {
				contentType = getMimeType(url);
			}
			// Example: for text/html; charset="ISO-8859-1"; q=1, the text after charset= is cut at
			// the first ';', trimmed and unquoted, giving ISO-8859-1. A missing or empty charset
			// falls back to UTF-8.
			int charsetIndex = contentType == null ? -1 : contentType.toLowerCase(Locale.ROOT).indexOf("charset=");
			if (charsetIndex >= 0) {
				encoding = contentType.substring(charsetIndex + 8).split(";")[0].trim().replace("\"", "");
			}
			if (TextUtils.isEmpty(encoding)) {
				encoding = "UTF-8";
			}

			fw = new FileWriter(metadataFile);
			JsonWriter jw = new JsonWriter(fw);
			jw.beginObject();
			jw.name("url").value(url);
			// The full content type, with parameters, is stored; createResponseFromFile strips the
			// parameters when reading it back.
			jw.name("mimeType").value(contentType);
			jw.name("encoding").value(encoding);
			jw.endObject();
			jw.close();

			outputStream = new FileOutputStream(cacheFile);
			IoUtils.copy(inputStream, outputStream);
			logger.info("%s: Downloaded url into cache in %ds: %s",
					cacheDir.getName(), (System.currentTimeMillis() - startTime) / 1000, url);
			downloaded = true;
			return cacheFile;
		} catch (Exception e) {
			logger.error("%s: Unable to download url after %ds: %s",
					e, cacheDir.getName(), (System.currentTimeMillis() - startTime) / 1000, url);
		} finally {
			IoUtils.closeQuietly(fw);
			IoUtils.closeQuietly(outputStream);
			IoUtils.closeQuietly(inputStream);
			IoUtils.disconnectQuietly(connection);
			// only an unfinished download is removed
			if (!downloaded && !cacheFile.delete()) {
				logger.warn("Failed deleting unfinished download: " + cacheFile.getAbsolutePath());
			}
		}
		return null;
	}

	public static void setStatus(WebResourceResponse response, int code, String reason) {
		response.setStatusCodeAndReasonPhrase(code, reason);
	}

	/**
	 * Returns true at once when there is no URL. Otherwise it returns true only if the page
	 * finished with no flagged error, and false on an error or after the five-minute abort.
	 */
	public boolean waitForCache() {
		String url = notification.url;
		if (TextUtils.isEmpty(url)) {
			return true;
		}

		long startTime = System.currentTimeMillis();
		// Single-element arrays let the main-thread WebView code and this thread share mutable
		// flags. cacheReady also serves as the lock and the wait/notify monitor for all of them.
		boolean[] cacheReady = new boolean[1];
		boolean[] cacheAborted = new boolean[1];
		boolean[] receivedError = new boolean[1];
		WebView[] webViews = new WebView[1];
		BroadcastReceiver[] receivers = new BroadcastReceiver[1];
		// If this method ran on the main thread, the posted runnable could not start until the
		// loop ended, so the wait would only end through the five-minute abort.
		new Handler(context.getMainLooper()).post(new WebViewLoader(this, webViews, receivers, cacheReady, cacheAborted, receivedError, url));
		do {
			try {
				synchronized (cacheReady) {
					if (receivedError[0] || cacheReady[0]) {
						break;
					}
					long now = System.currentTimeMillis();
					// The abort flag is set under the lock. Client callbacks that take the lock
					// afterwards return early, and intercepted requests get a 404.
					if (now - startTime > TimeUnit.MINUTES.toMillis(5)) {
						logger.info("%s: Aborting the cache after %ds for url: %s",
								cacheDir.getName(), (now - startTime) / 1000, url);
						cacheAborted[0] = true;
						break;
					}
					// Each wait lasts at most one second, so the timeout is rechecked even without
					// a notify; an interrupt is swallowed and the loop goes on.
					cacheReady.wait(1000);
				}
			} catch (InterruptedException ignore) {
			}
		} while (!cacheReady[0]);
		// Cleanup runs on every exit from the loop. The WebView is destroyed on the main thread,
		// and the screen-off receiver is removed if it was registered.
		destroyWebView(webViews[0]);
		if (receivers[0] != null) {
			context.unregisterReceiver(receivers[0]);
		}
		return cacheReady[0] && !receivedError[0];
	}

	/**
	 * Turns WebView callbacks into the shared flags and serves intercepted requests from the
	 * cache. Callbacks that change flags take the cacheReady lock and do nothing once the wait has
	 * been aborted.
	 */
	private class CacheWebViewClient extends WebViewClient {

		private final WebViewLoader loader;
		private final boolean[] pageFinished;
		private final boolean[] webviewParamsReady;

		public CacheWebViewClient(final WebViewLoader loader, final boolean[] pageFinished, final boolean[] webviewParamsReady) {
			this.loader = loader;
			this.pageFinished = pageFinished;
			this.webviewParamsReady = webviewParamsReady;
		}

		/**
		 * Callers must hold loader.cacheReady, because notify requires that monitor. With no
		 * error, it marks the cache ready only when webviewParamsReady is set. With an error,
		 * cacheReady stays false and the waiter simply wakes and exits on receivedError.
		 */
		private void notifyCacheLocks2() {
			try {
				if (!loader.receivedError[0]) {
					if (!webviewParamsReady[0]) {
						return;
					}
					loader.cacheReady[0] = true;
				}
				loader.cacheReady.notify();
			} finally {
				logger.warn("%s: WebView... notifyCacheLocks() after. webviewParamsReady[%b], pageFinished[%b], cacheReady[%b], cacheAborted[%b], receivedError[%b], url[%s]",
						cacheDir.getName(), webviewParamsReady[0], pageFinished[0], loader.cacheReady[0], loader.cacheAborted[0], loader.receivedError[0], loader.url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				synchronized (loader.cacheReady) {
					if (loader.cacheAborted[0]) {
						return;
					}
					pageFinished[0] = true;
					notifyCacheLocks2();
				}
			} finally {
				logger.info("%s: WebView... onPageFinished after. webviewParamsReady[%b], pageFinished[%b], cacheReady[%b], cacheAborted[%b], receivedError[%b]",
						cacheDir.getName(), webviewParamsReady[0], pageFinished[0], loader.cacheReady[0], loader.cacheAborted[0], loader.receivedError[0]);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Failures on .ico URLs are ignored, so a missing icon does not fail the whole cache.
			if (isIconUrl(failingUrl)) {
				return;
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
			try {
				synchronized (loader.cacheReady) {
					if (loader.cacheAborted[0]) {
						return;
					}
					loader.receivedError[0] = true;
					notifyCacheLocks2();
				}
			} finally {
				logger.info("%s: WebView... onReceivedError after. webviewParamsReady[%b], pageFinished[%b], cacheReady[%b], cacheAborted[%b], receivedError[%b]",
						cacheDir.getName(), webviewParamsReady[0], pageFinished[0], loader.cacheReady[0], loader.cacheAborted[0], loader.receivedError[0]);
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Routes into the deprecated overload, so both overloads share the icon filter and the
			// flag handling.
			onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			// HTTP errors on icon requests are only logged; any other HTTP error fails the cache.
			if (isIconRequest(request)) {
				logger.warn("%s: WebView... onReceivedHttpError, Ignoring icon request error: url[%s], statusCode[%d], reasonPhrase[%s]",
						cacheDir.getName(), request.getUrl(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
				return;
			}

			super.onReceivedHttpError(view, request, errorResponse);
			try {
				synchronized (loader.cacheReady) {
					if (loader.cacheAborted[0]) {
						return;
					}
					loader.receivedError[0] = true;
					notifyCacheLocks2();
				}
			} finally {
				logger.warn("%s: WebView... onReceivedHttpError after. webviewParamsReady[%b], pageFinished[%b], cacheReady[%b], cacheAborted[%b], receivedError[%b]",
						cacheDir.getName(), webviewParamsReady[0], pageFinished[0], loader.cacheReady[0], loader.cacheAborted[0], loader.receivedError[0]);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Once the outcome is settled (aborted, failed or ready), or when the URL is an icon,
			// requests get an empty 404 and nothing more is downloaded.
			if (loader.cacheAborted[0]) {
				return createNotFoundResponse();
			}
			if (loader.receivedError[0]) {
				return createNotFoundResponse();
			}
			if (loader.cacheReady[0]) {
				return createNotFoundResponse();
			}
			if (isIconUrl(url)) {
				return createNotFoundResponse();
			}
			try {
				// On a miss this downloads synchronously, which can take up to the two-minute
				// connect and read timeouts.
				WebResourceResponse response = getCachedResponse(url);
				if (response != null) {
					return response;
				}
			} finally {
				if (loader.cacheAborted[0]) {
					logger.info("%s: WebView... shouldInterceptRequest finished after caching has aborted. webviewParamsReady[%b], pageFinished[%b], cacheReady[%b], cacheAborted[%b], receivedError[%b], url[%s]",
							cacheDir.getName(), webviewParamsReady[0], pageFinished[0], loader.cacheReady[0], loader.cacheAborted[0], loader.receivedError[0], url);
				}
			}
			// nothing could be cached: flag the error and wake the waiting thread
			synchronized (loader.cacheReady) {
				loader.receivedError[0] = true;
				notifyCacheLocks2();
			}
			return createNotFoundResponse();
		}

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return shouldInterceptRequest(view, request.getUrl().toString());
		}
	}

	/**
	 * Runs once on the main thread to create and configure the WebView. It publishes the view and
	 * its receiver through the shared arrays so that waitForCache can tear them down.
	 */
	private class WebViewLoader implements Runnable {
		private final WebResourceCache cache;
		private final WebView[] views;
		private final BroadcastReceiver[] receivers;
		private final boolean[] cacheReady;
		private final boolean[] cacheAborted;
		private final boolean[] receivedError;
		private final String url;

		public WebViewLoader(WebResourceCache cache, WebView[] views, BroadcastReceiver[] receivers, boolean[] cacheReady, boolean[] cacheAborted, boolean[] receivedError, String url) {
			this.cache = cache;
			this.views = views;
			this.receivers = receivers;
			this.cacheReady = cacheReady;
			this.cacheAborted = cacheAborted;
			this.receivedError = receivedError;
			this.url = url;
		}

		@Override
		public void run() {
			boolean pageFinished[] = new boolean[1];
			// Starts true and nothing here clears it, so the first onPageFinished without an error
			// marks the cache ready.
			boolean webviewParamsReady[] = {true};

			logger.info("%s: Creating WebView... webviewParamsReady = %b", cacheDir.getName(), webviewParamsReady[0]);
			views[0] = new WebView(context);
			final WebView webView = views[0];

			BroadcastReceiver receiver = new ResumeTimersReceiver(this, webView);
			receivers[0] = receiver;
			// The receiver resumes the WebView's timers on each screen-off broadcast; waitForCache
			// unregisters it.
			context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// With network loads blocked and the WebView cache bypassed, page resources arrive
			// through shouldInterceptRequest, which downloads them into cacheDir.
			webView.getSettings().setBlockNetworkLoads(true);

			webView.setWebViewClient(new CacheWebViewClient(this, pageFinished, webviewParamsReady));
			webView.clearHistory();
			webView.clearFormData();
			// History, form data and the WebView cache are cleared before loading, so state from
			// earlier loads is not reused.
			webView.clearCache(true);
			webView.loadUrl(url);
			// resumeTimers is process-wide, so it also resumes timers paused through any other
			// WebView.
			webView.resumeTimers();
			logger.info("%s: WebView... load URL called for: %s", cacheDir.getName(), url);
		}
	}

	private class ResumeTimersReceiver extends BroadcastReceiver {

		private final WebViewLoader loader;
		private final WebView webView;

		public ResumeTimersReceiver(WebViewLoader loader, WebView webView) {
			this.loader = loader;
			this.webView = webView;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			webView.resumeTimers();
		}
	}
}
