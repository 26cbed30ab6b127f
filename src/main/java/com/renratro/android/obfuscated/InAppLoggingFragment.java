/*
 * Reads the log files on a pool thread once the view exists, and then shows every line as a plain
 * text row, scrolled to the last line. The running load is kept in a field so that onDestroyView
 * can cancel it. A result that arrives after the view is gone is dropped. readLogLines is static
 * and takes only a context, so the read never touches the fragment.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.log.appender.RollingFileAppender;
import com.renratro.android.mediabackup.vault.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the app's log, as the RollingFileAppender wrote it, one line a row: the rolled backups
 * first, oldest first, then the current file, so the newest entries are at the bottom, where the
 * list starts.
 */
public class InAppLoggingFragment extends ListFragment {
    public static final Logger logger = LoggerFactory.getLogger(InAppLoggingFragment.class);

    /**
     * Null before onViewCreated and again after onDestroyView, which cancels the task through
     * TaskUtils before it clears the field.
     */
    public AsyncTask<Void, Void, List<String>> loadTask;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.inapp_logging_empty));

        // The application context is taken here, on the main thread, so the background read does
        // not need the fragment, which may already be detached by then.
        final Context context = requireContext().getApplicationContext();
        loadTask = new AsyncTask<Void, Void, List<String>>() {
            @Override
            public List<String> doInBackground(Void... params) {
                return readLogLines(context);
            }

            @Override
            public void onPostExecute(List<String> lines) {
                // The view may have been destroyed while the files were read; the fragment may
                // then be detached too, so requireContext and getListView are not reached.
                if (getView() == null) {
                    return;
                }
                setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, lines));
                if (!lines.isEmpty()) {
                    // Selects the last row, so the list opens at the newest entries; with 5 lines,
                    // row 4 is selected.
                    getListView().setSelection(lines.size() - 1);
                }
            }
        };
        // Runs on the thread pool instead of AsyncTask's default serial executor, so the read does
        // not queue behind other tasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        TaskUtils.cancel(loadTask);
        loadTask = null;
        super.onDestroyView();
    }

    /**
     * A file that is missing is skipped; one that cannot be read is logged and skipped. The
     * appender keeps writing meanwhile, so the last line may be cut short.
     */
    @NonNull
    public static List<String> readLogLines(@NonNull Context context) {
        File directory = new File(context.getFilesDir(), RollingFileAppender.LOG_DIRECTORY);
        List<String> lines = new ArrayList<>();
        // Counts down from MAX_BACKUP_COUNT to 0; with a count of 3 the order is FILE_NAME.3,
        // FILE_NAME.2, FILE_NAME.1 and then FILE_NAME itself.
        for (int index = RollingFileAppender.MAX_BACKUP_COUNT; index >= 0; index--) {
            String name = index == 0 ? RollingFileAppender.FILE_NAME : RollingFileAppender.FILE_NAME + "." + index;
            File logFile = new File(directory, name);
            // isFile is also false for a directory of that name, so such an entry is skipped as
            // well.
            if (!logFile.isFile()) {
                continue;
            }

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), RollingFileAppender.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                logger.warn("Unable to read %s", e, logFile.getName());
            } finally {
                // In finally, so a read that fails halfway still releases the file; the lines read
                // before the failure stay in the list.
                IoUtils.closeQuietly(reader);
            }
        }
        return lines;
    }
}
