/*
 * Opens preference stores backed by files in the app's private files directory, keeping one object
 * per name for the life of the process. openPreferences returns the cached object or builds a
 * plain or encrypted one. If that object has not loaded itself, it restores a ".bak" file over the
 * main file, reads the file through an AES/CBC decrypting stream, parses the XML into a map and
 * hands the map to the object. The key is the SHA-256 of DeviceIds.getAndroidId, so the files
 * decrypt only with the same id. Every access to the shared cache runs while holding its lock.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParserException;

public class EncryptedPrefsCache {
  public static final Logger log = LoggerFactory.getLogger(EncryptedPrefsCache.class);
  /**
   * Keyed by the name given to openPreferences. The first open of a name fixes its file and
   * encrypt flag, and later calls get that object whatever arguments they pass.
   */
  public static final HashMap<String, PlainPreferences> cache =
      new HashMap<String, PlainPreferences>();

  public static SharedPreferences getPreferences(String path, Context context,
      boolean encrypt) {
    File f = getPrefsFile(path, context);
    return openPreferences(path, context, f, encrypt);
  }

  public static SharedPreferences openPreferences(String name, Context context,
      File f, boolean encrypt) {
    // Lookup, creation and loading happen under one lock, so two threads asking for the same name
    // get the same object and the file is read once.
    synchronized (cache) {
      PlainPreferences sp = cache.get(name);
      if (sp != null) {
        // we have the prefs object so all good
        return sp;
      }

      //if we got here, there is no Shared prefs, or there was an error
      HashMap map = null;
      if (encrypt) {
        sp = new EncryptedPreferences(f, null, context);
      } else {
        sp = new PlainPreferences(f, null, context);
      }
      // The object is cached before loading. If reading fails, later calls still return it and do
      // not retry the disk read.
      cache.put(name, sp);

      if (sp.isLoaded()) {
        // good to go
        return sp;
      }

      // replace the prefs file with the backup file if one exists
      File bfile = new File(f.getPath() + ".bak");
      // The main file is deleted first, because File.renameTo is not guaranteed to replace an
      // existing file. If the delete fails, the backup is left alone and the current main file is
      // read.
      if (bfile.exists()) {
        if (f.delete()) {
          if (!bfile.renameTo(f)) {
            log.warn(String.format("Failed renaming backup file from %s to %s ",
                bfile.getAbsolutePath(), f.getAbsolutePath()));
          }
        } else {
          log.warn("Failed deleting prefs file: " + f.getAbsolutePath());
        }
      }

      // A missing or unreadable file, or any parse or I/O error, leaves map null. setValues then
      // receives null.
      if (f.canRead()) {
        InputStream str = null;
        try {
          str = new FileInputStream(f);
          // the stored file is always read through the cipher
          str = decryptStream(context, str);
          map = XmlPrefsParser.parse(str);
        } catch (XmlPullParserException e) {
          log.error("XmlPullParserException", e);
        } catch (FileNotFoundException e) {
          log.error("FileNotFoundException", e);
        } catch (IOException e) {
          log.error(" IOException", e);
        } finally {
          CursorUtils.closeQuietly(str);
        }
      }
      sp.setValues(map);
      return sp;
    }
  }

  /**
   * Only plain names are accepted, so the file always sits directly in getFilesDir(). For example,
   * "prefs/a" throws IllegalArgumentException.
   */
  public static File getPrefsFile(String path, Context context) {
    if (path.indexOf(File.separatorChar) >= 0) {
      throw new IllegalArgumentException("File " + path
          + " contains a path separator");
    }
    File dir = context.getFilesDir();
    return new File(dir, path);
  }

  public static byte[] sha256(String s) throws UnsupportedEncodingException,
      NoSuchAlgorithmException {
    // SHA-256 always yields 32 bytes, so the key built from it in createCipher is 256 bits long
    // whatever the input length.
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    digest.reset();
    return digest.digest(s.getBytes("UTF-8"));
  }

  /**
   * CipherOutputStream writes the final padded block only when it is closed, so callers must close
   * it for the data to be complete.
   */
  public static CipherOutputStream encryptStream(Context c,
      OutputStream outStream) {
    Cipher cipher = createCipher(c, Cipher.ENCRYPT_MODE);
    return new CipherOutputStream(outStream, cipher);
  }

  public static CipherInputStream decryptStream(Context c, InputStream inStream) {
    Cipher cipher = createCipher(c, Cipher.DECRYPT_MODE);
    return new CipherInputStream(inStream, cipher);
  }

  /**
   * Encryption and decryption build the same key and IV here, so a stream written by encryptStream
   * reads back through decryptStream on the same device. The IV is the first getBlockSize() bytes
   * (16 for AES) of the fixed byte string.
   */
  public static Cipher createCipher(Context c, int mode) {
    SecretKeySpec keySpec = null;
    Cipher cipher = null;
    final byte[] iv = "fldsjfodasjifudslfjdsaofshaufihadsf".getBytes();
    try {
      keySpec =
          new SecretKeySpec(sha256(DeviceIds.getAndroidId(c)),
              CipherConstants.ALGORITHM);
      cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      byte[] ivBytes = new byte[cipher.getBlockSize()];
      System.arraycopy(iv, 0, ivBytes, 0, cipher.getBlockSize());
      cipher.init(mode, keySpec, new IvParameterSpec(ivBytes));
      return cipher;
    } catch (InvalidAlgorithmParameterException iape) {
      log.error("InvalidAlgorithmParameterException", iape);
    } catch (NoSuchPaddingException e) {
      log.error("NoSuchPaddingException", e);
    } catch (NoSuchAlgorithmException e) {
      log.error("NoSuchAlgorithmException", e);
    } catch (InvalidKeyException e) {
      log.error("InvalidKeyException", e);
    } catch (UnsupportedEncodingException e) {
      log.error("UnsupportedEncodingException", e);
    }
    // Every failure is logged and turns into a null return. The stream helpers then pass that null
    // cipher on.
    return null;
  }

}
