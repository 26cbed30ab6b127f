/*
 * Each createView reads the stored state once and builds a new vertical layout: a bold 16sp header
 * from getHeader and, only when getMessage returns text, a 14sp line below it. Both lookups switch
 * on the same state numbers, and only backing up also reads the live file counts from
 * BackupProgressUiManager, so its line can change between refreshes while the state stays the
 * same.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.manager.BackupProgressUiManager;
import com.renratro.android.mediabackup.vault.ui.UISetting;

/**
 * Builds the text of the backup progress popup (BackupProgressDialog) for the state that
 * BackupProgressUiManager stored last in UISetting.LastBackupProgressState: 1 scanning, 2 backing
 * up, 3 complete, 4 network error, 5 cloud storage full, 6 battery low, 7 wrong network. A header
 * says what the backup does, and a line below says why it waits or how much is left.
 */
public class ProgressContentBuilder
{
    public final Activity activity;

    public ProgressContentBuilder(@NonNull Activity activity)
    {
        this.activity = activity;
    }

    /**
     * @return a new view for the current state; BackupProgressDialog replaces its content with it
     *         on every refresh
     */
    public View createView()
    {
        // The stored value is cast and unboxed to int, so the setting has to hold an Integer.
        int state = (Integer) UISetting.LastBackupProgressState.getValue(activity);

        // A fresh layout on each call means nothing from an earlier state is left over.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView header = new TextView(activity);
        header.setTextColor(ContextCompat.getColor(activity, R.color.white_color));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setText(getHeader(state));
        layout.addView(header);

        String message = getMessage(state);
        if (message != null)
        {
            TextView messageView = new TextView(activity);
            messageView.setTextColor(ContextCompat.getColor(activity, R.color.white_color));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // A 4dp gap above the line, turned into pixels for the screen's density.
            messageView.setPadding(0, AppUtils.dpToPx(activity, 4), 0, 0);
            messageView.setText(message);
            layout.addView(messageView);
        }
        return layout;
    }

    public final String getHeader(int state)
    {
        switch (state)
        {
            case 1: // scanning
                return activity.getString(R.string.sync_notification_pre_check);
            case 2: // backing up
                return activity.getString(R.string.sync_notification_in_progress_backup_with_count);
            case 3: // complete
                return activity.getString(R.string.sync_notification_title_backup_success);
            // States 4 to 7 and any number not listed, such as 0, share the stopped title.
            default: // the error states: the backup waits
                return activity.getString(R.string.sync_notification_title_backup_stop);
        }
    }

    /**
     * @return the line below the header, or null when the header says all
     */
    public final String getMessage(int state)
    {
        switch (state)
        {
            case 2: // backing up
                // Element 1 of the counts is shown as the number left, so a value of 3 gives the
                // items-left line with 3; zero or less drops the line and the header stands alone.
                long pending = BackupProgressUiManager.getFileCounts()[1];
                if (pending <= 0)
                    return null;
                return activity.getString(R.string.backup_progress_items_left, pending);
            case 4: // network error
                return activity.getString(R.string.sync_notification_network_error);
            case 5: // cloud storage full
                return activity.getString(R.string.sync_notification_web_storage_exceeded);
            case 6: // battery low
                return activity.getString(R.string.sync_notification_low_battery);
            case 7: // wrong network
                return activity.getString(R.string.sync_notification_network_conflict);
            // Scanning, complete and unlisted states get no line below the header.
            default:
                return null;
        }
    }
}
