/*
 * Shows one media file's details as label and value rows in a list, taking the file from the
 * intent extra and closing at once if it is missing. onCreate first draws rows from values the
 * record already holds (creation date and duration). It then starts MetadataTask, which reads the
 * file's metadata on a pool thread and calls showInfo again with the fuller result. showInfo
 * rebuilds every row each time, and addRow drops any row whose value is empty, so facts that are
 * absent simply don't appear.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.MediaMetadataHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shows what is known of one photo or video: its name, when it was taken, its size on disk and in
 * pixels, its length, the camera, where it was taken and whether it is on the device, the cloud or
 * both. The file comes in the MediaFile extra.
 */
public class MediaInfoActivity extends AppCompatActivity {

    /**
     * Set once in onCreate; showInfo and getStorageText read it without a null check, which holds
     * because onCreate returns before either runs when the extra is missing.
     */
    public MediaFile mediaFile;
    public ViewGroup infoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaFile = getIntent().getParcelableExtra("com.renratro.android.mediabackup.vault.activity.extra.MediaFile");
        // Nothing can be shown without a file.
        if (mediaFile == null) {
            // finish() does not end onCreate, so the return below is what keeps the null file away
            // from showInfo.
            finish();
            return;
        }

        setContentView(com.renratro.android.mediabackup.vault.cricket.R.layout.activity_media_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.media_item_view_info);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        infoList = findViewById(R.id.media_info_list);

        // The record's own values show at once; the file's metadata fills in once it is read.
        MediaMetadataHelper.MediaMetadata recordOnly = new MediaMetadataHelper.MediaMetadata();
        recordOnly.dateTaken = mediaFile.fileCreationDate;
        recordOnly.durationMillis = mediaFile.timeDuration;
        showInfo(recordOnly);
        // The task is handed the same file, and its result replaces the record-only rows drawn
        // just above.
        new MetadataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaFile);

        AnalyticsTracker2.trackScreen(this, UIEventScreen.FullView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public final void showInfo(@NonNull MediaMetadataHelper.MediaMetadata metadata) {
        // showInfo runs twice, once from onCreate and once from the task, so rows are cleared
        // first or the second call would append a duplicate set.
        infoList.removeAllViews();
        addRow(R.string.media_info_name, mediaFile.fileName);
        // A date of zero or less counts as unknown, which covers a record with no creation date.
        if (metadata.dateTaken > 0) {
            String format = getString(R.string.media_info_value_date_format);
            addRow(R.string.media_info_date, new SimpleDateFormat(format, Locale.getDefault()).format(new Date(metadata.dateTaken)));
        }
        if (mediaFile.fileSize > 0) {
            addRow(R.string.media_info_size, Formatter.formatFileSize(this, mediaFile.fileSize));
        }
        if (metadata.width > 0 && metadata.height > 0) {
            addRow(R.string.media_info_resolution, String.format(Locale.getDefault(), "%d × %d", metadata.width, metadata.height));
        }
        if (mediaFile.isVideo() && metadata.durationMillis > 0) {
            // Minutes are not wrapped into hours: 125000 ms gives 125 s and "2:05", and 3725 s
            // gives "62:05".
            long seconds = TimeUnit.MILLISECONDS.toSeconds(metadata.durationMillis);
            addRow(R.string.media_info_duration, String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60));
        }
        // Missing parts drop out, so make "Canon " with no model gives "Canon", and with neither
        // part the join is empty and no row is added.
        String camera = TextUtils.join(" ", nonEmpty(metadata.cameraMake, metadata.cameraModel));
        if (!camera.isEmpty()) {
            addRow(R.string.media_info_camera, camera);
        }
        if (metadata.hasLocation) {
            // Coordinates are formatted in Locale.US so the decimal mark is always a point and the
            // comma only separates latitude from longitude.
            addRow(R.string.media_info_location, !TextUtils.isEmpty(metadata.address) ? metadata.address
                    : String.format(Locale.US, "%.5f, %.5f", metadata.latitude, metadata.longitude));
        }
        // Always added, since getStorageText returns a string in every case.
        addRow(R.string.media_info_stored, getString(getStorageText()));
    }

    @StringRes
    public final int getStorageText() {
        // A file on the cloud is "cloud" or "device and cloud" by its device flag; every other
        // file falls to device storage, including one with neither flag set.
        boolean onDevice = mediaFile.isOnDevice();
        if (mediaFile.isOnCloud()) {
            return onDevice ? R.string.device_and_cloud_storage : R.string.media_info_cloud_storage;
        }
        return R.string.device_storage;
    }

    /**
     * Keeps the given order and trims each kept value; emptiness is checked before trimming, so a
     * value of only spaces is kept as an empty string.
     */
    public static List<String> nonEmpty(String... values) {
        List<String> result = new ArrayList<>(values.length);
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                result.add(value.trim());
            }
        }
        return result;
    }

    public final void addRow(@StringRes int labelRes, String value) {
        // Callers pass possibly missing values freely; a null or empty value yields no row.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The list is passed as parent so the row gets its layout params, but with attachToRoot
        // false so it is added once, below.
        View row = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_2, infoList, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(labelRes);
        ((TextView) row.findViewById(android.R.id.text2)).setText(value);
        infoList.addView(row);
    }

    /**
     * Reads the file's metadata off the main thread; holds the screen weakly, so a closed screen
     * is not kept.
     */
    @SuppressLint("StaticFieldLeak")
    public static class MetadataTask extends AsyncTask<MediaFile, Void, MediaMetadataHelper.MediaMetadata> {
        /**
         * The background read must not keep a closed screen alive, so it is held weakly.
         */
        public final WeakReference<MediaInfoActivity> activityRef;

        public MetadataTask(MediaInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public MediaMetadataHelper.MediaMetadata doInBackground(MediaFile... mediaFiles) {
            MediaInfoActivity activity = activityRef.get();
            // If the screen is already gone before the read starts, null skips the read and
            // onPostExecute then does nothing.
            if (activity == null) {
                return null;
            }
            // The helper gets the application context, so the activity is not held during the
            // read; only the first file is read, as onCreate passes one.
            return new MediaMetadataHelper(activity.getApplicationContext()).read(mediaFiles[0]);
        }

        @Override
        public void onPostExecute(MediaMetadataHelper.MediaMetadata metadata) {
            MediaInfoActivity activity = activityRef.get();
            // A finishing screen is skipped even while still referenced, so rows aren't rebuilt on
            // a closing screen.
            if (activity != null && metadata != null && !activity.isFinishing()) {
                activity.showInfo(metadata);
            }
        }
    }
}
