/*
 * Builds SQL-style selection strings with ? placeholders and matching argument arrays, then runs
 * them through the shared FileDatabase instance obtained from the stored Context to list MediaFile
 * records or to total their counts and sizes. Every MIME filter here is a prefix match: each
 * MediaType contributes its main type followed by %, so a main type of image would match any MIME
 * type starting with image. The clause builders and the argument builder must stay in step, since
 * placeholders bind by position. Several lookups are synchronized on the instance, while the
 * counting methods are not.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FreeUpSizeCalculator {
   /**
    * Only used to reach FileDatabase.getInstance on every query; no query result is cached on this
    * object.
    */
   public Context context;

   public FreeUpSizeCalculator(Context context) {
      this.context = context;
   }

   @NonNull
   public List<MediaFile> queryPage(List<MediaType> types, int page, int offset) {
      // The three state placeholders come first, then one LIKE per type inside the parentheses;
      // with two types the tail is (MimeType LIKE ? OR MimeType LIKE ?) and buildQueryArgs yields
      // five arguments in the same order.
      String selection = "((MediaFile IS NOT NULL AND FileState = ?) OR FileState = ? OR FileState = ?) AND (" + this.buildMimeTypeClause(types) + ")";
      String[] selectionArgs = this.buildQueryArgs(types);
      // Newest first by DateModified; page and offset are joined into one string, so page 40 and
      // offset 20 pass "40, 20" as the last argument.
      return FileDatabase.getInstance(this.context).query(selection, selectionArgs, "DateModified DESC", false, true, page + ", " + offset);
   }

   @NonNull
   public List<MediaFile> getMediaFilesByType(List<MediaType> types) {
      List<MediaFile> mediaFiles = new ArrayList();
      Iterator typeIterator = types.iterator();

      while(typeIterator.hasNext()) {
         MediaType mediaType = (MediaType)typeIterator.next();
         // One query per type, appended in the order the types were given, so the result is
         // grouped by type rather than sorted by date.
         String selection = "((MediaFile IS NOT NULL AND FileState = ?) OR FileState = ? OR FileState = ?) AND MimeType LIKE ?";
         String[] selectionArgs = new String[]{String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()), mediaType.getMainType() + "%"};
         mediaFiles.addAll(FileDatabase.getInstance(this.context).query(selection, selectionArgs, (String)null, false));
      }

      return mediaFiles;
   }

   public final String[] buildQueryArgs(List<MediaType> types) {
      // Size is three fixed FileState codes plus one prefix per type, matching the placeholder
      // order of the selection built in queryPage.
      String[] selectionArgs = new String[types.size() + 3];
      selectionArgs[0] = String.valueOf(FileState.COMPLETE.getOperationCode());
      selectionArgs[1] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
      selectionArgs[2] = String.valueOf(FileState.PENDING.getOperationCode());
      int i = 0;

      for(int j = types.size(); i < j; ++i) {
         selectionArgs[i + 3] = ((MediaType)types.get(i)).getMainType() + "%";
      }

      return selectionArgs;
   }

   @NonNull
   public List<MediaFile> getMediaFilesByIds(List<String> ids) {
      // An empty list must return early: the IN clause is opened with one ? already, so it needs
      // at least one id.
      if (ids.isEmpty()) {
         return Collections.emptyList();
      } else {
         StringBuilder builder = new StringBuilder("MediaFile IS NOT NULL AND Id IN (?");

         // Adds one further placeholder per remaining id, so three ids give IN (?, ?, ?).
         for(int i = 1; i < ids.size(); ++i) {
            builder.append(", ?");
         }

         builder.append(")");
         String selection = builder.toString();
         // The array passed in has length one; for a single id it is filled and returned, and for
         // more ids toArray allocates a new array of the list's size.
         String[] selectionArgs = (String[])ids.toArray(new String[1]);
         return FileDatabase.getInstance(this.context).query(selection, selectionArgs, (String)null, false);
      }
   }

   @NonNull
   public List<MediaFile> getMediaFilesByIdsBatched(List<String> ids) {
      // Lists above 900 ids are split into slices of at most 900, each queried by a recursive call
      // that falls into the non-batched branch; 2000 ids become slices 0-900, 900-1800 and
      // 1800-2000. Unlike getMediaFilesByIds, this version matches ids against the MediaFile
      // column, not the Id column.
      int threshold = 900;
      if (ids.size() > threshold) {
         List<MediaFile> mediaFiles = new ArrayList(ids.size());
         int from = 0;

         while(from < ids.size()) {
            int to = from + threshold;
            // Clamps the last slice to the list end so subList never runs past the size.
            if (ids.size() < to) {
               to = ids.size();
            }

            List<MediaFile> partial = this.getMediaFilesByIdsBatched(ids.subList(from, to));
            mediaFiles.addAll(partial);
            from += threshold;
         }

         return mediaFiles;
      } else if (ids.isEmpty()) {
         return Collections.emptyList();
      } else {
         StringBuilder builder = new StringBuilder("MediaFile IN (?");

         for(int i = 1; i < ids.size(); ++i) {
            builder.append(", ?");
         }

         builder.append(")");
         String selection = builder.toString();
         String[] selectionArgs = (String[])ids.toArray(new String[1]);
         return FileDatabase.getInstance(this.context).query(selection, selectionArgs, (String)null, false);
      }
   }

   public final String buildMimeTypeClause(List<MediaType> types) {
      StringBuilder builder = new StringBuilder();
      int i = 0;

      for(int j = types.size(); i < j; ++i) {
         // The separator goes before every term except the first, so an empty list yields an empty
         // string and one type yields a single MimeType LIKE ?.
         if (i != 0) {
            builder.append(" OR ");
         }

         builder.append("MimeType LIKE ?");
      }

      return builder.toString();
   }

   public HashMap<String, Long> getCloudCounts() {
      List<MediaType> types = new ArrayList(2);
      types.add(MediaType.Photo);
      types.add(MediaType.Video);
      // Gets exactly four keys, a count and a size for each of Photo and Video; a type with no
      // COMPLETE records still gets 0 for both.
      HashMap<String, Long> files = new HashMap(4);
      Iterator typeIterator = types.iterator();

      while(typeIterator.hasNext()) {
         MediaType mediaType = (MediaType)typeIterator.next();
         long totalCount = 0L;
         long totalSize = 0L;
         String selection = "MediaFile IS NOT NULL AND FileState = ? AND MimeType LIKE ?";
         String[] selectionArgs = new String[]{String.valueOf(FileState.COMPLETE.getOperationCode()), mediaType.getMainType() + "%"};
         Iterator fileIterator = FileDatabase.getInstance(this.context).query(selection, selectionArgs, (String)null, false).iterator();

         while(fileIterator.hasNext()) {
            MediaFile mediaFile = (MediaFile)fileIterator.next();
            ++totalCount;
            totalSize += mediaFile.fileSize;
         }

         if (mediaType == MediaType.Photo) {
            files.put("CloudPictureCount", totalCount);
            files.put("CloudPictureSize", totalSize);
         } else if (mediaType == MediaType.Video) {
            files.put("CloudVideoCount", totalCount);
            files.put("CloudVideoSize", totalSize);
         }
      }

      return files;
   }

   public synchronized List<MediaFile> getMoveOrFavoriteFiles() {
      String selection = "MediaFile IS NOT NULL AND FileOperation IN ( ?, ? )";
      String[] selectionArgs = new String[]{String.valueOf(FileOperation.Move.getOperationCode()), String.valueOf(FileOperation.Favorite.getOperationCode())};
      return FileDatabase.getInstance(this.context).query(selection, selectionArgs, (String)null, false);
   }

   public HashMap<String, Long> getFreeUpCounts() {
      List<MediaType> types = new ArrayList(2);
      types.add(MediaType.Photo);
      types.add(MediaType.Video);
      HashMap<String, Long> files = new HashMap(4);
      Iterator typeIterator = types.iterator();

      while(typeIterator.hasNext()) {
         MediaType mediaType = (MediaType)typeIterator.next();
         long totalCount = 0L;
         long totalSize = 0L;
         String selection = "MediaFile IS NOT NULL AND FileState = ? AND MimeType LIKE ?";
         String[] selectionArgs = new String[]{String.valueOf(FileState.COMPLETE.getOperationCode()), mediaType.getMainType() + "%"};
         boolean getDeleted = true;
         boolean forceRefresh = false;
         // Same COMPLETE-state filter as getCloudCounts, but uses the query overload that takes
         // two extra flags, passing true and false for them.
         Iterator fileIterator = FileDatabase.getInstance(this.context).query(selection, selectionArgs, (String)null, getDeleted, forceRefresh).iterator();

         while(fileIterator.hasNext()) {
            MediaFile mediaFile = (MediaFile)fileIterator.next();
            ++totalCount;
            totalSize += mediaFile.fileSize;
         }

         if (mediaType == MediaType.Photo) {
            files.put("PictureFreeUpCount", totalCount);
            files.put("PictureFreeUpSize", totalSize);
         } else if (mediaType == MediaType.Video) {
            files.put("VideoFreeUpCount", totalCount);
            files.put("VideoFreeUpSize", totalSize);
         }
      }

      return files;
   }

   @Nullable
   public synchronized MediaFile getMediaFileByPath(File file) {
      String selection = "FilePath = ?";
      String[] selectionArgs = new String[]{file.getAbsolutePath()};
      List<MediaFile> mediaFiles = FileDatabase.getInstance(this.context).query(selection, selectionArgs, (String)null, false);
      // Matches the absolute path exactly and returns only the first row when several share it; no
      // match gives null.
      return !mediaFiles.isEmpty() ? (MediaFile)mediaFiles.get(0) : null;
   }
}
