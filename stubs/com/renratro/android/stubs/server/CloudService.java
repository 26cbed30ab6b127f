/*
 * Serves the app's cloud file backend from memory. The constructor binds each method and path
 * pattern to a handler on the given BackendServer. Account handlers check the token through
 * authorized() and work on an Account object, which is made on first use. File content is kept in
 * the objects map under the key accountId/fileId, and both the record handlers and the S3-like
 * /storage handlers read and write it. An upload runs in order: postRecords makes a PENDING
 * record, and answer() hands out signed PUT urls, or part urls and a completion url for files
 * larger than CHUNK_SIZE. The app then sends the content through putObject, and through
 * completeUpload when it came in parts. putStates accepts COMPLETE only once that object exists;
 * download urls, search, explore, suggestions, optimise data and share pages look only at COMPLETE
 * records.
 */
package com.renratro.android.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renratro.android.stubs.server.BackendServer.Failure;
import com.renratro.android.stubs.server.BackendServer.Request;
import com.renratro.android.stubs.server.BackendServer.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cloud file API of the stand-in server: the account's file records, with S3-like storage urls
 * to move their content, and what is built on them (albums, explore and optimise data, people,
 * share links, offers), plus analytics and the unique id. Every account call needs the account's
 * auth token. Answers come from what the app has sent, kept in memory.
 *
 * <p>A record keeps the fields the app posted, plus the file id, the state and the time it last
 * changed. File ids are an F and a number, in the order the records were made, which is the order
 * the lists are paged in: never digits alone, which the app reads as its own row ids.
 */
public class CloudService {

    /**
     * Files larger than this are uploaded in parts of this size, the least S3 takes.
     */
    public static final long CHUNK_SIZE = 5L * 1024 * 1024;
    public static final long URL_LIFETIME_SECONDS = 3600;
    public static final String ACCESS_KEY = "stand-in";
    public static final String PLAN_NAME = "Basic";
    public static final int DEFAULT_PAGE = 500;
    public static final long OFFER_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(90);
    public static final Pattern XML_PART = Pattern.compile(
            "<Part>\\s*<PartNumber>(\\d+)</PartNumber>\\s*<ETag>\"?([^<\"]*)\"?</ETag>\\s*</Part>");

    public final BackendServer server;
    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, StoredObject> objects = new HashMap<>();
    public final Map<String, Upload> uploads = new HashMap<>();
    public final Map<String, Share> shares = new HashMap<>();
    public final List<JsonObject> analyticsBatches = new ArrayList<>();
    /** The feedback surveys the operator has written, by feedbackId (the screen they are for). */
    public final Map<String, JsonObject> surveys = new HashMap<>();
    public final Map<String, String> distinctIds = new HashMap<>();
    /** The campaign values (utm_campaign, utm_source, ...) the operator gives with each distinct id. */
    public final Map<String, String> campaign = new HashMap<>();

    public static final class Account {
        public final String id;
        public final TreeMap<String, Record> records = new TreeMap<>();
        public final Map<String, Album> albums = new LinkedHashMap<>();
        public final Map<String, JsonObject> personas = new LinkedHashMap<>();
        public final Map<String, JsonObject> faces = new LinkedHashMap<>();
        public final Set<String> keptFileIds = new HashSet<>();
        public final Map<String, JsonElement> offers = new HashMap<>();
        public boolean faceTaggingAccepted;
        public String redeemedStoreId;

        public Account(String id) {
            this.id = id;
        }
    }

    public static final class Record {
        public final String fileId;
        public final JsonObject fields;
        public String state = "PENDING";
        public long modified = System.currentTimeMillis();
        public String uploadId;
        /** The tags the service found in the file itself, kept apart from the app's own in fields.tags. */
        public final JsonArray exploreTags = new JsonArray();

        public Record(String fileId, JsonObject fields) {
            this.fileId = fileId;
            this.fields = fields;
        }

        public boolean is(String fileState) {
            return fileState.equals(state);
        }
    }

    public static final class Album {
        public final String albumId;
        public String name;
        public final List<String> files = new ArrayList<>();
        public final long createdDate = System.currentTimeMillis();
        public long lastModifiedDate = createdDate;

        public Album(String albumId) {
            this.albumId = albumId;
        }
    }

    public static final class StoredObject {
        public final byte[] data;
        public final String contentType;
        public final String eTag;

        public StoredObject(byte[] data, String contentType, String eTag) {
            this.data = data;
            this.contentType = contentType;
            this.eTag = eTag;
        }
    }

    public static final class Upload {
        public final String key;
        public final Map<Integer, StoredObject> parts = new TreeMap<>();

        public Upload(String key) {
            this.key = key;
        }
    }

    public static final class Share {
        public final String accountId;
        public final JsonObject item;

        public Share(String accountId, JsonObject item) {
            this.accountId = accountId;
            this.item = item;
        }
    }

