/*
 * Hosts InAppLoggingFragment in the fragment_container view. The fragment is added only on first
 * creation; on re-creation the fragment manager restores the existing one, and skipping the add
 * avoids a duplicate.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.obfuscated.InAppLoggingFragment;

public class InAppLoggingActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp_logging);
        if (findViewById(com.renratro.android.mediabackup.vault.R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }

            InAppLoggingFragment loggingFragment = new InAppLoggingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(com.renratro.android.mediabackup.vault.R.id.fragment_container, loggingFragment).commit();
        }
    }
}
