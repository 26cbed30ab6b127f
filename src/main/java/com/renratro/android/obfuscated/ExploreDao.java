/*
 * Reads the explore screen's lists of tags, places, photos and people from one SQLite connection
 * that has the explore cache and album databases attached as ExploreDb and AlbumDb. Tag rows keep
 * their file ids as one delimited text value, and buildSplitCte turns each value into one row per
 * id using chained recursive CTEs. buildTagUnionQuery joins album, explore-tag and persona/face
 * matches against the file table, keeping files in the COMPLETE, INCOMPLETE or PENDING states.
 * getPopularTags, searchTags and getPhotos wrap that union in GROUP BY layers. getPlaces and
 * getPeople run their own joins and group the rows in Java. Values are bound to ? by position, so
 * each parameter array must follow the order in which the builders emit their placeholders.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.database.tables.PersonaOperation;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.model.SearchTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used as a process-wide singleton through getInstance; the constructor attaches the extra
 * databases, so the table-name fields below are only usable after construction.
 */
public class ExploreDao {

    /**
     * Set lazily by getInstance and never cleared here.
     */
    public static ExploreDao instance;

    /**
     * Schema-qualified table names; the ExploreDb and AlbumDb prefixes match the aliases that
     * attachDatabases creates.
     */
    public final String fileTable;
    public final String exploreTable;
    public final String albumTable;

    public final DatabaseHelper database;
    public Context context;

    public ExploreDao() {
        // context and database must be assigned before attachDatabases runs, because that method
        // reads both (context is passed to ExploreCacheManager.getInstance).
        context = (Context) ServiceLocator2.getInstance().get("AppContext");
        database = DatabaseProvider.getInstance().getDatabaseHelper();
        attachDatabases();
        fileTable = "FileDb.File";
        exploreTable = "ExploreDb.ExploreTable";
        albumTable = "AlbumDb.AlbumTable";
    }

    /**
     * Synchronized so two threads cannot both see null and each build an instance; every
     * construction runs the ATTACH statements again, and SQLite rejects an ATTACH whose alias is
     * already in use on that connection.
     */
    public synchronized static ExploreDao getInstance() {
        if (instance == null) {
            instance = new ExploreDao();
        }
        return instance;
    }

    public final void attachDatabases() {
        // The attach runs on the handle from getDatabase(true), while the query methods use
        // getDatabase(false) and still reference ExploreDb and AlbumDb tables.
        SQLiteDatabase database = this.database.getDatabase(true);
        database.execSQL("ATTACH DATABASE '" + ExploreCacheManager.getInstance(context).getDatabaseFile().getAbsolutePath() + "' AS ExploreDb");
        database.execSQL("ATTACH DATABASE '" + AlbumRepository.getInstance().getDatabaseFile().getAbsolutePath() + "' AS AlbumDb");
    }

