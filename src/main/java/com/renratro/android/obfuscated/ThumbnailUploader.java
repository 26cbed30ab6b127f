/*
 * Uploads one stream to the storage urls of a file record. upload calls put for a record with a
 * single url, or uploadParts for a multipart one. uploadParts cuts the same stream into
 * consecutive parts, reuses parts already recorded in the Part table, sends the rest through put,
 * and then calls complete. put hashes the body with MD5 as it streams, and checkETag compares that
 * hash with the returned ETag. The stream is read in one pass, so an instance serves one upload.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.io.ByteStreams;
import com.renratro.android.home.sync.exception.AmazonException;
import com.renratro.android.home.sync.exception.ETagMismatchException;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.file.model.Part;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends content to the cloud storage urls a file record carries: the file itself, through one PUT
 * url or, for a large file, through a url for each part and a completion url, and its thumbnail.
 * The storage answers like Amazon S3: an ETag with the MD5 of what it stored, and an XML error
 * body with a code and message when it refuses.
 *
 * <p>The parts of a multipart upload are kept in the Part table as they are stored, so a transfer
 * that breaks off sends only the parts still missing when it is tried again.
 */
public class ThumbnailUploader {

    public static final Logger logger = LoggerFactory.getLogger(ThumbnailUploader.class);

    public final Context context;

    /**
     * Read from its current position, once; the caller closes it.
     */
    public final InputStream stream;
    /**
     * The number of bytes to send; uploadParts checks that the parts add up to exactly this.
     */
    public final long length;

    /**
     * The headers the storage url was signed with; they go with every request of the upload.
     */
    public final List<HttpHeader> headers;

    public final HttpRequestExecutor executor = new HttpRequestExecutor();

    public ThumbnailUploader(Context context, InputStream stream, long length, @Nullable List<HttpHeader> headers) {
        this.context = context;
        this.stream = stream;
        this.length = length;
        this.headers = headers;
    }

    /**
     * Uploads the stream as the content of the file, through whichever urls the record carries.
     * A refusal by the storage throws an AmazonException, and content stored differently from
     * what was sent an ETagMismatchException.
     */
    public void upload(@NonNull MediaFile file) throws IOException {
        // isUrlForPut is tested first, so a record that answers true to both takes the single-PUT
        // path.
        if (file.isUrlForPut()) {
            put(file.locatorUrl, stream, length, file.fileType);
        } else if (file.isUrlForPost()) {
            uploadParts(file);
        } else {
            throw new IOException("No upload url for file " + file.fileName);
        }
        logger.debug("File [" + file.fileName + "] content stored.");
    }

    /**
     * Sends each part still missing, records it in the Part table as soon as it is stored, then
     * completes the upload and forgets the parts. A part recorded with the same size before is
     * skipped over in the stream instead of being sent again.
     */
    public final void uploadParts(@NonNull MediaFile file) throws IOException {
        // A missing part list or chunk size fails before the database is touched or any byte is
        // read.
        if (file.parts == null || file.parts.isEmpty() || file.chunkSize <= 0) {
            throw new IOException("No parts to upload file " + file.fileName + " with");
        }

        FileDatabase database = FileDatabase.getInstance(context);
        Map<Integer, Part> storedParts = new HashMap<>();
        // Only recorded parts with an ETag count as stored; a later row with the same part number
        // replaces an earlier one in the map.
        for (Part part : database.partDao.getParts(database.getReadableDatabase(), file.id)) {
            if (part.eTag != null) {
                storedParts.put(part.partNumber, part);
            }
        }

        // Sorted on a copy, as the stream must be cut in ascending part order.
        List<Part> parts = new ArrayList<>(file.parts);
        Collections.sort(parts, (first, second) -> Integer.compare(first.partNumber, second.partNumber));

        // Part n covers the bytes from (n - 1) * chunkSize; the last part takes what is left.
        long offset = 0L;
        for (Part part : parts) {
            // Example: 25,000,000 bytes in chunks of 10,000,000 give parts of 10, 10 and 5 million
            // bytes; a fourth part would get 0 and fail at once.
            long partSize = Math.min(file.chunkSize, length - offset);
            if (partSize <= 0) {
                throw new IOException(String.format(Locale.US, "Part %d of file %s lies past its end", part.partNumber, file.fileName));
            }

            Part storedPart = storedParts.get(part.partNumber);
            // A recorded part is reused only at the same size; skipping its bytes keeps the stream
            // lined up with the next part's offset.
            if (storedPart != null && storedPart.partSize == partSize) {
                ByteStreams.skipFully(stream, partSize);
                part.eTag = storedPart.eTag;
                logger.debug(String.format(Locale.US, "Part %d of file [%s] was stored before.", part.partNumber, file.fileName));
            } else {
                part.partSize = partSize;
                // The limited view lets the request read only this part's bytes and leaves the
                // rest of the stream for the next part.
                part.eTag = put(part.partUrl, ByteStreams.limit(stream, partSize), partSize, null);
                if (part.eTag == null) {
                    throw new IOException(String.format(Locale.US, "No ETag received for part %d of file %s", part.partNumber, file.fileName));
                }
                // Stored with its size and ETag, so the size check above can match it on a retry.
                database.partDao.upsertPart(database.getWritableDatabase(), file.id, part);
            }
            offset += partSize;
        }

        // Fails when the parts stop short, for example two 10,000,000-byte parts for 25,000,000
        // bytes; nothing is completed then.
        if (offset != length) {
            throw new IOException(String.format(Locale.US, "The parts of file %s cover %d of its %d bytes", file.fileName, offset, length));
        }

        complete(file, parts);

        SQLiteDatabase db = database.getWritableDatabase();
        // Deleted only after complete succeeded; a failed completion leaves the parts for the next
        // attempt to skip.
        db.delete("Part", "Id = ?", new String[]{Long.toString(file.id)});
    }

