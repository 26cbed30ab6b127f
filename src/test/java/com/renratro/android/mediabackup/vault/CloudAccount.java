/*
 * Builds a signed-in account's test state in two places with matching ids: the running backend
 * server's maps (devices, records, albums) and the app's settings, singletons and File table.
 * signIn must run first in each test, after the server has started, since it resets the app's
 * singletons and writes the device and token the other helpers rely on. uploadedPhoto and
 * syncedAlbum then add server and local entries that share ids. editorFromViewer and storageScreen
 * drive real screens through Robolectric, and until pumps the main looper while asynchronous work
 * finishes.
 */
package com.renratro.android.mediabackup.vault;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweaks;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.activity.OptimizeStorageActivity;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.obfuscated.AlbumRepository;
import com.renratro.android.obfuscated.BaseRestClient2;
import com.renratro.android.obfuscated.DatabaseProvider;
import com.renratro.android.obfuscated.ExploreCacheManager;
import com.renratro.android.obfuscated.ExploreDao;
import com.renratro.android.obfuscated.ExploreDataSource;
import com.renratro.android.obfuscated.ExploreManager;
import com.renratro.android.obfuscated.FaceRepository;
import com.renratro.android.obfuscated.FavoriteManager;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.FileFingerprints;
import com.renratro.android.obfuscated.MixpanelApi;
import com.renratro.android.obfuscated.PersonaRepository;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.CloudService;
import com.renratro.android.stubs.server.SignInService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;

/**
 * Test set-up of an account on the running stand-in server: a device of the account the app is set up as, and
 * photos that are backed up (a finished record on the server and a row in the app's File table).
 */
public final class CloudAccount {

    /**
     * The key under which the server keeps the account; account() looks it up with this id, and
     * signIn stores it as the app's account id and ties the id token to it.
     */
    public static final String ACCOUNT_ID = "100000000001";
    public static final String DEVICE_ID = "200000000001";

    private CloudAccount() {
    }

    /**
     * Registers a device of the account on the server and sets the app up as that device, with a unified-account
     * session whose id token the server takes for the account.
     */
    public static void signIn(Context context) {
        // The app's stores are process-wide singletons; a test starts on new ones, as a new process would.
        FileDatabase.instance = null;
        AlbumRepository.instance = null;
        ExploreManager.instance = null;
        ExploreDataSource.instance = null;
        ExploreDao.instance = null;
        ExploreCacheManager.instance = null;
        DatabaseProvider.instance = null;
        FavoriteManager.instance = null;
        PersonaRepository.instance = null;
        FaceRepository.instance = null;
        // The REST client's cached token is cleared as well, so no value from an earlier test is
        // carried over.
        BaseRestClient2.sCachedToken = null;
        // The FileProvider roots are cleared for the same per-test reason: the next lookup cannot
        // reuse an earlier test's folders.
        forgetFileProviderRoots();
        // the account's API takes some changes by PATCH, which Android's HttpURLConnection sends
        AndroidHttp.allowPatch();
        // The server keys the device by DEVICE_ID. Its password guid is copied into the app's
        // settings below, so both sides hold the same value.
        SignInService.Device device = new SignInService.Device(DEVICE_ID, ACCOUNT_ID, "hardware");
        device.passwordGuid = "password-guid";
        BackendServer.instance.signIn.devices.put(DEVICE_ID, device);
        DeviceSetting.AccountId.setValue(context, ACCOUNT_ID);
        DeviceSetting.DeviceId.setValue(context, DEVICE_ID);
        DeviceSetting.DevicePasswordGuid.setValue(context, device.passwordGuid);
        // SetupCompleted true is what routes AppStart to MainActivity, as AppStartTest shows.
        DeviceSetting.SetupCompleted.setValue(context, true);
        // The session lasts one hour from now. Whatever registerToken returns for this account,
        // auth type and expiry is stored as the id token, and the app stores the same expiry.
        long expires = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
        UnifiedAccountSetting.IdToken.setValue(
                BackendServer.instance.registerToken("id-token", BackendServer.TOKEN_AUTH, ACCOUNT_ID, expires));
        UnifiedAccountSetting.IdTokenExpiration.setValue(expires);
    }

