package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;


import com.google.gson.JsonParser;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowEncoderImage;
import com.renratro.android.mediabackup.vault.SyncFixture;
import com.renratro.android.mediabackup.vault.model.OfferRangeUnit;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.obfuscated.FeatureFlags;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.FreeUpSizeCalculator;
import com.renratro.android.obfuscated.ThrowbackRepository;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.CloudService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * G1: photos taken a year ago today make a throwback of the device, which shows on the gallery and opens on its
 * screen with its title; Save makes the video of its photos, which is recorded among the device's media and opened
 * in the player; Share then makes a link to that video without making it again, posting its record first since it
 * is not backed up yet (J1). Without its throwback the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncoderImage.class)
public class ThrowbackActivityTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // On a phone the public folders, where throwback videos are saved, lie in the external storage that the
        // file provider shares.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The device's video encoder: it passes on a little of each frame as the encoded sample.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 64,
                (in, out) -> {
                    while (in.hasRemaining() && out.hasRemaining()) {
                        out.put(in.get());
                    }
                }));
    }

    @After
    public void stopServer() {
        ShadowMediaCodec.clearCodecs();
        ThrowbackActivity.setThrowbackItem(null);
        BackendServer.stop();
    }

    @Test
    public void savesAndSharesTheThrowbackVideo() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        ThrowbackRepository.instance = null;
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        MediaFile dune = CloudAccount.uploadedPhoto(context, "dune.jpg");
        SyncFixture.writePhoto(new File(beach.path).getParentFile(), "beach.jpg", Color.BLUE);
        SyncFixture.writePhoto(new File(dune.path).getParentFile(), "dune.jpg", Color.YELLOW);

        // taken a year ago today, and a photo of today that is no throwback
        Calendar taken = Calendar.getInstance();
        taken.add(Calendar.YEAR, -1);
        takenOn(context, beach, taken.getTimeInMillis());
        takenOn(context, dune, taken.getTimeInMillis());
        CloudAccount.uploadedPhoto(context, "today.jpg");

        Activity gallery = AppStart.launch();
        String yearAgo = context.getString(R.string.throwback_a_year_ago, 1);
        CloudAccount.until(() -> AppStart.clickText(gallery, yearAgo));
        Intent opened = nextStartedActivity(context, ThrowbackActivity.class.getName());
        ThrowbackItem throwback = ThrowbackActivity.getSharedThrowbackItem();
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(taken.getTime());
        assertEquals(ThrowbackItem.generateId(1, date, OfferRangeUnit.Y), throwback.getId());
        assertEquals(ThrowbackItem.Origin.Device, throwback.origin);
        assertEquals(Arrays.asList(String.valueOf(beach.id), String.valueOf(dune.id)), throwback.fileIds);
        ThrowbackActivity activity = Robolectric.buildActivity(ThrowbackActivity.class, opened).setup().get();
        TextView title = activity.findViewById(R.id.activity_main_toolbar_title);
        assertEquals(yearAgo, title.getText().toString());

        activity.saveButton.performClick();
        Intent player = nextStartedActivity(context, VideoStreamingActivity.class.getName());
        File video = activity.videoFile;
        assertEquals(Uri.fromFile(video), player.getData());
        assertTrue(video.length() > 0);
        assertNotNull(new FreeUpSizeCalculator(context).getMediaFileByPath(video));
        assertFalse(activity.saveButton.isEnabled());

        long made = video.lastModified();
        activity.shareButton.performClick();
        Intent link = nextStartedActivity(context, GenerateShareLinkActivity.class.getName());
        long videoId = new FreeUpSizeCalculator(context).getMediaFileByPath(video).id;
        assertEquals(videoId, link.getLongExtra("com.renratro.android.mediabackup.vault.activity.extra.HighlightLocalId", 0));
        assertEquals(made, video.lastModified());

        GenerateShareLinkActivity linker = Robolectric.buildActivity(GenerateShareLinkActivity.class, link).setup().get();
        CloudAccount.until(linker::isFinishing);
        CloudService.Share share = BackendServer.instance.cloud.shares.values().iterator().next();
        String videoFileId = FileDatabase.getInstance(context).getMediaFile(videoId).fileId;
        assertNotNull(CloudAccount.account().records.get(videoFileId));
        assertEquals(videoFileId, share.item.get("highlightVideoFileId").getAsString());
    }

    /**
     * With the tweak on, the throwbacks the server offers come in: one of backed-up files shows on the gallery and
     * opens on those files, which the app finds by their server file ids.
     */
    @Test
    public void closesWhenItsThrowbackIsGone() {
        // as when the process was ended while the screen was open
        ThrowbackActivity.setThrowbackItem(null);
        assertTrue(Robolectric.buildActivity(ThrowbackActivity.class).create().destroy().get().isFinishing());
    }

    @Test
    public void showsTheServersThrowbackOfBackedUpFiles() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        ThrowbackRepository.instance = null;
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        CloudAccount.uploadedPhoto(context, "dune.jpg");
        CloudAccount.account().offers.put("throwback", JsonParser.parseString("[{\"photoCollectionId\": \"collection-1\", "
                + "\"value\": [{\"date\": \"2024-06-01\", \"rangeValue\": 2, \"rangeUnit\": \"Y\", \"fileIds\": [\"" + beach.fileId + "\"]}]}]"));
        CloudAccount.tweak(FeatureFlags.ENABLE_SERVER_THROWBACK_KEY, true);
        try {
            Activity gallery = AppStart.launch();
            CloudAccount.until(() -> AppStart.clickText(gallery, context.getString(R.string.throwback_n_years_ago, 2)));
            nextStartedActivity(context, ThrowbackActivity.class.getName());
            ThrowbackItem opened = ThrowbackActivity.getSharedThrowbackItem();
            assertEquals(ThrowbackItem.Origin.Server, opened.origin);
            assertEquals(1, opened.mediaFiles.size());
            assertEquals(beach.id, opened.mediaFiles.get(0).id);
        } finally {
            CloudAccount.tweak(FeatureFlags.ENABLE_SERVER_THROWBACK_KEY, false);
        }
    }

    /** Dates a backed-up photo, on the server and in the File table. */
    private static void takenOn(Application context, MediaFile photo, long date) {
        CloudAccount.account().records.get(photo.fileId).fields.addProperty("fileCreationDate", date);
        photo.fileCreationDate = date;
        FileDatabase.getInstance(context).updateFile(photo);
    }

    /** Runs the main looper until an activity is started, and returns the first one of the class (any, if null). */
    private static Intent nextStartedActivity(Application context, String className) throws Exception {
        Intent[] found = new Intent[1];
        CloudAccount.until(() -> {
            Intent intent;
            while ((intent = Shadows.shadowOf(context).getNextStartedActivity()) != null) {
                if (className == null || (intent.getComponent() != null && className.equals(intent.getComponent().getClassName()))) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
