/*
 * The static methods make blocking AlbumApi calls. prefetchFaceData runs sendChanges, then fetches
 * people and faces, turns each entry's status into a PersonaOperation with parseOperation, saves
 * them through PersonaRepository and FaceRepository, and finally sends ACTION_PREFETCH_DONE as a
 * local broadcast. In every method the server call comes before the matching local change, so a
 * thrown IOException leaves the local data as it was.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.database.tables.PersonaOperation;
import com.renratro.android.mediabackup.vault.http.FacePayload;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The face-tagging calls of FaceTaggingDataService: the privacy choice, the people and faces the
 * server found, and the changes made on the device. Every call throws its IOException on to the
 * service, which logs it; what was not sent stays Pending and goes with the next run.
 */
public class FaceTaggingSync {

    public static final Logger logger = LoggerFactory.getLogger(FaceTaggingSync.class);

    /**
     * Sent once the people and faces of the account are saved, so the explore strip can reload.
     */
    public static final String ACTION_PREFETCH_DONE = "com.renratro.android.home.intent.sync.action.PrefetchFaceTagDone";

    /**
     * Tells the server the user agreed to face tagging.
     */
    @WorkerThread
    public static void sendOptIn(@NonNull Context context) throws IOException {
        new AlbumApi(context).postPrivacyFlag(true);
        // Marked as sent only after the call returns; a thrown IOException leaves it unset.
        UISetting.FaceTaggingPrivacySent.setValue(context, true);
    }

    /**
     * Tells the server the user declined face tagging, and forgets the people and faces kept on
     * the device.
     */
    @WorkerThread
    public static void sendOptOut(@NonNull Context context) throws IOException {
        new AlbumApi(context).postPrivacyFlag(false);
        UISetting.FaceTaggingPrivacySent.setValue(context, true);
        // Local people and faces are cleared only once the server has accepted the opt-out.
        FaceRepository.getInstance().clear();
        PersonaRepository.getInstance().clear();
    }

    /**
     * Sends the changes made on the device first, so the server's lists already hold them, then
     * saves the people and faces the server lists.
     */
    @WorkerThread
    public static void prefetchFaceData(@NonNull Context context) throws IOException {
        // If sending throws, the fetch below is skipped as well.
        sendChanges(context);

        AlbumApi api = new AlbumApi(context);
        FacePayload.GetAllPersona.Response people = api.getAllPerson(0, null);
        if (people != null && people.faces != null) {
            List<Persona> personas = new ArrayList<>(people.faces.size());
            // operations is filled in step with personas, so index i of both lists describes the
            // same entry, as saveFromServer expects.
            List<PersonaOperation> operations = new ArrayList<>(people.faces.size());
            for (FacePayload.Personas entry : people.faces) {
                personas.add(entry.toPersona());
                operations.add(parseOperation(entry.status));
            }
            PersonaRepository.getInstance().saveFromServer(personas, operations);
        }

        FacePayload.GetAllFaces.Response files = api.getAllFaces(0, null);
        if (files != null && files.files != null) {
            List<Face> faces = new ArrayList<>(files.files.size());
            List<PersonaOperation> operations = new ArrayList<>(files.files.size());
            for (FacePayload.Faces entry : files.files) {
                faces.add(entry.toFace());
                operations.add(parseOperation(entry.status));
            }
            FaceRepository.getInstance().saveFromServer(faces, operations);
        }

        // Sent even when a response was null, so listeners reload whatever is saved.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PREFETCH_DONE));
    }

    /**
     * Sends the people renamed on the device and the faces untagged on it.
     */
    @WorkerThread
    public static void sendChanges(@NonNull Context context) throws IOException {
        AlbumApi api = new AlbumApi(context);

        List<Persona> personas = PersonaRepository.getInstance().getPendingPersonas();
        if (!personas.isEmpty()) {
            api.updatePersons(personas);
            // Each list is cleared locally only after its own call returns, so a person update
            // that succeeded is not sent again even if removeFaces throws later.
            PersonaRepository.getInstance().clearPending(personas);
        }

        List<Face> faces = FaceRepository.getInstance().getPendingRemovals();
        if (!faces.isEmpty()) {
            api.removeFaces(faces);
            FaceRepository.getInstance().delete(faces);
        }
    }

    /**
     * The server names a person's or a face's state; a hidden or removed one is kept with that
     * operation so explore leaves it out. Any other state counts as shown.
     */
    @NonNull
    public static PersonaOperation parseOperation(@Nullable String status) {
        // equalsIgnoreCase returns false for null, so a missing status gives None; for example,
        // "deleted" gives Trashed and "Shown" gives None.
        if ("Hidden".equalsIgnoreCase(status)) {
            return PersonaOperation.Hidden;
        }
        if ("Trashed".equalsIgnoreCase(status) || "Deleted".equalsIgnoreCase(status)) {
            return PersonaOperation.Trashed;
        }
        return PersonaOperation.None;
    }
}
