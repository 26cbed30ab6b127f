/*
 * Stores a file's upload parts in a SQLite table named Part, one row per file id and part number.
 * createTable has to run before the other calls. upsertPart writes a part by updating the matching
 * row or inserting a new one, getParts reads a file's parts back in part-number order, and
 * deleteAllParts empties the table.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.Part;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class PartDao
{
	/**
	 * Uses the caller's db as is; this method opens no transaction and does not close the
	 * database.
	 */
	public void upsertPart(@NonNull SQLiteDatabase db, long fileId, @NonNull Part part)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("Id", fileId);
		contentValues.put("PartNumber", part.partNumber);
		contentValues.put("PartSize", part.partSize);
		contentValues.put("ETag", part.eTag);
		contentValues.put("PartUrl", part.partUrl);

		String whereClause = "Id = ? AND PartNumber = ?";
		String[] whereArgs = new String[] { Long.toString(fileId), Integer.toString(part.partNumber) };

		// Try to update the row first, insert it if none was updated
		int rowsUpdated = db.update("Part", contentValues, whereClause, whereArgs);
		// Example: for fileId 7 and part 3, the update targets rows where Id is 7 and PartNumber
		// is 3. When none exist, update returns 0 and the values are inserted as a new row.
		if (rowsUpdated == 0)
		{
			db.insert("Part", null, contentValues);
			logger.debug(String.format("Inserted %s", contentValues));
		}
		else
		{
			logger.debug(String.format("Updated %s", contentValues));
		}
	}

	public void deleteAllParts(SQLiteDatabase db)
	{
		// SQLite treats the where clause "1" as true for every row, so the whole table is deleted.
		String whereClause = "1";
		String[] whereArgs = null;

		db.delete("Part", whereClause, whereArgs);
	}

	@NonNull
	public List<Part> getParts(@NonNull SQLiteDatabase db, long fileId)
	{
		Cursor cursor = null;
		try
		{
			// Ordering by ascending PartNumber makes the list order follow part order, even when
			// parts were written out of order.
			cursor = db.query("Part", new String[]{"*"}, "Id = ?", new String[]{Long.toString(fileId)}, null, null, "PartNumber ASC");
			List<Part> parts = new ArrayList<>(0);
			// An empty result returns an empty, mutable list rather than null.
			if (cursor == null || !cursor.moveToFirst())
			{
				return parts;
			}

			do
			{
				Part part = new Part();
				part.partNumber = cursor.getInt(cursor.getColumnIndexOrThrow("PartNumber"));
				part.partSize = cursor.getLong(cursor.getColumnIndexOrThrow("PartSize"));
				part.eTag = cursor.getString(cursor.getColumnIndexOrThrow("ETag"));
				part.partUrl = cursor.getString(cursor.getColumnIndexOrThrow("PartUrl"));

				parts.add(part);
			} while (cursor.moveToNext());

			return parts;
		}
		finally
		{
			// Runs on both return paths and also when a column lookup throws.
			CursorUtils.close(cursor);
		}
	}

	public void createTable(@NonNull SQLiteDatabase db)
	{
		// The IF NOT EXISTS clauses let this run on every open without failing once the table and
		// indexes already exist.
		String createSql =
			"CREATE TABLE IF NOT EXISTS " + "Part" + " (" +
				"Id" + " INTEGER NOT NULL, " +
				"PartNumber" + " INTEGER NOT NULL, " +
				"PartSize" + " INTEGER DEFAULT" + 0 + ", " +
				"ETag" + " TEXT, " +
				"PartUrl" + " TEXT" +
				");";

		db.execSQL(createSql);
		db.execSQL("CREATE INDEX IF NOT EXISTS PART_TBL_FILE_ID_IDX ON Part (Id ASC);");
		db.execSQL("CREATE INDEX IF NOT EXISTS PART_TBL_PART_NUM_IDX ON Part (PartNumber ASC);");
	}

	public final Logger logger = LoggerFactory.getLogger(PartDao.class);
}
