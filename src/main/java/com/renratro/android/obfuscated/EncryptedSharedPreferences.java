/*
 * Wraps a platform SharedPreferences file so that keys and values are both stored as encrypted
 * Base64 text. Keys are encrypted with a null salt, and values are encrypted with their plaintext
 * key as salt, so a value can only be decoded once its key is known. Typed getters and putters
 * store everything as strings and parse it on read. The key, ciphers and caches are created once
 * in the constructor and shared by the outer class and its EncryptedEditor.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.LruCache;

import androidx.annotation.Nullable;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedSharedPreferences implements SharedPreferences {
    /**
     * Two-way map between plaintext and encrypted key names, guarded by lock. It is unbounded, and
     * both encryptKey and decryptKey fill it.
     */
    public final Map<String,String> keyCache = new HashMap<>();
    public final Object lock = new Object();

    /**
     * Bounded caches of 50 entries each, which let repeated calls skip the cipher; their lookup
     * strings join the salt and the input.
     */
    public LruCache<String,String> encryptedKeyCache = new LruCache<>(50);
    public LruCache<String,String> decryptedValueCache =  new LruCache<>(50);

    public final SharedPreferences delegate;

    public final Key key;
    /**
     * Separate cipher instances let an encryption and a decryption run at the same time. Each
     * cipher is synchronized on itself, because init and doFinal must not interleave between
     * threads.
     */
    public final Cipher encryptCipher;
    public final Cipher decryptCipher;

    /**
     * Mode 0 is Context.MODE_PRIVATE. Any failure loading the key or creating a cipher is rethrown
     * as IllegalStateException, so a constructed instance always has all three.
     */
    public EncryptedSharedPreferences(Context context, String name) {
        this.delegate = context.getSharedPreferences(name, 0);

        try {
            this.key = StreamWrapper.getKey(context);
            this.encryptCipher = StreamWrapper.createCipher();
            this.decryptCipher = StreamWrapper.createCipher();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @Nullable
    public Set<String> getStringSet(String key, Set<String> defValues) {
        // This returns null whatever defValues holds, and putStringSet stores nothing.
        return null;
    }

    /**
     * The lock is released while encrypting, so two threads that miss the cache for the same key
     * may both encrypt it, and the later put wins.
     */
    public final String encryptKey(String key) {
        synchronized(this.lock) {
            String cached = keyCache.get(key);
            if (cached != null) {
                return cached;
            }
        }

        String encryptedKey = this.encryptValue(key, null);

        synchronized (this.lock) {
            keyCache.put(key, encryptedKey);
            return encryptedKey;
        }
    }

    @Override
    public boolean contains(String key) {
        String encryptedKey = this.encryptKey(key);
        return this.delegate.contains(encryptedKey);
    }

    @Override
    public Editor edit() {
        return new EncryptedSharedPreferences.EncryptedEditor(this, this.delegate);
    }

    @Override
    public Map<String, String> getAll() {
        // Each stored entry is decrypted in the same way putString wrote it: the key with no salt,
        // then the value salted with that decrypted key. Values come back as strings even when
        // they were written with putInt and similar methods.
        Map<String,?> rawValues = this.delegate.getAll();
        Map<String,String> resultMap = new HashMap<>(rawValues.size());

        for (Map.Entry<String,?> entry : rawValues.entrySet()) {
            String encryptedKey = entry.getKey();
            String encryptedValue = entry.getValue().toString();
            String decryptedKey = decryptKey(encryptedKey);
            resultMap.put(decryptedKey, decryptValue(encryptedValue, decryptedKey));
        }

        return resultMap;
    }

    @Override
    public boolean getBoolean(String key, boolean fallback) {
        // Typed values round-trip through their string form. For example, putInt("n", 7) stores
        // "7", and getInt parses it back. Stored text that is not a number makes parseInt throw
        // NumberFormatException, while parseBoolean returns false for anything other than "true".
        return Boolean.parseBoolean(this.getString(key, Boolean.toString(fallback)));
    }

    @Override
    public float getFloat(String key, float fallback) {
        return Float.parseFloat(this.getString(key, Float.toString(fallback)));
    }

    @Override
    public int getInt(String key, int fallback) {
        return Integer.parseInt(this.getString(key, Integer.toString(fallback)));
    }

    @Override
    public long getLong(String key, long fallback) {
        return Long.parseLong(this.getString(key, Long.toString(fallback)));
    }

    @Override
    @Nullable
    public String getString(String key, String fallback) {
        String encryptedKey = encryptKey(key);
        // The delegate holds only encrypted names, so the plaintext key is encrypted the same way
        // putString did to find the entry.
        String encryptedValue = delegate.getString(encryptedKey, null);
        if (encryptedValue == null) {
            return fallback;
        }
        return decryptValue(encryptedValue, key);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners sit on the delegate, so they receive the encrypted key names it stores, not
        // the plaintext ones.
        this.delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * First looks for the encrypted name by a linear scan of keyCache. On a miss it decrypts with
     * a null salt, the same salt encryptKey uses, and records the pair.
     */
    public final String decryptKey(String encryptedKey) {
        synchronized(this.lock) {
            for (Map.Entry<String,String> entry : this.keyCache.entrySet()) {
                if (entry.getValue().equals(encryptedKey)) {
                    return entry.getKey();
                }
            }
        }

        String decryptedKey = this.decryptValue(encryptedKey, null);

        synchronized (this.lock) {
            keyCache.put(decryptedKey, encryptedKey);
            return decryptedKey;
        }
    }

    /**
     * The salt goes to StreamWrapper.createIv to build the IV, so the same value under different
     * salts is initialised differently. Base64 flag 2 is NO_WRAP, which gives a single line. Any
     * failure becomes IllegalStateException.
     */
    public final String encryptValue(String value, String optionalSalt) {
        String cachedValue = encryptedKeyCache.get(optionalSalt + value);
        if (cachedValue != null) {
            return cachedValue;
        }

        synchronized (this.encryptCipher) {
            try {
                byte[] rawValue = value.getBytes("UTF-8");
                byte[] rawIV = StreamWrapper.createIv(optionalSalt);
                encryptCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(rawIV));
                byte[] encrypted = this.encryptCipher.doFinal(rawValue);
                String encryptedString = Base64.encodeToString(encrypted, 2);
                encryptedKeyCache.put(optionalSalt + value, encryptedString);
                decryptedValueCache.put(encryptedString, optionalSalt + value);
                return encryptedString;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Reverses encryptValue: it decodes NO_WRAP Base64, rebuilds the IV from the same salt and
     * decrypts to UTF-8. If the salt differs from the one used to encrypt, decryption can fail and
     * IllegalStateException is thrown.
     */
    public final String decryptValue(String encryptedValue, String optionalSalt) {
        String cachedValue = decryptedValueCache.get(optionalSalt + encryptedValue);
        if (cachedValue != null) {
            return cachedValue;
        }

        synchronized (this.decryptCipher) {
            try {
                byte[] rawValue = Base64.decode(encryptedValue.getBytes("UTF-8"), 2);
                byte[] rawIV = StreamWrapper.createIv(optionalSalt);
                decryptCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(rawIV));
                byte[] decrypted = decryptCipher.doFinal(rawValue);
                String result = new String(decrypted, "UTF-8");
                encryptedKeyCache.put(result, optionalSalt + encryptedValue);
                decryptedValueCache.put(optionalSalt + encryptedValue, result);
                return result;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Editor that encrypts names and values before handing them to a delegate editor created once
     * per edit() call. Nothing reaches the file until apply or commit.
     */
    public static final class EncryptedEditor implements Editor {
        public final EncryptedSharedPreferences owner;
        public final Editor delegate;

        public EncryptedEditor(EncryptedSharedPreferences owner, SharedPreferences preferences) {
            this.owner = owner;
            this.delegate = preferences.edit();
        }

        @Override
        public void apply() {
            this.delegate.apply();
        }

        @Override
        public Editor clear() {
            this.delegate.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return this.delegate.commit();
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            this.putString(key, Boolean.toString(value));
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            this.putString(key, Float.toString(value));
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            this.putString(key, Integer.toString(value));
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            this.putString(key, Long.toString(value));
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            String encryptedKey = EncryptedSharedPreferences.encryptKeyStatic(this.owner, key);
            // The value is salted with its plaintext key, which getString and getAll later pass
            // back as the salt.
            String encryptedValue = EncryptedSharedPreferences.encryptValueStatic(this.owner, value, key);
            this.delegate.putString(encryptedKey, encryptedValue);
            return this;
        }

        @Override
        public Editor putStringSet(String s, Set<String> set) {
            return this;
        }

        @Override
        public Editor remove(String key) {
            // Removal needs the encrypted name, since that is what the delegate stores.
            String encryptedKey = EncryptedSharedPreferences.encryptKeyStatic(this.owner, key);
            this.delegate.remove(encryptedKey);
            return this;
        }
    }

    public static String encryptKeyStatic(EncryptedSharedPreferences owner, String key) {
        return owner.encryptKey(key);
    }

    public static String encryptValueStatic(EncryptedSharedPreferences owner, String value, String optionalSalt) {
        return owner.encryptValue(value, optionalSalt);
    }
}
