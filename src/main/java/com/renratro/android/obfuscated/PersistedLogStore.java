/*
 * Reads back logs saved as one Java-serialized collection in an app-private file, through a
 * singleton created on first use.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;
import com.facebook.internal.logging.ExternalLog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;

public class PersistedLogStore implements PersistedLogSource {
    public static PersistedLogStore instance;

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized PersistedLogStore getInstance() {
        if (instance == null) {
            instance = new PersistedLogStore();
        }
        return instance;
    }

    @Override
    public Collection<ExternalLog> loadPersistedLogs() {
        Context context = FacebookSdk.getApplicationContext();
        Collection<ExternalLog> collection = new ArrayList();
        ObjectInputStream objectInputStream = null;
        try {
            FileInputStream fileInputStream = context.openFileInput("facebooksdk.monitoring.persistedlogs");
            objectInputStream = new ObjectInputStream(new BufferedInputStream(fileInputStream));
            // Any failure is swallowed and leaves the empty list as the result. This includes a
            // missing file and content that is not a Collection.
            collection = (Collection) objectInputStream.readObject();
        } catch (Exception exception) {
        } finally {
            Utility.closeQuietly((Closeable) objectInputStream);
            // The persisted file is read only once.
            try {
                // The file is deleted whether or not reading succeeded, so an unreadable file is
                // dropped as well.
                context.getFileStreamPath("facebooksdk.monitoring.persistedlogs").delete();
            } catch (Exception exception) {
            }
        }
        return collection;
    }
}