    public ExploreItem getPopularTags(Context context, List<String> excludeTagList, int offset, int limit, String filterText, int columnIndex) {
        SQLiteDatabase database = this.database.getDatabase(false);
        ExploreItem mainItem;
        Cursor cursor = null;
        try {
            // The file-state column that each branch of the union tests with three "= ?"
            // conditions.
            String seqColumn = qualifyColumn(fileTable, "FileState");
            // Every branch ends with file.MediaFile and file.DateModified, so all three selects
            // have five columns in the same order; the union takes its column names from the album
            // branch.
            String cursorQuery = buildTagUnionQuery(
                    "AlbumName, AlbumId, Operation",
                    "'CloudAlbums' as TagGroup, AlbumName as DisplayName, AlbumId as TagName",
                    "TagGroup, DisplayName, TagName",
                    qualifyColumn("file", "MediaFile") + ", " + qualifyColumn("file", "DateModified"),
                    "'FamilyAndFriends' as TagGroup, DisplayName, " + qualifyColumn("FaceTable", "PersonaId") + " as TagName",
                    seqColumn, filterText, "displayname", "file");
            // The inner grouping keeps one row per name/file pair, so a file reached through both
            // an album and a tag with the same name (ignoring case) is counted once.
            String queryBuilder = "Select * from (" + cursorQuery + ") group by displayname COLLATE NOCASE, MediaFile";
            // The outer grouping counts files per name; for example, "Beach" tagged on m1 and m2
            // plus album "beach" holding m2 gives rows (beach,m1) and (beach,m2), so total is 2.
            queryBuilder = "Select *, count(*) as total from (" + queryBuilder + ") group by displayname COLLATE NOCASE order by total desc";
            // SQLite's "LIMIT a, b" skips a rows and returns up to b; offset 20 and limit 10 give
            // rows 21 to 30. With limit 0 no LIMIT is added and offset is ignored.
            String queryString = queryBuilder + (limit != 0 ? (" LIMIT " + offset + ", " + limit) : "");
            String[] params;
            // The order must follow the SQL: explore CTE filter, album CTE filter, album file
            // states, explore file states, persona name filter, persona operations, persona file
            // states. With no filter text the three filter placeholders are not emitted, which
            // leaves 12.
            if (TextUtils.isEmpty(filterText)) {
                params = new String[12];
                params[0] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[1] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[2] = String.valueOf(FileState.PENDING.getOperationCode());
                params[3] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[4] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[5] = String.valueOf(FileState.PENDING.getOperationCode());
                params[6] = String.valueOf(PersonaOperation.Trashed.getOperationCode());
                params[7] = String.valueOf(PersonaOperation.Hidden.getOperationCode());
                params[8] = String.valueOf(PersonaOperation.Trashed.getOperationCode());
                params[9] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[10] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[11] = String.valueOf(FileState.PENDING.getOperationCode());
                cursor = database.rawQuery(queryString, params);
            } else {
                // Column index 0 wraps the text in % for a substring match; any other index
                // matches the whole value. SQLite LIKE ignores ASCII case, and a % or _ in the
                // text still acts as a wildcard.
                String filterArg = (columnIndex == 0) ? "%" + filterText + "%" : filterText;
                params = new String[15];
                params[0] = filterArg;
                params[1] = filterArg;
                params[2] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[3] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[4] = String.valueOf(FileState.PENDING.getOperationCode());
                params[5] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[6] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[7] = String.valueOf(FileState.PENDING.getOperationCode());
                params[8] = filterArg;
                params[9] = String.valueOf(PersonaOperation.Trashed.getOperationCode());
                params[10] = String.valueOf(PersonaOperation.Hidden.getOperationCode());
                params[11] = String.valueOf(PersonaOperation.Trashed.getOperationCode());
                params[12] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[13] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[14] = String.valueOf(FileState.PENDING.getOperationCode());
                cursor = database.rawQuery(queryString, params);
            }
            mainItem = new ExploreItem();
            mainItem.displayName = "Popular tags";
            // groups is assigned only when at least one row comes back.
            if ((cursor != null) && cursor.moveToFirst()) {
                mainItem.groups = new ArrayList(cursor.getCount());
                do {
                    SearchTag searchTag = new SearchTag();
                    searchTag.displayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    // The exclusion is applied after LIMIT, so a page can hold fewer than limit
                    // tags; continue inside the do-while still reaches moveToNext.
                    if (excludeTagList.contains(searchTag.displayName)) {
                        continue;
                    }
                    // When one name occurs in several groups, SQLite takes these bare columns from
                    // one row of the aggregate, so which TagGroup and TagName are reported is not
                    // fixed by the query.
                    searchTag.groupTagName = cursor.getString(cursor.getColumnIndex("TagGroup"));
                    searchTag.tagName = cursor.getString(cursor.getColumnIndex("TagName"));
                    searchTag.total = cursor.getLong(cursor.getColumnIndex("total"));
                    mainItem.groups.add(searchTag);
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs on every exit, including when a column lookup throws.
            CursorUtils.closeQuietly(cursor);
        }
        return mainItem;
    }

    public ExploreItem getPlaces(Context context, List<String> excludePlacesList, @NonNull List<String> sequenceList) {
        SQLiteDatabase database = this.database.getDatabase(false);
        Cursor cursor = null;
        ExploreItem exploreItem;
        try {
            // The non-empty filter "Location", matched against TagGroup, adds one "like ?" to the
            // first split level. Only explore rows whose TagGroup matches are split into ids; the
            // others keep only empty FileIds rows, which the join below drops.
            String queryPrefix = buildSplitCte(0, "DisplayName,TagGroup,TagName", "FileIds", "Location", "TagGroup", exploreTable);
            // The IN list is inlined text rather than bound, so the single bound value is the
            // TagGroup filter.
            String combinedQuery = queryPrefix + "Select * from t4  inner join " + fileTable + " ON " + qualifyColumn(fileTable, "MediaFile") + "=FileIds WHERE FileIds IN (" + toSqlList(sequenceList) + ") ORDER BY DisplayName COLLATE NOCASE ASC";
            cursor = database.rawQuery(combinedQuery, new String[]{"Location"});
            exploreItem = new ExploreItem();
            exploreItem.displayName = "Places";
            exploreItem.tagName = "Location";
            if ((cursor != null) && cursor.moveToFirst()) {
                // Keyed by TagName, so the groups come out in HashMap order; the SQL ORDER BY
                // decides only the order of ids within each group.
                Map<String, ExploreItem> groupMap = new HashMap();
                do {
                    String tagNameValue = cursor.getString(cursor.getColumnIndexOrThrow("TagName"));
                    // Places are excluded by TagName, whereas the tag methods exclude by display
                    // name.
                    if (excludePlacesList.contains(tagNameValue)) {
                        continue;
                    }
                    ExploreItem groupItem;
                    if (groupMap.containsKey(tagNameValue)) {
                        groupItem = groupMap.get(tagNameValue);
                    } else {
                        groupItem = new ExploreItem();
                        groupItem.tagName = tagNameValue;
                        groupItem.displayName = cursor.getString(cursor.getColumnIndexOrThrow("DisplayName"));
                        groupItem.groupTagName = cursor.getString(cursor.getColumnIndexOrThrow("TagGroup"));
                        groupItem.fileIds = new ArrayList<>();
                        groupMap.put(tagNameValue, groupItem);
                    }
                    // Builds the file from the file-table columns of the joined row; the group's
                    // display name and TagGroup come from the first row seen for that TagName.
                    MediaFile mediaFileItem = FileTable.fromCursor(cursor);
                    groupItem.fileIds.add(mediaFileItem.fileId);
                    groupItem.setMediaFile(mediaFileItem.fileId, mediaFileItem);
                } while (cursor.moveToNext());
                exploreItem.groups = new ArrayList(groupMap.values());
                return exploreItem;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return exploreItem;
    }

    public ExploreItem searchTags(Context context, String searchText, int offset, int limit, List<String> excludeTagsList, List<String> sequenceList, int matchColumnIndex) {
        SQLiteDatabase database = this.database.getDatabase(false);
        Cursor cursor = null;
        try {
            String stateColumn = qualifyColumn(fileTable, "FileState");
            String mediaFilePlaceholder = qualifyColumn("file", "MediaFile");
            String dateModifiedPlaceholder = qualifyColumn("file", "DateModified");
            String dateModifiedFilePlaceholder = mediaFilePlaceholder + ", " + dateModifiedPlaceholder;

            String personaIdColumn = "'FamilyAndFriends' as TagGroup, DisplayName, " + qualifyColumn("FaceTable", "PersonaId") + " as TagName";
            String exploreColumns = "TagGroup, DisplayName, TagName," + dateModifiedFilePlaceholder;
            String personaColumns = personaIdColumn + "," + dateModifiedFilePlaceholder;
            String albumColumns = "'CloudAlbums' as TagGroup, AlbumName as DisplayName, AlbumId as TagName," + dateModifiedFilePlaceholder;
            // Null when the list is null or empty, and each IN condition below is then left out,
            // so an empty list searches every file, unlike getPlaces and getPeople.
            String sequenceInClause = toSqlList(sequenceList);

            StringBuilder labelSuggestionBuilder = new StringBuilder();
            // The explore CTE must come first: only cteIndex 0 emits "WITH", and that order also
            // puts its "like ?" ahead of the album CTE's, matching params[0] and params[1].
            String exploreCte = buildSplitCte(0, "TagGroup, DisplayName, TagName", "FileIds", searchText, "displayname", exploreTable);
            labelSuggestionBuilder.append(exploreCte).append(buildSplitCte(4, "AlbumName, AlbumId, Operation", "FileLocalIds", searchText, "AlbumName", albumTable));

            // Album ids are joined against the file Id, so the sequence test accepts a match on
            // MediaFile or Id. Deleted albums are dropped with an inlined ordinal, which adds no
            // placeholder.
            labelSuggestionBuilder.append(" SELECT ").append(albumColumns).append(" FROM t8 inner join ")
                    .append(fileTable).append(" ").append("file").append(" ON ").append(qualifyColumn(fileTable, "Id"))
                    .append("=t8.FileLocalIds where FileLocalIds!='' AND ")
                    .append((sequenceInClause == null) ? "" : ("(MediaFile in (" + sequenceInClause + " ) OR Id in (" + sequenceInClause + " )) AND "))
                    .append(" (").append(stateColumn).append(" = ? OR ").append(stateColumn).append(" = ? OR ").append(stateColumn).append(" = ? ) ")
                    .append(" AND t8.").append("Operation").append(" != ").append(Album.Operation.Delete.ordinal()).append(" UNION ");

            // Explore ids are joined against MediaFile, and the empty-string test drops the blank
            // pieces the split CTEs produce.
            labelSuggestionBuilder.append(" SELECT ").append(exploreColumns).append(" FROM t4 inner join ")
                    .append(fileTable).append(" ").append("file").append(" ON ").append(qualifyColumn(fileTable, "MediaFile"))
                    .append("=t4.fileids where fileids!='' AND ")
                    .append((sequenceInClause == null) ? "" : (mediaFilePlaceholder + " in (" + sequenceInClause + " ) AND "))
                    .append(" (").append(stateColumn).append(" = ? OR ").append(stateColumn).append(" = ? OR ").append(stateColumn).append(" = ? ) ")
                    .append(" UNION ");

            // The persona branch filters on the qualified PersonaTable.DisplayName, adding one
            // placeholder only when there is search text.
            labelSuggestionBuilder.append(" Select ").append(personaColumns).append(" from ").append("PersonaTable")
                    .append(" inner join ").append("FaceTable").append(" ON ").append(qualifyColumn("FaceTable", "PersonaId"))
                    .append("=").append(qualifyColumn("PersonaTable", "PersonaId"))
                    .append(" inner join ").append(fileTable).append(" ").append("file").append(" ON ").append(qualifyColumn(fileTable, "MediaFile"))
                    .append("=").append(qualifyColumn("FaceTable", "FileId"))
                    .append(" where ").append(TextUtils.isEmpty(searchText) ? "" : (qualifyColumn("PersonaTable", "DisplayName") + " like ? AND "))
                    .append(qualifyColumn("PersonaTable", "Operation")).append(" != ? AND ").append(qualifyColumn("PersonaTable", "Operation")).append(" != ? AND ").append(qualifyColumn("FaceTable", "Operation")).append(" != ? AND ")
                    .append((sequenceInClause == null) ? "" : (mediaFilePlaceholder + " in (" + sequenceInClause + " ) AND "))
                    .append(" (").append(stateColumn).append(" = ? OR ").append(stateColumn).append(" = ? OR ").append(stateColumn).append(" = ? ) ");

            String baseQuery = labelSuggestionBuilder.toString();
            // The same two grouping layers as getPopularTags: dedupe name/file pairs, then count
            // files per name, highest first.
            String queryBuilder = "Select * from (" + baseQuery + ") group by displayname COLLATE NOCASE, MediaFile";
            queryBuilder = "Select *, count(*) as total from (" + queryBuilder + ") group by displayname COLLATE NOCASE order by total desc";
            String queryString = queryBuilder + (limit != 0 ? (" LIMIT " + offset + ", " + limit) : "");

            String[] params;
            if (TextUtils.isEmpty(searchText)) {
                // Without a search text there are 12 placeholders
                params = new String[12];
                // Album part: file state x3
                params[0] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[1] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[2] = String.valueOf(FileState.PENDING.getOperationCode());
                // Explore part: file state x3
                params[3] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[4] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[5] = String.valueOf(FileState.PENDING.getOperationCode());
                // Persona part: PersonaOperation.Trashed, PersonaOperation.Hidden, PersonaOperation.Trashed
                params[6] = String.valueOf(PersonaOperation.Trashed.getOperationCode());
                params[7] = String.valueOf(PersonaOperation.Hidden.getOperationCode());
                params[8] = String.valueOf(PersonaOperation.Trashed.getOperationCode());
                // Persona part: file state x3
                params[9] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[10] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[11] = String.valueOf(FileState.PENDING.getOperationCode());
                cursor = database.rawQuery(queryString, params);
            } else {
                String filterArg = (matchColumnIndex == 0) ? "%" + searchText + "%" : searchText;
                // With a search text:
                // [0] = filterArg (explore split CTE)
                // [1] = filterArg (album split CTE)
                // [2-4] = album part file state x3
                // [5-7] = explore part file state x3
                // [8] = filterArg (persona display name)
                // [9-11] = PersonaOperation x3
                // [12-14] = persona part file state x3
                params = new String[15];
                params[0] = filterArg;
                params[1] = filterArg;
                params[2] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[3] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[4] = String.valueOf(FileState.PENDING.getOperationCode());
                params[5] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[6] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[7] = String.valueOf(FileState.PENDING.getOperationCode());
                params[8] = filterArg;
                params[9] = String.valueOf(PersonaOperation.Trashed.getOperationCode());
                params[10] = String.valueOf(PersonaOperation.Hidden.getOperationCode());
                params[11] = String.valueOf(PersonaOperation.Trashed.getOperationCode());
                params[12] = String.valueOf(FileState.COMPLETE.getOperationCode());
                params[13] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
                params[14] = String.valueOf(FileState.PENDING.getOperationCode());
                cursor = database.rawQuery(queryString, params);
            }
            ExploreItem exploreItem = new ExploreItem();
            exploreItem.displayName = "Popular tags";
            if ((cursor != null) && cursor.moveToFirst()) {
                exploreItem.groups = new ArrayList(cursor.getCount());
                do {
                    SearchTag searchTagItem = new SearchTag();
                    searchTagItem.displayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    if (excludeTagsList.contains(searchTagItem.displayName)) {
                        continue;
                    }
                    searchTagItem.groupTagName = cursor.getString(cursor.getColumnIndex("TagGroup"));
                    searchTagItem.tagName = cursor.getString(cursor.getColumnIndex("TagName"));
                    searchTagItem.total = cursor.getLong(cursor.getColumnIndex("total"));
                    exploreItem.groups.add(searchTagItem);
                } while (cursor.moveToNext());
            } else {
                // Unlike getPopularTags, an empty result still gets an empty groups list.
                exploreItem.groups = new ArrayList();
            }
            return exploreItem;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Returns a comma-separated list of quoted SQL literals, or null for a null or empty list; for
     * example, ["a", "b'c"] gives 'a','b''c'. Callers that concatenate a null result produce "IN
     * (null)".
     */
    public final String toSqlList(List<String> items) {
        String formattedList = null;
        if (items != null && !items.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String item : items) {
                // Doubling each single quote keeps it inside the literal; String.valueOf turns a
                // null item into the literal 'null'.
                sb.append("'" + String.valueOf(item).replace("'", "''") + "'").append(",");
            }
            // Drops the trailing comma left by the loop.
            formattedList = sb.substring(0, sb.length() - 1);
        }
        return formattedList;
    }

    /**
     * Returns the explore and album split CTEs followed by album, explore and persona selects
     * joined by UNION, which also drops identical rows. Each branch's leading columns plus
     * exploreColumns must produce the same column count. Placeholders appear in this order:
     * explore filter, album filter, 3 album states, 3 explore states, persona filter, 3 persona
     * operations, 3 persona states; the filter ones appear only when filterText is non-empty.
     */
    public final String buildTagUnionQuery(String albumProjection, String albumColumnsAlias, String exploreProjection, String exploreColumns, String personaColumnsAlias, String fileStateColumn, String filterText, String matchColumnName, String fileTableAlias) {
        String albumColumns = albumColumnsAlias + "," + exploreColumns;
        String exploreColumnsFull = exploreProjection + "," + exploreColumns;
        String personaColumnsFull = personaColumnsAlias + "," + exploreColumns;
        // cteIndex 0 yields t1 to t4 and cteIndex 4 yields t5 to t8; the selects below read the
        // last level of each, t4 and t8.
        String exploreCte = buildSplitCte(0, exploreProjection, "FileIds", filterText, matchColumnName, exploreTable);
        String albumCte = buildSplitCte(4, albumProjection, "FileLocalIds", filterText, "AlbumName", albumTable);

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(exploreCte).append(albumCte);

        // Album split ids are joined against the file Id. Deleted albums are excluded through
        // t8.Operation, which is carried down from albumProjection.
        queryBuilder.append(" SELECT ").append(albumColumns).append(" FROM t8 inner join ")
                .append(fileTable).append(" ").append(fileTableAlias).append(" ON ").append(qualifyColumn(fileTable, "Id"))
                .append("=t8.FileLocalIds")
                .append(" where FileLocalIds!='' AND ").append(" (").append(fileStateColumn).append(" = ? OR ").append(fileStateColumn).append(" = ? OR ").append(fileStateColumn).append(" = ? ) AND t8.").append("Operation").append(" != ").append(Album.Operation.Delete.ordinal()).append(" UNION ");

        queryBuilder.append(" SELECT ").append(exploreColumnsFull).append(" FROM t4 inner join ")
                .append(fileTable).append(" ").append(fileTableAlias).append(" ON ").append(qualifyColumn(fileTable, "MediaFile"))
                .append("=t4.fileids")
                .append(" where fileids!='' AND ").append(" (").append(fileStateColumn).append(" = ? OR ").append(fileStateColumn).append(" = ? OR ").append(fileStateColumn).append(" = ? ) UNION ");

        // PersonaTable.Operation must differ from both Trashed and Hidden, and FaceTable.Operation
        // from Trashed; the bound values follow that order.
        queryBuilder.append(" Select ").append(personaColumnsFull).append(" from ").append("PersonaTable")
                .append(" inner join ").append("FaceTable").append(" ON ").append(qualifyColumn("FaceTable", "PersonaId"))
                .append("=").append(qualifyColumn("PersonaTable", "PersonaId"))
                .append(" inner join ").append(fileTable).append(" ").append(fileTableAlias).append(" ON ").append(qualifyColumn(fileTable, "MediaFile"))
                .append("=").append(qualifyColumn("FaceTable", "FileId"))
                .append(" where ").append(TextUtils.isEmpty(filterText) ? "" : (matchColumnName + " like ? AND "))
                .append(qualifyColumn("PersonaTable", "Operation")).append(" != ? AND ").append(qualifyColumn("PersonaTable", "Operation")).append(" != ? AND ").append(qualifyColumn("FaceTable", "Operation")).append(" != ? AND ").append(" (").append(fileStateColumn).append(" = ? OR ").append(fileStateColumn).append(" = ? OR ").append(fileStateColumn).append(" = ? )");

        return queryBuilder.toString();
    }

    // Builds four chained recursive CTEs that split the column on '"', ',', '[' and ']' in turn
    public final String buildSplitCte(int cteIndex, String selectColumn, String splitColumn, String filterText, String matchColumnName, String tableName) {
        StringBuilder cteBuilder = new StringBuilder();
        // Each level's base row keeps an empty split column and the input text plus the delimiter
        // as str; each recursive step takes the text before the next delimiter and keeps the rest.
        // SQLite's substr(str, 0, p) returns p-1 characters. For example, ["a","b"] split on the
        // quote gives [, a, comma, b and ], and the comma, [ and ] levels leave a and b plus empty
        // strings for the caller to drop.
        cteBuilder.append(cteIndex == 0 ? "WITH " : ", ").append("t").append(cteIndex + 1).append("(").append(selectColumn).append(", ").append(splitColumn).append(", str) AS ")
                .append("(SELECT ").append(selectColumn).append(", '', ").append(splitColumn).append("||'").append("\"").append("'")
                .append("  FROM ").append(tableName).append(" UNION ALL SELECT ").append(selectColumn).append(",")
                .append(" substr(str, 0, instr(str, '").append("\"").append("')),")
                .append(" substr(str, instr(str, '").append("\"").append("')+1) FROM t").append(cteIndex + 1).append(" WHERE str!=''")
                .append(TextUtils.isEmpty(filterText) ? "" : " and  " + matchColumnName + " like ?").append("), t").append((cteIndex + 2))
                .append("(").append(selectColumn).append(", ").append(splitColumn).append(", str) AS ")
                .append(" (SELECT ").append(selectColumn).append(", '', ").append(splitColumn).append("||','  FROM t").append(cteIndex + 1).append(" UNION ALL SELECT ").append(selectColumn).append(",")
                .append(" substr(str, 0, instr(str, ','))")
                .append(", substr(str, instr(str, ',')+1) FROM t")
                .append(cteIndex + 2).append(" WHERE str!=''), t").append((cteIndex + 3))
                .append("(").append(selectColumn).append(", ").append(splitColumn).append(", str) AS ")
                .append(" (SELECT ").append(selectColumn).append(", '', ").append(splitColumn).append("||'['  FROM t").append(cteIndex + 2).append(" UNION ALL SELECT ").append(selectColumn).append(",")
                .append(" substr(str, 0, instr(str, '['))")
                .append(", substr(str, instr(str, '[')+1) FROM t")
                .append(cteIndex + 3).append(" WHERE str!=''), t").append((cteIndex + 4))
                .append("(").append(selectColumn).append(", ").append(splitColumn).append(", str) AS ")
                .append(" (SELECT ").append(selectColumn).append(", '', ").append(splitColumn).append("||']'  FROM t").append(cteIndex + 3).append(" UNION ALL SELECT ").append(selectColumn).append(",")
                .append(" substr(str, 0, instr(str, ']'))")
                .append(", substr(str, instr(str, ']')+1) FROM t")
                .append(cteIndex + 4).append(" WHERE str!='')");
        // The fragment has no trailing comma or SELECT; the caller appends the next CTE or the
        // final query.
        return cteBuilder.toString();
    }

    public ExploreItem getPhotos(Context context, int limit, int page, String filterText, List<String> sequenceList) {
        SQLiteDatabase database = this.database.getDatabase(false);
        Cursor cursor = null;
        ExploreItem mediaFileList;
        try {
            String seqColumn = qualifyColumn(fileTable, "FileState");
            String inClause = toSqlList(sequenceList);
            // Here each branch has two leading columns followed by file.*, so every row carries
            // the full file record. The album branch has no TagGroup, so the union's first two
            // columns are named DisplayName and TagName.
            String tagQueries = buildTagUnionQuery("AlbumName, AlbumId, Operation", "AlbumName as DisplayName, AlbumId as TagName", "taggroup, displayname", "file.*", "'FamilyAndFriends' as taggroup, displayname", seqColumn, filterText, "displayname", "file");
            // The sequence filter matches on either MediaFile or Id and is dropped when inClause
            // is null. Grouping by name/file pair means a file matched under two names yields two
            // rows, and its id is added twice below.
            String queryString = "Select * from (" + tagQueries + ") " + ((inClause == null) ? "" : "where MediaFile in (" + inClause + " ) OR Id in (" + inClause + " ) ") + " group by " + "displayname" + " COLLATE NOCASE, " + "MediaFile";
            // filterText is bound without % wrapping, so each LIKE matches the whole value,
            // ignoring ASCII case.
            String[] params = TextUtils.isEmpty(filterText)
                    ? new String[]{String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()), String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(PersonaOperation.Hidden.getOperationCode()), String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode())}
                    : new String[]{filterText, filterText, String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()), filterText, String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(PersonaOperation.Hidden.getOperationCode()), String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode())};
            cursor = database.rawQuery(queryString, params);
            // Returns null when nothing matches, unlike the other methods; finally still closes
            // the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            mediaFileList = new ExploreItem();
            mediaFileList.displayName = "Photos";
            mediaFileList.tagName = "Photos";
            mediaFileList.fileIds = new ArrayList();
            do {
                MediaFile mediaFileItem = FileTable.fromCursor(cursor);
                // Falls back to the numeric id when fileId is empty; for example, fileId "" and id
                // 42 give "42", which matches the album branch's join on Id.
                String idOnDisc = TextUtils.isEmpty(mediaFileItem.fileId) ? String.valueOf(mediaFileItem.id) : mediaFileItem.fileId;
                mediaFileList.fileIds.add(idOnDisc);
                mediaFileList.setMediaFile(idOnDisc, mediaFileItem);
            } while (cursor.moveToNext());
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return mediaFileList;
    }

    public ExploreItem getPeople(Context context, List<String> excludePeopleList, @NonNull List<String> sequenceList) {
        SQLiteDatabase database = this.database.getDatabase(false);
        Cursor cursor = null;
        ExploreItem exploreItem;
        try {
            String personaNameColumn = qualifyColumn("PersonaTable", "DisplayName");
            String stateColumn = qualifyColumn(fileTable, "FileState");
            String untaggedQuery = "Select Distinct " + qualifyColumn("FaceTable", "PersonaId") + " from FaceTable INNER JOIN PersonaTable ON " + qualifyColumn("FaceTable", "PersonaId")
                    + "=" + qualifyColumn("PersonaTable", "PersonaId") + " WHERE " + qualifyColumn("PersonaTable", "Operation") + " != ? AND " + qualifyColumn("PersonaTable", "Operation") + " != ? AND " + qualifyColumn("FaceTable", "Operation") + " != ? AND " + qualifyColumn("FaceTable", "FileId") + " IN (" + toSqlList(sequenceList) + ")";

            // sequenceList is inlined through toSqlList. An empty list produces "IN (null)", which
            // matches no rows.
            // FaceTable's columns come last, and the cursor takes the last column of a name, so the
            // face's own Operation and State are the ones FaceMapper reads.
            String queryString = "Select PersonaTable.*, File.*, FaceTable.* from FaceTable INNER JOIN PersonaTable"
                    + " ON " + qualifyColumn("FaceTable", "PersonaId") + "=" + qualifyColumn("PersonaTable", "PersonaId")
                    + " INNER JOIN " + fileTable + " ON FileId=" + qualifyColumn(fileTable, "MediaFile")
                    + " WHERE " + qualifyColumn("PersonaTable", "Operation") + " != ? AND " + qualifyColumn("PersonaTable", "Operation") + " != ? "
                    + "AND " + qualifyColumn("FaceTable", "Operation") + " != ? AND " + qualifyColumn("FaceTable", "FileId") + " IN (" + toSqlList(sequenceList) + ") "
                    + "AND  (" + stateColumn + " = ? OR " + stateColumn + " = ? OR " + stateColumn + " = ? )"
                    + " ORDER BY " + personaNameColumn + " IS NULL ASC, " + personaNameColumn + " COLLATE NOCASE ASC";

            // Binds Trashed, Hidden and Trashed for the persona and face operation tests, then the
            // three file states.
            cursor = database.rawQuery(queryString, new String[]{String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(PersonaOperation.Hidden.getOperationCode()), String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode())});
            exploreItem = new ExploreItem();
            exploreItem.displayName = "People";
            exploreItem.tagName = "People";
            if ((cursor != null) && cursor.moveToFirst()) {
                Map<String, Persona> personaMap = new HashMap();
                do {
                    // Both PersonaTable and FaceTable have a PersonaId column, and the join
                    // condition makes them equal, so either one gives the grouping key.
                    String personaIdValue = cursor.getString(cursor.getColumnIndex("PersonaId"));
                    Persona personaItem;
                    if (personaMap.containsKey(personaIdValue)) {
                        personaItem = personaMap.get(personaIdValue);
                    } else {
                        // The persona is built from the first row for its id; later rows for that
                        // id only add faces.
                        personaItem = PersonaDatabase.personaFromCursor(context, cursor);
                        personaItem.setFaces(new ArrayList());
                        personaMap.put(personaIdValue, personaItem);
                    }
                    // Each joined row is one face, so a persona gets one face per row that passes
                    // the filters.
                    personaItem.addFace(FaceMapper.fromCursor(cursor));
                } while (cursor.moveToNext());
                exploreItem.groups = new ArrayList(personaMap.values());
                // This sort replaces the SQL order: named personas come before unnamed ones (null
                // or empty), and each set is ordered by getTotalFaces descending. For example,
                // named A with 3, named B with 5 and unnamed C with 10 give B, A, C.
                Collections.sort((List) exploreItem.groups, (textA, textB) -> {
                    Persona firstItem = (Persona) textA;
                    Persona secondItem = (Persona) textB;
                    boolean firstEmpty = TextUtils.isEmpty(firstItem.displayName);
                    boolean secondEmpty = TextUtils.isEmpty(secondItem.displayName);
                    return (firstEmpty && secondEmpty) ? Integer.compare(secondItem.getTotalFaces(), firstItem.getTotalFaces()) : (firstEmpty ? 1 : (secondEmpty ? -1 : Integer.compare(secondItem.getTotalFaces(), firstItem.getTotalFaces())));
                });
                return exploreItem;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return exploreItem;
    }

    /**
     * Joins with a dot; qualifyColumn(fileTable, "FileState") gives "FileDb.File.FileState".
     */
    public final String qualifyColumn(String tableName, String columnName) {
        return tableName + "." + columnName;
    }
}
