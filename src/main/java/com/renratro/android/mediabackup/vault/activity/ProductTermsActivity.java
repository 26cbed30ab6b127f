/*
 * Opens the terms page in the app's web view screen by writing the page and title into the intent
 * before the superclass reads it, then records a screen view.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.AnalyticsTracker2;

/**
 * The product's terms and conditions, opened from the account screen. It is the in-app web view,
 * pointed at the terms page under the terms title.
 */
public class ProductTermsActivity extends LaunchWebViewActivity {

    /**
     * The page and title are put on the intent before the web view reads them in super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // setData replaces any URI the caller put on the intent, so this screen always shows the
        // terms page.
        intent.setData(Uri.parse(getString(R.string.terms_condition_url)));
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewTitle",
                        getString(R.string.account_screen_terms));
        super.onCreate(savedInstanceState);

        AnalyticsTracker2.trackScreen(this, UIEventScreen.ProductTerms);
    }
}
