/*
 * Checks permissions with ContextCompat and asks the requester for the missing ones under a fresh
 * request code, storing the callback under that code. handleRequestPermissionsResult later looks
 * the code up, removes it, and reports granted or denied. Both methods touch the shared map and
 * counter under one lock, and each callback is removed before it is called, so it runs at most
 * once.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.ui.activity.ImgLyIntent;

/**
 * Runtime permissions for the photo editor: checks them and asks for the missing ones through an
 * ImgLyIntent.PermissionRequester. The answer arrives in the screen's onRequestPermissionsResult,
 * which hands it to {@link #handleRequestPermissionsResult}; the callback given with the request
 * then hears whether all permissions were granted.
 */
public final class PermissionUtils {

    /**
     * Told once about the outcome of a request.
     */
    public interface PermissionCallback {
        void onPermissionsGranted();

        void onPermissionsDenied();
    }

    /**
     * Request codes start high so they do not meet the codes a screen uses for its own requests.
     */
    public static final int FIRST_REQUEST_CODE = 0x4C00;

    /**
     * The requests that wait for an answer, by request code. Only the main thread asks and
     * answers, but the lock keeps the map safe should that change.
     */
    private static final SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();
    /**
     * The next code to hand out; it only moves forward under the pendingCallbacks lock and wraps
     * back to FIRST_REQUEST_CODE.
     */
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    private PermissionUtils() {
    }

    /**
     * True only for PERMISSION_GRANTED; any other result counts as missing.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Empty slots (null) in the array are skipped, so an array with nothing in it counts as
     * granted.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String[] permissions) {
        for (String permission : permissions) {
            // For example, {CAMERA, null} counts as granted whenever CAMERA is granted.
            if (permission != null && !hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions that are not granted yet. When none is missing, or before Android
     * 6 where permissions come with the installation, the callback hears at once that they are
     * granted.
     */
    public static void requestPermissions(@NonNull ImgLyIntent.PermissionRequester requester, @NonNull String[] permissions,
                                          @NonNull PermissionCallback callback) {
        // Collects only the missing, non-null permissions, so the system is asked just for those.
        List<String> missing = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (permission != null && !hasPermission(requester.getContext(), permission)) {
                missing.add(permission);
            }
        }
        // In this case the callback runs synchronously inside this call and nothing is stored.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onPermissionsGranted();
            return;
        }

        int requestCode;
        synchronized (pendingCallbacks) {
            requestCode = nextRequestCode++;
            // Codes wrap within the 16 bits a fragment may use for its requests.
            if (nextRequestCode > 0xFFFF) {
                nextRequestCode = FIRST_REQUEST_CODE;
            }
            pendingCallbacks.put(requestCode, callback);
        }
        // Called outside the lock, after the code has been stored, so an answer can always find
        // its callback.
        requester.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /**
     * Hands the answer to a request made by {@link #requestPermissions} to its callback. Answers
     * to other requests are ignored. An empty answer means the request was interrupted, which
     * counts as denied.
     */
    public static void handleRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionCallback callback;
        synchronized (pendingCallbacks) {
            callback = pendingCallbacks.get(requestCode);
            if (callback == null) {
                return;
            }
            // Removed while the lock is still held, so a repeated answer with the same code finds
            // nothing.
            pendingCallbacks.remove(requestCode);
        }

        // Only grantResults decide the outcome: a single PERMISSION_DENIED, as in {GRANTED,
        // DENIED}, makes the whole request denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            callback.onPermissionsGranted();
        } else {
            callback.onPermissionsDenied();
        }
    }
}
