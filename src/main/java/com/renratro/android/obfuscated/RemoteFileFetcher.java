/*
 * Every call builds its url from the account id in the device settings at the time of the call,
 * and sends the base client's default headers. List answers are read by
 * MediaFileListResponseHandler, which is also given cancellable. post, refreshUrl and
 * fetchUploadUrl hand back the caller's own objects after applyAnswer has merged the server's
 * records into them. updateStates and trash send a body with a digest header and expect no record
 * back. A missing file id, a missing answer or a mismatched answer count surfaces as an
 * IOException.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.CloudStorageInfo;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * REST client for the account's file records: listing them (the filter and delta urls), posting
 * new ones, updating their state, trashing them, getting fresh transfer urls for one file, and the
 * account's cloud storage figures.
 *
 * <p>A record is sent with only its fields marked with Expose. The server answers with records
 * that carry what it decided: the cloud file id, the state, and the urls and headers to transfer
 * the file with. Those answers are copied onto the caller's own MediaFile objects, so the local
 * id and path survive every call.
 */
public class RemoteFileFetcher extends BaseRestClient2 {

    public final Logger logger = LoggerFactory.getLogger(RemoteFileFetcher.class);

    /**
     * True for the calls a sync makes: writing and reading their bodies stops once the sync is
     * cancelled.
     */
    public final boolean cancellable;

    /**
     * Writes records with their Expose fields only, leaving out the local id, path and the
     * transfer urls.
     */
    public final Gson requestGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public RemoteFileFetcher(Context context) {
        this(context, false);
    }

    /**
     * A context alone gives a client whose calls are not cancellable.
     */
    public RemoteFileFetcher(Context context, boolean cancellable) {
        super(context);
        this.cancellable = cancellable;
    }

    /**
     * One page of the account's file records from the filter or the delta url. The page holds at
     * most limit records, the ones after lastFileId in the server's order, or the first ones when
     * lastFileId is null. An empty list means there are no more.
     */
    @NonNull
    @WorkerThread
    public List<MediaFile> fetch(@NonNull String url, @Nullable String lastFileId, int limit) throws IOException {
        // Locale.US keeps the digits ASCII whatever the device language; limit 100 after "a b"
        // gives limit=100&lastFileId=a%20b.
        String query = String.format(Locale.US, "limit=%d", limit);
        if (lastFileId != null) {
            query = query + "&lastFileId=" + Uri.encode(lastFileId);
        }
        List<MediaFile> files = get(url, query, getHeaders(mContext), new MediaFileListResponseHandler(cancellable));
        // A missing body also gives an empty list, so paging stops instead of failing on null.
        return files != null ? files : new ArrayList<MediaFile>(0);
    }

    /**
     * Posts new file records and returns the same objects with the server's answer copied onto
     * them: a file to upload comes back PENDING with its upload urls, a file the account already
     * holds comes back COMPLETE, and a refused file carries an errorMessage. A full account is
     * answered with 507, which reaches the caller as an HttpStatusException.
     */
    @NonNull
    @WorkerThread
    public List<MediaFile> post(@NonNull List<MediaFile> files) throws IOException {
        // Read once per call and stamped on every record, replacing any ids the records held, so
        // all go out under the current device and account.
        String deviceId = DeviceSetting.DeviceId.getValue(mContext);
        String anchorId = DeviceSetting.AnchorId.getValue(mContext);
        String assetId = DeviceSetting.AssetId.getValue(mContext);
        String customerId = DeviceSetting.CustomerId.getValue(mContext);
        for (MediaFile file : files) {
            file.deviceId = deviceId;
            file.anchorId = anchorId;
            file.assetId = assetId;
            file.customerId = customerId;
        }

        // The records go out as one JSON array, written through requestGson.
        RequestSerializer2<MediaFile[]> serializer = new RequestSerializer2<>(MediaFile[].class, requestGson);
        List<MediaFile> answers = post(getAccountUrl(), null, getHeaders(mContext),
                files.toArray(new MediaFile[0]), serializer, new MediaFileListResponseHandler(cancellable));

        // The server answers every record in the order it was sent.
        if (answers == null || answers.size() != files.size()) {
            // Checked before any answer is merged. Posting 3 records and getting 2 answers throws,
            // and none of the 3 gets a server field.
            throw new IOException(String.format(Locale.US, "Posted %d file records but the server answered %d",
                    files.size(), answers == null ? 0 : answers.size()));
        }
        // Answer i is merged into the record sent at position i; the returned list holds the
        // caller's objects in the same order.
        List<MediaFile> posted = new ArrayList<>(files.size());
        for (int i = 0; i < files.size(); i++) {
            posted.add(applyAnswer(files.get(i), answers.get(i)));
        }
        return posted;
    }

    /**
     * Sends the files' current states, for example COMPLETE once a file and its thumbnail are
     * uploaded.
     */
    @WorkerThread
    public void updateStates(@NonNull List<MediaFile> files) throws IOException {
        // The same writer makes the digest header and is then handed over as the body writer, so
        // one writer produces both.
        MediaFileJsonWriter2 writer = new MediaFileJsonWriter2("Content-MD5", cancellable);
        put(getAccountUrl(), null, withDigest(writer, files), files, writer, new ResponseHandler<Void>());
    }

