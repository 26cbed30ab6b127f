/*
 * Reads and writes people rows through PersonaDatabase on the database that DatabaseProvider
 * opens, with one shared instance from getInstance. Local edits and server lists both go through
 * savePersona, with different flags and operations. getPendingPersonas and clearPending give the
 * sync its queue of unsent rows and then empty it. getPersonas builds the explore list from a join
 * of faces, people and files, and every data method is marked for a worker thread.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.database.tables.PersonaOperation;
import com.renratro.android.mediabackup.vault.database.tables.PersonaStatus;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The people found by face tagging, kept in the PersonaTable of DatabaseProvider's database.
 * A change made on the device is saved as Pending until FaceTaggingSync has sent it; people read
 * from the server never overwrite such a change.
 */
public class PersonaRepository {

    /**
     * Created on the first getInstance call and kept after that.
     */
    public static PersonaRepository instance;
    public final Logger logger = LoggerFactory.getLogger(PersonaRepository.class);
    public final Context context;
    /**
     * Built with "FileDb", the same name getPersonas uses to qualify the File table.
     */
    public final PersonaDatabase personaDatabase = new PersonaDatabase("FileDb");

    public PersonaRepository() {
        // Taken from ServiceLocator2 under "AppContext", once, at construction.
        context = (Context) ServiceLocator2.getInstance().get("AppContext");
    }

    /**
     * synchronized, so two threads calling at the same time still share one instance.
     */
    public static synchronized PersonaRepository getInstance() {
        if (instance == null) {
            instance = new PersonaRepository();
        }
        return instance;
    }

    public final SQLiteDatabase getDatabase(boolean writable) {
        // Fetched anew on each call; no database reference is cached here.
        return DatabaseProvider.getInstance().getDatabaseHelper().getDatabase(writable);
    }

    /**
     * Saves a change the user made, such as a new name, to be sent on the next sync.
     */
    @WorkerThread
    public void save(@NonNull Persona persona) {
        // Differs from saveFromServer only in the true flag and the fixed Updated operation.
        personaDatabase.savePersona(getDatabase(true), persona, true, PersonaOperation.Updated);
    }

    /**
     * Saves people as the server lists them, each with the operation its status names.
     */
    @WorkerThread
    public void saveFromServer(@NonNull List<Persona> personas, @NonNull List<PersonaOperation> operations) {
        SQLiteDatabase db = getDatabase(true);
        // The two lists are paired by index, so operations needs at least as many entries as
        // personas or the loop throws IndexOutOfBoundsException. Each row is saved in its own
        // call.
        for (int i = 0; i < personas.size(); i++) {
            personaDatabase.savePersona(db, personas.get(i), false, operations.get(i));
        }
    }

    /**
     * The people with a change not sent yet.
     */
    @NonNull
    @WorkerThread
    public List<Persona> getPendingPersonas() {
        // Matches the State column against Pending's operation code.
        return personaDatabase.queryPersonas(context, getDatabase(false), "State = ?",
                new String[]{String.valueOf(PersonaStatus.Pending.getOperationCode())}, null, null);
    }

    /**
     * Marks the people's changes as sent.
     */
    @WorkerThread
    public void clearPending(@NonNull List<Persona> personas) {
        // An empty list returns before any database is opened.
        if (personas.isEmpty()) {
            return;
        }
        String[] ids = new String[personas.size()];
        for (int i = 0; i < personas.size(); i++) {
            ids[i] = personas.get(i).peopleId;
        }
        personaDatabase.clearStates(getDatabase(true), ids);
    }

    /**
     * The people shown in explore, each with the faces found in files the account still has:
     * named people first, then those with more faces. Hidden and trashed people, and faces
     * untagged on the device, are left out. A limit of 0 returns them all.
     */
    @NonNull
    @WorkerThread
    public List<Persona> getPersonas(int limit) {
        // Rows come one per face. The map groups them by PersonaId and keeps first-seen order,
        // which the stable sort then preserves among ties.
        Map<String, Persona> personas = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // FaceTable's columns come last, and the cursor takes the last column of a name, so the
            // face's own Operation and State are the ones FaceMapper reads.
            cursor = getDatabase(false).rawQuery("SELECT PersonaTable.*, File.*, FaceTable.* FROM FaceTable"
                            + " INNER JOIN PersonaTable ON FaceTable.PersonaId = PersonaTable.PersonaId"
                            + " INNER JOIN FileDb.File ON FaceTable.FileId = FileDb.File.MediaFile"
                            + " WHERE PersonaTable.Operation != ? AND PersonaTable.Operation != ? AND FaceTable.Operation != ?"
                            + " AND FileDb.File.FileState IN (?, ?, ?)",
                    new String[]{
                            String.valueOf(PersonaOperation.Trashed.getOperationCode()),
                            String.valueOf(PersonaOperation.Hidden.getOperationCode()),
                            String.valueOf(PersonaOperation.Trashed.getOperationCode()),
                            String.valueOf(FileState.COMPLETE.getOperationCode()),
                            String.valueOf(FileState.INCOMPLETE.getOperationCode()),
                            String.valueOf(FileState.PENDING.getOperationCode())});
            while (cursor != null && cursor.moveToNext()) {
                String personaId = cursor.getString(cursor.getColumnIndexOrThrow("PersonaId"));
                Persona persona = personas.get(personaId);
                // The first row for a person builds the Persona and gives it an empty faces list;
                // every row, the first included, then adds its face.
                if (persona == null) {
                    persona = PersonaDatabase.personaFromCursor(context, cursor);
                    persona.setFaces(new ArrayList<>());
                    personas.put(personaId, persona);
                }
                persona.addFace(FaceMapper.fromCursor(cursor));
            }
        } finally {
            // Runs even when the query or the mapping throws, so the cursor is never left open.
            CursorUtils.close(cursor);
        }

        List<Persona> result = new ArrayList<>(personas.values());
        // For example, unnamed A with 5 faces, named B with 2 and named C with 7 sort as C, B, A.
        Collections.sort(result, (first, second) -> {
            boolean firstUnnamed = TextUtils.isEmpty(first.displayName);
            boolean secondUnnamed = TextUtils.isEmpty(second.displayName);
            if (firstUnnamed != secondUnnamed) {
                return firstUnnamed ? 1 : -1;
            }
            return Integer.compare(second.getTotalFaces(), first.getTotalFaces());
        });
        // A limit of 2 with three people copies the first two into a new list; a negative limit,
        // like 0, keeps them all.
        return limit > 0 && result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }

    /**
     * Forgets every person, as after opting out of face tagging.
     */
    @WorkerThread
    public void clear() {
        // The "1" where clause matches every row of PersonaTable; no other table is touched by
        // this call.
        getDatabase(true).delete("PersonaTable", "1", null);
    }
}
