/*
 * Serializes a list of file records as a JSON request body through the abstract write, which each
 * subclass supplies, and can compute a digest header for that same body. serialize hands the list
 * straight to write. createDigestHeader runs write a second time into a digest stream. The header
 * therefore matches the sent body only if write produces the same bytes for the same list each
 * time.
 */
package com.renratro.android.obfuscated;

import android.util.Base64;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Writes a list of file records as a JSON body for the file-record API. Besides the body, it can
 * give the body's MD5 digest as a request header, so the server can tell a body that arrived
 * whole from one cut short.
 */
public abstract class MediaFileWriter implements RequestSerializer<List<MediaFile>> {

    /**
     * The name of the header that carries the digest, for example "Content-MD5".
     */
    public final String key;

    /**
     * When true, write stops with a SyncCancelledException once the sync has been cancelled.
     */
    public final boolean cancellable;

    public MediaFileWriter(String key, boolean cancellable) {
        this.key = key;
        this.cancellable = cancellable;
    }

    public abstract void write(List<MediaFile> list, OutputStream outputStream) throws IOException;

    @Override
    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public void serialize(List<MediaFile> list, OutputStream out) throws IOException {
        write(list, out);
    }

    /**
     * The digest header for the body write produces for this list: the MD5 of the body, Base64
     * encoded, as Content-MD5 carries it.
     */
    public HttpHeader createDigestHeader(List<MediaFile> list) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider is rethrown as an IOException, the one checked exception
            // callers of this method already handle.
            throw new IOException(e);
        }
        // The bytes pass through only to be hashed; the in-memory stream underneath is never read.
        DigestOutputStream digestStream = new DigestOutputStream(new ByteArrayOutputStream(), digest);
        write(list, digestStream);
        // NO_WRAP keeps the 24-character Base64 form of the 16-byte digest on one line, as a
        // header value requires.
        return new HttpHeader(key, Base64.encodeToString(digest.digest(), Base64.NO_WRAP));
    }
}