    public CloudService(BackendServer server) {
        this.server = server;
        String account = "/sync/accounts/([^/]+)";
        server.route("GET", account + "/files/filter", this::listFiles);
        server.route("POST", account + "/files/filter", this::searchFiles);
        server.route("GET", account + "/files/delta", this::listChanges);
        server.route("POST", account + "/files", this::postRecords);
        server.route("PUT", account + "/files", this::putStates);
        server.route("PATCH", account + "/files", this::patchTags);
        server.route("POST", account + "/files/trash", this::trash);
        server.route("GET", account + "/files/(F\\d+)", this::getRecord);
        server.route("GET", account + "/storage", this::storageInfo);
        server.route("GET", account + "/albums", this::listAlbums);
        server.route("POST", account + "/albums", this::createAlbum);
        server.route("GET", account + "/albums/([^/]+)", this::getAlbum);
        server.route("PUT", account + "/albums/([^/]+)", this::updateAlbum);
        server.route("PATCH", account + "/albums/([^/]+)", this::renameAlbum);
        server.route("DELETE", account + "/albums/([^/]+)", this::deleteAlbum);
        server.route("GET", account + "/explore", this::explore);
        server.route("GET", account + "/explore/suggestions", this::suggestions);
        server.route("GET", account + "/optimize", this::optimize);
        server.route("DELETE", account + "/optimize/keep", this::keepImages);
        server.route("POST", account + "/people", this::listPersonas);
        server.route("PATCH", account + "/people", this::updatePersonas);
        server.route("POST", account + "/faces", this::listFaces);
        server.route("DELETE", account + "/faces", this::removeFaces);
        server.route("GET", account + "/faces/privacy", this::getPrivacy);
        server.route("POST", account + "/faces/privacy", this::setPrivacy);
        server.route("POST", account + "/shares", this::createShare);
        server.route("GET", account + "/offers/([A-Za-z]+)", this::getOffers);
        server.route("POST", account + "/offers/(freePhotoPrint)", this::postOffer);
        server.route("POST", "/offers/special/validate", this::validateSpecialOffer);
        server.route("GET", "/feedback", this::getFeedback);
        server.route("POST", "/analytics/events", this::reportEvents);
        server.route("POST", "/identify", this::identify);
        server.openRoute("GET", "/storage/(.+)", this::getObject);
        server.openRoute("PUT", "/storage/(.+)", this::putObject);
        server.openRoute("POST", "/storage/(.+)", this::completeUpload);
        server.openRoute("GET", "/share/([^/]+)", this::sharePage);
        server.openRoute("GET", "/offers/special", this::specialOfferPage);
    }

    public Account account(String accountId) {
        Account account = accounts.get(accountId);
        if (account == null) {
            account = new Account(accountId);
            accounts.put(accountId, account);
        }
        return account;
    }

    /** A new record's file id. */
    public String nextFileId() {
        return String.format(Locale.US, "F%012d", Long.parseLong(server.nextId()));
    }

    public Account authorized(Request request, String accountId) {
        server.authorize(request, accountId);
        return account(accountId);
    }

    // File records

    public Response listFiles(Request request, Matcher match) {
        return page(authorized(request, match.group(1)), request, Long.MIN_VALUE);
    }

    /**
     * The records changed since the time given (in epoch milliseconds), deleted ones included.
     */
    public Response listChanges(Request request, Matcher match) {
        return page(authorized(request, match.group(1)), request, request.longParam("since", 0L));
    }

    /**
     * Up to limit records after lastFileId in file id order. Without a since time, the full list
     * leaves out deleted records.
     */
    public final Response page(Account account, Request request, long since) {
        long limit = request.longParam("limit", DEFAULT_PAGE);
        String lastFileId = request.param("lastFileId");
        Map<String, Record> records = lastFileId != null ? account.records.tailMap(lastFileId, false) : account.records;
        JsonArray page = new JsonArray();
        for (Record record : records.values()) {
            if (page.size() >= limit) {
                break;
            }
            if (since == Long.MIN_VALUE ? !record.is("DELETED") : record.modified >= since) {
                page.add(answer(account, record, "GET"));
            }
        }
        return Response.json(200, page);
    }

    /**
     * The stored files whose name, tags or place hold the keyword, in any case.
     */
    public Response searchFiles(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        String keyword = BackendServer.string(request.jsonObject(), "keyword");
        if (BackendServer.isEmpty(keyword)) {
            return Response.json(400, BackendServer.error("BadRequest", "keyword is required"));
        }
        keyword = keyword.toLowerCase(Locale.US);
        JsonArray found = new JsonArray();
        for (Record record : account.records.values()) {
            if (!record.is("COMPLETE")) {
                continue;
            }
            String text = BackendServer.string(record.fields, "fileName") + " " + array(record.fields, "tags") + " "
                    + record.exploreTags + " " + place(record);
            if (text.toLowerCase(Locale.US).contains(keyword)) {
                found.add(answer(account, record, "GET"));
            }
        }
        return Response.json(200, found);
    }

    /**
     * Answers each posted record in the order sent. A file the account holds already (same
     * fingerprint, size and name) is answered with that record: COMPLETE needs no upload, PENDING
     * gets upload urls again, a trashed or deleted one is refused. A new file becomes a PENDING
     * record with upload urls, unless it is not a photo or video. When the new files do not fit in
     * the plan, the whole post is answered with 507, so the app can retry with fewer.
     */
    public Response postRecords(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        JsonArray posted = request.jsonArray();

        long newBytes = 0;
        for (JsonElement element : posted) {
            JsonObject file = asObject(element);
            if (find(account, file) == null && refusal(file) == null) {
                newBytes += BackendServer.number(file, "fileSize");
            }
        }
        if (newBytes > 0 && usedBytes(account) + newBytes > limitBytes()) {
            return Response.json(507, BackendServer.error("InsufficientStorage", "The files do not fit in the account's plan"));
        }

        JsonArray answers = new JsonArray();
        for (JsonElement element : posted) {
            JsonObject file = asObject(element);
            Record record = find(account, file);
            String refusal = refusal(file);
            if (record == null && refusal != null) {
                JsonObject answer = file.deepCopy();
                answer.remove("fileId");
                answer.addProperty("fileState", "RESTRICTED");
                answer.addProperty("errorMessage", refusal);
                answers.add(answer);
                continue;
            }
            if (record == null) {
                JsonObject fields = file.deepCopy();
                fields.remove("fileId");
                fields.remove("fileState");
                record = new Record(nextFileId(), fields);
                account.records.put(record.fileId, record);
            }
            JsonObject answer = answer(account, record, "PUT");
            if (record.is("TRASHED") || record.is("DELETED")) {
                answer.addProperty("errorMessage", "The file was removed from the account");
            }
            answers.add(answer);
        }
        return Response.json(200, answers);
    }