    /**
     * Asks the storage to join the parts into the file, with the body S3 takes for this: each part
     * number with the ETag its part was stored under.
     */
    public final void complete(@NonNull MediaFile file, @NonNull List<Part> parts) throws IOException {
        StringBuilder body = new StringBuilder("<CompleteMultipartUpload>");
        for (Part part : parts) {
            // Parts go in ascending number with their ETags exactly as the storage returned them.
            body.append(String.format(Locale.US, "<Part><PartNumber>%d</PartNumber><ETag>%s</ETag></Part>", part.partNumber, part.eTag));
        }
        body.append("</CompleteMultipartUpload>");

        PostRequest request = new PostRequest(file.completionUrl);
        if (file.completionHeaders != null) {
            for (HttpHeader header : file.completionHeaders) {
                request.addHeader(header);
            }
        }
        request.setOwner(new ByteArrayContent(body.toString().getBytes(StandardCharsets.UTF_8), "application/xml"));
        // The answer's ETag is discarded, as a joined upload's ETag is no MD5 of the content.
        executor.execute(request, new StorageResponseHandler());
    }

    /**
     * PUTs the content to the url and returns the ETag the storage answered with, after checking
     * it against the MD5 of what was sent when it is one.
     *
     * @param contentType used unless the signed headers name one, which then wins
     */
    public final String put(@NonNull String url, @NonNull InputStream content, long contentLength, @Nullable String contentType)
            throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }

        PutRequest request = new PutRequest(url);
        if (headers != null) {
            for (HttpHeader header : headers) {
                // The body sets the Content-Type itself, so a signed one is passed through it.
                if ("Content-Type".equalsIgnoreCase(header.getName())) {
                    contentType = header.getValue();
                } else {
                    request.addHeader(header);
                }
            }
        }
        // The digest grows as the request reads the body, so it covers exactly the bytes sent; it
        // is read only after execute returns.
        StreamContent body = new StreamContent(new DigestInputStream(content, digest), contentLength);
        body.setContentType(contentType);
        request.setOwner(body);

        String eTag = executor.execute(request, new StorageResponseHandler());
        // A mismatch throws before the ETag is returned, so uploadParts never records a part whose
        // ETag disagrees with its bytes.
        checkETag(eTag, digest.digest());
        return eTag;
    }

    /**
     * An ETag of 32 hex digits, quoted or not, is the MD5 of what the storage received. Other
     * ETags, such as those of joined multipart uploads, say nothing about the content and are not
     * checked.
     */
    public static void checkETag(@Nullable String eTag, @NonNull byte[] sentDigest) throws ETagMismatchException {
        if (eTag == null) {
            return;
        }
        // Every double quote is removed, so a quoted and a bare ETag compare the same.
        String value = eTag.replace("\"", "");
        // A multipart ETag carries a dash and a part count after the hash, so it fails this
        // pattern and goes unchecked.
        if (!value.matches("[0-9a-fA-F]{32}")) {
            return;
        }
        StringBuilder hex = new StringBuilder(32);
        for (byte b : sentDigest) {
            // Each byte becomes two hex digits, so the 16 digest bytes make 32.
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        if (!value.equalsIgnoreCase(hex.toString())) {
            throw new ETagMismatchException("Stored content has ETag " + value + " but " + hex + " was sent");
        }
    }

    /**
     * Returns the ETag of a stored object, and turns a refusal into an AmazonException with the
     * code and message of the storage's XML error body, for example NoSuchUpload or
     * AccessDenied; a 403 is what an expired url gets.
     */
    public static class StorageResponseHandler implements HttpResponseHandler<String> {

        /**
         * Non-greedy and DOTALL, so the first Code element is found even across line breaks.
         */
        public static final Pattern CODE = Pattern.compile("<Code>(.*?)</Code>", Pattern.DOTALL);
        public static final Pattern MESSAGE = Pattern.compile("<Message>(.*?)</Message>", Pattern.DOTALL);

        @Override
        public String handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
            // Null when the header is missing; put passes that on, and uploadParts rejects it for
            // a part.
            return HeaderUtils.getHeader(headers, "ETag");
        }

        @Override
        public String handleError(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
            throw readStorageError(statusCode, responseStream);
        }

        /**
         * The exception for a refusal, for handlers of other storage requests too, such as
         * downloads.
         */
        public static AmazonException readStorageError(int statusCode, @Nullable InputStream responseStream) {
            // An unread or empty body matches nothing, giving a null code and message, while the
            // status is still kept.
            String body = "";
            try {
                if (responseStream != null) {
                    body = new String(ByteStreams.toByteArray(responseStream), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                // An error without a body still carries its status.
                logger.debug("No error body from storage: " + e);
            }
            Matcher code = CODE.matcher(body);
            Matcher message = MESSAGE.matcher(body);
            return new AmazonException("Storage refused the request with status " + statusCode, statusCode,
                    code.find() ? code.group(1) : null, message.find() ? message.group(1) : null);
        }
    }
}
