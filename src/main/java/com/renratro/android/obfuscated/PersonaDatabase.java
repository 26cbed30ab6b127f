/*
 * Stores personas in an SQLite table with a per-row State that keeps local edits from being
 * overwritten. createTable must run before the other calls. savePersona upserts a row,
 * queryPersonas and personaFromCursor read rows back into Persona objects, and clearStates resets
 * State for a set of ids.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renratro.android.mediabackup.vault.database.tables.PersonaOperation;
import com.renratro.android.mediabackup.vault.database.tables.PersonaStatus;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonaDatabase
{


	public PersonaDatabase(String peopleId)
	{
		String name = peopleId + ".File";

	}


	//One-time creation of the storage space.
	public void createTable(SQLiteDatabase db)
	{
		// IF NOT EXISTS makes repeated calls harmless on an existing database.
		db.execSQL("CREATE TABLE IF NOT EXISTS PersonaTable (PersonaId TEXT NOT NULL PRIMARY KEY , DisplayName TEXT DEFAULT NULL, Relationship TEXT DEFAULT NULL, CoverPhotoFileId TEXT DEFAULT NULL, Operation INTEGER DEFAULT 0, State INTEGER DEFAULT 0);");
	}


	public synchronized void savePersona(SQLiteDatabase db, Persona persona,
			boolean isClient, PersonaOperation operation)
	{
		try
		{
			db.beginTransaction();

			ContentValues initialValues = new ContentValues();
			initialValues.put("PersonaId", persona.peopleId);
			initialValues.put("DisplayName", TextUtils.isEmpty(persona.displayName) ? null : persona.displayName);
			initialValues.put("CoverPhotoFileId", persona.coverPhotoId);
			initialValues.put("Relationship", persona.relationship);			

			initialValues.put("Operation", operation.getOperationCode());
			
			String whereClause;
			String[] whereArgs;
			// Client saves mark the row Pending and overwrite it whatever its state. Other saves
			// skip rows that are already Pending, so a local edit waiting to sync is not replaced.
			if(isClient)
			{
				initialValues.put("State", PersonaStatus.Pending.getOperationCode());
				whereClause = "PersonaId = ?";
				whereArgs = new String[] { persona.peopleId };
			}
			else
			{
				whereClause = "PersonaId = ? AND State != ?";
				whereArgs = new String[] { persona.peopleId, String.valueOf(PersonaStatus.Pending.getOperationCode()) };
			}
			
			// If no row matched, insert instead. For a non-client save on a Pending row, the
			// update matches 0 rows, the insert then hits the PersonaId primary key, and
			// CONFLICT_IGNORE drops it, leaving the row untouched.
			if (db.update("PersonaTable", initialValues, whereClause, whereArgs) <= 0)
			{
				db.insertWithOnConflict("PersonaTable", null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		}
		
		finally
		{
			// Without setTransactionSuccessful, for example after an exception, ending the
			// transaction rolls back both statements.
			db.endTransaction();
		}

	}

	public synchronized List<Persona> queryPersonas(Context context, SQLiteDatabase db, String where, String[] columns,
			String nullHack, String ordering)
	{
		Cursor cursor = null;
		try
		{
			// By SQLiteDatabase.query's argument order, columns binds as selection arguments and
			// nullHack as the LIMIT. The null column list selects every column, which
			// personaFromCursor needs.
			cursor = db.query("PersonaTable", null, where, columns, null, null, ordering, nullHack);
			if (null != cursor && cursor.moveToFirst())
			{
				List<Persona> list = new ArrayList<Persona>(cursor.getCount());
				do
				{
					Persona persona = personaFromCursor(context, cursor);
					list.add(persona);
				}
				while (cursor.moveToNext());
				return list;
			}
			// When there are no rows this returns the immutable empty list, so callers must not
			// add to it.
			return Collections.emptyList();
		}
		finally
		{
			CursorUtils.close(cursor);
		}

	}

	public static Persona personaFromCursor(Context context, Cursor cursor)
	{
		Persona persona  = new Persona();
		persona.peopleId = cursor.getString(cursor.getColumnIndex("PersonaId"));
		persona.displayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
		persona.tagName = persona.peopleId;
		persona.groupTagName = "FamilyAndFriends";
		persona.coverPhotoId = cursor.getString(cursor.getColumnIndex("CoverPhotoFileId"));
		persona.relationship = cursor.getString(cursor.getColumnIndex("Relationship"));
		return persona;
	}

	public void clearStates(SQLiteDatabase db, String[] ids)
	{
		try
		{
			db.beginTransaction();
			{
				ContentValues cv = new ContentValues();
				cv.put("State", PersonaStatus.None.getOperationCode());

				// update all
				StringBuilder sb = new StringBuilder();
				sb.append("PersonaId");
				sb.append(" IN (");
				int i = 0;
				for (String s : ids)
				{
					if (i != 0)
					{
						sb.append(",");
					}
					sb.append("?");
					i++;
				}
				sb.append(" )");

				db.update("PersonaTable", cv, sb.toString(), ids);
			}
			
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		

	}



}