    /**
     * Moves the files to the account's trash on the server. The files go as a POST to the trash
     * url under the account url, since not every HTTP stack sends a body with a DELETE.
     */
    @WorkerThread
    public void trash(@NonNull List<MediaFile> files) throws IOException {
        // trash uses MediaFileJsonWriter rather than the writer of updateStates; each one makes
        // the digest for its own body.
        MediaFileJsonWriter writer = new MediaFileJsonWriter("Content-MD5", cancellable);
        String url = String.format("%s/trash", getAccountUrl());
        post(url, null, withDigest(writer, files), files, writer, new ResponseHandler<Void>());
    }

    /**
     * Gets a fresh url to download the file, and a fresh thumbnail url, for example once the old
     * ones have expired. Returns the same object with the new urls.
     */
    @NonNull
    @WorkerThread
    public MediaFile refreshUrl(@NonNull MediaFile file) throws IOException {
        return fetchFileUrls(file, "GET");
    }

    /**
     * Gets fresh urls to upload the file: one PUT url, or, for a large file, a POST completion url
     * with a url for each part. Returns the same object with the new urls.
     */
    @NonNull
    @WorkerThread
    public MediaFile fetchUploadUrl(@NonNull MediaFile file) throws IOException {
        return fetchFileUrls(file, "PUT");
    }

    /**
     * The account's cloud storage: limit and use in megabytes, the number of files and the plan.
     */
    @WorkerThread
    public CloudStorageInfo fetchCloudStorageInfo() throws IOException {
        // The storage url is its own resource, filled with the same account id, and the answer is
        // parsed as a CloudStorageInfo.
        String accountId = DeviceSetting.AccountId.getValue(mContext);
        String url = mContext.getString(R.string.api_sync_account_storage_url, accountId);
        return get(url, null, getHeaders(mContext), new ResponseParser<>(CloudStorageInfo.class));
    }

    /**
     * The url of one record is the account url followed by the file id; the query names the
     * transfer the urls are wanted for, and the answer is that one record.
     */
    public final MediaFile fetchFileUrls(@NonNull MediaFile file, String urlType) throws IOException {
        if (file.fileId == null) {
            throw new IOException("No urls can be fetched for a file not on the cloud: " + file);
        }
        // Uri.encode keeps the id in one path segment: an id a/b becomes a%2Fb.
        String url = String.format("%s/%s", getAccountUrl(), Uri.encode(file.fileId));
        // The query is urlType=GET from refreshUrl or urlType=PUT from fetchUploadUrl.
        MediaFile answer = get(url, "urlType=" + urlType, getHeaders(mContext), new ResponseHandler<MediaFile>() {
            @Override
            public MediaFile handleSuccess(int statusCode, Header[] headers, InputStream responseStream) throws IOException {
                // Read with every field, as the file lists are, so urlType and the parts come too.
                return new Gson().fromJson(new InputStreamReader(responseStream, StandardCharsets.UTF_8), MediaFile.class);
            }
        });
        // A missing answer throws before anything is merged, so the caller's old urls are not kept
        // as if they had been refreshed.
        if (answer == null) {
            throw new IOException("No urls received for file " + file.fileId);
        }
        // The answer replaces every url and header field on the caller's object, so urls the
        // answer lacks are cleared.
        return applyAnswer(file, answer);
    }

    public final String getAccountUrl() {
        // Read on every call, so a change of account id takes effect with the next request.
        String accountId = DeviceSetting.AccountId.getValue(mContext);
        return mContext.getString(R.string.api_sync_account_url, accountId);
    }

    /**
     * The default headers plus the digest of the body the writer makes of these files.
     */
    public final List<HttpHeader> withDigest(MediaFileWriter writer, List<MediaFile> files) throws IOException {
        List<HttpHeader> headers = getHeaders(mContext);
        // The digest header is appended after the default headers.
        headers.add(writer.createDigestHeader(files));
        return headers;
    }

    /**
     * Copies what the server decided onto the local record. Fields the answer leaves out keep
     * their local values, except the transfer urls and headers, which are only valid as the
     * server last gave them.
     */
    public final MediaFile applyAnswer(@NonNull MediaFile local, @NonNull MediaFile answer) {
        // Example: an answer with no fileState leaves a local PENDING as it is, while an answer
        // with no thumbUrl clears the local one.
        if (answer.fileId != null) {
            local.fileId = answer.fileId;
        }
        if (answer.fileState != null) {
            local.fileState = answer.fileState;
        }
        if (answer.tags != null) {
            local.tags = answer.tags;
        }
        // Always replaced, so a refusal message from an earlier answer is cleared by a later
        // answer that carries none.
        local.errorMessage = answer.errorMessage;
        local.urlType = answer.urlType;
        local.locatorUrl = answer.locatorUrl;
        local.headers = answer.headers;
        local.downloadHeaders = answer.downloadHeaders;
        local.completionUrl = answer.completionUrl;
        local.completionHeaders = answer.completionHeaders;
        local.chunkSize = answer.chunkSize;
        local.parts = answer.parts;
        local.thumbUrl = answer.thumbUrl;
        local.thumbHeaders = answer.thumbHeaders;
        local.thumbUploadHeaders = answer.thumbUploadHeaders;
        local.linkedMediaFiles = answer.linkedMediaFiles;
        return local;
    }
}
