package com.renratro.android.obfuscated;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Checks if Android permissions are granted
 */
public class PermissionChecker {

	/**
	 * Checks any permission string for this app's own package through the PackageManager.
	 */
	public static boolean hasPermission(Context context, @NonNull String permission) {
		return (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Helper to check whether the app has the WRITE_EXTERNAL_STORAGE permission
	 *
	 * @param context the context
	 * @return true if the permission is granted
	 */
	public static boolean hasStoragePermission(Context context) {
		// Covers only WRITE_EXTERNAL_STORAGE for the calling context.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
}
