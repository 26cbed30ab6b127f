/*
 * File destination with size-based rolling. open resolves the log directory and opens app.log for
 * appending. append writes and flushes each formatted entry, and once the counted size reaches the
 * limit, roll shifts the numbered backups and reopens an empty file. open, append and close are
 * synchronized on the instance, and roll runs only inside append, so writes and rolls never
 * interleave.
 */
package com.renratro.android.lib.log.appender;

import android.util.Log;

import com.renratro.android.lib.log.Level;
import com.renratro.android.obfuscated.AppContextProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes entries, formatted by the layout, to {@code files/logs/app.log} in the app's private
 * storage. When the file reaches {@link #MAX_FILE_SIZE} it is rolled: app.log becomes app.log.1,
 * app.log.1 becomes app.log.2 and so on, and the oldest beyond {@link #MAX_BACKUP_COUNT} is
 * deleted. The newest entries are therefore always in app.log, the older ones in the numbered
 * files.
 */
public class RollingFileAppender extends AbstractAppender {

    public static final String TAG = "RollingFileAppender";

    /**
     * Directory under {@code Context.getFilesDir()} that holds the log files.
     */
    public static final String LOG_DIRECTORY = "logs";

    public static final String FILE_NAME = "app.log";

    /**
     * 512 KiB, or 524,288 bytes; with three backups the logs take about 2 MiB at most, plus the
     * one entry in each file that crossed the limit.
     */
    public static final long MAX_FILE_SIZE = 512 * 1024;

    /**
     * Backups are numbered 1 up to this count; app.log.3 is the oldest one kept.
     */
    public static final int MAX_BACKUP_COUNT = 3;

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public File logFile;
    public OutputStream output;
    /**
     * Bytes in app.log, taken from the file length when it is opened and then added up by each
     * write, so the limit check needs no call to the file system.
     */
    public long fileSize;

    /**
     * The context is taken from AppContextProvider, which the application sets up before logging.
     * Entries are appended to what an earlier run left in the file.
     */
    @Override
    public synchronized void open() throws IOException {
        if (context == null) {
            context = AppContextProvider.getAppContext();
        }
        File directory = new File(context.getFilesDir(), LOG_DIRECTORY);
        // mkdirs also creates any missing parent directories; a directory that already exists
        // passes without the call.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create log directory " + directory.getAbsolutePath());
        }
        logFile = new File(directory, FILE_NAME);
        openFile();
        isOpen = true;
    }

    public final void openFile() throws IOException {
        // Append mode keeps the earlier content, and fileSize starts from it, so a restart close
        // to the limit rolls after the first write.
        output = new FileOutputStream(logFile, true);
        fileSize = logFile.length();
    }

    /**
     * Synchronized, since entries come from many threads and the roll swaps the file underneath.
     * A write error is reported to logcat only; the entry is lost but the caller goes on.
     */
    @Override
    public synchronized void append(String loggerName, String category, long threadId, Level level, String message, Throwable throwable) {
        if (!isOpen) {
            return;
        }
        if (layout == null) {
            return;
        }
        // Formatted outside the try, so an exception from the layout reaches LoggerFactory.append,
        // which catches RuntimeException.
        byte[] bytes = layout.format(category, threadId, level, message, throwable).getBytes(UTF_8);
        try {
            output.write(bytes);
            output.flush();
            // Counts encoded bytes rather than characters, so multi-byte UTF-8 text is measured by
            // its real size on disk.
            fileSize += bytes.length;
            // Checked after the write, so app.log can end just over the limit: at 524,000 bytes a
            // 400-byte entry makes 524,400, which is at least 524,288 and rolls.
            if (fileSize >= MAX_FILE_SIZE) {
                roll();
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to write to " + logFile.getAbsolutePath(), e);
        }
    }

    /**
     * Shifts every backup up by one, starting with the oldest so that none is overwritten, then
     * starts a new, empty app.log.
     */
    public final void roll() throws IOException {
        // The stream is closed before any rename, so no write lands in a file that is being moved.
        output.close();
        // With a count of 3 the order is: delete app.log.3, rename .2 to .3, then .1 to .2, and
        // finally app.log to .1.
        File oldest = getBackupFile(MAX_BACKUP_COUNT);
        if (oldest.exists() && !oldest.delete()) {
            Log.w(TAG, "Unable to delete " + oldest.getAbsolutePath());
        }
        for (int i = MAX_BACKUP_COUNT - 1; i >= 1; i--) {
            File backup = getBackupFile(i);
            // A missing backup is skipped, so the shift also works before every number exists.
            if (backup.exists() && !backup.renameTo(getBackupFile(i + 1))) {
                Log.w(TAG, "Unable to rename " + backup.getAbsolutePath());
            }
        }
        if (!logFile.renameTo(getBackupFile(1))) {
            // Without the rename the same file is reopened and keeps growing; truncating it keeps
            // the size bounded at the cost of its entries.
            Log.w(TAG, "Unable to rename " + logFile.getAbsolutePath() + ", starting it over");
            new FileOutputStream(logFile, false).close();
        }
        // Reopens app.log; fileSize is taken again from its length, which is 0 after a rename or a
        // truncation.
        openFile();
    }

    public final File getBackupFile(int index) {
        // Backups sit beside app.log, so index 2 gives logs/app.log.2; logFile must have been set
        // by open first.
        return new File(logFile.getParentFile(), FILE_NAME + "." + index);
    }

    @Override
    public synchronized void close() throws IOException {
        // The flag is cleared first, so later appends return before touching the stream that is
        // set to null below.
        isOpen = false;
        if (output != null) {
            output.close();
            output = null;
        }
    }
}
