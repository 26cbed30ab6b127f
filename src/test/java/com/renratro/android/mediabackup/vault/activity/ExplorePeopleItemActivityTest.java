/*
 * Seeds the server with one persona whose face appears on two uploaded photos, fetches it through
 * the face-tagging prefetch job, and then drives the person's screen. ShadowJobIntentService holds
 * queued jobs until runPending is called, so the test chooses when the prefetch and the sending of
 * changes run. The name and the untag are first checked on the screen and in PersonaRepository,
 * and are checked on the server only after the second runPending.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.service.FaceTaggingDataService;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.PersonaNameDialog;
import com.renratro.android.obfuscated.PersonaRepository;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

/**
 * F4: a person found by face tagging opens on its own screen, which a turn of the phone recreates on the same person,
 * closing an open name dialog; the name typed in the name dialog and a photo untagged there reach the server once the
 * face-tagging job sends the changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class ExplorePeopleItemActivityTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // Jobs left queued by an earlier test are cleared, so runPending below runs only this
        // test's work.
        ShadowJobIntentService.reset();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void namesThePersonAndUntagsAPhoto() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        MediaFile dune = CloudAccount.uploadedPhoto(context, "dune.jpg");
        CloudService.Account account = CloudAccount.account();
        // The server keeps personas by face id, and faces by the key "faceId/fileId", one face
        // record per tagged photo.
        account.personas.put("face-1", person("face-1", beach.fileId));
        account.faces.put("face-1/" + beach.fileId, CloudAccount.face("face-1", beach.fileId));
        account.faces.put("face-1/" + dune.fileId, CloudAccount.face("face-1", dune.fileId));
        // The face-tagging privacy settings are stored before the prefetch is queued.
        UISetting.FaceTaggingPrivacyState.setValue(context, 1);
        UISetting.FaceTaggingPrivacySent.setValue(context, true);
        FaceTaggingDataService.enqueueFaceDataPrefetch();
        // Running the queued prefetch brings the persona into PersonaRepository, which the next
        // line reads.
        ShadowJobIntentService.runPending();

        Persona persona = PersonaRepository.getInstance().getPersonas(0).get(0);
        // openPeopleItem only starts an activity, so the intent it started is taken and used to
        // build the screen, which then receives exactly the extras it set.
        AppUtils.openPeopleItem(context, persona, "Explore");
        Intent started = Shadows.shadowOf(context).getNextStartedActivity();
        ActivityController<ExplorePeopleItemActivity> controller =
                Robolectric.buildActivity(ExplorePeopleItemActivity.class, started).setup();
        controller.get().findViewById(R.id.activity_main_toolbar_title).performClick();
        // Idling lets the name dialog's fragment transaction commit before the recreation.
        ShadowLooper.idleMainLooper();
        // a turn of the phone recreates the screen on the same person and closes the name dialog
        ExplorePeopleItemActivity activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof PersonaNameDialog));
        TextView title = activity.findViewById(R.id.activity_main_toolbar_title);
        // The seeded persona has no name, so the title shows the add_name text.
        assertEquals(context.getString(R.string.add_name), title.getText().toString());

        title.performClick();
        ShadowLooper.idleMainLooper();
        // The spaces around the name are expected to be trimmed: the title below must read exactly
        // "Ann".
        activity.editNameDialog.nameEditText.setText("  Ann  ");
        activity.editNameDialog.getView().findViewById(R.id.dialog_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ann", title.getText().toString());

        activity.showRemoveTagDialog(Collections.singletonList(dune));
        ShadowDialog.getLatestDialog().findViewById(R.id.removeTagBtn).performClick();
        // The untag first lowers the local face count from 2 to 1; the change reaches the server
        // only when the job runs next.
        CloudAccount.until(() -> persona.getTotalFaces() == 1);
        ShadowJobIntentService.runPending();

        assertEquals("Ann", account.personas.get("face-1").get("name").getAsString());
        JsonObject removed = account.faces.get("face-1/" + dune.fileId);
        assertEquals("Deleted", removed.get("status").getAsString());
        // Only the untagged photo's face is marked Deleted, while the other one stays Active.
        assertEquals("Active", account.faces.get("face-1/" + beach.fileId).get("status").getAsString());
        List<Persona> people = PersonaRepository.getInstance().getPersonas(0);
        assertEquals(1, people.get(0).getTotalFaces());
        // No persona is left pending, so every local change was sent.
        assertTrue(PersonaRepository.getInstance().getPendingPersonas().isEmpty());
    }

    /**
     * Builds the server record of an active persona with a face id and a cover photo but no name.
     */
    static JsonObject person(String faceId, String coverFileId) {
        JsonObject person = new JsonObject();
        person.addProperty("faceId", faceId);
        person.addProperty("coverFileId", coverFileId);
        person.addProperty("status", "Active");
        return person;
    }
}
