/*
 * Content-provider URIs and column names for the three family-extension tables. Each nested class
 * pairs one table's content URI, built from the shared authority plus the table name, with the
 * string constants used as that table's column keys.
 */
package com.zaldanor.qinziparent.familyExtension.data;

import android.net.Uri;

/**
 * ZDProvider各表的列名和地址（authority为com.zaldanor.qinziparent.provider.data）
 */
public class ZDColumns {

    /**
     * Every CONTENT_URI below is built from this value, so it must match the authority the
     * provider is registered under. Changing it alone breaks all three tables.
     */
    private static final String AUTHORITY = "com.zaldanor.qinziparent.provider.data";

    /**
     * 下载记录表download_video_info
     */
    public static final class DownloadVideoInfoColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download_video_info");

        /**
         * The stored column names are the string values. Some Java constant names differ from them
         * (MLENTH holds "mlength", SHAREUrl holds "shareurl"), so code must use the constants
         * rather than guess from the names.
         */
        public static final String MATERIALID = "materialid";
        public static final String FLAG = "flag";
        public static final String DOWNLOADSTATE = "downloadstate";
        public static final String NAME = "name";
        public static final String ISADDMUSIC = "isaddmusic";
        public static final String MLENTH = "mlength";
        public static final String CODE = "code";
        public static final String MSIZE = "msize";
        public static final String INTRO = "intro";
        /**
         * Progress percentage column, 0–100 as produced by BibleCCListItem.
         */
        public static final String DOWNPROGRESS = "downprogress";
        public static final String BOXID = "boxid";
        public static final String CATALOG = "catalog";
        public static final String BOXNAME = "boxname";
        public static final String TAG = "tag";
        /**
         * Holds one or more account ids joined with '#', as written by Utils.tongbu. To match a
         * single account, the value has to be split or searched, because testing it for equality
         * fails once the value is shared.
         */
        public static final String USERACCOUNT = "useraccount";
        public static final String AUTHOR_ID = "author_id";
        public static final String AUTHOR_FOLLOW = "author_follow";
        public static final String AUTHOR_NAME = "author_name";
        public static final String AUTHOR_PIC = "author_pic";
        public static final String AUTHOR_ISFOLLOW = "author_isfollow";
        public static final String AUTHOR_ISLIKE = "author_islike";
        public static final String LAUDNUM = "laudnum";
        public static final String COLLECTION_COUNT = "collection_count";
        public static final String ISCOLLECTION = "iscollection";
        public static final String PLAYCOUNT = "playcount";
        public static final String SALEPRICE = "saleprice";
        public static final String FILEPATH = "filepath";
        public static final String SUBCATEGORYID = "subcategoryid";
        public static final String TEACHERID = "teacherid";
        public static final String SHAREUrl = "shareurl";
        public static final String PICURL = "picurl";
    }

    /**
     * 播放记录表parent_list_info
     */
    public static final class ParentListInfoColumns {
        /**
         * Play-history table. It shares several column names with the download table, but its
         * author and count columns are spelled differently (authorname vs author_name, play_count
         * vs playcount), so the two classes' constants are not interchangeable.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/parent_list_info");

        public static final String MATERIALID = "materialid";
        public static final String TITLE = "title";
        public static final String TITLEPIC = "titlepic";
        public static final String INTRO = "intro";
        public static final String LIKE_COUNT = "like_count";
        public static final String PLAY_COUNT = "play_count";
        public static final String MATERIALTYPE = "materialtype";
        public static final String FILEPATH = "filepath";
        public static final String MSIZE = "msize";
        public static final String CATALOG = "catalog";
        public static final String AGEGROUP = "agegroup";
        public static final String CREATEDATE = "createdate";
        public static final String CONTENT = "content";
        public static final String MLENGTH = "mlength";
        public static final String GOODID = "goodid";
        public static final String CODE = "code";
        public static final String GOODNAME = "goodname";
        public static final String BOXINTRO = "boxintro";
        public static final String TAG = "tag";
        public static final String SALE_PRICE = "sale_price";
        /**
         * Uses the same '#'-joined format as the download table's account column.
         */
        public static final String USERACCOUNT = "useraccount";
        /**
         * Stores yyyy-MM-dd text, so sorting the strings also sorts by date.
         */
        public static final String PLAYDATE = "playdate";
        public static final String AUTHORNAME = "authorname";
        public static final String AUTHORID = "authorid";
        public static final String AUTHORPIC = "authorpic";
        public static final String ISFOLLOW = "isfollow";
        public static final String ISLIKE = "islike";
        public static final String FOLLOWCOUNT = "followcount";
        public static final String COLLECTION_COUNT = "collection_count";
        public static final String ISCOLLECTION = "iscollection";
        public static final String LRCPATH = "lrcpath";
    }

    /**
     * 作者中心表AuthorCenterlist
     */
    public static final class AuthorCenterlist {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/AuthorCenterlist");

        public static final String TITLE = "title";
        public static final String MEDIA_INFO = "media_info";
        public static final String MEDIA_PATH = "media_path";
        public static final String MEDIA_PIC = "media_pic";
        public static final String ACCOUNT = "account";
        public static final String MEDIA_SIZE = "media_size";
        public static final String AUTHORID = "authorid";
        public static final String CREATE_TIME = "create_time";
        /**
         * The constant's name and the stored column name "media_time" are spelled differently;
         * queries must use the constant.
         */
        public static final String MEDIA_TIEM = "media_time";
    }
}