    /** The file provider keeps the folders of the first app it served in a static cache, and each test has its own. */
    public static void forgetFileProviderRoots() {
        try {
            // sCache is FileProvider's private static field, reached by reflection. Any reflective
            // failure becomes an IllegalStateException, so the test fails at set-up.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in, moves a backed-up photo into the camera's folder, opens it in the full-screen viewer and taps Edit:
     * the editor that the viewer starts, set up.
     */
    public static PhotoEditorActivity editorFromViewer(Context context) throws IOException {
        signIn(context);
        MediaFile photo = uploadedPhoto(context, "beach.jpg");
        // The photo moves from the app's own DCIM folder to the shared storage's DCIM/Camera
        // folder, and its MediaFile path is updated to match. A failed rename throws an
        // IOException instead of going on with a stale path.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        camera.getParentFile().mkdirs();
        if (!new File(photo.path).renameTo(camera)) {
            throw new IOException("cannot move the photo to " + camera);
        }
        photo.path = camera.getPath();
        // The viewer takes its items from a static list. Index 0 in the CurrentItem extra selects
        // the single photo placed there.
        SyncItemSwipeViewerActivity.mediaFiles = new ArrayList<>(Collections.singletonList(photo));
        Intent intent = new Intent(context, SyncItemSwipeViewerActivity.class)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", 0);
        SyncItemSwipeViewerActivity viewer = Robolectric.buildActivity(SyncItemSwipeViewerActivity.class, intent).setup().get();
        viewer.findViewById(R.id.button_edit).performClick();
        // The Edit tap starts the editor for a result. Robolectric records that intent, and the
        // editor is built from exactly what the viewer asked for.
        Intent edit = Shadows.shadowOf(viewer).getNextStartedActivityForResult().intent;
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup().get();
        // Idling the main looper runs the editor's posted start-up work before the caller gets it.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** Starts the app and opens the storage screen as a user does: the account tab's storage row. */
    public static OptimizeStorageActivity storageScreen() throws Exception {
        // The cast requires launch to return MainActivity, so signIn must have run. Index 2 is the
        // third of the three tabs, and idling lets its content attach so the storage row can be
        // found.
        MainActivity main = (MainActivity) AppStart.launch();
        main.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.settings_item_optimize_storage).performClick();
        // The row's click only records an intent; the storage screen is built from that intent and
        // fully set up before it is returned.
        return Robolectric.buildActivity(OptimizeStorageActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Sets one of the app's Mixpanel tweaks (declared off, as the code declares it) as the dashboard would. */
    public static void tweak(String name, boolean value) throws ReflectiveOperationException {
        // sSharedTweaks is MixpanelAPI's private static Tweaks store. Declaring the tweak first,
        // with false, registers the name, and set then changes its value.
        Field shared = MixpanelAPI.class.getDeclaredField("sSharedTweaks");
        shared.setAccessible(true);
        MixpanelApi.booleanTweak(name, false);
        ((Tweaks) shared.get(null)).set(name, value);
    }

    /** The account as the server keeps it. */
    public static CloudService.Account account() {
        // Reads from whichever server BackendServer.instance currently holds, so it reflects the
        // server started for this test.
        return BackendServer.instance.cloud.account(ACCOUNT_ID);
    }

    /** A backed-up photo on the device, on the server with the explore tags the service found in it, and in the File table. */
    public static MediaFile uploadedPhoto(Context context, String name, String... tags) throws IOException {
        // All 1024 bytes take the low 8 bits of the name's hash code. Two names whose hashes share
        // those bits therefore get identical content and the same fingerprint.
        File onDevice = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), name);
        byte[] data = new byte[1024];
        Arrays.fill(data, (byte) name.hashCode());
        try (FileOutputStream out = new FileOutputStream(onDevice)) {
            out.write(data);
        }

        // The server record mirrors the MediaFile built below: same name, type, size 1024 and a
        // creation time. Its "tags" field stays an empty array, while the explore tags go on the
        // record itself.
        JsonObject fields = new JsonObject();
        fields.addProperty("fileName", name);
        fields.addProperty("fileType", "image/jpeg");
        fields.addProperty("fileSize", 1024);
        fields.addProperty("fileCreationDate", System.currentTimeMillis());
        fields.add("tags", new JsonArray());
        // nextFileId gives the one id that both the server record and the local row carry, which
        // is what links them.
        CloudService.Record record = new CloudService.Record(BackendServer.instance.cloud.nextFileId(), fields);
        for (String tag : tags) {
            record.exploreTags.add(tag);
        }
        // The record is COMPLETE on the server, and the row below gets FileState.COMPLETE, so both
        // sides show a finished backup.
        record.state = "COMPLETE";
        account().records.put(record.fileId, record);

        MediaFile file = new MediaFile();
        file.fileId = record.fileId;
        file.fileName = name;
        file.path = onDevice.getPath();
        file.fileType = "image/jpeg";
        // The fingerprint is computed from the bytes just written, so it matches the file on disk.
        file.fileFingerPrint = FileFingerprints.compute(onDevice);
        file.fileSize = 1024;
        file.fileCreationDate = System.currentTimeMillis();
        file.fileState = FileState.COMPLETE;
        // Arrays.asList wraps the varargs array: with no tags the list is empty, and it is
        // fixed-size.
        file.tags = Arrays.asList(tags);
        FileDatabase.getInstance(context).saveFile(file);
        return file;
    }

    /** An album of backed-up files as sync leaves it: on the server and in the app's album table, its files loaded. */
    public static Album syncedAlbum(String name, MediaFile... files) {
        // The album id comes from the server's general nextId, not nextFileId; the local Album
        // copies it so the two copies match.
        CloudService.Album onServer = new CloudService.Album(BackendServer.instance.nextId());
        onServer.name = name;
        Album album = new Album();
        album.name = name;
        album.albumId = onServer.albumId;
        album.operation = Album.Operation.None;
        // Each file enters both sides by its server fileId, and the local side also by its row id.
        // Order follows the arguments, which the tests compare as lists.
        for (MediaFile file : files) {
            onServer.files.add(file.fileId);
            album.fileIds.add(file.fileId);
            album.fileLocalIds.add(file.id);
        }
        account().albums.put(onServer.albumId, onServer);
        // The album is saved before its files are refreshed. Its files must already be rows in the
        // File table, as uploadedPhoto leaves them.
        AlbumRepository.getInstance().save(album);
        AlbumRepository.getInstance().refreshAlbumFiles(album);
        return album;
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to ten seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Each pass advances the main looper's clock by 100 ms
        // and sleeps 20 ms for other threads, so there are at most about 10000 / 20 = 500 passes,
        // fewer when idling takes time. A condition that already holds returns at once, and an
        // exception thrown by the condition propagates.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** A face the server found on a file, as the face-tagging API lists it. */
    public static JsonObject face(String faceId, String fileId) {
        JsonObject face = new JsonObject();
        face.addProperty("faceId", faceId);
        face.addProperty("fileId", fileId);
        // boundingBox is a string holding a JSON array, not a nested JSON array.
        face.addProperty("boundingBox", "[0.1, 0.2, 0.3, 0.4]");
        face.addProperty("status", "Active");
        return face;
    }
}
