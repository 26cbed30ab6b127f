/*
 * Persists analytics events in a SQLite table through SqlHelper, with this class serving as the
 * helper's create and upgrade callbacks. add turns an event map into JSON with sorted keys and
 * inserts it with a time, and query turns matching rows back into maps. remove deletes rows by
 * matching that same JSON text, so query and remove both rely on toJson. All three are
 * synchronized on the instance, and getInstance hands out one shared instance.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The backlog of analytics events waiting to be reported. Each event is one row of the Event
 * table: the time it happened, for ordering, and its parameters as a JSON object. Events stay
 * here until the reporting API has accepted them, so events logged offline or while the server
 * fails are sent later.
 */
public class EventStore implements DatabaseCallbacks {
    public static final String DATABASE_NAME = "EventDatabase";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "Event";

    /**
     * The Gson type that query uses to read each row back into a map of strings to strings.
     */
    public static final Type EVENT_TYPE = new TypeToken<HashMap<String, String>>() {}.getType();

    public static EventStore instance;

    public final SqlHelper sqlHelper;

    /**
     * The parameters are written with their keys sorted, so the same event always gives the same
     * text; remove finds the row of an event by that text. Null values are left out.
     */
    public final Gson gson = new Gson();

    public EventStore(@NonNull Context context) {
        // The application context is kept when there is one, so the long-lived shared instance
        // does not hold on to an activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sqlHelper = new SqlHelper(appContext, DATABASE_NAME, DATABASE_VERSION, this);
    }

    public static synchronized EventStore getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new EventStore(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, Context context) {
        // Id gives each row its own key, so two identical events are still two rows, and remove
        // can delete them one at a time.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "EventTime INTEGER NOT NULL, "
                + "EventData TEXT NOT NULL);");
        // The EventTime index serves queries that filter or order by time.
        db.execSQL("CREATE INDEX IF NOT EXISTS EVENT_TBL_EVENT_TIME_IDX ON " + TABLE_NAME + " (EventTime ASC);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        // An upgrade only re-runs the create statements, which IF NOT EXISTS makes harmless on an
        // existing table; the rows are kept and the schema is not altered.
        onCreate(db, context);
    }

    /**
     * Stores one event. Its time is the eventTime parameter EventLogger sets, in milliseconds;
     * an event without one, or with one that is not a number, is stored under the current time.
     */
    public synchronized void add(@NonNull Map<String, String> event) {
        long eventTime;
        try {
            // Long.parseLong(null) also throws NumberFormatException, so a missing eventTime falls
            // back to the current time as well. For example, "12345" is stored as 12345 and "soon"
            // as the current time.
            eventTime = Long.parseLong(event.get("eventTime"));
        } catch (NumberFormatException e) {
            eventTime = System.currentTimeMillis();
        }

        ContentValues values = new ContentValues(2);
        values.put("EventTime", eventTime);
        values.put("EventData", toJson(event));
        sqlHelper.getDatabase(true).insert(TABLE_NAME, null, values);
    }

    /**
     * The stored events matching the selection, whose values are passed as selectionArgs, in the
     * given order of the table's columns (Id, EventTime, EventData), at most limit of them. A null
     * selection, order or limit means all rows, in table order, without limit.
     */
    @NonNull
    public synchronized List<HashMap<String, String>> query(@Nullable String selection, @Nullable String[] selectionArgs,
                                                            @Nullable String orderBy, @Nullable String limit) {
        List<HashMap<String, String>> events = new ArrayList<>();
        // Only EventData is read; Id and EventTime serve only for selecting and ordering rows.
        Cursor cursor = sqlHelper.getDatabase(false).query(TABLE_NAME, new String[]{"EventData"},
                selection, selectionArgs, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                // A row that holds JSON null gives a null map, which is skipped and not added.
                HashMap<String, String> event = gson.fromJson(cursor.getString(0), EVENT_TYPE);
                if (event != null) {
                    events.add(event);
                }
            }
        } finally {
            // Closing the cursor in finally releases it even when Gson throws on malformed JSON.
            cursor.close();
        }
        return events;
    }

    /**
     * Deletes the given events, as returned by query. One row is deleted per event, so of two
     * identical events only the one handed in goes.
     */
    public synchronized void remove(@NonNull List<HashMap<String, String>> events) {
        SQLiteDatabase db = sqlHelper.getDatabase(true);
        // One transaction covers the whole list, so either every delete takes effect or none does.
        db.beginTransaction();
        try {
            for (HashMap<String, String> event : events) {
                // The subquery picks the first row whose text equals the event's JSON. Two
                // identical stored events therefore need two entries in the list for both to go,
                // and an event with no matching row deletes nothing.
                db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE Id = (SELECT Id FROM " + TABLE_NAME
                        + " WHERE EventData = ? LIMIT 1)", new Object[]{toJson(event)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @NonNull
    public final String toJson(@NonNull Map<String, String> event) {
        // The TreeMap sorts the keys, so {b=2, a=1} and {a=1, b=2} both give {"a":"1","b":"2"}.
        // The text match in remove depends on this.
        return gson.toJson(new TreeMap<>(event));
    }
}
