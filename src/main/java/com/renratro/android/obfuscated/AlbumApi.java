/*
 * Wraps account-scoped REST calls for albums, explore tags, face tagging, offers, feedback, image
 * optimisation and search on top of the inherited get, post, put, patch and delete helpers. Most
 * methods format a path from a string resource with the stored account id, pick a body serializer
 * and a response handler or parser, send one request with the headers from getHeaders, and return
 * the parsed result. Most also note a start time and, on failure, report category, name, HTTP
 * status and elapsed time through logExceptionEvent before rethrowing. getSearchSuggestion,
 * searchFiles and validateStoreId report nothing, and postFreePhotoPrint returns false instead of
 * rethrowing.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.common.event.models.ApiEvent.ApiCategoryValues;
import com.renratro.android.home.common.event.models.ApiEvent.ApiNameValues;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.http.FacePayload;
import com.renratro.android.mediabackup.vault.http.FacePayload.GetAllFaces;
import com.renratro.android.mediabackup.vault.http.FacePayload.GetAllPersona;
import com.renratro.android.mediabackup.vault.http.FacePayload.GetPrivacyPolicyStatus;
import com.renratro.android.mediabackup.vault.http.OfferType;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.AlbumUpdateRequest;
import com.renratro.android.mediabackup.vault.model.CollectionShareItem;
import com.renratro.android.mediabackup.vault.model.ExploreItemsResponse;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Feedback;
import com.renratro.android.mediabackup.vault.model.FreePhotoPrint;
import com.renratro.android.mediabackup.vault.model.ImageOptimizationInfo;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.model.PhotoBookOffer;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;
import com.renratro.android.mediabackup.vault.model.StyleTransfer;
import com.renratro.android.mediabackup.vault.model.ThrowbackOffer;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A client whose methods each make one request, sharing only the inherited context, the logger and
 * the static cached token used in validateStoreId; the WorkerThread-annotated methods must not be
 * called on the main thread.
 */
public class AlbumApi extends BaseRestClient2 {

  /**
   * Public so the anonymous parser in validateStoreId can log through it; no other method here
   * writes to it.
   */
  public final Logger mLogger = LoggerFactory.getLogger(AlbumApi.class);

  public AlbumApi(Context context) {
    super(context);
  }

