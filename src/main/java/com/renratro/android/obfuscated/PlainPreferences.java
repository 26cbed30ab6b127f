/*
 * Implements SharedPreferences over an in-memory map guarded by lock and saves it as an XML map
 * file. Reads look up or copy under the lock, and fall back to defaults until values is set. An
 * editor collects changes under its own monitor. applyInMemory merges them into the map, tells the
 * listeners and takes a snapshot, and commit or apply then hands that snapshot to the single
 * writer thread. writeToFile keeps the previous file as a backup until the new one is closed, and
 * subclasses can wrap the output through openOutput.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import androidx.annotation.Nullable;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Preferences kept in one XML file of our own rather than through the platform. The values live
 * in memory once loaded; every commit writes the whole map back. Before writing, the old file is
 * moved to "name.bak", and the backup is removed once the new file is complete, so an interrupted
 * write leaves the backup for {@link EncryptedPrefsCache} to restore.
 */
public class PlainPreferences implements SharedPreferences {
    public static final Logger log = LoggerFactory.getLogger(PlainPreferences.class);

    /**
     * apply() and commit() write on this single thread, so files are written in the order of the changes.
     */
    public static final ExecutorService writer = Executors.newSingleThreadExecutor();

    /**
     * Always the file's path plus ".bak"; while it exists, it is the last complete copy of the
     * values.
     */
    public final File file;
    public final File backupFile;
    public final Context context;
    /**
     * Guards values and listeners. Editors take their own monitor only while already holding this
     * lock, never the other way round, so the two cannot deadlock.
     */
    public final Object lock = new Object();

    /**
     * Null until the values are loaded.
     */
    public Map<String, Object> values;

    /**
     * Keys are held weakly, so a listener referenced only here may be collected and callers must
     * keep their own reference; the map values are unused markers.
     */
    public final WeakHashMap<OnSharedPreferenceChangeListener, Object> listeners = new WeakHashMap<>();

    /**
     * @param values the values already known, or null when they still have to be read from the
     *               file and handed over with {@link #setValues(Map)}
     */
    public PlainPreferences(File file, @Nullable Map<String, Object> values, Context context) {
        this.file = file;
        this.backupFile = new File(file.getPath() + ".bak");
        this.context = context;
        // Copied, so later changes to the caller's map do not reach these preferences and the
        // other way round.
        this.values = values == null ? null : new HashMap<>(values);
    }

    public boolean isLoaded() {
        synchronized (lock) {
            return values != null;
        }
    }

    /**
     * Takes the values read from the file; a null map, from a missing or unreadable file, leaves
     * the preferences empty.
     */
    public void setValues(@Nullable Map<String, Object> map) {
        synchronized (lock) {
            // Replaces whatever values are present, including any an editor put before loading.
            values = map == null ? new HashMap<String, Object>() : new HashMap<>(map);
        }
    }

    /**
     * The stream the file is written through. Subclasses wrap it, for example to encrypt.
     */
    public OutputStream openOutput(FileOutputStream out) throws IOException {
        // writeToFile closes only the stream returned here, so a wrapper has to pass close on to
        // out.
        return out;
    }

    public final Object read(String key) {
        synchronized (lock) {
            // Before loading, every key reads as absent, so all getters return their defaults.
            return values == null ? null : values.get(key);
        }
    }

    @Override
    public Map<String, ?> getAll() {
        synchronized (lock) {
            return values == null ? new HashMap<String, Object>() : new HashMap<>(values);
        }
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        Object v = read(key);
        // A value stored with another type throws ClassCastException; no conversion between types
        // is attempted.
        return v != null ? (String) v : defValue;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        Object v = read(key);
        // Returns a copy, so a caller changing the set does not change the stored one.
        return v != null ? new HashSet<>((Set<String>) v) : defValues;
    }

    @Override
    public int getInt(String key, int defValue) {
        Object v = read(key);
        // Unboxes the stored Integer; a Long stored under the same key throws ClassCastException
        // rather than being narrowed.
        return v != null ? (Integer) v : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        Object v = read(key);
        return v != null ? (Long) v : defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        Object v = read(key);
        return v != null ? (Float) v : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object v = read(key);
        return v != null ? (Boolean) v : defValue;
    }

    @Override
    public boolean contains(String key) {
        synchronized (lock) {
            return values != null && values.containsKey(key);
        }
    }