    /**
     * Sets the states of records, [{fileId, fileState}]. A record becomes COMPLETE only once its
     * content is in the storage.
     */
    public Response putStates(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        checkDigest(request);
        JsonArray changes = request.jsonArray();
        List<Record> records = new ArrayList<>();
        List<String> states = new ArrayList<>();
        for (JsonElement element : changes) {
            JsonObject change = asObject(element);
            Record record = record(account, BackendServer.string(change, "fileId"));
            String state = BackendServer.string(change, "fileState");
            if (!Pattern.matches("PENDING|COMPLETE|TRASHED|DELETED|RESTRICTED|INCOMPLETE", String.valueOf(state))) {
                return Response.json(400, BackendServer.error("BadRequest", "Unknown file state " + state));
            }
            if ("COMPLETE".equals(state) && !objects.containsKey(key(account, record))) {
                return Response.json(409, BackendServer.error("ContentMissing", "No content was stored for file " + record.fileId));
            }
            records.add(record);
            states.add(state);
        }
        for (int i = 0; i < records.size(); i++) {
            change(records.get(i), states.get(i));
        }
        return Response.empty(200);
    }

    /**
     * Replaces the app's tags of records, [{fileId, tags}]; the service's own explore tags stay.
     * Records the account no longer has are passed over.
     */
    public Response patchTags(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        int updated = 0;
        for (JsonElement element : request.jsonArray()) {
            JsonObject change = asObject(element);
            Record record = account.records.get(String.valueOf(BackendServer.string(change, "fileId")));
            if (record != null && !record.is("DELETED")) {
                record.fields.add("tags", array(change, "tags"));
                record.modified = System.currentTimeMillis();
                updated++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("updated", updated);
        return Response.json(200, answer);
    }

    /**
     * Moves records to the trash, [{fileId, fileSize}]; ids the account does not hold are passed
     * over, since they may have been removed already.
     */
    public Response trash(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        checkDigest(request);
        for (JsonElement element : request.jsonArray()) {
            Record record = account.records.get(String.valueOf(BackendServer.string(asObject(element), "fileId")));
            if (record != null && !record.is("DELETED")) {
                change(record, "TRASHED");
            }
        }
        return Response.empty(200);
    }

    /**
     * One record with fresh urls for the transfer named by urlType, GET or PUT.
     */
    public Response getRecord(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        Record record = record(account, match.group(2));
        return Response.json(200, answer(account, record, request.param("urlType")));
    }

    public Response storageInfo(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        int files = 0;
        for (Record record : account.records.values()) {
            if (record.is("COMPLETE")) {
                files++;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("storageUsedInMB", usedBytes(account) / (1024 * 1024));
        info.addProperty("storageLimitInMB", BackendServer.planStorageMegabytes);
        info.addProperty("planName", PLAN_NAME);
        info.addProperty("storageDisplayName", planDisplayName());
        info.addProperty("numberOfFiles", files);
        return Response.json(200, info);
    }

    /**
     * The record as the app reads it: what it posted, the file id and state, and the urls of the
     * transfer asked for. Download urls come only with stored content; upload urls only while
     * the content is still due.
     */
    public final JsonObject answer(Account account, Record record, String urlType) {
        JsonObject answer = record.fields.deepCopy();
        answer.addProperty("fileId", record.fileId);
        answer.addProperty("fileState", record.state);
        String key = key(account, record);
        String thumbnailKey = key + "/thumbnail";
        if ("GET".equals(urlType) && record.is("COMPLETE") && objects.containsKey(key)) {
            answer.addProperty("urlType", "GET");
            answer.addProperty("locatorUrl", signedUrl("GET", key, null));
            answer.add("downloadHeaders", new JsonArray());
            if (objects.containsKey(thumbnailKey)) {
                answer.addProperty("thumbUrl", signedUrl("GET", thumbnailKey, null));
                answer.add("thumbHeaders", new JsonArray());
            }
        } else if ("PUT".equals(urlType) && (record.is("PENDING") || record.is("INCOMPLETE"))) {
            long size = BackendServer.number(record.fields, "fileSize");
            if (size > CHUNK_SIZE) {
                // The upload is kept until it is completed, so parts stored before stay valid.
                if (record.uploadId == null || !uploads.containsKey(record.uploadId)) {
                    record.uploadId = server.randomId(16);
                    uploads.put(record.uploadId, new Upload(key));
                }
                JsonArray parts = new JsonArray();
                for (int number = 1; (number - 1) * CHUNK_SIZE < size; number++) {
                    JsonObject part = new JsonObject();
                    part.addProperty("partNumber", number);
                    part.addProperty("locator", signedUrl("PUT", key, "partNumber=" + number + "&uploadId=" + record.uploadId));
                    parts.add(part);
                }
                answer.addProperty("urlType", "POST");
                answer.addProperty("completionUrl", signedUrl("POST", key, "uploadId=" + record.uploadId));
                answer.add("completionheaders", new JsonArray());
                answer.addProperty("chunkSize", CHUNK_SIZE);
                answer.add("parts", parts);
            } else {
                answer.addProperty("urlType", "PUT");
                answer.addProperty("locatorUrl", signedUrl("PUT", key, null));
                answer.add("headers", headers("Content-Type", BackendServer.string(record.fields, "fileType")));
            }
            answer.addProperty("thumbUrl", signedUrl("PUT", thumbnailKey, null));
            answer.add("thumbUploadHeaders", headers("Content-Type", "image/png"));
        }
        return answer;
    }

    /**
     * The record a posted file stands for: the one of its file id, or else the live one with the
     * same fingerprint, size and name.
     */
    public final Record find(Account account, JsonObject file) {
        String fileId = BackendServer.string(file, "fileId");
        if (fileId != null && account.records.containsKey(fileId)) {
            return account.records.get(fileId);
        }
        for (Record record : account.records.values()) {
            if (!record.is("DELETED")
                    && same(record.fields, file, "fileFingerPrint") && same(record.fields, file, "fileName")
                    && BackendServer.number(record.fields, "fileSize") == BackendServer.number(file, "fileSize")) {
                return record;
            }
        }
        return null;
    }

    /**
     * Why a new file cannot be taken, or null when it can.
     */
    public static String refusal(JsonObject file) {
        String fileType = BackendServer.string(file, "fileType");
        if (BackendServer.isEmpty(BackendServer.string(file, "fileName")) || BackendServer.number(file, "fileSize") <= 0) {
            return "A file needs a name and a size";
        }
        if (fileType == null || !(fileType.startsWith("image/") || fileType.startsWith("video/"))) {
            return "Only photos and videos can be backed up, not " + fileType;
        }
        return null;
    }

    public final Record record(Account account, String fileId) {
        Record record = fileId != null ? account.records.get(fileId) : null;
        if (record == null || record.is("DELETED")) {
            throw new Failure(Response.json(404, BackendServer.error("NoSuchFile", "No file " + fileId)));
        }
        return record;
    }

    public static void change(Record record, String state) {
        record.state = state;
        record.modified = System.currentTimeMillis();
    }

    /**
     * Pending records count too, since their space is promised; deleted ones do not.
     */
    public static long usedBytes(Account account) {
        long used = 0;
        for (Record record : account.records.values()) {
            if (!record.is("DELETED")) {
                used += BackendServer.number(record.fields, "fileSize");
            }
        }
        return used;
    }

    public static long limitBytes() {
        return BackendServer.planStorageMegabytes * 1024 * 1024;
    }

    public static String planDisplayName() {
        long megabytes = BackendServer.planStorageMegabytes;
        return megabytes % 1024 == 0 ? megabytes / 1024 + " GB" : megabytes + " MB";
    }

    /**
     * A body sent with a Content-MD5 header must have that digest, or it was cut short.
     */
    public static void checkDigest(Request request) {
        String digest = request.header("Content-MD5");
        if (digest != null && !digest.equals(Base64.getEncoder().encodeToString(BackendServer.md5(request.body)))) {
            throw new Failure(Response.json(400, BackendServer.error("BadDigest", "The body does not match its Content-MD5")));
        }
    }

    // Storage

    public static String key(Account account, Record record) {
        return account.id + "/" + record.fileId;
    }

    /**
     * A url for one method on one object, signed like S3's query-string urls: it ends with
     * Expires (in epoch seconds) and the Signature of everything before it.
     */
    public final String signedUrl(String method, String key, String parameters) {
        long expires = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + URL_LIFETIME_SECONDS;
        String query = (parameters != null ? parameters + "&" : "") + "AWSAccessKeyId=" + ACCESS_KEY + "&Expires=" + expires;
        return server.baseUrl + "/storage/" + key + "?" + query + "&Signature=" + signature(method, key, query);
    }

    public final String signature(String method, String key, String query) {
        // The signed text is the method, key and query joined by newlines, encoded as base64url
        // without padding. S3's query-string signing instead signs the method, Content-MD5,
        // Content-Type, Expires and resource, and puts standard base64 into the url in url-encoded
        // form, so a real S3 client's signature does not match here.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(server.hmac(method + "\n" + key + "\n" + query));
    }

    public final void checkSignature(String method, String key, Request request) {
        String query = request.rawQuery != null ? request.rawQuery : "";
        int at = query.lastIndexOf("&Signature=");
        if (at < 0 || !signature(method, key, query.substring(0, at)).equals(query.substring(at + "&Signature=".length()))) {
            throw new Failure(storageError(403, "SignatureDoesNotMatch", "The request signature does not match"));
        }
        if (request.longParam("Expires", 0L) < TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) {
            throw new Failure(storageError(403, "AccessDenied", "Request has expired"));
        }
    }

    public static Response storageError(int status, String code, String message) {
        // This error body holds only Code and Message; S3's error XML also carries RequestId and
        // HostId.
        return Response.text(status, "application/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>");
    }

    /**
     * The object, or with a Range header of the form bytes=N- or bytes=N-M, that part of it.
     */
    public Response getObject(Request request, Matcher match) {
        String key = match.group(1);
        checkSignature("GET", key, request);
        StoredObject object = objects.get(key);
        if (object == null) {
            return storageError(404, "NoSuchKey", "The specified key does not exist.");
        }
        Response response = new Response(200);
        response.body = object.data;
        // Only bytes=N- and bytes=N-M are read here. Any other Range header, including a suffix
        // range such as bytes=-500, falls through to the whole object with 200, whereas S3 serves
        // the last N bytes for a suffix range.
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(request.header("Range")));
        if (range.matches()) {
            long first = Long.parseLong(range.group(1));
            long end = object.data.length - 1;
            long last = range.group(2).isEmpty() ? end : Math.min(Long.parseLong(range.group(2)), end);
            if (first >= object.data.length || first > last) {
                return storageError(416, "InvalidRange", "The requested range is not satisfiable")
                        .header("Content-Range", "bytes */" + object.data.length);
            }
            response = new Response(206);
            response.body = new byte[(int) (last - first + 1)];
            System.arraycopy(object.data, (int) first, response.body, 0, response.body.length);
            response.header("Content-Range", "bytes " + first + "-" + last + "/" + object.data.length);
        }
        return response.header("Content-Type", object.contentType).header("ETag", "\"" + object.eTag + "\"")
                .header("Accept-Ranges", "bytes");
    }

    /**
     * Stores an object, or one part of a multipart upload, and answers with its ETag: the MD5 of
     * the content in hex.
     */
    public Response putObject(Request request, Matcher match) {
        String key = match.group(1);
        checkSignature("PUT", key, request);
        byte[] digest = BackendServer.md5(request.body);
        String contentMd5 = request.header("Content-MD5");
        if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(digest))) {
            return storageError(400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
        }
        String contentType = request.header("Content-Type") != null ? request.header("Content-Type") : "application/octet-stream";
        StoredObject object = new StoredObject(request.body, contentType, BackendServer.hex(digest));
        String uploadId = request.param("uploadId");
        if (uploadId != null) {
            Upload upload = uploads.get(uploadId);
            if (upload == null || !upload.key.equals(key)) {
                return storageError(404, "NoSuchUpload", "The specified upload does not exist.");
            }
            // A missing partNumber is stored as part 0, and numbers are not bounded. S3 refuses
            // part numbers outside 1 to 10000 with InvalidArgument.
            upload.parts.put((int) request.longParam("partNumber", 0L), object);
        } else {
            objects.put(key, object);
        }
        return Response.empty(200).header("ETag", "\"" + object.eTag + "\"");
    }

    /**
     * Joins the parts named in the CompleteMultipartUpload body, in ascending part number order
     * with their ETags, into the object.
     */
    public Response completeUpload(Request request, Matcher match) {
        String key = match.group(1);
        checkSignature("POST", key, request);
        Upload upload = uploads.get(String.valueOf(request.param("uploadId")));
        if (upload == null || !upload.key.equals(key)) {
            return storageError(404, "NoSuchUpload", "The specified upload does not exist.");
        }
        Matcher part = XML_PART.matcher(new String(request.body, StandardCharsets.UTF_8));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        ByteArrayOutputStream digests = new ByteArrayOutputStream();
        int previous = 0;
        int count = 0;
        while (part.find()) {
            int number = Integer.parseInt(part.group(1));
            StoredObject stored = upload.parts.get(number);
            if (number <= previous) {
                return storageError(400, "InvalidPartOrder", "The list of parts was not in ascending order.");
            }
            if (stored == null || !stored.eTag.equalsIgnoreCase(part.group(2))) {
                return storageError(400, "InvalidPart", "Part " + number + " was not uploaded or its ETag does not match.");
            }
            // Parts are joined whatever their size. S3 answers EntityTooSmall when any part other
            // than the last is under 5 MB.
            content.write(stored.data, 0, stored.data.length);
            byte[] partDigest = BackendServer.md5(stored.data);
            digests.write(partDigest, 0, partDigest.length);
            previous = number;
            count++;
        }
        if (count == 0) {
            return storageError(400, "MalformedXML", "The XML names no parts.");
        }
        String eTag = BackendServer.hex(BackendServer.md5(digests.toByteArray())) + "-" + count;
        // The joined object always gets application/octet-stream here, whereas S3 keeps the
        // content type given when the multipart upload was created.
        objects.put(key, new StoredObject(content.toByteArray(), "application/octet-stream", eTag));
        uploads.remove(request.param("uploadId"));
        return Response.text(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CompleteMultipartUploadResult>"
                + "<Location>" + server.baseUrl + "/storage/" + key + "</Location><Key>" + key + "</Key><ETag>\"" + eTag
                + "\"</ETag></CompleteMultipartUploadResult>");
    }

    // Albums

    public Response listAlbums(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        JsonArray albums = new JsonArray();
        for (Album album : account.albums.values()) {
            albums.add(albumJson(account, album));
        }
        JsonObject answer = new JsonObject();
        answer.add("albums", albums);
        return Response.json(200, answer);
    }

    public Response createAlbum(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        JsonObject body = request.jsonObject();
        String name = BackendServer.string(body, "albumName");
        if (BackendServer.isEmpty(name)) {
            return Response.json(400, BackendServer.error("BadRequest", "albumName is required"));
        }
        Album album = new Album(server.nextId());
        album.name = name;
        addFiles(account, album, array(body, "files"));
        account.albums.put(album.albumId, album);
        return Response.json(200, albumJson(account, album));
    }

    public Response getAlbum(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        return Response.json(200, albumJson(account, album(account, match.group(2))));
    }

    /**
     * Adds or removes files, {action: ADD or DELETE, files}.
     */
    public Response updateAlbum(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        Album album = album(account, match.group(2));
        JsonObject body = request.jsonObject();
        String action = BackendServer.string(body, "action");
        if ("ADD".equals(action)) {
            addFiles(account, album, array(body, "files"));
        } else if ("DELETE".equals(action)) {
            for (JsonElement fileId : array(body, "files")) {
                album.files.remove(fileId.getAsString());
            }
        } else {
            return Response.json(400, BackendServer.error("BadRequest", "action must be ADD or DELETE, not " + action));
        }
        album.lastModifiedDate = System.currentTimeMillis();
        return Response.json(200, albumJson(account, album));
    }

    public Response renameAlbum(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        Album album = album(account, match.group(2));
        String name = BackendServer.string(request.jsonObject(), "albumName");
        if (BackendServer.isEmpty(name)) {
            return Response.json(400, BackendServer.error("BadRequest", "albumName is required"));
        }
        album.name = name;
        album.lastModifiedDate = System.currentTimeMillis();
        return Response.json(200, albumJson(account, album));
    }

    public Response deleteAlbum(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        account.albums.remove(album(account, match.group(2)).albumId);
        return Response.empty(200);
    }

    public static Album album(Account account, String albumId) {
        Album album = account.albums.get(albumId);
        if (album == null) {
            throw new Failure(Response.json(404, BackendServer.error("NoSuchAlbum", "No album " + albumId)));
        }
        return album;
    }

    /**
     * Only files the account has on the cloud are taken, each once.
     */
    public static void addFiles(Account account, Album album, JsonArray fileIds) {
        for (JsonElement element : fileIds) {
            String fileId = element.getAsString();
            Record record = account.records.get(fileId);
            if (record != null && record.is("COMPLETE") && !album.files.contains(fileId)) {
                album.files.add(fileId);
            }
        }
    }

    /**
     * Files trashed or deleted since they were added are left out.
     */
    public static JsonObject albumJson(Account account, Album album) {
        JsonArray files = new JsonArray();
        for (String fileId : album.files) {
            Record record = account.records.get(fileId);
            if (record != null && !record.is("TRASHED") && !record.is("DELETED")) {
                files.add(fileId);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("albumId", album.albumId);
        json.addProperty("albumName", album.name);
        json.add("files", files);
        json.addProperty("createdDate", album.createdDate);
        json.addProperty("lastModifiedDate", album.lastModifiedDate);
        return json;
    }

    // Explore and optimise

    /**
     * The explore groups of the stored files changed after fileModifiedDate: one item per tag the
     * service found, and the places under "Location". A page holds at most limit files, plus any
     * changed at the same time as its last, so the next page can go on from lastModifiedDate.
     */
    public Response explore(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        long since = request.longParam("fileModifiedDate", 0L);
        long limit = request.longParam("limit", DEFAULT_PAGE);
        List<Record> changed = new ArrayList<>();
        for (Record record : account.records.values()) {
            if (record.is("COMPLETE") && record.modified > since) {
                changed.add(record);
            }
        }
        Collections.sort(changed, (first, second) -> first.modified != second.modified
                ? Long.compare(first.modified, second.modified) : first.fileId.compareTo(second.fileId));

        long lastModified = since;
        Map<String, JsonArray> tags = new TreeMap<>();
        Map<String, JsonArray> places = new TreeMap<>();
        int count = 0;
        for (Record record : changed) {
            if (count++ >= limit && record.modified != lastModified) {
                break;
            }
            lastModified = record.modified;
            for (JsonElement tag : record.exploreTags) {
                add(tags, tag.getAsString(), record.fileId);
            }
            String place = place(record);
            if (place != null) {
                add(places, place, record.fileId);
            }
        }

        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonArray> tag : tags.entrySet()) {
            groups.add(exploreItem(tag.getKey(), tag.getKey(), null, tag.getValue()));
        }
        if (!places.isEmpty()) {
            JsonObject location = exploreItem("Location", "Places", null, null);
            JsonArray placeGroups = new JsonArray();
            for (Map.Entry<String, JsonArray> place : places.entrySet()) {
                placeGroups.add(exploreItem(place.getKey(), place.getKey(), "Location", place.getValue()));
            }
            location.add("groups", placeGroups);
            groups.add(location);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("lastModifiedDate", lastModified);
        answer.add("groups", groups);
        return Response.json(200, answer);
    }

    /**
     * Up to ten tags, places and album names holding the query, in any case.
     */
    public Response suggestions(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        String query = request.param("q") != null ? request.param("q").toLowerCase(Locale.US) : "";
        Set<String> words = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Record record : account.records.values()) {
            if (record.is("COMPLETE")) {
                for (JsonElement tag : array(record.fields, "tags")) {
                    words.add(tag.getAsString());
                }
                for (JsonElement tag : record.exploreTags) {
                    words.add(tag.getAsString());
                }
                if (place(record) != null) {
                    words.add(place(record));
                }
            }
        }
        for (Album album : account.albums.values()) {
            words.add(album.name);
        }
        JsonArray found = new JsonArray();
        for (String word : words) {
            if (word.toLowerCase(Locale.US).contains(query) && found.size() < 10) {
                found.add(word);
            }
        }
        return Response.json(200, found);
    }

    /**
     * The stored photos that could go to free space: screenshots, and copies of one photo (same
     * fingerprint and size) in groups. Photos the user chose to keep are left out.
     */
    public Response optimize(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        JsonArray screenshots = new JsonArray();
        Map<String, JsonArray> copies = new LinkedHashMap<>();
        for (Record record : account.records.values()) {
            String fileType = String.valueOf(BackendServer.string(record.fields, "fileType"));
            if (!record.is("COMPLETE") || !fileType.startsWith("image/") || account.keptFileIds.contains(record.fileId)) {
                continue;
            }
            String name = String.valueOf(BackendServer.string(record.fields, "fileName")).toLowerCase(Locale.US);
            if (name.contains("screenshot") || array(record.fields, "tags").toString().toLowerCase(Locale.US).contains("screenshot")) {
                screenshots.add(record.fileId);
            }
            String copyKey = BackendServer.string(record.fields, "fileFingerPrint") + "_" + BackendServer.number(record.fields, "fileSize");
            add(copies, copyKey, record.fileId);
        }
        JsonArray grouped = new JsonArray();
        for (JsonArray group : copies.values()) {
            if (group.size() > 1) {
                grouped.add(group);
            }
        }
        JsonArray categories = new JsonArray();
        if (screenshots.size() > 0) {
            JsonObject category = exploreItem("screenshots", "Screenshots", null, null);
            category.add("fileIds", screenshots);
            categories.add(category);
        }
        if (grouped.size() > 0) {
            JsonObject category = exploreItem("duplicates", "Duplicates", null, null);
            category.add("groupedFileIds", grouped);
            categories.add(category);
        }
        return Response.json(200, categories);
    }

    /**
     * The user keeps these photos, [fileId...]; they are no longer offered for clean-up.
     */
    public Response keepImages(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        for (JsonElement fileId : request.jsonArray()) {
            account.keptFileIds.add(fileId.getAsString());
        }
        return Response.empty(200);
    }

    public static JsonObject exploreItem(String tagName, String displayName, String groupTagName, JsonArray fileIds) {
        JsonObject item = new JsonObject();
        item.addProperty("tagName", tagName);
        item.addProperty("displayName", displayName);
        if (groupTagName != null) {
            item.addProperty("groupTagName", groupTagName);
        }
        if (fileIds != null) {
            item.add("fileIds", fileIds);
        }
        return item;
    }

    /**
     * The town of the file's location, or the widest area it names.
     */
    public static String place(Record record) {
        JsonObject location = BackendServer.object(record.fields, "fileLocation");
        for (String field : new String[]{"locality", "subAdminArea", "adminArea", "country"}) {
            String value = BackendServer.string(location, field);
            if (!BackendServer.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    // People

    public Response listPersonas(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        return Response.json(200, faceAnswer("faces", account.personas.values()));
    }

    /**
     * Names people or changes their cover, [{faceId, name, coverFileId}].
     */
    public Response updatePersonas(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        for (JsonElement element : request.jsonArray()) {
            JsonObject persona = asObject(element).deepCopy();
            String faceId = BackendServer.string(persona, "faceId");
            if (BackendServer.isEmpty(faceId)) {
                return Response.json(400, BackendServer.error("BadRequest", "faceId is required"));
            }
            persona.addProperty("status", "Active");
            persona.addProperty("modifiedDate", System.currentTimeMillis());
            account.personas.put(faceId, persona);
        }
        return Response.json(200, faceAnswer(null, null));
    }

    public Response listFaces(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        return Response.json(200, faceAnswer("files", account.faces.values()));
    }

    /**
     * Takes faces off people, [{faceId, fileId, boundingBox}]. They are kept as Deleted, so other
     * devices learn of it.
     */
    public Response removeFaces(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        for (JsonElement element : request.jsonArray()) {
            JsonObject face = asObject(element).deepCopy();
            face.addProperty("status", "Deleted");
            face.addProperty("modifiedDate", System.currentTimeMillis());
            account.faces.put(BackendServer.string(face, "faceId") + "/" + BackendServer.string(face, "fileId"), face);
        }
        return Response.json(200, faceAnswer(null, null));
    }

    public Response getPrivacy(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        JsonObject answer = new JsonObject();
        answer.addProperty("privacyFlag", account.faceTaggingAccepted);
        return Response.json(200, answer);
    }

    /**
     * Face tagging is opted in or out, {distinctId, privacyFlag}; opting out forgets the people.
     */
    public Response setPrivacy(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        JsonElement flag = request.jsonObject().get("privacyFlag");
        if (flag == null || !flag.isJsonPrimitive()) {
            return Response.json(400, BackendServer.error("BadRequest", "privacyFlag is required"));
        }
        account.faceTaggingAccepted = flag.getAsBoolean();
        if (!account.faceTaggingAccepted) {
            account.personas.clear();
            account.faces.clear();
        }
        return Response.empty(200);
    }

    public static JsonObject faceAnswer(String listName, Iterable<JsonObject> entries) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        if (listName != null) {
            JsonArray list = new JsonArray();
            for (JsonObject entry : entries) {
                list.add(entry);
            }
            answer.add(listName, list);
        }
        return answer;
    }

    // Share links, offers and feedback

    /**
     * A link to a collection of the account's files, {files, highlightVideoFileId}; the first file
     * is the cover. A file whose record is posted but still uploading is taken too: the app asks
     * for its upload along with the link, and the page lists it once it is stored.
     */
    public Response createShare(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        JsonObject body = request.jsonObject();
        JsonArray files = array(body, "files");
        if (files.size() == 0) {
            return Response.json(400, BackendServer.error("BadRequest", "files is required"));
        }
        for (JsonElement fileId : files) {
            Record record = account.records.get(fileId.getAsString());
            if (record == null) {
                return Response.json(400, BackendServer.error("BadRequest", "File " + fileId + " is not in the account"));
            }
        }
        String shareId = server.randomId(12);
        long now = System.currentTimeMillis();
        JsonObject item = new JsonObject();
        item.addProperty("type", "collection");
        item.addProperty("collectionShareId", shareId);
        item.addProperty("collectionShareName", files.size() + (files.size() == 1 ? " item" : " items"));
        item.addProperty("shareUrl", server.baseUrl + "/share/" + shareId);
        item.add("files", files);
        item.addProperty("highlightVideoFileId", BackendServer.string(body, "highlightVideoFileId"));
        item.addProperty("coverFileId", files.get(0).getAsString());
        item.addProperty("createdDate", now);
        item.addProperty("lastModifiedDate", now);
        shares.put(shareId, new Share(account.id, item));
        return Response.json(200, item);
    }

    /**
     * The shared files as a page of links, for whoever has the share url.
     */
    public Response sharePage(Request request, Matcher match) {
        Share share = shares.get(match.group(1));
        if (share == null) {
            return Response.text(404, "text/html; charset=UTF-8", "<html><body>This link does not exist.</body></html>");
        }
        Account account = account(share.accountId);
        StringBuilder page = new StringBuilder("<html><body><h1>").append(BackendServer.string(share.item, "collectionShareName"))
                .append("</h1><ul>");
        for (JsonElement fileId : array(share.item, "files")) {
            Record record = account.records.get(fileId.getAsString());
            if (record != null && record.is("COMPLETE") && objects.containsKey(key(account, record))) {
                page.append("<li><a href=\"").append(signedUrl("GET", key(account, record), null).replace("&", "&amp;")).append("\">")
                        .append(BackendServer.string(record.fields, "fileName")).append("</a></li>");
            }
        }
        return Response.text(200, "text/html; charset=UTF-8", page.append("</ul></body></html>").toString());
    }

    /**
     * The account's offers of one type. Only a free photo print is ever sent by the app; the other
     * types are lists that stay empty here.
     */
    public Response getOffers(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        String type = match.group(2);
        if (!Pattern.matches("photobook|throwback|styleTransfer|freePhotoPrint", type)) {
            return Response.json(404, BackendServer.error("NoSuchOffer", "No offers of type " + type));
        }
        JsonElement offers = account.offers.get(type);
        if (offers == null && "freePhotoPrint".equals(type)) {
            return Response.json(404, BackendServer.error("NoSuchOffer", "The account has no free photo print"));
        }
        return Response.json(200, offers != null ? offers : new JsonArray());
    }

    /**
     * Keeps the account's free photo print as sent, {offerId, status, checkoutPending, ...}.
     */
    public Response postOffer(Request request, Matcher match) {
        Account account = authorized(request, match.group(1));
        JsonObject offer = request.jsonObject();
        if (BackendServer.isEmpty(BackendServer.string(offer, "offerId"))) {
            return Response.json(400, BackendServer.error("BadRequest", "offerId is required"));
        }
        account.offers.put(match.group(2), offer);
        return Response.empty(200);
    }

    /**
     * Checks a store's offer code, {accountId, storeId, provisioningTime}. An account redeems one
     * code, within 90 days of being set up; without a code it only learns whether it still may.
     */
    public Response validateSpecialOffer(Request request, Matcher match) {
        JsonObject body = request.jsonObject();
        Account account = authorized(request, String.valueOf(BackendServer.string(body, "accountId")));
        String storeId = BackendServer.string(body, "storeId");
        long provisioningTime = BackendServer.number(body, "provisioningTime");
        JsonObject answer = new JsonObject();
        String status;
        if (storeId == null) {
            status = account.redeemedStoreId != null ? "OFFER_REDEEMED" : "OFFER_READY";
        } else if (!storeId.matches("[A-Za-z0-9]{4,12}")) {
            status = "OFFER_INVALID";
        } else if (provisioningTime > 0
                && System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(provisioningTime) > OFFER_LIFETIME_MILLIS) {
            status = "OFFER_EXPIRED";
        } else if (account.redeemedStoreId != null) {
            status = "OFFER_REDEEMED";
        } else {
            account.redeemedStoreId = storeId;
            status = "OFFER_VALID";
            answer.addProperty("offerUrl", server.baseUrl + "/offers/special?u={uniqueId}&a={accountId}&t={authToken}&k={apiKey}"
                    + "&d={deviceId}&e={externalReferenceId}");
        }
        answer.addProperty("status", status);
        return Response.json(200, answer);
    }

    /**
     * The offer's landing page, opened with the account (a) and its auth token (t).
     */
    public Response specialOfferPage(Request request, Matcher match) {
        BackendServer.Token token = server.token(request.param("t"), BackendServer.TOKEN_AUTH);
        Account account = accounts.get(String.valueOf(request.param("a")));
        if (token == null || account == null || !token.subject.equals(account.id) || account.redeemedStoreId == null) {
            return Response.text(403, "text/html; charset=UTF-8", "<html><body>This offer cannot be opened.</body></html>");
        }
        return Response.text(200, "text/html; charset=UTF-8",
                "<html><body>Offer " + account.redeemedStoreId + " is ready for your account.</body></html>");
    }

    /**
     * The survey the operator wrote under the feedbackId; an id without one is unknown.
     */
    public Response getFeedback(Request request, Matcher match) {
        JsonObject survey = surveys.get(String.valueOf(request.param("feedbackId")));
        if (survey == null) {
            return Response.json(404, BackendServer.error("NoSuchFeedback", "No feedback survey " + request.param("feedbackId")));
        }
        return Response.json(200, survey);
    }

    // Analytics and the unique id

    /**
     * Keeps a batch of events, {uniqueId, accountId, ..., events}. A batch without events is
     * answered with 400, which the app takes as final. A token, when sent, must be a live one.
     */
    public Response reportEvents(Request request, Matcher match) {
        String authorization = request.header("Authorization");
        if (!BackendServer.isEmpty(authorization) && server.token(authorization, BackendServer.TOKEN_AUTH) == null
                && server.token(authorization, BackendServer.TOKEN_PRE_SIGN_UP) == null) {
            return Response.json(401, BackendServer.error("Unauthorized", "The token is not valid"));
        }
        JsonObject batch = request.jsonObject();
        if (array(batch, "events").size() == 0) {
            return Response.json(400, BackendServer.error("BadRequest", "events is required"));
        }
        analyticsBatches.add(batch);
        return Response.empty(200);
    }

    /**
     * A distinct id for the device, {DeviceOsType, DeviceModel, DeviceManufacturer, OsVersion}:
     * the same one again for the same account, or before set-up for the same address and model,
     * with the operator's campaign values.
     */
    public Response identify(Request request, Matcher match) {
        JsonObject device = request.jsonObject();
        String accountId = request.header("AccountId");
        String key = accountId != null ? "account:" + accountId : request.remoteAddress + "|"
                + BackendServer.string(device, "DeviceManufacturer") + "|" + BackendServer.string(device, "DeviceModel");
        String distinctId = distinctIds.get(key);
        if (distinctId == null) {
            distinctId = server.randomId(16);
            distinctIds.put(key, distinctId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("distinct_id", distinctId);
        campaign.forEach(answer::addProperty);
        return Response.json(200, answer);
    }

    // Helpers

    public static JsonObject asObject(JsonElement element) {
        if (!element.isJsonObject()) {
            throw new Failure(Response.json(400, BackendServer.error("BadRequest", "A JSON object is expected, not " + element)));
        }
        return element.getAsJsonObject();
    }

    public static JsonArray array(JsonObject object, String name) {
        return BackendServer.array(object, name);
    }

    public static JsonArray headers(String name, String value) {
        JsonObject header = new JsonObject();
        header.addProperty("name", name);
        header.addProperty("value", value);
        JsonArray headers = new JsonArray();
        headers.add(header);
        return headers;
    }

    public static boolean same(JsonObject first, JsonObject second, String name) {
        return String.valueOf(BackendServer.string(first, name)).equals(String.valueOf(BackendServer.string(second, name)));
    }

    public static void add(Map<String, JsonArray> lists, String key, String value) {
        JsonArray list = lists.get(key);
        if (list == null) {
            list = new JsonArray();
            lists.put(key, list);
        }
        list.add(value);
    }
}
