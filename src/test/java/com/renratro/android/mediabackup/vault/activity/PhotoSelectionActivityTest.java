/*
 * Checks the free-print offer path from the gallery to the print page. The stub server is given a
 * freePhotoPrint offer with a maxCount of 1, the gallery's offer card opens the photo picker, and
 * picking is capped at the offer's count. The review button hands off to the web view activity.
 * Its intent carries the print page URL, with the account id and an auth token filled into its
 * placeholders, and a JSON post body listing the picked files.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * I2: the account's free print shows on the gallery and opens the picker; photos picked, up to the
 * offer's count, are posted to the print page, which opens in the web view with the account's
 * credentials.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectionActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        CloudAccount.signIn(context);
        // A device unique id is set so the offer URL's uniqueId placeholder has a value to take.
        DeviceSetting.DeviceUniqueId.setValue(context, "+15551234567_" + context.getPackageName());
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void pickedPhotosArePostedToThePrintPage() throws Exception {
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        MediaFile hills = CloudAccount.uploadedPhoto(context, "hills.jpg");
        JsonObject offer = new JsonObject();
        offer.addProperty("status", "VALID");
        offer.addProperty("maxCount", 1);
        offer.addProperty("cardMessage", "A free print of your photo");
        offer.addProperty("printTypeText", "One 4x6 print");
        offer.addProperty("reviewButtonText", "Review");
        offer.addProperty("firstBackupOngoingText", "Backing up");
        // The accountId and authToken placeholders are checked later through the a and t query
        // parameters of the page the app opens.
        offer.addProperty("playgroundUrl", BackendServer.instance.baseUrl + "/offers/print?u={uniqueId}&a={accountId}&t={authToken}");
        CloudAccount.account().offers.put("freePhotoPrint", offer);
        // the gallery shows the account's free print, whose card opens the picker
        Activity gallery = AppStart.launch();
        CloudAccount.until(() -> AppStart.clickText(gallery, "A free print of your photo"));
        Intent intent = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoSelectionActivity.class.getName(), intent.getComponent().getClassName());
        PhotoSelectionActivity activity = Robolectric.buildActivity(PhotoSelectionActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.media_fragment_gallery_view);
        CloudAccount.until(() -> {
            // Each poll measures and lays out the grid at 480 by 800 so the RecyclerView binds
            // cells, then looks for both thumbnails.
            grid.measure(0, 0);
            grid.layout(0, 0, 480, 800);
            return thumbnail(grid, beach) != null && thumbnail(grid, hills) != null;
        });

        thumbnail(grid, beach).performClick();
        // the offer's count is reached, so a second photo is not taken
        thumbnail(grid, hills).performClick();
        // The selected-count text is formatted with 1 picked of 1 allowed, which shows that the
        // second click was refused.
        assertEquals(context.getString(R.string.free_photo_print_selected_text, 1, 1),
                activity.selectedCountText.getText().toString());
        activity.reviewButton.performClick();
        // The review is done once the button is enabled again; only then is the web view's intent
        // read.
        CloudAccount.until(() -> activity.reviewButton.isEnabled());

        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/offers/print", page.getData().getPath());
        assertEquals(CloudAccount.ACCOUNT_ID, page.getData().getQueryParameter("a"));
        // The stub server reads the t parameter as an auth token, and its subject must be the
        // account.
        assertEquals(CloudAccount.ACCOUNT_ID,
                BackendServer.instance.token(page.getData().getQueryParameter("t"), BackendServer.TOKEN_AUTH).subject);
        JsonArray files = JsonParser.parseString(
                page.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.WebViewPostBody"))
                .getAsJsonObject().getAsJsonArray("files");
        // Only the first pick, beach, is in the posted files, with orientation 0.
        assertEquals(1, files.size());
        JsonObject file = files.get(0).getAsJsonObject();
        assertEquals(beach.fileId, file.get("fileId").getAsString());
        assertEquals(0, file.get("orientation").getAsInt());
    }

    /** The grid's thumbnail of a file, once it is laid out. */
    private static View thumbnail(View view, MediaFile file) {
        // A match is a WatermarkImageView whose tag is a MediaFile with the same file id.
        if (view instanceof WatermarkImageView && view.getTag() instanceof MediaFile
                && file.fileId.equals(((MediaFile) view.getTag()).fileId)) {
            return view;
        }
        // Searches depth first through the children and returns the first match; null means the
        // thumbnail is not bound yet, which the caller's poll retries.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = thumbnail(((ViewGroup) view).getChildAt(i), file);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