    @Override
    public Editor edit() {
        return new PlainEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        synchronized (lock) {
            // Registering the same listener twice keeps a single entry, so it is still told once
            // per changed key.
            listeners.put(listener, Boolean.TRUE);
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Writes a snapshot of the values. Returns false if the file could not be written; the backup
     * of the previous file is then kept.
     */
    public final boolean writeToFile(Map<String, Object> snapshot) {
        // Locks on the File object, so two writes of this instance cannot overlap even when
        // writeToFile is called outside the writer thread.
        synchronized (file) {
            // An existing backup is kept as it is and the file is not renamed over it, because
            // that backup is the last complete copy from a write that did not finish.
            if (file.exists() && !backupFile.exists() && !file.renameTo(backupFile)) {
                log.warn("Failed renaming prefs file to backup: " + backupFile.getAbsolutePath());
                return false;
            }
            OutputStream out = null;
            try {
                // FileOutputStream truncates the file, so from here until close the file on disk
                // is incomplete and only the backup is whole.
                out = openOutput(new FileOutputStream(file));
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "map");
                for (Map.Entry<String, Object> entry : snapshot.entrySet()) {
                    writeValue(serializer, entry.getKey(), entry.getValue());
                }
                serializer.endTag(null, "map");
                serializer.endDocument();
                // Closed before the backup is deleted, so a crash in between leaves both a
                // complete file and its backup; out is nulled so the catch does not close it
                // twice.
                out.close();
                out = null;
                backupFile.delete();
                return true;
            } catch (IOException e) {
                log.error("Failed writing prefs file: " + file.getAbsolutePath(), e);
                CursorUtils.closeQuietly(out);
                // The partial file is removed, leaving the backup as the only copy; false is
                // returned to commit.
                file.delete();
                return false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void writeValue(XmlSerializer serializer, String name, Object value) throws IOException {
        if (value instanceof String) {
            serializer.startTag(null, "string");
            serializer.attribute(null, "name", name);
            serializer.text((String) value);
            serializer.endTag(null, "string");
        } else if (value instanceof Set) {
            serializer.startTag(null, "set");
            serializer.attribute(null, "name", name);
            // Set members carry no name attribute, and they are written in whatever order the set
            // iterates.
            for (String member : (Set<String>) value) {
                serializer.startTag(null, "string");
                serializer.text(member);
                serializer.endTag(null, "string");
            }
            serializer.endTag(null, "set");
        } else {
            String tag = value instanceof Integer ? "int"
                    : value instanceof Long ? "long"
                    : value instanceof Float ? "float" : "boolean";
            serializer.startTag(null, tag);
            serializer.attribute(null, "name", name);
            serializer.attribute(null, "value", String.valueOf(value));
            serializer.endTag(null, tag);
        }
    }

    /**
     * Collects changes and applies them together. As on the platform, clear() is applied first,
     * then the puts and removals; a null value removes the key.
     */
    public class PlainEditor implements Editor {
        /**
         * A null value stands for removal, and the last put for a key wins, so putString followed
         * by remove on the same key removes it.
         */
        public final Map<String, Object> changes = new HashMap<>();
        /**
         * Set by clear() and reset when the changes are applied, so a clear affects only the next
         * apply or commit of this editor.
         */
        public boolean clear;

        @Override
        public Editor putString(String key, @Nullable String value) {
            return put(key, value);
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            // Copied, so a caller changing its set after the put does not change what is stored.
            return put(key, values == null ? null : new HashSet<>(values));
        }

        @Override
        public Editor putInt(String key, int value) {
            return put(key, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            return put(key, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            return put(key, value);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return put(key, value);
        }

        @Override
        public Editor remove(String key) {
            return put(key, null);
        }

        public final Editor put(String key, Object value) {
            // The editor's own monitor lets one editor be filled from several threads;
            // applyInMemory also takes it, while holding lock.
            synchronized (this) {
                changes.put(key, value);
            }
            return this;
        }

        @Override
        public Editor clear() {
            synchronized (this) {
                clear = true;
            }
            return this;
        }

        /**
         * Applies the changes in memory and returns a snapshot to write, telling the listeners
         * which keys changed.
         */
        public final Map<String, Object> applyInMemory() {
            List<String> changedKeys = new ArrayList<>();
            List<OnSharedPreferenceChangeListener> toNotify;
            Map<String, Object> snapshot;
            synchronized (lock) {
                // An editor used before loading starts from an empty map instead of failing.
                if (values == null) {
                    values = new HashMap<>();
                }
                synchronized (this) {
                    // Clearing comes first, so clear().putInt("a", 1) keeps a. Keys removed only
                    // by the clear are not reported to listeners; only keys that were put or
                    // removed are.
                    if (clear) {
                        values.clear();
                        clear = false;
                    }
                    for (Map.Entry<String, Object> change : changes.entrySet()) {
                        if (change.getValue() == null) {
                            values.remove(change.getKey());
                        } else {
                            values.put(change.getKey(), change.getValue());
                        }
                        // A key is reported even when its value did not change, for example
                        // putInt("a", 1) when a is already 1.
                        changedKeys.add(change.getKey());
                    }
                    // Emptied so the same editor can be committed again with new changes and
                    // without reapplying the old ones.
                    changes.clear();
                }
                // The snapshot is a copy taken under the lock, so the writer thread never sees a
                // map that is still being changed.
                snapshot = new HashMap<>(values);
                // Listeners are copied under the lock and called after it is released, so a
                // callback that registers, unregisters or edits preferences does not change the
                // collection being walked.
                toNotify = new ArrayList<>(listeners.keySet());
            }
            for (OnSharedPreferenceChangeListener listener : toNotify) {
                for (String key : changedKeys) {
                    // Each listener gets every changed key in turn, on the thread that called
                    // commit or apply.
                    listener.onSharedPreferenceChanged(PlainPreferences.this, key);
                }
            }
            return snapshot;
        }

        @Override
        public boolean commit() {
            // Memory is updated before the write, so reads see the new values even if the write
            // later fails.
            final Map<String, Object> snapshot = applyInMemory();
            Future<Boolean> result = writer.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return writeToFile(snapshot);
                }
            });
            try {
                // Blocks until the writer thread has run this write and any write queued before
                // it.
                return result.get();
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller; the write stays queued and may
                // still happen after false is returned.
                Thread.currentThread().interrupt();
                return false;
            } catch (ExecutionException e) {
                // writeToFile handles IOException itself, so this only carries other exceptions
                // thrown during the write.
                log.error("Failed writing prefs file: " + file.getAbsolutePath(), e);
                return false;
            }
        }

        @Override
        public void apply() {
            final Map<String, Object> snapshot = applyInMemory();
            // The result is not checked; a failed write is only logged by writeToFile, and the
            // values in memory stay changed.
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    writeToFile(snapshot);
                }
            });
        }
    }
}
