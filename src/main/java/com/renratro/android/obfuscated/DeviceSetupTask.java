/*
 * doInBackground builds an ACTION_SEND intent from buildDescription and zipLogs, doing the file
 * work off the main thread. onPostExecute, on the main thread, wraps that intent in a chooser and
 * starts it. A failure in any step only drops that part: a missing version, missing logs or no app
 * to send with each end in a log line, never an exception to the caller. The context is reduced to
 * the application context, so the running task does not hold on to an activity.
 */
package com.renratro.android.obfuscated;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.log.appender.RollingFileAppender;
import com.renratro.android.mediabackup.vault.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a message to support: an email to the support address, opened in the user's email app,
 * describing the app, the device and the account, with the app's log files attached as a zip.
 * The files are gathered in the background; the email app is opened afterwards, in a new task,
 * since the task is also started from services.
 */
public class DeviceSetupTask extends AsyncTask<Void, Void, Intent> {
    public static final Logger logger = LoggerFactory.getLogger(DeviceSetupTask.class);

    /**
     * Under the cache directory, so the zip goes with the cache; the app's FileProvider must
     * share this directory.
     */
    public static final String SUPPORT_DIRECTORY = "support";
    public static final String LOGS_ZIP_NAME = "logs.zip";

    public final Context context;

    public DeviceSetupTask(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Intent doInBackground(Void... params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email_address)});
        // The subject resource is a format string that takes the app name.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_email_subject, context.getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, buildDescription());

        File logsZip = zipLogs();
        if (logsZip != null) {
            try {
                // The authority must match the FileProvider declared for this package.
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // directories that provider shares.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", logsZip);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The receiving app gets read access to this one content URI, so the zip needs no
                // public location.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                // The message still goes, without the logs.
                logger.error("Support directory is not shared by the FileProvider", e);
            }
        }
        return intent;
    }

    @Override
    public void onPostExecute(Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.contact_support));
        // The stored context is the application context whenever one exists. Starting an activity
        // from a non-activity context without this flag throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            logger.warn("No application to send the support message with");
        }
    }

    /**
     * What support needs to know first, one item a line. The account is named by its email
     * address, or its phone number when it has none.
     */
    @NonNull
    public final String buildDescription() {
        StringBuilder builder = new StringBuilder();
        // These defaults stand when the package lookup fails; the app line then ends in "null
        // (-1)".
        String versionName = null;
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            logger.warn("Unable to read the app version", e);
        }

        String account = DeviceSetting.EmailAddress.getValue(context);
        // isEmpty covers both null and the empty string. If the phone number is missing too,
        // append writes the word null.
        if (TextUtils.isEmpty(account)) {
            account = DeviceSetting.Mdn.getValue(context);
        }

        builder.append("\n\n");
        builder.append("App: ").append(context.getString(R.string.app_name)).append(' ').append(versionName)
               .append(" (").append(versionCode).append(")\n");
        builder.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        builder.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        builder.append("Account: ").append(account).append('\n');
        builder.append("Unique ID: ").append((String) DeviceSetting.DeviceUniqueId.getValue(context)).append('\n');
        return builder.toString();
    }

    /**
     * Zips the current log file and its rolled backups, oldest last. Returns null when there are
     * no logs or the zip cannot be written.
     */
    public final File zipLogs() {
        File logDirectory = new File(context.getFilesDir(), RollingFileAppender.LOG_DIRECTORY);
        // Slot 0 holds the current file and slot n holds backup n, named FILE_NAME + "." + n. If
        // MAX_BACKUP_COUNT were 2, the names checked would be FILE_NAME, FILE_NAME.1 and
        // FILE_NAME.2. Files that don't exist leave null slots, which the zip loop skips.
        File[] logFiles = new File[RollingFileAppender.MAX_BACKUP_COUNT + 1];
        boolean anyLogs = false;
        for (int index = 0; index < logFiles.length; index++) {
            String name = index == 0 ? RollingFileAppender.FILE_NAME : RollingFileAppender.FILE_NAME + "." + index;
            File logFile = new File(logDirectory, name);
            if (logFile.isFile()) {
                logFiles[index] = logFile;
                anyLogs = true;
            }
        }
        if (!anyLogs) {
            return null;
        }

        File supportDirectory = new File(context.getCacheDir(), SUPPORT_DIRECTORY);
        // mkdirs runs only when the directory is missing. It also fails when a plain file already
        // has the directory's name.
        if (!supportDirectory.isDirectory() && !supportDirectory.mkdirs()) {
            logger.error("Unable to create %s", supportDirectory.getAbsolutePath());
            return null;
        }

        // The name is fixed, so each run truncates and rewrites the zip of the run before.
        File zipFile = new File(supportDirectory, LOGS_ZIP_NAME);
        ZipOutputStream output = null;
        try {
            output = new ZipOutputStream(new FileOutputStream(zipFile));
            for (File logFile : logFiles) {
                if (logFile == null) {
                    continue;
                }
                output.putNextEntry(new ZipEntry(logFile.getName()));
                // If a log file was removed since the check, this throws FileNotFoundException and
                // the whole method returns null.
                InputStream input = new FileInputStream(logFile);
                try {
                    IoUtils.copy(input, output);
                } finally {
                    IoUtils.closeQuietly(input);
                }
                output.closeEntry();
            }
            // Closing inside the try writes the zip's central directory, so a failure there is
            // caught and no broken zip is returned. Clearing output keeps the finally block from
            // closing the stream twice.
            output.close();
            output = null;
            return zipFile;
        } catch (IOException e) {
            logger.error("Unable to zip the logs", e);
            return null;
        } finally {
            // This closes the stream only on the failure paths. A partial zip stays on disk until
            // the next run overwrites it.
            IoUtils.closeQuietly(output);
        }
    }
}
