/*
 * Keeps throwback items in one SQLite table through SqlHelper, using one lazily created instance
 * in which most table operations are synchronized. saveThrowback updates the row with the same Id
 * or inserts one, queryThrowbacks maps rows back into ThrowbackItem objects, and the server/device
 * getters filter on the stored Origin name. The media-file lookups leave this table alone: they
 * sort ids into numeric and non-numeric ones and query FileDatabase in batches of at most 50 bound
 * parameters. SqlHelper calls back into onCreate and onUpgrade to build or migrate the schema.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.OfferRangeUnit;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * throwback repository to create/read/update/delete local throwbacks created
 */
public class ThrowbackRepository implements DatabaseCallbacks {
	private final static String TABLE_NAME = "ThrowbackTable";
	/**
	 * Schema versions: SqlHelper opens the database at version 4, and onUpgrade compares the old
	 * version with 2 and 3 to choose migration steps.
	 */
	private static final int DATABASE_VERSION_6_6 = 2;
	private static final int DATABASE_VERSION_6_7 = 3;
	private static final int DATABASE_VERSION_7_1 = 4;
	public final Logger logger = LoggerFactory.getLogger(ThrowbackRepository.class);
	public final SqlHelper dbHelper;

	public ThrowbackRepository() {
		// Needs a Context registered under "AppContext" in ServiceLocator2 before first use.
		Context context = (Context) ServiceLocator2.getInstance().get("AppContext");
		dbHelper = new SqlHelper(context, "ThrowbackDatabase", DATABASE_VERSION_7_1, this);
	}

	/**
	 * Created on the first getInstance call; because that method is synchronized static, two
	 * threads cannot each build their own instance.
	 */
	public static ThrowbackRepository instance;

	public synchronized static ThrowbackRepository getInstance() {
		if (instance == null) {
			instance = new ThrowbackRepository();
		}
		return instance;
	}

