/*
 * Loads people for the explore strip on a background thread and keeps the last list in static
 * fields that every task shares. doInBackground either returns the kept list or reads
 * PersonaRepository, publishing each person so that onProgressUpdate passes it to the callback on
 * the main thread. onPostExecute then hands over the whole list. Call setForceReload before
 * execute, because doInBackground reads the flag only once it runs.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.model.Persona;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the people for the explore strip off the main thread. Each person is handed over as soon
 * as it is read, then the whole list. The last list is kept, so showing the strip again does not
 * read the database unless a reload is asked for or the limit differs.
 */
public class FaceTaggingTask extends AsyncTask<Void, Persona, List<Persona>> {

    /**
     * The people of the last load, shared by every task.
     */
    public static List<Persona> cachedPersonas;

    /**
     * The limit the kept list was loaded with.
     */
    private static int cachedLimit;

    /**
     * Weak, so a task that outlives its screen does not keep it alive. A cleared reference ends
     * the load early and silences onPostExecute.
     */
    public final WeakReference<Context> contextRef;
    public final int limit;
    public final FaceTaggingCallback callback;
    public boolean forceReload;

    /**
     * @param limit the most people to load, 0 for all
     */
    public FaceTaggingTask(@NonNull Context context, int limit, @NonNull FaceTaggingCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.limit = limit;
        this.callback = callback;
    }

    /**
     * With true the people are read again even when a list is kept, for example after a face
     * prefetch brought new ones.
     */
    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    @Override
    public List<Persona> doInBackground(Void... voids) {
        List<Persona> kept = cachedPersonas;
        // A kept list is used only when it was loaded with the same limit: after a load with limit
        // 20, a task with limit 0 reads again. This path publishes no person, so only
        // onPersonasLoaded is called.
        if (!forceReload && kept != null && cachedLimit == limit) {
            return kept;
        }
        // Checked once, before reading. The empty list returned here is not kept.
        if (contextRef.get() == null) {
            return new ArrayList<>();
        }
        List<Persona> personas = PersonaRepository.getInstance().getPersonas(limit);
        for (Persona persona : personas) {
            // Cancelling stops only the per-person callbacks; the full list is still kept below.
            if (isCancelled()) {
                break;
            }
            publishProgress(persona);
        }
        cachedLimit = limit;
        cachedPersonas = personas;
        return personas;
    }

    @Override
    public void onProgressUpdate(Persona... personas) {
        for (Persona persona : personas) {
            callback.onPersonaLoaded(persona);
        }
    }

    @Override
    public void onPostExecute(List<Persona> personas) {
        if (contextRef.get() != null) {
            callback.onPersonasLoaded(personas);
        }
    }

    public interface FaceTaggingCallback {
        /**
         * Called once with every person loaded, possibly none.
         */
        void onPersonasLoaded(List<Persona> personas);

        /**
         * Called for each person as it is read.
         */
        void onPersonaLoaded(Persona persona);
    }
}
