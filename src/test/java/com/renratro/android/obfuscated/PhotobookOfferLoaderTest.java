/*
 * Robolectric tests of the photobook offers against a stub backend and a signed-in stub cloud
 * account. Each test stores a JSON array of offers built by photobook under the account's
 * "photobook" key, then either launches the main screen and reads the gallery's child fragments,
 * or drives a PhotobookOfferLoader directly through its listener. CloudAccount.until polls for the
 * asynchronous loads, and the loader's static cache is checked through loadCachedOffers. The
 * offers' page address points at the stub server with placeholders the app fills in, and the first
 * test reads the filled values back from the started intent.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.LaunchWebViewActivity;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.model.PhotoBookOffer;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * I3: the account's photobooks are loaded from the server, less the expired ones, and a new one is
 * shown on the gallery with its title and a badge; tapping it clears the badge for good and opens
 * the photobook's page with the account's credentials. A photobook the server no longer lists
 * leaves the cache, and once the server has none left, the cached ones go too. A restarted main
 * screen shows them again.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotobookOfferLoaderTest {

    /**
     * The application context used for sign-in, settings and the loader.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        CloudAccount.signIn(context);
        // The device id is a phone number joined to the package name with an underscore.
        DeviceSetting.DeviceUniqueId.setValue(context, "+15551234567_" + context.getPackageName());
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * Builds one offer; for id "summer" the offerId is "offer-summer" and the playgroundUrl ends
     * in "c=summer&u={uniqueId}&a={accountId}&t={authToken}", whose placeholders the app replaces
     * before opening the page.
     */
    private static JsonObject photobook(String id, String status, String title, String coverFileId) {
        JsonObject offer = new JsonObject();
        offer.addProperty("offerId", "offer-" + id);
        offer.addProperty("photoCollectionId", id);
        offer.addProperty("status", status);
        offer.addProperty("title", title);
        offer.addProperty("coverFileId", coverFileId);
        offer.addProperty("playgroundUrl",
                BackendServer.instance.baseUrl + "/offers/photobook?c=" + id + "&u={uniqueId}&a={accountId}&t={authToken}");
        return offer;
    }

    @Test
    public void newPhotobookIsShownAndOpensItsPage() throws Exception {
        // The cover points at a photo really uploaded to the account, so its fileId names an
        // existing file.
        MediaFile cover = CloudAccount.uploadedPhoto(context, "cover.jpg");
        JsonArray photobooks = new JsonArray();
        photobooks.add(photobook("summer", "NEW", "Summer 2026", cover.fileId));
        // An expired offer, which must not appear, leaving a single photobook preview in the
        // gallery.
        photobooks.add(photobook("winter", "EXPIRED", "Winter 2025", null));
        CloudAccount.account().offers.put("photobook", photobooks);

        // the gallery loads the account's photobooks and shows each, checked with the server again
        MainActivity main = (MainActivity) AppStart.launch();
        // The photobook preview is added as a child fragment of the gallery.
        FragmentManager offers = main.getGalleryFragment().getChildFragmentManager();
        // Waits for two child fragments with the preview second and its title filled, since the
        // title is set only after the load.
        CloudAccount.until(() -> offers.getFragments().size() == 2
                && ((PhotobookPreviewFragment) offers.getFragments().get(1)).titleView.getText().length() > 0);
        PhotobookPreviewFragment preview = (PhotobookPreviewFragment) offers.getFragments().get(1);
        // the check with the server, which runs on the card's executor, is done
        preview.executor.submit(() -> null).get();
        // Runs what that work posted to the main thread, so the views are updated before the
        // asserts.
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(R.string.photobook_title), preview.headerView.getText().toString());
        assertEquals("Summer 2026", preview.titleView.getText().toString());
        assertEquals(View.VISIBLE, preview.newBadge.getVisibility());

        // Taps the preview's root view.
        preview.requireView().performClick();
        CloudAccount.until(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);

        // The badge is gone on screen and in the cached offer, so it stays cleared after a reload.
        assertEquals(View.GONE, preview.newBadge.getVisibility());
        assertFalse(PhotobookOfferLoader.loadCachedOffers().get(0).isNew);
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The placeholders were filled: c keeps the photobook id and a holds the account id.
        assertEquals("summer", page.getData().getQueryParameter("c"));
        assertEquals(CloudAccount.ACCOUNT_ID, page.getData().getQueryParameter("a"));
        // The t value is a token the stub server accepts as an auth token issued for this account.
        assertEquals(CloudAccount.ACCOUNT_ID,
                BackendServer.instance.token(page.getData().getQueryParameter("t"), BackendServer.TOKEN_AUTH).subject);
    }

    @Test
    public void photobooksShowAgainOnceTheMainScreenIsRestarted() throws Exception {
        JsonArray photobooks = new JsonArray();
        photobooks.add(photobook("autumn", "VALID", "Autumn 2026", null));
        CloudAccount.account().offers.put("photobook", photobooks);
        // A VALID offer is shown just like a NEW one.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CloudAccount.until(() -> shownPhotobooks(main.get()) == 1);

        // Destroys and rebuilds the activity; the preview must come back on the new gallery.
        main.recreate();
        CloudAccount.until(() -> shownPhotobooks(main.get()) == 1);
    }

    /**
     * Counts only previews whose view exists, so a fragment left without a view after the restart
     * is not counted.
     */
    private static long shownPhotobooks(MainActivity main) {
        return main.getGalleryFragment().getChildFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof PhotobookPreviewFragment && fragment.getView() != null).count();
    }

    @Test
    public void photobooksGoneFromTheServerAreDroppedFromTheCache() throws Exception {
        JsonArray photobooks = new JsonArray();
        photobooks.add(photobook("spring", "VALID", "Spring 2026", null));
        CloudAccount.account().offers.put("photobook", photobooks);
        PhotobookOfferLoader loader = new PhotobookOfferLoader();
        List<Boolean> loads = new ArrayList<>();
        // Records hasOffers once per finished load, so the list size tells how many loads have
        // completed.
        loader.listener = (feature, hasOffers) -> loads.add(hasOffers);
        loader.loadOffers(context);
        CloudAccount.until(() -> loads.size() == 1);
        assertEquals("spring", PhotobookOfferLoader.loadCachedOffers().get(0).photoCollectionId);

        photobooks = new JsonArray();
        photobooks.add(photobook("summer", "VALID", "Summer 2026", null));
        CloudAccount.account().offers.put("photobook", photobooks);
        loader.loadOffers(context);
        CloudAccount.until(() -> loads.size() == 2);
        // The loaded list replaces the cache, leaving only summer instead of adding it next to
        // spring.
        assertEquals(1, PhotobookOfferLoader.loadCachedOffers().size());
        assertEquals("summer", PhotobookOfferLoader.loadCachedOffers().get(0).photoCollectionId);

        // With the key removed the server lists no photobooks at all.
        CloudAccount.account().offers.remove("photobook");
        loader.loadOffers(context);
        CloudAccount.until(() -> loads.size() == 3);

        // Two loads found offers and the last found none.
        assertEquals(Arrays.asList(true, true, false), loads);
        // With none left, both the loader and the cache hold null rather than an empty list.
        assertNull(loader.getOffers());
        assertNull(PhotobookOfferLoader.loadCachedOffers());
    }
}
