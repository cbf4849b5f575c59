/*
 * Exposes three SQLite tables (downloaded videos, parent-school items and author-center entries)
 * to other components through ContentResolver calls. Each of query, insert, delete and update maps
 * the incoming Uri to a table name through sUriMatcher, runs the matching SQLiteDatabase call on
 * the shared mOpenHelper, then sends a change notification so cursors watching that Uri reload.
 * mOpenHelper is built in onCreate and can be swapped later by InitDB, and every operation reads
 * whatever helper is current at call time. The nested helper owns the schema and rebuilds it from
 * scratch on any version change.
 */
package com.zaldanor.qinziparent.familyExtension.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.util.Utils;

/**
 * Serves three SQLite tables in ZhuDou.db through the "com.zaldanor.qinziparent.provider.data"
 * authority. Only the three paths registered below are matched, and any other Uri throws
 * IllegalArgumentException in every operation.
 */
public class ZDProvider extends ContentProvider {
    /**
     * Of these match codes, only TYPE_DOWNLOAD_VIDEO_INFO, TYPE_PARENT_INFO and STORY_UNPUBLISHED
     * are registered in the static block below, so they are the only codes sUriMatcher.match can
     * return besides NO_MATCH.
     */
    private static final int TYPE_USERINFO = 1000;
    private static final int TYPE_BIBLE_COLUMNS_INFO = 1001;
    private static final int TYPE_BIBLE_INFO_LIST = 1002;

    private static final int TYPE_DOWNLOAD_VIDEO_INFO = 1003;
    private static final int TYPE_PARENT_INFO = 1005;

    private static final int TYPE_CITY_INFO = 1007;
    private static final int TYPE_VEDIO_ONMAND = 1009;
    private static final int TYPE_ACTIVITYORDER_LIST = 1010;
    private static final int VEDIO_PAYMENT = 1011;
    private static final int ACTIVITY_ORDER = 1012;
    private static final int TYPE_ACTIVITY_INFO = 1004;
    private static final int TYPE_COLLECTION_INFO = 1006;
    private static final int TYPE_BINNER_INFO = 1008;
    private static final int STORY_UNPUBLISHED = 1013;
    private static final int ALIYMESSAGE = 1014;
    private static final int GAMEDATA = 1015;
    private DatabaseHelper mOpenHelper;

