/*
 * Reads a notification parcel from the launching intent and shows it as an AlertDialog whose
 * dismissal finishes the activity, so the screen lives as long as the dialog. onDestroy clears
 * that listener before dismissing, so finish is not called again on a screen that is already going
 * away. The action button calls runAction, which chooses the handler by the action string's
 * prefix.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;

/**
 * Shows a push notification of the Popup kind over the app: its image, title and message, and a
 * button for its action. The action is a command in the app's own scheme, run by
 * MixpanelCommandProcessorService, or a web page, opened in MixpanelWebViewActivity. The screen
 * closes with the popup.
 */
public class MixpanelPopupActivity extends Activity {
	public static final Logger logger = LoggerFactory.getLogger(MixpanelPopupActivity.class);

	public AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bundle and parcel keys must match those of whatever starts this screen; if either is
		// missing, the screen closes without showing anything.
		Bundle bundle = getIntent().getBundleExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Bundle");
		final MixpanelNotification notification = bundle != null
				? bundle.getParcelable("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification") : null;
		if (notification == null) {
			logger.warn("Popup started without a notification");
			finish();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(TextUtils.isEmpty(notification.title) ? getString(R.string.app_name) : notification.title)
				.setMessage(notification.message)
				.setOnDismissListener(dialogInterface -> finish());

		// Only a valid URL adds an image. Glide loads it asynchronously, so the dialog may appear
		// before the picture, and adjustViewBounds keeps the picture's aspect ratio.
		if (URLUtil.isValidUrl(notification.popupImageUrl)) {
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			Glide.with(this).load(notification.popupImageUrl).into(imageView);
			builder.setView(imageView);
		}

		// Without an action the popup only informs, and its button closes it.
		if (!TextUtils.isEmpty(notification.popupButtonValue)) {
			String buttonText = TextUtils.isEmpty(notification.popupButtonText)
					? getString(R.string.popup_ok_text) : notification.popupButtonText;
			// Cancel has no listener, so it only dismisses the dialog, which then finishes the
			// activity.
			builder.setPositiveButton(buttonText, (dialogInterface, which) -> runAction(notification));
			builder.setNegativeButton(android.R.string.cancel, null);
		} else {
			builder.setPositiveButton(R.string.popup_ok_text, null);
		}

		dialog = builder.show();
	}

	@Override
	public void onDestroy() {
		// The dialog goes with the screen, for example on rotation, and is shown again by the new
		// one.
		if (dialog != null) {
			dialog.setOnDismissListener(null);
			dialog.dismiss();
		}
		super.onDestroy();
	}

	public final void runAction(MixpanelNotification notification) {
		String action = notification.popupButtonValue;
		// Tested first, so a value in the app scheme becomes a command and opens no screen.
		if (action.startsWith(getString(R.string.app_scheme))) {
			MixpanelCommandProcessorService.enqueueCommandUrl(notification, action, this);
			return;
		}

		Intent intent;
		// http and https open in the in-app web view, with the notification and a flag that the
		// app launched it. Any other scheme goes to whatever app handles ACTION_VIEW, and when
		// none does, the failure is only logged.
		if (URLUtil.isHttpUrl(action) || URLUtil.isHttpsUrl(action)) {
			Bundle bundle = new Bundle(2);
			bundle.putBoolean("com.renratro.android.mediabackup.vault.mixpanel.extra.LaunchFromApp", true);
			bundle.putParcelable("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", notification);
			intent = new Intent(this, MixpanelWebViewActivity.class);
			intent.putExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Bundle", bundle);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
		}
		intent.setData(Uri.parse(action));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			logger.warn("No activity to handle popup action: " + action);
		}
	}
}
