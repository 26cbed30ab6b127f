package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.facebook.FacebookSdk;
import com.facebook.internal.ServerProtocol;
import com.facebook.internal.Utility;
import com.facebook.login.CustomTabPrefetchHelper;

public class MediaDialogLauncher {

    private Uri url;

    /**
     * @param dialog       name of the dialog, appended after /dialog/
     * @param launchParams dialog parameters; may be null
     */
    public MediaDialogLauncher(String dialog, Bundle launchParams) {
        // A null parameter bundle becomes an empty one, so the URI is always built from a non-null
        // Bundle.
        launchParams = launchParams == null ? new Bundle() : launchParams;
        url = buildDialogUrl(dialog, launchParams);
    }

    /**
     * For example, a dialog named "help" gives the path prefix followed by "/dialog/help" on the
     * dialog host, with the bundle passed as data.
     */
    public static Uri buildDialogUrl(String url, Bundle data) {
        return Utility.buildUri(ServerProtocol.getDialogAuthority(),
                FacebookSdk.getGraphApiVersion() + "/dialog/" + url, data);
    }

    /**
     * Launches Custom Tab with url with defaults set
     *
     * @param activity calling {@link Activity}
     * @param pkg      CustomTab supporting browser package
     */
    public void launch(Activity activity, String pkg) {
        CustomTabsSession session = CustomTabPrefetchHelper.getPreparedSessionOnce();
        CustomTabsIntent intent = new CustomTabsIntent.Builder(session).build();
        intent.intent.setPackage(pkg);
        // With NO_HISTORY, the tab is not kept in the back stack once the user leaves it.
        intent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        intent.launchUrl(activity, url);
    }
}