    /**
     * The root code NO_MATCH (-1) is what match returns for any Uri without an addURI entry, and
     * that value falls through to the default branch of every switch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        //所有的下载视频----文件夹
        sUriMatcher.addURI("com.zaldanor.qinziparent.provider.data", "download_video_info", TYPE_DOWNLOAD_VIDEO_INFO);
        //家长学校列表
        sUriMatcher.addURI("com.zaldanor.qinziparent.provider.data", "parent_list_info", TYPE_PARENT_INFO);

        //作者中心
        sUriMatcher.addURI("com.zaldanor.qinziparent.provider.data", "AuthorCenterlist", STORY_UNPUBLISHED);
    }

    /**
     * Returning true tells the system the provider loaded; the database file itself is not opened
     * here but on the first getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        // The DbHelper will decide to open, create or upgrade the database
        // when needed.
        InitDB(Constant.CURRENT_USER_DB_NAME);
        return true;
    }

    /**
     * Replaces the helper used by every later query, insert, delete and update; the database name
     * is fixed inside DatabaseHelper, so the account argument does not select a different file.
     */
    public void InitDB(String account) {
        mOpenHelper = new DatabaseHelper(getContext(), account);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Stays null for every table, so query results are never grouped.
        String groupBy = null;
        String orderBy = sortOrder;

        switch (sUriMatcher.match(uri)) {
            case TYPE_DOWNLOAD_VIDEO_INFO:
                qb.setTables("download_video_info");
                break;
            case TYPE_PARENT_INFO:
                qb.setTables("parent_list_info");
                break;
            case STORY_UNPUBLISHED:
                qb.setTables("AuthorCenterlist");
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Opening is deferred to this point, so onCreate or onUpgrade of the helper can run here
        // on the first call after install or a version change.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // DISTINCT only collapses rows whose projected columns are all equal: two rows with the
        // same MATERIALID queried with projection {MATERIALID} come back as one row, while a null
        // projection includes the unique _id and so removes nothing.
        qb.setDistinct(true);
        // Perform the query against the database
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                groupBy, null, orderBy);

        // Tell the cursor what Uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every Uri, so no MIME type is reported for any of the tables.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            // A null values map returns null before the database is opened, so nothing is written
            // and no notification is sent.
            return null;
        }
        // Modifies a copy of the input Map
        ContentValues values2 = new ContentValues(values);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Each branch sets table and URL or throws, so the empty string is never passed to insert.
        String table = "";
        Uri URL = null;
        // The author center table notifies on the request Uri, the others on the new row's Uri
        boolean notifyRowUri = false;
        switch (sUriMatcher.match(uri)) {
            case TYPE_DOWNLOAD_VIDEO_INFO:
                table = "download_video_info";
                URL = ZDColumns.DownloadVideoInfoColumns.CONTENT_URI;
                notifyRowUri = true;
                break;
            case TYPE_PARENT_INFO:
                table = "parent_list_info";
                URL = ZDColumns.ParentListInfoColumns.CONTENT_URI;
                notifyRowUri = true;
                break;

            case STORY_UNPUBLISHED:
                table = "AuthorCenterlist";
                URL = ZDColumns.AuthorCenterlist.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // SQLiteDatabase.insert returns -1 when the row cannot be written, which the check below
        // treats as failure.
        long rowId = db.insert(table, null, values2);
        // If the insert succeeded
        if (rowId > 0) {
            // Append the desired row to the Uri
            Uri uri2 = ContentUris.withAppendedId(URL, rowId);

            // Send out a notification that we've added a new item to it
            getContext().getContentResolver().notifyChange(notifyRowUri ? uri2 : uri, null);

            // For example, a successful insert into download_video_info that gets rowId 7 returns
            // the table's CONTENT_URI with "/7" appended, and that same Uri is the one notified;
            // an AuthorCenterlist insert returns the row Uri but notifies the request Uri instead.
            return uri2;
        }
        // If the insert didn't succeed, then the rowId is <= 0
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection is passed straight through, and SQLiteDatabase.delete then removes
        // every row of the table and returns how many were removed.
        String finalSelection = selection;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        String table = "";
        int count;

        switch (sUriMatcher.match(uri)) {
            // delete download video info
            case TYPE_DOWNLOAD_VIDEO_INFO:
                    table = "download_video_info";
                count = db.delete(table, finalSelection, selectionArgs);
                break;
            case TYPE_PARENT_INFO:
                count = db.delete("parent_list_info",finalSelection,selectionArgs);
                break;
            case  STORY_UNPUBLISHED:
                count = db.delete("AuthorCenterlist",finalSelection,selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The notification goes out after any matched delete, even when count is zero, and always
        // on the request Uri rather than on row Uris.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        String table = "";
        // Every matched branch overwrites count and the default throws, so the initial zero is
        // never what gets returned.
        int count = 0;

        switch (sUriMatcher.match(uri)) {
            case TYPE_DOWNLOAD_VIDEO_INFO:
                table = "download_video_info";
                // As with delete, a null selection makes the update apply to every row of the
                // table; the returned count is the number of rows changed.
                count = db.update(table, values, selection, selectionArgs);
                break;
            case TYPE_PARENT_INFO:
                count = db.update("parent_list_info", values, selection, selectionArgs);
                break;
            case STORY_UNPUBLISHED:
                count = db.update("AuthorCenterlist", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Sent after any matched update, including when no row matched the selection.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Every DatabaseHelper instance opens this same file, whatever account string it was
         * given.
         */
        private final static String DATABASE_NAME = "ZhuDou.db";

        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
         * drops and recreates the tables, so all stored rows are lost.
         */
        private final static int DATABASE_VERSION = 16;


        /**
         * The account parameter is not passed to super, so only DATABASE_NAME and DATABASE_VERSION
         * decide which file is opened and whether it is upgraded.
         */
        DatabaseHelper(Context context, String account) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not yet exist, or when onUpgrade calls it
            // after dropping tables. Each table gets an autoincrement _id, which is the row id
            // that insert appends to the content Uri.
            db.execSQL(
                    "CREATE TABLE download_video_info ("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + ZDColumns.DownloadVideoInfoColumns.MATERIALID + " LONG,"
                            + ZDColumns.DownloadVideoInfoColumns.FLAG + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.DOWNLOADSTATE + " INTEGER DEFAULT 0,"
                            + ZDColumns.DownloadVideoInfoColumns.NAME + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.ISADDMUSIC + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.MLENTH + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.CODE + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.MSIZE + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.INTRO + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.DOWNPROGRESS + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.BOXID + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.CATALOG + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.BOXNAME + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.TAG + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.USERACCOUNT + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.AUTHOR_ID + " LONG,"
                            + ZDColumns.DownloadVideoInfoColumns.AUTHOR_FOLLOW + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.AUTHOR_NAME + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.AUTHOR_PIC + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.AUTHOR_ISFOLLOW + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.AUTHOR_ISLIKE + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.LAUDNUM + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.COLLECTION_COUNT + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.ISCOLLECTION + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.PLAYCOUNT + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.SALEPRICE + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.FILEPATH + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.SUBCATEGORYID + " LONG,"
                            + ZDColumns.DownloadVideoInfoColumns.TEACHERID + " INTEGER,"
                            + ZDColumns.DownloadVideoInfoColumns.SHAREUrl + " TEXT,"
                            + ZDColumns.DownloadVideoInfoColumns.PICURL + " TEXT"
                            + ");");

            // The column names come from ZDColumns, so renaming a constant there changes the
            // schema built here but not that of an existing database until the version is raised.
            db.execSQL("CREATE TABLE parent_list_info ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ZDColumns.ParentListInfoColumns.MATERIALID + " LONG,"
                    + ZDColumns.ParentListInfoColumns.TITLE + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.TITLEPIC + " TEXT,"
                    + ZDColumns.ParentListInfoColumns. INTRO + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.LIKE_COUNT + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.PLAY_COUNT + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.MATERIALTYPE + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.FILEPATH + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.MSIZE + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.CATALOG + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.AGEGROUP + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.CREATEDATE + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.CONTENT + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.MLENGTH + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.GOODID + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.CODE + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.GOODNAME + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.BOXINTRO + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.TAG + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.SALE_PRICE + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.USERACCOUNT + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.PLAYDATE + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.AUTHORNAME + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.AUTHORID + " LONG,"
                    + ZDColumns.ParentListInfoColumns.AUTHORPIC + " TEXT,"
                    + ZDColumns.ParentListInfoColumns.ISFOLLOW + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.ISLIKE + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.FOLLOWCOUNT + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.COLLECTION_COUNT + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.ISCOLLECTION + " INTEGER,"
                    + ZDColumns.ParentListInfoColumns.LRCPATH + " TEXT"
                    + ");");

            // This table is the one whose inserts notify the request Uri rather than the new row's
            // Uri.
            db.execSQL("CREATE TABLE AuthorCenterlist ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ZDColumns.AuthorCenterlist.TITLE + " TEXT,"
                    + ZDColumns.AuthorCenterlist.MEDIA_INFO + " TEXT,"
                    + ZDColumns.AuthorCenterlist.MEDIA_PATH + " TEXT,"
                    + ZDColumns.AuthorCenterlist.MEDIA_PIC + " TEXT,"
                    + ZDColumns.AuthorCenterlist.ACCOUNT + " TEXT,"
                    + ZDColumns.AuthorCenterlist.MEDIA_SIZE + " LONG,"
                    + ZDColumns.AuthorCenterlist.AUTHORID + " INTEGER,"
                    + ZDColumns.AuthorCenterlist.CREATE_TIME + " TEXT,"
                    + ZDColumns.AuthorCenterlist.MEDIA_TIEM + " TEXT"
                    + ");");
        }

        /**
         * Called for any stored version lower than DATABASE_VERSION; it does not migrate data but
         * rebuilds the schema, so the old and new version numbers only appear in the log line
         * below.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Utils.LogLock("数据库升级" + oldVersion + "----------------"+newVersion);
            if (db != null) {
                // sqlite_sequence is excluded because SQLite maintains it for AUTOINCREMENT and
                // does not allow it to be dropped; every other table name in sqlite_master is
                // returned.
                Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The name comes from sqlite_master and is dropped as-is, so each table
                        // the query lists is removed before the schema is rebuilt.
                        db.execSQL("DROP TABLE " + cursor.getString(0));
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Recreates the three tables empty, so after an upgrade every query returns no rows
            // until data is inserted again.
            onCreate(db);
        }
    }

}