  /**
   * Builds one analytics event of five entries (capacity 6 leaves room) for a failed call and
   * hands it to AnalyticsTracker. The message is exception.toString(), so it carries the exception
   * class name as well as its message. Response time is wall-clock milliseconds since the caller's
   * start, e.g. start 1000 and now 1350 gives "350".
   */
  private void logExceptionEvent(Exception exception, long startTimeMs, ApiCategoryValues apiCategory, ApiNameValues apiName) {
    HashMap<String, String> eventData = new HashMap<>(6);
    eventData.put(ApiEvent.Keys.apiCategory.toString(), apiCategory.toString());
    eventData.put(ApiEvent.Keys.apiName.toString(), apiName.toString());
    // -1 marks failures that carry no HTTP status, such as IOExceptions thrown before any response
    // arrives.
    int httpStatus = -1;
    if (exception instanceof HttpStatusException) {
      httpStatus = ((HttpStatusException) exception).getStatus();
    }
    eventData.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(httpStatus));
    eventData.put(ApiEvent.Keys.httpStatusMessage.toString(), exception.toString());
    eventData.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - startTimeMs));
    AnalyticsTracker.logApiResponse(mContext, eventData);
  }

  @WorkerThread
  public void createAlbum(@NonNull Album album) throws IOException {
    // The account id is read again on every call, so a changed account takes effect on the next
    // request without rebuilding this client.
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_album, accountId);
    // Only Album fields marked with Gson's Expose annotation are serialized, so unannotated fields
    // never reach the server.
    RequestSerializer2<Album> serializer = new RequestSerializer2<>(Album.class, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
    ResponseParser<Album> parser = new ResponseParser<>(Album.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      // Called before the other album methods, because updateAlbum's path is built from the
      // albumId copied back here.
      Album createdAlbum = post(requestPath, null, getHeaders(mContext), album, serializer, parser);
      // The server-assigned id and dates are copied onto the caller's object, so the argument is
      // changed in place and the method returns nothing.
      album.albumId = createdAlbum.albumId;
      album.createdDate = createdAlbum.createdDate;
      album.lastModifiedDate = createdAlbum.lastModifiedDate;
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.ExploreAndOrganize, ApiNameValues.CreateNewAlbum);
      // Java's precise rethrow lets the catch take Exception yet rethrow it under the declared
      // IOException, since the try body throws only IOException or unchecked exceptions.
      throw e;
    }
  }

  @WorkerThread
  public boolean deleteAlbum(@NonNull String albumId) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    // The album id is appended as one more path segment, e.g. base path P and id "a1" give "P/a1";
    // the same form is used by getAlbumFiles and renameAlbum.
    String requestPath = String.format("%s/%s", mContext.getString(R.string.api_album, accountId), albumId);
    BooleanResponseHandler responseHandler = new BooleanResponseHandler();
    long startTimeMs = System.currentTimeMillis();
    try {
      // The boolean comes from BooleanResponseHandler and is passed straight back to the caller.
      return delete(requestPath, getHeaders(mContext), responseHandler);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.ExploreAndOrganize, ApiNameValues.DeleteAlbum);
      throw e;
    }
  }

  @WorkerThread
  public List<String> getAlbumFiles(@NonNull String albumId) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = String.format("%s/%s", mContext.getString(R.string.api_album, accountId), albumId);
    ResponseParser<Album> parser = new ResponseParser<>(Album.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      // The whole album is fetched, but only its file id list is returned.
      Album album = get(requestPath, null, getHeaders(mContext), parser);
      return album.fileIds;
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.ExploreAndOrganize, ApiNameValues.GetFilesForAlbum);
      throw e;
    }
  }

  @WorkerThread
  public List<Album> getAlbums() throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_album, accountId);
    // The list is built by AlbumListHandler rather than a ResponseParser for a single type.
    AlbumListHandler albumListHandler = new AlbumListHandler();
    long startTimeMs = System.currentTimeMillis();
    try {
      return get(requestPath, null, getHeaders(mContext), albumListHandler);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.ExploreAndOrganize, ApiNameValues.GetAllAlbums);
      throw e;
    }
  }

  public FacePayload.GetAllFaces.Response getAllFaces(long clusterId, FacePayload.NextPage nextPage) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_fd_get_faces_by_persona, accountId);
    // The body is a freshly built EmptyFaces object; clusterId and nextPage do not reach the
    // request.
    RequestSerializer2<GetAllFaces.EmptyFaces> serializer = new RequestSerializer2<>(FacePayload.GetAllFaces.EmptyFaces.class);
    ResponseParser<GetAllFaces.Response> parser = new ResponseParser<>(FacePayload.GetAllFaces.Response.class);
    FacePayload.GetAllFaces.EmptyFaces emptyFaces = new FacePayload.GetAllFaces.EmptyFaces();
    long startTimeMs = System.currentTimeMillis();
    try {
      return post(requestPath, null, getHeaders(mContext), emptyFaces, serializer, parser);
    } catch (Exception e) {
      // Failures are reported under FaceTagging/GetFaceFiles, while getAllPerson uses GetFaces.
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.FaceTagging, ApiNameValues.GetFaceFiles);
      throw e;
    }
  }

  public FacePayload.GetAllPersona.Response getAllPerson(long clusterId, FacePayload.NextPage nextPage) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_fd_get_all_persona, accountId);
    RequestSerializer2<GetAllPersona.EmptyPersonas> serializer = new RequestSerializer2<>(GetAllPersona.EmptyPersonas.class);
    ResponseParser<GetAllPersona.Response> parser = new ResponseParser<>(FacePayload.GetAllPersona.Response.class);
    // The body is a freshly built EmptyPersonas object, sent to the persona path that
    // updatePersons also uses.
    FacePayload.GetAllPersona.EmptyPersonas emptyPersonas = new FacePayload.GetAllPersona.EmptyPersonas();
    long startTimeMs = System.currentTimeMillis();
    try {
      return post(requestPath, null, getHeaders(mContext), emptyPersonas, serializer, parser);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.FaceTagging, ApiNameValues.GetFaces);
      throw e;
    }
  }

  public CollectionShareItem getCollectionShareLink(CollectionShareItem item) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_collection_share, accountId);
    ResponseParser<CollectionShareItem> responseParser = new ResponseParser<>(CollectionShareItem.class);
    RequestSerializer2<CollectionShareItem> serializer = new RequestSerializer2<>(CollectionShareItem.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      // The returned item is whatever the response parser produces from the body, not the argument
      // passed in.
      return post(requestPath, null, getHeaders(mContext), item, serializer, responseParser);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.Share, ApiNameValues.GenerateLink);
      throw e;
    }
  }

  public ExploreItemsResponse getExploreItems(long lastSyncDate, int limit) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_explore, accountId);
    ResponseParser<ExploreItemsResponse> parser = new ResponseParser<>(ExploreItemsResponse.class);
    // Both values are numbers, so plain concatenation needs no encoding, e.g. lastSyncDate 1500
    // and limit 50 give "fileModifiedDate=1500&limit=50".
    String queryString = "fileModifiedDate=" + lastSyncDate + "&limit=" + limit;
    long startTimeMs = System.currentTimeMillis();
    try {
      return get(requestPath, queryString, getHeaders(mContext), parser);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.ExploreAndOrganize, ApiNameValues.ExploreTags);
      throw e;
    }
  }

  public boolean getFacialTaggingAcceptedState() throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_fd_get_face_tagging_privacy_state, accountId);
    ResponseParser<GetPrivacyPolicyStatus> responseParser = new ResponseParser<>(GetPrivacyPolicyStatus.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      GetPrivacyPolicyStatus response = get(requestPath, null, getHeaders(mContext), responseParser);
      // A null parsed response counts as not accepted, so this returns false rather than throwing.
      return response != null && response.privacyFlag;
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.FaceTagging, ApiNameValues.GetPrivacyFaceTagging);
      throw e;
    }
  }

  public Feedback getFeedback(@NonNull String feedbackId) throws IOException {
    // Unlike most paths here, the feedback path is not formatted with the account id.
    String requestPath = mContext.getString(R.string.api_feedback);
    ResponseParser<Feedback> parser = new ResponseParser<>(Feedback.class);
    // The id is appended as given, e.g. "abc" yields "feedbackId=abc".
    String queryString = "feedbackId=" + feedbackId;
    long startTimeMs = System.currentTimeMillis();
    try {
      return get(requestPath, queryString, getHeaders(mContext), parser);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.Feedback, ApiNameValues.Feedback);
      throw e;
    }
  }

  public FreePhotoPrint getFreePhotoPrint() throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    // api_offers takes the account id and the offer type's path segment; getPhotobook,
    // getStyleTransfer, getThrowbacks and postFreePhotoPrint use the same resource with their own
    // OfferType.
    String requestPath = mContext.getString(R.string.api_offers, accountId, OfferType.FreePhotoPrint.getApiPath());
    ResponseParser<FreePhotoPrint> parser = new ResponseParser<>(FreePhotoPrint.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      return get(requestPath, null, getHeaders(mContext), parser);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.Offer, ApiNameValues.FreePhotoPrint);
      throw e;
    }
  }

  public List<ImageOptimizationInfo> getOptimizeImageResults() throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_optimize_images_url, accountId);
    // ImageOptimizationHandler turns the response into the list of results.
    ImageOptimizationHandler imageHandler = new ImageOptimizationHandler();
    long startTimeMs = System.currentTimeMillis();
    try {
      return get(requestPath, null, getHeaders(mContext), imageHandler);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.ImageDetection, ApiNameValues.OptimizeStorage);
      throw e;
    }
  }

  @NonNull
  public List<PhotoBookOffer> getPhotobook() throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_offers, accountId, OfferType.Photobook.getApiPath());
    // OfferListHandler is given the element class so it can build a list of that type;
    // getStyleTransfer and getThrowbacks follow the same pattern.
    OfferListHandler<PhotoBookOffer> listResponseHandler = new OfferListHandler<>(PhotoBookOffer.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      // The cast narrows get's return value to the list type the handler was built for.
      return (List<PhotoBookOffer>) get(requestPath, null, getHeaders(mContext), listResponseHandler);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.Offer, ApiNameValues.PhotoBook);
      throw e;
    }
  }

  @WorkerThread
  public List<String> getSearchSuggestion(String query) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    // The query is percent-encoded and then inserted through string formatting. This method neither
    // reports failures to analytics nor catches them.
    String requestPath = mContext.getString(R.string.api_search_suggestion_url, accountId, Uri.encode(query));
    // The raw ArrayList parser leaves elements untyped, and the cast below is unchecked, so
    // elements are not verified as strings here and a mismatch would only surface when a caller
    // reads one as a String.
    ResponseParser<ArrayList> parser = new ResponseParser<>(ArrayList.class);
    return (List<String>) get(requestPath, null, getHeaders(mContext), parser);
  }

  @NonNull
  public List<StyleTransfer> getStyleTransfer() throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_offers, accountId, OfferType.StyleTransfer.getApiPath());
    OfferListHandler<StyleTransfer> listResponseHandler = new OfferListHandler<StyleTransfer>(StyleTransfer.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      return (List<StyleTransfer>) get(requestPath, null, getHeaders(mContext), listResponseHandler);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.Offer, ApiNameValues.StyleTransfer);
      throw e;
    }
  }

  @NonNull
  public List<ThrowbackOffer> getThrowbacks() throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_offers, accountId, OfferType.Throwback.getApiPath());
    OfferListHandler<ThrowbackOffer> listResponseHandler = new OfferListHandler<ThrowbackOffer>(ThrowbackOffer.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      return (List<ThrowbackOffer>) get(requestPath, null, getHeaders(mContext), listResponseHandler);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.Offer, ApiNameValues.Throwback);
      throw e;
    }
  }

  public void keepAllDetectedImages(@NonNull List<MediaFile> fileList) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_keep_all_images, accountId);
    VoidResponseHandler handler = new VoidResponseHandler();
    // File ids are collected into a JSON array, e.g. two files give ["f1","f2"]; an empty list
    // still sends "[]".
    JsonArray jsonArray = new JsonArray();
    for (MediaFile mediaFile : fileList) {
      jsonArray.add(mediaFile.fileId);
    }
    String json = jsonArray.toString();
    EmptyResponseHandler parser = new EmptyResponseHandler();
    long startTimeMs = System.currentTimeMillis();
    try {
      // The array goes as the body of a DELETE, with EmptyResponseHandler reading the response,
      // whose result is discarded.
      delete(requestPath, null, getHeaders(mContext), json, handler, parser);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.ImageDetection, ApiNameValues.KeepAllOptimizeStorage);
      throw e;
    }
  }

  public boolean postFreePhotoPrint(@NonNull String offerId) {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_offers, accountId, OfferType.FreePhotoPrint.getApiPath());
    VoidResponseHandler handler = new VoidResponseHandler();
    ResponseParser<FreePhotoPrint> parser = new ResponseParser<>(FreePhotoPrint.class);
    // Body example for offer "o1":
    // {"accountId":…,"offerId":"o1","status":"VALID","checkoutPending":false,"validFrom":0,"validTill":0};
    // status uses the enum constant's name.
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("accountId", accountId);
    jsonObject.addProperty("offerId", offerId);
    jsonObject.addProperty("status", FreePhotoPrint.Status.VALID.name());
    jsonObject.addProperty("checkoutPending", false);
    jsonObject.addProperty("validFrom", 0);
    jsonObject.addProperty("validTill", 0);
    String json = jsonObject.toString();
    long startTimeMs = System.currentTimeMillis();
    // Any exception is logged and then swallowed, so callers see only true or false and the method
    // declares no checked exceptions.
    try {
      return post(requestPath, null, getHeaders(mContext), json, handler, new BooleanResponseHandler());
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.Offer, ApiNameValues.FreePhotoPrint);
    }
    return false;
  }

  public void postPrivacyFlag(boolean privacyFlag) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_fd_save_face_tagging_privacy_state, accountId);
    VoidResponseHandler handler = new VoidResponseHandler();
    JsonObject jsonObject = new JsonObject();
    // The device's unique id is sent as distinctId alongside the flag.
    String deviceId = DeviceSetting.DeviceUniqueId.getValue(mContext);
    jsonObject.addProperty("distinctId", deviceId);
    jsonObject.addProperty("privacyFlag", privacyFlag);
    String json = jsonObject.toString();
    long startTimeMs = System.currentTimeMillis();
    try {
      // The boolean result is discarded; only failures, which are logged and rethrown, reach the
      // caller.
      post(requestPath, null, getHeaders(mContext), json, handler, new BooleanResponseHandler());
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.FaceTagging, ApiNameValues.SetPrivacyFaceTagging);
      throw e;
    }
  }

  public void removeFaces(List<Face> faces) throws IOException {
    // A null or empty list returns at once, with no request and no analytics event.
    if (faces == null || faces.isEmpty()) {
      return;
    }
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_fd_get_faces_by_persona, accountId);
    FaceRemovalHandler handler = new FaceRemovalHandler();
    ResponseParser<FacePayload.Response> parser = new ResponseParser<>(FacePayload.Response.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      // The face list itself is passed as the body and FaceRemovalHandler handles it; the parsed
      // FacePayload.Response is not returned.
      delete(requestPath, null, getHeaders(mContext), faces, handler, parser);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.FaceTagging, ApiNameValues.RemoveFaceFile);
      throw e;
    }
  }

  @WorkerThread
  public boolean renameAlbum(@NonNull String albumName, @NonNull String albumId) throws IOException {
    // A fresh Album carries only the new name; fileIds is set to null before the Expose-only
    // serializer writes the body.
    Album payload = new Album();
    payload.name = albumName;
    payload.fileIds = null;
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = String.format("%s/%s", mContext.getString(R.string.api_album, accountId), albumId);
    RequestSerializer2<Album> serializer = new RequestSerializer2<>(Album.class, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
    BooleanResponseHandler responseHandler = new BooleanResponseHandler();
    long startTimeMs = System.currentTimeMillis();
    try {
      // PATCH to the album's own path; the boolean comes from BooleanResponseHandler.
      return patch(requestPath, null, getHeaders(mContext), payload, serializer, responseHandler);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.ExploreAndOrganize, ApiNameValues.RenameAlbum);
      throw e;
    }
  }

  @WorkerThread
  public List<MediaFile> searchFiles(@NonNull String query) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_sync_account_filter_url, accountId);
    VoidResponseHandler handler = new VoidResponseHandler();
    // The results come from MediaFileListResponseHandler; the body is {"keyword": query}, and
    // JsonObject escapes the query as a JSON string.
    MediaFileListResponseHandler parser = new MediaFileListResponseHandler(false);
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("keyword", query);
    String json = jsonObject.toString();
    // With no try block, failures reach the caller without an analytics event.
    return post(requestPath, null, getHeaders(mContext), json, handler, parser);
  }

  @WorkerThread
  public boolean updateAlbum(@NonNull Album album, @NonNull List<MediaFile> filesToUpdate, boolean removeFiles) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    // album.albumId must already be set, e.g. by createAlbum, since it forms the last path
    // segment.
    String requestPath = String.format("%s/%s", mContext.getString(R.string.api_album, accountId), album.albumId);
    RequestSerializer2<AlbumUpdateRequest> serializer = new RequestSerializer2<>(AlbumUpdateRequest.class);
    BooleanResponseHandler responseHandler = new BooleanResponseHandler();
    long startTimeMs = System.currentTimeMillis();
    try {
      return put(requestPath, null, getHeaders(mContext), new AlbumUpdateRequest(filesToUpdate, removeFiles), serializer, responseHandler);
    } catch (Exception e) {
      // The analytics name follows the direction of the change: removeFiles true reports
      // UpdateAlbumRemoveFiles, false reports UpdateAlbumAddFiles.
      ApiNameValues apiName = removeFiles ? ApiNameValues.UpdateAlbumRemoveFiles : ApiNameValues.UpdateAlbumAddFiles;
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.ExploreAndOrganize, apiName);
      throw e;
    }
  }

  public void updateFileTags(@NonNull Map<String, Set<String>> fileTags) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_sync_account_url, accountId);
    VoidResponseHandler handler = new VoidResponseHandler();
    JsonArray jsonArray = new JsonArray();
    // Each map entry becomes one object, e.g. "f1" with tags {beach, sun} gives
    // {"fileId":"f1","tags":["beach","sun"]}; entries and tags follow the map's and sets'
    // iteration order.
    for (Map.Entry<String, Set<String>> entry : fileTags.entrySet()) {
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty("fileId", entry.getKey());
      JsonArray tagArray = new JsonArray();
      for (String tag : entry.getValue()) {
        tagArray.add(tag);
      }
      jsonObject.add("tags", tagArray);
      jsonArray.add(jsonObject);
    }
    // An empty map still yields "[]" and a request.
    String json = jsonArray.toString();
    ResponseParser<JsonObject> parser = new ResponseParser<>(JsonObject.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      patch(requestPath, null, getHeaders(mContext), json, handler, parser);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.ExploreAndOrganize, ApiNameValues.UpdateFileTags);
      throw e;
    }
  }

  public void updatePersons(List<Persona> persons) throws IOException {
    // Like removeFaces, a null or empty list skips the request entirely.
    if (persons == null || persons.isEmpty()) {
      return;
    }
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    String requestPath = mContext.getString(R.string.api_fd_get_all_persona, accountId);
    PersonaUpdateHandler handler = new PersonaUpdateHandler();
    ResponseParser<FacePayload.Response> parser = new ResponseParser<>(FacePayload.Response.class);
    long startTimeMs = System.currentTimeMillis();
    try {
      // The persona list is passed as the PATCH body and PersonaUpdateHandler handles it; the
      // parsed response is discarded.
      patch(requestPath, null, getHeaders(mContext), persons, handler, parser);
    } catch (Exception e) {
      logExceptionEvent(e, startTimeMs, ApiCategoryValues.FaceTagging, ApiNameValues.UpdateFaces);
      throw e;
    }
  }

  @WorkerThread
  public SpecialOfferResponse validateStoreId(@Nullable String storeId, boolean validateWithoutStoreId) throws IOException {
    String accountId = DeviceSetting.AccountId.getValue(mContext);
    // This path takes no account id; the account goes in the body instead.
    String requestPath = mContext.getString(R.string.api_special_offer_validation);
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("accountId", accountId);
    // storeId is sent only when non-null and non-empty, and provisioningTime only when positive,
    // so with neither the body is just {"accountId":…}.
    if (!TextUtils.isEmpty(storeId)) {
      jsonObject.addProperty("storeId", storeId);
    }
    long provisioningTime = DeviceSetting.ProvisionSuccessTime.getValue(mContext);
    if(provisioningTime > 0) {
      jsonObject.addProperty("provisioningTime", provisioningTime);
    }
    String json = jsonObject.toString();
    // A malformed response body yields null instead of an exception
    ResponseParser<SpecialOfferResponse> parser = new ResponseParser<SpecialOfferResponse>(SpecialOfferResponse.class) {
      @Override
      public SpecialOfferResponse handleSuccess(int httpStatus, Header[] headers, InputStream responseStream) throws IOException {
        SpecialOfferResponse result = null;
        try {
          result = super.handleSuccess(httpStatus, headers, responseStream);
        } catch (JsonSyntaxException e) {
          mLogger.error("JsonSyntaxException" + e);
        }
        return result;
      }
    };
    // There is no try block here, so request failures reach the caller with no analytics event.
    SpecialOfferResponse response = post(requestPath, null, getHeaders(mContext), json, new VoidResponseHandler(), parser);
    // A token and API key are attached only to a non-null response where validateWithoutStoreId is
    // true or offerUrl is non-empty; with false and an empty offerUrl the response is returned
    // unchanged.
    if (response != null && (validateWithoutStoreId || !TextUtils.isEmpty(response.offerUrl))) {
      // refresh auth token
      response.authToken = refreshAuthToken(BaseRestClient2.sCachedToken).authToken;
      response.apiKey = mContext.getString(R.string.api_key);
    }
    return response;
  }
}