	/**
	 * Deletes by primary key inside a transaction; a missing row is only logged, the caller gets
	 * no signal, and the transaction still commits.
	 */
	public synchronized void deleteThrowback(ThrowbackItem throwback) {
		SQLiteDatabase db = dbHelper.getDatabase(true);
		try {
			db.beginTransaction();
			if (db.delete(TABLE_NAME, "Id = ?", new String[]{throwback.getId()}) == 0) {
				logger.debug("Failed to deleted Throwback: " + throwback);
			} else {
				logger.debug("Deleted Throwback: " + throwback);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Works as an upsert: it tries an UPDATE on the matching Id and inserts only when no row
	 * changed, with both steps in one transaction.
	 */
	public synchronized void saveThrowback(ThrowbackItem throwback) {
		SQLiteDatabase db = dbHelper.getDatabase(true);
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("Id", throwback.getId());
			cv.put("Date", throwback.date);
			cv.put("RangeValue", throwback.rangeValue);
			// Enums are stored by name() and read back with valueOf, so renaming an OfferRangeUnit
			// or Origin constant makes older rows throw IllegalArgumentException when read.
			cv.put("RangeUnit", throwback.rangeUnit.name());
			cv.put("StartDate", throwback.startDate);
			cv.put("EndDate", throwback.endDate);
			// Booleans are stored as 1 or 0 and read back by comparing with 1.
			cv.put("IsNew", throwback.isNew ? 1 : 0);
			// All file ids are stored as one JSON array string, e.g. ["a","b"], which
			// queryThrowbacks parses back as ArrayList<String>.
			cv.put("FileIds", new Gson().toJson(throwback.fileIds));
			cv.put("UseTitle", throwback.useTitle ? 1 : 0);
			cv.put("PhotoCollectionCode", throwback.photoCollectionCode);
			cv.put("PhotoCollectionId", throwback.photoCollectionId);
			cv.put("Title", throwback.title);
			cv.put("Origin", throwback.origin.name());
			cv.put("ExpirationDate", throwback.expirationDate);
			cv.put("InsertDate", throwback.insertDate);

			// update returns the number of rows changed; Id is the primary key, so that is 0 or 1,
			// and 0 leads to the insert.
			if (db.update(TABLE_NAME, cv, "Id = ?", new String[]{throwback.getId()}) > 0) {
				logger.debug("Throwback record matching throwback Id updated: " + throwback);
			} else {
				db.insert(TABLE_NAME, null, cv);
				logger.debug("Throwback record created: " + throwback);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Origin is matched against the enum name as saveThrowback stores it, e.g. "Server" here and
	 * "Device" in getDeviceThrowbacks.
	 */
	@NonNull
	public synchronized List<ThrowbackItem> getServerThrowbacks() {
		return queryThrowbacks("Origin =  ?", new String[]{ThrowbackItem.Origin.Server.name()}, null);
	}

	@NonNull
	public synchronized List<ThrowbackItem> queryThrowbacks(String selection, String[] selectionArgs, String orderBy) {
		final SQLiteDatabase db = dbHelper.getDatabase(false);
		Cursor cur = null;
		try {
			cur = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);
			// A null cursor or no rows skips the loop, and the method returns the empty list at
			// the bottom.
			if (cur != null && cur.moveToFirst()) {
				final List<ThrowbackItem> results = new ArrayList<>(cur.getCount());
				do {
					ThrowbackItem throwbackItem = new ThrowbackItem();
					throwbackItem.date = cur.getString(cur.getColumnIndexOrThrow("Date"));
					throwbackItem.rangeValue = cur.getInt(cur.getColumnIndexOrThrow("RangeValue"));
					throwbackItem.rangeUnit = OfferRangeUnit.valueOf(cur.getString(cur.getColumnIndexOrThrow("RangeUnit")));
					throwbackItem.startDate = cur.getLong(cur.getColumnIndexOrThrow("StartDate"));
					throwbackItem.endDate = cur.getLong(cur.getColumnIndexOrThrow("EndDate"));
					throwbackItem.isNew = cur.getInt(cur.getColumnIndexOrThrow("IsNew")) == 1;
					throwbackItem.fileIds = new Gson().fromJson(
						cur.getString(cur.getColumnIndexOrThrow("FileIds")), new TypeToken<ArrayList<String>>() {
						}.getType());
					throwbackItem.useTitle = cur.getInt(cur.getColumnIndexOrThrow("UseTitle")) == 1;
					throwbackItem.photoCollectionCode = cur.getString(cur.getColumnIndexOrThrow("PhotoCollectionCode"));
					throwbackItem.photoCollectionId = cur.getString(cur.getColumnIndexOrThrow("PhotoCollectionId"));
					throwbackItem.title = cur.getString(cur.getColumnIndexOrThrow("Title"));
					throwbackItem.origin = ThrowbackItem.Origin.valueOf(cur.getString(cur.getColumnIndexOrThrow("Origin")));
					throwbackItem.expirationDate = cur.getLong(cur.getColumnIndexOrThrow("ExpirationDate"));
					throwbackItem.insertDate = cur.getLong(cur.getColumnIndexOrThrow("InsertDate"));
					results.add(throwbackItem);
				} while (cur.moveToNext());
				return results;
			}
		} catch (SQLiteException ex) {
			// On a SQLite error the table is dropped and rebuilt, but only while the
			// ServerThrowbackDatabaseChecked setting is false, so later errors don't wipe it
			// again; this call still returns an empty list, and all stored rows are lost.
			final Context context = (Context) ServiceLocator2.getInstance().get("AppContext");
			if (!(Boolean) UISetting.ServerThrowbackDatabaseChecked.getValue(context)) {
				dropTable(db);
				onCreate(db, context);
				UISetting.ServerThrowbackDatabaseChecked.setValue(context, true);
			}
		} finally {
			// Closes the cursor on every path, including the early return of results.
			CursorUtils.closeQuietly(cur);
		}
		return new ArrayList<>(0);
	}

	@NonNull
	public synchronized List<ThrowbackItem> getDeviceThrowbacks() {
		return queryThrowbacks("Origin =  ?", new String[]{ThrowbackItem.Origin.Device.name()}, null);
	}

	/**
	 * Looks up MediaFile rows in FileDatabase by numeric Id, binding at most 50 ids per query;
	 * e.g. 120 ids give queries with 50, 50 and 20 placeholders, and results are appended batch by
	 * batch.
	 */
	@NonNull
	public List<MediaFile> getMediaFilesById(List<Long> mediaFilesIds) {
		if (mediaFilesIds == null || mediaFilesIds.isEmpty()) {
			return Collections.emptyList();
		}

		int maxCount = 50;
		List<MediaFile> results = new ArrayList<>(mediaFilesIds.size());
		List<String> ids = new ArrayList<>(maxCount);
		StringBuilder questionLocalIds = new StringBuilder();

		final Context context = (Context) ServiceLocator2.getInstance().get("AppContext");
		for (long id : mediaFilesIds) {
			questionLocalIds.append("?,");
			ids.add(String.valueOf(id));
			// ids is cleared after each flush, so this test holds exactly when the current batch
			// reaches 50.
			if (ids.size() % maxCount == 0) {
				//remove final comma
				if (questionLocalIds.length() > 0) {
					// Drops the trailing comma, e.g. "?,?,?," becomes "?,?,?" for a batch of
					// three.
					questionLocalIds.deleteCharAt(questionLocalIds.length() - 1);
				}
				// Builds e.g. "Id IN (?,?,?)"; the id values are bound through the array, not
				// written into the SQL.
				String queryPart = String.format("%s IN (%s)", "Id", questionLocalIds);
				results.addAll(FileDatabase.getInstance(context).query(queryPart, ids.toArray(new String[0]), null, false, true));
				questionLocalIds = new StringBuilder();
				ids.clear();
			}
		}

		// Flushes the last batch of fewer than 50 ids; this is skipped when the count was an exact
		// multiple of 50.
		if (ids.size() > 0) {
			//remove final comma
			if (questionLocalIds.length() > 0) {
				questionLocalIds.deleteCharAt(questionLocalIds.length() - 1);
			}
			String queryPart = String.format("%s IN (%s)", "Id", questionLocalIds);
			results.addAll(FileDatabase.getInstance(context).query(queryPart, ids.toArray(new String[0]), null, false, true));
		}
		return results;
	}

	/**
	 * Same batching as getMediaFilesById, but it matches string ids against the MediaFile column
	 * instead of Id.
	 */
	@NonNull
	public List<MediaFile> getMediaFilesByMediaFileIds(List<String> mediaFilesIds) {
		if (mediaFilesIds == null || mediaFilesIds.isEmpty()) {
			return Collections.emptyList();
		}

		int maxCount = 50;
		List<MediaFile> results = new ArrayList<>(mediaFilesIds.size());
		List<String> ids = new ArrayList<>(maxCount);
		StringBuilder questionLocalIds = new StringBuilder();

		final Context context = (Context) ServiceLocator2.getInstance().get("AppContext");
		for (String id : mediaFilesIds) {
			questionLocalIds.append("?,");
			ids.add(id);
			if (ids.size() % maxCount == 0) {
				//remove final comma
				if (questionLocalIds.length() > 0) {
					questionLocalIds.deleteCharAt(questionLocalIds.length() - 1);
				}
				String queryPart = String.format("%s IN (%s)", "MediaFile", questionLocalIds);
				results.addAll(FileDatabase.getInstance(context).query(queryPart, ids.toArray(new String[0]), null, false, true));
				questionLocalIds = new StringBuilder();
				ids.clear();
			}
		}

		if (ids.size() > 0) {
			//remove final comma
			if (questionLocalIds.length() > 0) {
				questionLocalIds.deleteCharAt(questionLocalIds.length() - 1);
			}
			String queryPart = String.format("%s IN (%s)", "MediaFile", questionLocalIds);
			results.addAll(FileDatabase.getInstance(context).query(queryPart, ids.toArray(new String[0]), null, false, true));
		}
		return results;
	}

	/**
	 * Sorts each id by whether Long.parseLong accepts it: ["42","abc"] looks up Id 42 and
	 * MediaFile "abc", and a number too large for a long also goes the MediaFile way. Non-numeric
	 * matches come first in the result, then numeric ones, so input order is not kept.
	 */
	@NonNull
	public List<MediaFile> getMediaFiles(List<String> mediaFileIds) {
		if (mediaFileIds == null || mediaFileIds.isEmpty()) {
			return Collections.emptyList();
		}
		List<String> localIds = new ArrayList<>();
		List<Long> remoteIds = new ArrayList<>(mediaFileIds.size());
		for (String mediaFileId : mediaFileIds) {
			try {
				long remoteId = Long.parseLong(mediaFileId);
				remoteIds.add(remoteId);
			} catch (NumberFormatException e) {
				localIds.add(mediaFileId);
			}
		}
		List<MediaFile> results = new ArrayList<>(mediaFileIds.size());
		if (!localIds.isEmpty()) {
			results.addAll(getMediaFilesByMediaFileIds(localIds));
		}

		if (!remoteIds.isEmpty()) {
			results.addAll(getMediaFilesById(remoteIds));
		}
		return results;
	}

	/**
	 * Creates the table and the Id index only if they are missing, so calling it again after an
	 * upgrade or rebuild changes nothing that exists. Id, Date, RangeUnit, Origin and FileIds are
	 * NOT NULL; the other columns default to 0 or NULL.
	 */
	@Override
	public synchronized void onCreate(SQLiteDatabase db, Context context) {
		String cmd = "CREATE TABLE IF NOT EXISTS " +
			TABLE_NAME +
			" (" +
			"Id" +
			" TEXT" +
			" NOT NULL" +
			" PRIMARY KEY " +
			", " +
			"Date" +
			" TEXT" +
			" NOT NULL" +
			", " +
			"RangeValue" +
			" INTEGER" +
			" DEFAULT 0" +
			", " +
			"RangeUnit" +
			" TEXT" +
			" NOT NULL" +
			", " +
			"IsNew" +
			" INTEGER" +
			" DEFAULT 0" +
			", " +
			"StartDate" +
			" INTEGER" +
			" DEFAULT 0" +
			", " +
			"EndDate" +
			" INTEGER" +
			" DEFAULT 0" +
			", " +
			"UseTitle" +
			" INTEGER" +
			" DEFAULT 0" +
			", " +
			"PhotoCollectionCode" +
			" TEXT" +
			" DEFAULT NULL" +
			", " +
			"PhotoCollectionId" +
			" TEXT" +
			" DEFAULT NULL" +
			", " +
			"Title" +
			" TEXT" +
			" DEFAULT NULL" +
			", " +
			"Origin" +
			" TEXT" +
			" NOT NULL" +
			", " +
			"ExpirationDate" +
			" INTEGER" +
			" DEFAULT 0" +
			", " +
			"InsertDate" +
			" INTEGER" +
			" DEFAULT 0" +
			", " +
			"FileIds" +
			" TEXT" +
			" NOT NULL" +
			"); ";
		db.execSQL(cmd);

		db.execSQL("CREATE INDEX IF NOT EXISTS THROWBACK_TBL_IDX ON " + TABLE_NAME + " (Id ASC);");
	}

	/**
	 * Migrates step by step: from version 2 or lower it either resets (drop, recreate, return)
	 * when AppUtils.shouldResetOnUpgrade says so or adds ExpirationDate, and from 3 or lower it
	 * adds InsertDate. For example, going from 2 without a reset runs both ALTERs and then
	 * onCreate.
	 */
	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
		if (oldVersion <= DATABASE_VERSION_6_6) {
			// recreate the table from scratch instead of migrating it
			if (AppUtils.shouldResetOnUpgrade(context)) {
				dropTable(db);
				onCreate(db, context);
				return;
			} else {
				// ADD COLUMN fails if the column already exists, so each step runs only for
				// versions older than the one that added it.
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN ExpirationDate INTEGER DEFAULT 0");
			}
		}
		if (oldVersion <= DATABASE_VERSION_6_7) {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN InsertDate INTEGER DEFAULT 0");
		}
		onCreate(db, context);
	}

	/**
	 * Dropping the table also drops its index; callers follow this with onCreate to restore the
	 * schema.
	 */
	public final void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * The "1" where clause matches every row and makes delete return the count removed; the table
	 * and its schema stay in place.
	 */
	public synchronized void deleteAll() {
		dbHelper.getDatabase(true).delete(TABLE_NAME, "1", null);
	}
}
