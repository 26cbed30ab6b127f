/*
 * Runs the face-tagging privacy job twice through ShadowJobIntentService, first as an opt-in and
 * then as an opt-out. It runs against a server account that holds one persona and its face on an
 * uploaded photo. Each round sets the privacy state and clears the sent flag the way the dialog
 * does, then enqueues the job and runs it synchronously. It then checks the account's accepted
 * flag, the server's personas and the local PersonaRepository.
 */
package com.renratro.android.mediabackup.vault.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.PersonaRepository;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.CloudService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * F5: the face-tagging job sends the user's privacy choice: after an opt-in the server keeps the choice and the
 * people it found come to the device; after an opt-out the server and the device forget them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class FaceTaggingDataServiceTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // Clears jobs left by earlier tests, so runPending runs only this test's job.
        ShadowJobIntentService.reset();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void optInTakesInThePeopleAndOptOutForgetsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        CloudService.Account account = CloudAccount.account();
        // The persona and the face share one face id, and the face's key adds the photo's server
        // file id after a slash.
        account.personas.put("face-1", person("face-1", "ann", beach.fileId));
        account.faces.put("face-1/" + beach.fileId, CloudAccount.face("face-1", beach.fileId));

        // What the face-tagging dialog does when the user agrees.
        UISetting.FaceTaggingPrivacyState.setValue(context, 1);
        // The sent flag is cleared before each enqueue; after the opt-out round it reads true
        // again.
        UISetting.FaceTaggingPrivacySent.setValue(context, false);
        FaceTaggingDataService.enqueueSyncPrivacy();
        ShadowJobIntentService.runPending();

        assertTrue(account.faceTaggingAccepted);
        // Page 0 of the local personas holds the one person the opt-in brought in, with beach as
        // its photo.
        List<Persona> people = PersonaRepository.getInstance().getPersonas(0);
        assertEquals(1, people.size());
        assertEquals("ann", people.get(0).displayName);
        assertEquals(beach.fileId, people.get(0).getMediaFiles().get(0).fileId);

        // State 0 is the opt-out, set the same way as the opt-in value 1 above.
        UISetting.FaceTaggingPrivacyState.setValue(context, 0);
        UISetting.FaceTaggingPrivacySent.setValue(context, false);
        FaceTaggingDataService.enqueueSyncPrivacy();
        ShadowJobIntentService.runPending();

        assertFalse(account.faceTaggingAccepted);
        // The opt-out empties the server's personas as well as the device's.
        assertTrue(account.personas.isEmpty());
        assertTrue(PersonaRepository.getInstance().getPersonas(0).isEmpty());
        assertTrue(UISetting.FaceTaggingPrivacySent.getValue(context));
    }

    /**
     * Builds a server persona with the given face id, name and cover photo, always with the status
     * Active.
     */
    static JsonObject person(String faceId, String name, String coverFileId) {
        JsonObject person = new JsonObject();
        person.addProperty("faceId", faceId);
        person.addProperty("name", name);
        person.addProperty("coverFileId", coverFileId);
        person.addProperty("status", "Active");
        return person;
    }
}
