/*
 * Writes one line through the app's logger, then opens the log viewer and scans every row its list
 * fragment shows for that line. No backend server is started. The fragment fills its adapter
 * asynchronously, so the test waits for a non-null adapter before reading.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.obfuscated.InAppLoggingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * K6: the log viewer lists the lines the app's logger wrote to its log file.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppLoggingActivityTest {

    @Test
    public void showsWhatTheAppLogged() throws Exception {
        LoggerFactory.getLogger(InAppLoggingActivityTest.class).info("Backup of 3 photos finished");

        InAppLoggingActivity activity = Robolectric.buildActivity(InAppLoggingActivity.class).setup().get();
        // The viewer's content is the first fragment in the activity's fragment manager.
        InAppLoggingFragment fragment = (InAppLoggingFragment) activity.getSupportFragmentManager().getFragments().get(0);

        CloudAccount.until(() -> fragment.getListAdapter() != null);
        ListAdapter lines = fragment.getListAdapter();
        boolean found = false;
        for (int i = 0; i < lines.getCount(); i++) {
            // The |= keeps found true once any row matches. String.valueOf turns a null item into
            // "null" rather than throwing.
            found |= String.valueOf(lines.getItem(i)).contains("Backup of 3 photos finished");
        }
        assertTrue(found);
    }
}
