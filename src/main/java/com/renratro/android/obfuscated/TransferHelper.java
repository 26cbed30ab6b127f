/*
 * Streams a stored file's bytes, or a live photo's video, from its download url into the caller's
 * stream, resuming at a byte offset. download and downloadLivePhoto pick a url and its headers
 * from the record and pass them to fetch, which sends one GET, adds a Range header for a positive
 * offset and runs it on the helper's executor. The handler copies the body into the stream,
 * flushing but never closing it. A 416 on a resumed request counts as done, and any other error is
 * thrown out of fetch.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.io.ByteStreams;
import com.renratro.android.home.sync.file.model.LinkedMediaFile;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Fetches a file's content from the cloud storage url its record carries, with the headers the
 * url was signed with. A transfer that broke off goes on where it stopped: the bytes already
 * written are asked for no more, and when the storage sends the whole file anyway they are read
 * past. The storage answers like Amazon S3, so a refusal, such as an expired url, comes as an
 * AmazonException with the storage's error code.
 */
public class TransferHelper {

    public static final Logger logger = LoggerFactory.getLogger(TransferHelper.class);

    /**
     * One executor per helper, used by every fetch this instance makes.
     */
    public final HttpRequestExecutor executor = new HttpRequestExecutor();

    /**
     * Writes the file's content to out, from byte offset on.
     */
    public void download(@NonNull Context context, @NonNull MediaFile mediaFile, @NonNull OutputStream out, long offset)
            throws IOException {
        // The File table keeps no urls, so a record read from it gets a fresh download url first.
        if (!mediaFile.isUrlForGet() && mediaFile.fileId != null) {
            // Only a record with a fileId can be given a url this way; the check below still
            // throws if the refresh left it without one.
            new RemoteFileFetcher(context).refreshUrl(mediaFile);
        }
        if (!mediaFile.isUrlForGet()) {
            throw new IOException("No download url for file " + mediaFile.fileName);
        }
        // An offset of 0 fetches the whole file with no Range header.
        fetch(mediaFile.locatorUrl, mediaFile.downloadHeaders, out, offset);
    }

    /**
     * Writes the video of a live photo to out, from byte offset on. The video is the linked file
     * of a video type, or the first linked file when none says its type.
     */
    public void downloadLivePhoto(@NonNull Context context, @NonNull MediaFile mediaFile, @NonNull OutputStream out, long offset)
            throws IOException {
        LinkedMediaFile video = null;
        if (mediaFile.linkedMediaFiles != null) {
            for (LinkedMediaFile linked : mediaFile.linkedMediaFiles) {
                // Entries without a url are never chosen, not even as the fallback.
                if (linked.downloadUrl == null) {
                    continue;
                }
                // A type starting with "video" wins at once and ends the loop, replacing any
                // fallback kept so far.
                if (linked.fileType != null && linked.fileType.startsWith("video")) {
                    video = linked;
                    break;
                }
                // Only the first usable entry is kept as fallback: for [image, video] the video is
                // chosen, for [image, audio] the image.
                if (video == null) {
                    video = linked;
                }
            }
        }
        if (video == null) {
            throw new IOException("No video url for live photo " + mediaFile.fileName);
        }
        fetch(video.downloadUrl, video.downloadHeaders, out, offset);
    }

    public final void fetch(@NonNull String url, @Nullable List<HttpHeader> headers, @NonNull final OutputStream out, final long offset)
            throws IOException {
        GetRequest request = new GetRequest(url);
        if (headers != null) {
            for (HttpHeader header : headers) {
                request.addHeader(header);
            }
        }
        if (offset > 0) {
            // Open-ended range: offset 1000 sends "bytes=1000-", byte 1000 through the end;
            // Locale.US keeps the digits ASCII whatever the device locale.
            request.addHeader(new HttpHeader("Range", String.format(Locale.US, "bytes=%d-", offset)));
        }

        executor.execute(request, new HttpResponseHandler<Void>() {
            @Override
            public Void handleSuccess(int statusCode, Header[] responseHeaders, InputStream responseStream) throws IOException {
                // 206 carries only the bytes asked for; any other success carries the whole file.
                if (offset > 0 && statusCode != 206) {
                    logger.debug("Storage sent the whole file instead of a range; skipping the bytes already written.");
                    // For offset 1000 and a 200 answer, the first 1000 bytes are read and dropped
                    // so out receives byte 1000 onward, as it would with a 206; skipFully throws
                    // EOFException if the body is shorter.
                    ByteStreams.skipFully(responseStream, offset);
                }
                ByteStreams.copy(responseStream, out);
                out.flush();
                return null;
            }

            @Override
            public Void handleError(int statusCode, Header[] responseHeaders, InputStream responseStream) throws IOException {
                // A range that starts at the end of the file means the earlier attempt got it all.
                if (statusCode == 416 && offset > 0) {
                    // Only for a resumed request; with offset 0 a 416 is thrown like any other
                    // error.
                    return null;
                }
                throw ThumbnailUploader.StorageResponseHandler.readStorageError(statusCode, responseStream);
            }
        });
    }
}
