/*
 * Reads and writes two content-provider tables through the ContentResolver: download rows under
 * DownloadVideoInfoColumns and play-list rows under ParentListInfoColumns. Each reader copies
 * cursor columns by name into DownloadStruct or ParentCCStruct fields, and each add or update
 * method copies the same fields back into ContentValues, so a table's reader and writer column
 * lists must change together. Single-row lookups, updates and deletes select by material id; the
 * two author methods select by author id instead. The list readers filter rows in Java by download
 * state, flag or catalog, and by matching the current user against the '#'-separated userAccount
 * column. Every query closes its cursor in a finally block.
 */
package com.zaldanor.qinziparent.familyExtension.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.ZDColumns.DownloadVideoInfoColumns;
import com.zaldanor.qinziparent.familyExtension.data.ZDColumns.ParentListInfoColumns;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct.DownloadStruct;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct.ParentCCStruct;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZhuDouDB {
	/**
	 * Read only by AddParentListInfoData and AddDownloadListData; every other method uses the
	 * Context passed to it as a parameter, which shadows this field.
	 */
	private Context context;

	/**
	 * Cached instance returned by getInstance; once set, it keeps the Context from the call that
	 * created it.
	 */
	private static ZhuDouDB mZhuDouDB;

	/**
	 * Public, so code can also build separate instances that bypass the cached one in getInstance
	 * and hold their own Context.
	 */
	public ZhuDouDB(Context context) {
		this.context = context;
	}

	/**
	 * The first call builds the instance from its context. Later calls return that same object and
	 * ignore the context they pass, so the add methods keep writing through the first caller's
	 * Context.
	 */
	public static ZhuDouDB getInstance(Context context) {
		if (mZhuDouDB == null) {
			mZhuDouDB = new ZhuDouDB(context);
		}
		return mZhuDouDB;
	}

	/**
	 * 获取下载信息
	 * 
	 * @param context
	 * @param materialId
	 * @return
	 */
	public DownloadStruct GetDownloadStruct(Context context, String materialId) {
		// Looks up download rows by material id and returns one filled DownloadStruct. It returns
		// null when the resolver gives no cursor or no row matches.
		Cursor cursor = null;
		DownloadStruct downloadStruct = null;
		try {
			String where = DownloadVideoInfoColumns.MATERIALID + " =?";
			// String.valueOf on a String-typed null yields the text "null", so a null id searches
			// for that literal text and does not match every row.
			String[] whereArgs = new String[] { String.valueOf(materialId) };
			cursor = context.getContentResolver().query(
					DownloadVideoInfoColumns.CONTENT_URI, null, where, whereArgs,
					null);

			// Returning here still runs the finally block, which skips the close because cursor is
			// null.
			if (cursor == null) {
				return null;
			}

			if (cursor.getCount() != 0) {
				// A new struct is built for each row and replaces the previous one. If two rows
				// share the material id, the struct from the row read last is returned.
				while (cursor.moveToNext()) {
					downloadStruct = new DownloadStruct();

					// getColumnIndexOrThrow throws IllegalArgumentException when the provider
					// lacks a column. The exception leaves the method, but the finally block still
					// closes the cursor.
					downloadStruct.materialid = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.MATERIALID));
					downloadStruct.downloadstate = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.DOWNLOADSTATE));
					downloadStruct.flag = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.FLAG));
					downloadStruct.name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.NAME));
					// The ISADDMUSIC column is read into isdownfrom_collection. The add and update
					// methods write the same pair, and GetDownloadStructType tests this value
					// against 1.
					downloadStruct.isdownfrom_collection = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.ISADDMUSIC));
					downloadStruct.mLength = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.MLENTH));

					downloadStruct.picUrl = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.PICURL));
					downloadStruct.sharePlayUrl = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.SHAREUrl));

					downloadStruct.code = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.CODE));
					downloadStruct.intro = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.INTRO));
					downloadStruct.mSize = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.MSIZE));
					downloadStruct.downProgress = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.DOWNPROGRESS));
					downloadStruct.boxid = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.BOXID));
					downloadStruct.boxname = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.BOXNAME));
					downloadStruct.tv_tag = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.TAG));

					downloadStruct.userAccount = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.USERACCOUNT));

					downloadStruct.catalog = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.CATALOG));

					downloadStruct.author_name = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_NAME));
					downloadStruct.author_pic = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_PIC));
					downloadStruct.author_id = cursor.getLong(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ID));
					downloadStruct.author_follow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_FOLLOW));
					downloadStruct.isFollow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ISFOLLOW));
					downloadStruct.isLike = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ISLIKE));
					downloadStruct.author_likenums = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.LAUDNUM));
					downloadStruct.collection_count = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.COLLECTION_COUNT));
					downloadStruct.is_collection = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.ISCOLLECTION));
					downloadStruct.playcount = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.PLAYCOUNT));
					
					downloadStruct.sale_price = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.SALEPRICE));
					
					downloadStruct.filepath = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.FILEPATH));
					downloadStruct.subcategory_id = cursor.getLong(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.SUBCATEGORYID));
					downloadStruct.teacher_id = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.TEACHERID));
				}
			}
		} finally {
			// Closing in finally releases the cursor on every path: a normal return, the early
			// null return, or an exception from a column lookup.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		// Still null here when the cursor had zero rows, so callers must handle null for both "no
		// cursor" and "not found".
		return downloadStruct;
	}

	/**
	 * 查询在播放列表中有无该节目
	 * 
	 * @param context
	 * @param materialId
	 * @return
	 */
	public boolean ParentColumnsExist(Context context, String materialId) {
		// Reports whether any play-list row has this material id, going only by the row count. A
		// null cursor is treated as absent.
		Cursor cursor = null;
		boolean b = false;
		try {
			String where = ParentListInfoColumns.MATERIALID + " =?";
			String[] whereArgs = new String[] { String.valueOf(materialId) };
			cursor = context.getContentResolver().query(
					ParentListInfoColumns.CONTENT_URI, null, where, whereArgs, null);
			if (cursor == null) {
				return false;
			}
			// Any count above zero gives true, so duplicate rows for one id also give true.
			if (cursor.getCount() != 0) {
				b = true;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return b;
	}

	/**
	 * 获取播放信息
	 * 
	 * @param context
	 * @param materialId
	 * @return
	 */

	public ParentCCStruct GetParent(Context context, String materialId) {
		// Same lookup shape as GetDownloadStruct, but against the play-list table. The last
		// matching row wins, and null is returned when nothing matches.
		Cursor cursor = null;
		ParentCCStruct parentCCStruct = null;
		try {
			String where = ParentListInfoColumns.MATERIALID + " =?";
			String[] whereArgs = new String[] { String.valueOf(materialId) };
			cursor = context.getContentResolver().query(
					ParentListInfoColumns.CONTENT_URI, null, where, whereArgs, null);

			if (cursor == null) {
				return null;
			}

			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					// PLAY_COUNT is not copied here, so play_count stays at the struct's default.
					// GetHistoryplay is the only reader that fills it.
					parentCCStruct = new ParentCCStruct();
					parentCCStruct.materialId = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.MATERIALID));
					parentCCStruct.title = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.TITLE));
					parentCCStruct.media_pic = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.TITLEPIC));
					parentCCStruct.intro = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.INTRO));
					parentCCStruct.materialType = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.MATERIALTYPE));
					parentCCStruct.filePath = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.FILEPATH));
					parentCCStruct.mSize = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.MSIZE));
					parentCCStruct.catalog = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.CATALOG));
					parentCCStruct.ageGroup = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.AGEGROUP));
					parentCCStruct.createDate = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.CREATEDATE));
					parentCCStruct.content = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.CONTENT));
					parentCCStruct.mLength = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.MLENGTH));
					parentCCStruct.goodId = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.GOODID));
					parentCCStruct.goodName = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.GOODNAME));
					parentCCStruct.code = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.CODE));
					parentCCStruct.lrc_path = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.LRCPATH));
					parentCCStruct.box_intro = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.BOXINTRO));
					parentCCStruct.sale_price = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.SALE_PRICE));
					parentCCStruct.tag = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.TAG));

					parentCCStruct.userAccount = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.USERACCOUNT));
					parentCCStruct.playdate = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.PLAYDATE));

					parentCCStruct.author_name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.AUTHORNAME));
					parentCCStruct.author_id = cursor.getLong(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.AUTHORID));
					parentCCStruct.author_pic = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.AUTHORPIC));
					parentCCStruct.author_follow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.FOLLOWCOUNT));

					parentCCStruct.isLike = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.ISLIKE));
					parentCCStruct.isFollow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.ISFOLLOW));
					parentCCStruct.like_count = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.LIKE_COUNT));
					parentCCStruct.is_collection = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.ISCOLLECTION));
					parentCCStruct.collection_count = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.COLLECTION_COUNT));
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return parentCCStruct;
	}

	/**
	 * 清空ParentColumns列表中某一项
	 * 
	 * @param context
	 * @param materialId
	 * @return
	 */
	public long clearParentColumnsListInfoData(Context context, String materialId) {
		// Deletes every play-list row with this material id and returns how many rows went. It
		// returns 0 for a null cursor, no match, or any exception.
		Cursor cursor = null;
		try {
			// The inner try turns any exception into a logged 0 result. The outer finally still
			// closes the query cursor on that path.
			try {
				String where = ParentListInfoColumns.MATERIALID + " =?";
				String[] whereArgs = new String[] { String.valueOf(materialId) };
				cursor = context.getContentResolver().query(
						ParentListInfoColumns.CONTENT_URI, null, where, whereArgs,
						null);
				if (cursor == null) {
					return 0;
				}
				// The query runs first only to decide whether to delete. The delete then reuses
				// the same selection and arguments, so it removes all matching rows, not just one.
				if (cursor.getCount() != 0) {
					int columns = context.getContentResolver().delete(
							ParentListInfoColumns.CONTENT_URI, where, whereArgs);
					return columns;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		// Reached when the query returned a cursor with zero rows.
		return 0;
	}

	/**
	 * 添加ParentColumns播放信息
	 */
	public long AddParentListInfoData(ParentCCStruct parentCCStruct) {

		// Inserts a new play-list row from every mapped field. It does not check for an existing
		// row with this material id; ParentColumnsExist and UpdateParentColumnsListInfoData handle
		// that case.
		ContentValues values = new ContentValues();
		values.put(ParentListInfoColumns.MATERIALID,
				parentCCStruct.materialId);
		values.put(ParentListInfoColumns.TITLE, parentCCStruct.title);
		values.put(ParentListInfoColumns.TITLEPIC, parentCCStruct.media_pic);
		values.put(ParentListInfoColumns.INTRO, parentCCStruct.intro);
		values.put(ParentListInfoColumns.MATERIALTYPE,
				parentCCStruct.materialType);
		values.put(ParentListInfoColumns.FILEPATH, parentCCStruct.filePath);
		values.put(ParentListInfoColumns.MSIZE, parentCCStruct.mSize);
		values.put(ParentListInfoColumns.CATALOG, parentCCStruct.catalog);
		// AGEGROUP is written only on insert. UpdateParentColumnsListInfoData leaves this column
		// as it was.
		values.put(ParentListInfoColumns.AGEGROUP, parentCCStruct.ageGroup);
		values.put(ParentListInfoColumns.CREATEDATE, parentCCStruct.createDate);
		values.put(ParentListInfoColumns.CONTENT, parentCCStruct.content);
		values.put(ParentListInfoColumns.MLENGTH, parentCCStruct.mLength);
		values.put(ParentListInfoColumns.GOODID, parentCCStruct.goodId);
		values.put(ParentListInfoColumns.GOODNAME, parentCCStruct.goodName);
		values.put(ParentListInfoColumns.CODE, parentCCStruct.code);
		values.put(ParentListInfoColumns.LRCPATH, parentCCStruct.lrc_path);
		values.put(ParentListInfoColumns.BOXINTRO, parentCCStruct.box_intro);
		values.put(ParentListInfoColumns.TAG, parentCCStruct.tag);
		// PLAY_COUNT is also written only here. GetHistoryplay reads it back, while GetParent and
		// the update method do not touch it.
		values.put(ParentListInfoColumns.PLAY_COUNT, parentCCStruct.play_count);
		values.put(ParentListInfoColumns.LIKE_COUNT, parentCCStruct.like_count);
		values.put(ParentListInfoColumns.SALE_PRICE, parentCCStruct.sale_price);

		values.put(ParentListInfoColumns.USERACCOUNT,
				parentCCStruct.userAccount);
		values.put(ParentListInfoColumns.PLAYDATE, parentCCStruct.playdate);

		values.put(ParentListInfoColumns.AUTHORNAME, parentCCStruct.author_name);
		values.put(ParentListInfoColumns.AUTHORID, parentCCStruct.author_id);
		values.put(ParentListInfoColumns.AUTHORPIC, parentCCStruct.author_pic);

		values.put(ParentListInfoColumns.ISLIKE, parentCCStruct.isLike);
		values.put(ParentListInfoColumns.ISFOLLOW, parentCCStruct.isFollow);
		values.put(ParentListInfoColumns.FOLLOWCOUNT,
				parentCCStruct.author_follow);

		values.put(ParentListInfoColumns.ISCOLLECTION,
				parentCCStruct.is_collection);
		values.put(ParentListInfoColumns.COLLECTION_COUNT,
				parentCCStruct.collection_count);

		// Uses the Context stored when the instance was built, not a caller's context, because
		// this method takes none.
		Uri uri = context.getContentResolver().insert(
				ParentListInfoColumns.CONTENT_URI, values);

		if (uri != null) {
			// parseId reads the trailing numeric segment of the returned uri. For example, a uri
			// ending in /42 gives 42, while a negative result and a null uri both give -1.
			long id = ContentUris.parseId(uri);
			if (id < 0) {
				return -1;
			}
			return id;
		}
		return -1;
	}

	/**
	 * 修改下载列表信息
	 */
	public long UpdateDownloadColumnsListInfoData(DownloadStruct struct,
			Context context) {
		// Overwrites every mapped download column of the rows whose material id equals
		// struct.materialid, including MATERIALID itself with the same value. Unlike
		// AddDownloadListData, it stores the struct's isdownfrom_collection.
		ContentValues values = new ContentValues();

		values.put(DownloadVideoInfoColumns.MATERIALID, struct.materialid);
		values.put(DownloadVideoInfoColumns.DOWNLOADSTATE, struct.downloadstate);
		values.put(DownloadVideoInfoColumns.FLAG, struct.flag);
		values.put(DownloadVideoInfoColumns.NAME, struct.name);
		values.put(DownloadVideoInfoColumns.ISADDMUSIC,
				struct.isdownfrom_collection);
		values.put(DownloadVideoInfoColumns.MLENTH, struct.mLength);
		values.put(DownloadVideoInfoColumns.PICURL, struct.picUrl);
		values.put(DownloadVideoInfoColumns.SHAREUrl, struct.sharePlayUrl);
		values.put(DownloadVideoInfoColumns.INTRO, struct.intro);
		values.put(DownloadVideoInfoColumns.MSIZE, struct.mSize);
		values.put(DownloadVideoInfoColumns.CODE, struct.code);
		values.put(DownloadVideoInfoColumns.DOWNPROGRESS, struct.downProgress);
		values.put(DownloadVideoInfoColumns.BOXID, struct.boxid);
		values.put(DownloadVideoInfoColumns.BOXNAME, struct.boxname);
		values.put(DownloadVideoInfoColumns.TAG, struct.tv_tag);
		values.put(DownloadVideoInfoColumns.USERACCOUNT, struct.userAccount);
		values.put(DownloadVideoInfoColumns.CATALOG, struct.catalog);

		values.put(DownloadVideoInfoColumns.AUTHOR_ID, struct.author_id);
		values.put(DownloadVideoInfoColumns.AUTHOR_FOLLOW,
				struct.author_follow);
		values.put(DownloadVideoInfoColumns.AUTHOR_NAME, struct.author_name);
		values.put(DownloadVideoInfoColumns.AUTHOR_PIC, struct.author_pic);
		values.put(DownloadVideoInfoColumns.AUTHOR_ISFOLLOW, struct.isFollow);
		values.put(DownloadVideoInfoColumns.AUTHOR_ISLIKE, struct.isLike);
		values.put(DownloadVideoInfoColumns.LAUDNUM, struct.author_likenums);
		values.put(DownloadVideoInfoColumns.COLLECTION_COUNT,
				struct.collection_count);
		values.put(DownloadVideoInfoColumns.ISCOLLECTION, struct.is_collection);
		values.put(DownloadVideoInfoColumns.PLAYCOUNT, struct.playcount);
		
		values.put(DownloadVideoInfoColumns.SALEPRICE, struct.sale_price);
		
		values.put(DownloadVideoInfoColumns.FILEPATH, struct.filepath);
		values.put(DownloadVideoInfoColumns.SUBCATEGORYID, struct.subcategory_id);
		values.put(DownloadVideoInfoColumns.TEACHERID, struct.teacher_id);

		// Rows are matched only by material id, so every row sharing that id gets the same values.
		String where = DownloadVideoInfoColumns.MATERIALID + " =?";
		String[] whereArgs = new String[] { String.valueOf(struct.materialid) };
		// Returns the resolver's count of updated rows. That count is 0 when no row matched, and
		// no row is inserted in that case.
		int isupdate = context.getContentResolver().update(
				DownloadVideoInfoColumns.CONTENT_URI, values, where, whereArgs);
		return isupdate;
	}

	/**
	 * 查询下载列表中有无该节目
	 * 
	 * @param context
	 * @param materialId
	 * @return
	 */
	public boolean DownloadColumnsExist(Context context, String materialId) {
		// Reports whether any download row has this material id, using the same count test as
		// ParentColumnsExist.
		Cursor cursor = null;
		boolean b = false;
		try {
			String where = DownloadVideoInfoColumns.MATERIALID + " =?";
			String[] whereArgs = new String[] { String.valueOf(materialId) };
			cursor = context.getContentResolver().query(
					DownloadVideoInfoColumns.CONTENT_URI, null, where, whereArgs,
					null);
			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() != 0) {
				b = true;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return b;
	}

	/**
	 * 添加DownloadVideo播放信息
	 */
	public long AddDownloadListData(DownloadStruct struct) {

		// Inserts a download row copied from the struct and returns the new row id, or -1. It does
		// not check for an existing row with this material id.
		ContentValues values = new ContentValues();
		values.put(DownloadVideoInfoColumns.MATERIALID, struct.materialid);
		values.put(DownloadVideoInfoColumns.DOWNLOADSTATE, struct.downloadstate);
		values.put(DownloadVideoInfoColumns.FLAG, struct.flag);
		values.put(DownloadVideoInfoColumns.NAME, struct.name);
		// The insert always stores 0 here, whatever struct.isdownfrom_collection holds. Only
		// UpdateDownloadColumnsListInfoData can later set this column from the struct.
		values.put(DownloadVideoInfoColumns.ISADDMUSIC, "0");
		values.put(DownloadVideoInfoColumns.MLENTH, struct.mLength);
		values.put(DownloadVideoInfoColumns.PICURL, struct.picUrl);
		values.put(DownloadVideoInfoColumns.SHAREUrl, struct.sharePlayUrl);
		values.put(DownloadVideoInfoColumns.INTRO, struct.intro);
		values.put(DownloadVideoInfoColumns.MSIZE, struct.mSize);
		values.put(DownloadVideoInfoColumns.CODE, struct.code);
		values.put(DownloadVideoInfoColumns.DOWNPROGRESS, struct.downProgress);
		values.put(DownloadVideoInfoColumns.BOXID, struct.boxid);
		values.put(DownloadVideoInfoColumns.BOXNAME, struct.boxname);
		values.put(DownloadVideoInfoColumns.TAG, struct.tv_tag);
		values.put(DownloadVideoInfoColumns.USERACCOUNT, struct.userAccount);
		values.put(DownloadVideoInfoColumns.CATALOG, struct.catalog);

		values.put(DownloadVideoInfoColumns.AUTHOR_ID, struct.author_id);
		values.put(DownloadVideoInfoColumns.AUTHOR_FOLLOW,
				struct.author_follow);
		values.put(DownloadVideoInfoColumns.AUTHOR_NAME, struct.author_name);
		values.put(DownloadVideoInfoColumns.AUTHOR_PIC, struct.author_pic);
		values.put(DownloadVideoInfoColumns.AUTHOR_ISFOLLOW, struct.isFollow);
		values.put(DownloadVideoInfoColumns.AUTHOR_ISLIKE, struct.isLike);
		values.put(DownloadVideoInfoColumns.LAUDNUM, struct.author_likenums);
		values.put(DownloadVideoInfoColumns.COLLECTION_COUNT,
				struct.collection_count);
		values.put(DownloadVideoInfoColumns.ISCOLLECTION, struct.is_collection);
		values.put(DownloadVideoInfoColumns.PLAYCOUNT, struct.playcount);
		
		values.put(DownloadVideoInfoColumns.SALEPRICE, struct.sale_price);
		
		values.put(DownloadVideoInfoColumns.FILEPATH, struct.filepath);
		values.put(DownloadVideoInfoColumns.SUBCATEGORYID, struct.subcategory_id);
		values.put(DownloadVideoInfoColumns.TEACHERID, struct.teacher_id);

		// Like AddParentListInfoData, this writes through the stored Context, and it uses the same
		// -1 rule for a null uri or a negative id.
		Uri uri = context.getContentResolver().insert(
				DownloadVideoInfoColumns.CONTENT_URI, values);
		if (uri != null) {
			long id = ContentUris.parseId(uri);
			if (id < 0) {
				return -1;
			}
			return id;
		}
		return -1;
	}

	/**
	 * 获取下载列表信息
	 * 
	 * @param context
	 * @param mFlag
	 * @param mbox
	 * @return
	 */
	public ArrayList<DownloadStruct> GetDownloadStructList(Context context,
			int mFlag, boolean mbox) {
		// Builds the download list for one flag value and the current user. It returns null when
		// the resolver gives no cursor, and otherwise a list that may be empty.
		ArrayList<DownloadStruct> downloadStructs = new ArrayList<DownloadStruct>();
		// Rows are sorted into three lists by catalog and joined at the end, so every catalog 1
		// row comes before every catalog 4 row, followed by all others. Within each list, rows
		// keep cursor order.
		ArrayList<DownloadStruct> video = new ArrayList<DownloadStruct>();
		ArrayList<DownloadStruct> audio = new ArrayList<DownloadStruct>();
		ArrayList<DownloadStruct> other = new ArrayList<DownloadStruct>();
		Cursor cursor = null;
		DownloadStruct downloadStruct = null;
		try {
			// The whole table is read with no selection, so all filtering below happens in Java,
			// one row at a time.
			cursor = context.getContentResolver().query(
					DownloadVideoInfoColumns.CONTENT_URI, null, null, null,
					null);

			if (cursor == null) {
				return null;
			}

			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					downloadStruct = new DownloadStruct();
					downloadStruct.materialid = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.MATERIALID));
					downloadStruct.downloadstate = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.DOWNLOADSTATE));
					downloadStruct.flag = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.FLAG));
					downloadStruct.name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.NAME));
					downloadStruct.mLength = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.MLENTH));
					downloadStruct.picUrl = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.PICURL));
					downloadStruct.sharePlayUrl = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.SHAREUrl));

					downloadStruct.isdownfrom_collection = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.ISADDMUSIC));

					downloadStruct.code = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.CODE));
					downloadStruct.intro = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.INTRO));
					downloadStruct.mSize = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.MSIZE));
					downloadStruct.downProgress = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.DOWNPROGRESS));
					downloadStruct.boxid = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.BOXID));
					downloadStruct.boxname = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.BOXNAME));
					downloadStruct.tv_tag = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.TAG));
					downloadStruct.userAccount = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.USERACCOUNT));

					downloadStruct.catalog = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.CATALOG));

					downloadStruct.author_name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_NAME));
					downloadStruct.author_pic = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_PIC));
					downloadStruct.author_id = cursor.getLong(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ID));
					downloadStruct.author_follow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_FOLLOW));
					downloadStruct.isFollow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ISFOLLOW));
					downloadStruct.isLike = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ISLIKE));
					downloadStruct.author_likenums = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.LAUDNUM));
					downloadStruct.collection_count = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.COLLECTION_COUNT));
					downloadStruct.is_collection = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.ISCOLLECTION));
					downloadStruct.playcount = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.PLAYCOUNT));
					
					downloadStruct.sale_price = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.SALEPRICE));
					
					downloadStruct.filepath = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.FILEPATH));
					downloadStruct.subcategory_id = cursor.getLong(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.SUBCATEGORYID));
					downloadStruct.teacher_id = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.TEACHERID));
					// A row is kept only when its flag equals mFlag and its downloadstate is 2;
					// any other row falls through without being added.
					if (downloadStruct.flag == mFlag) {
						if (downloadStruct.downloadstate == 2) {
							// This branch runs when UserUtil reports no user id. The check uses
							// the imported Utils, not the familyExtension Utils used by the later
							// readers.
							if (Utils.isempty(UserUtil.getUserId())) {
								// 未登录时只显示公共下载
								if (!Utils
										.isempty(downloadStruct.userAccount)
										&& !downloadStruct.userAccount
												.contains("public")) {
									continue;
								}

								// Catalog 1 goes to the video list, catalog 4 to the audio list,
								// and any other value, 0 included, to other.
								if (downloadStruct.catalog == 1) {
									video.add(downloadStruct);
								} else if (downloadStruct.catalog == 4) {
									audio.add(downloadStruct);
								} else {
									other.add(downloadStruct);
								}
								// Continuing here keeps the logged-in branch below from also
								// running for the same row.
								continue;
							} else if (!Utils
									.isempty(downloadStruct.userAccount)) {
								String userid = UserUtil.getUserId();
								// Matching is by whole '#'-separated entries, not substring. For
								// example, userAccount "12#34" matches user id "34" but not "3" or
								// "4".
								if (Arrays.asList(downloadStruct.userAccount.split("#")).contains(userid)) {
									if (downloadStruct.catalog == 1) {
										video.add(downloadStruct);
									} else if (downloadStruct.catalog == 4) {
										audio.add(downloadStruct);
									} else {
										other.add(downloadStruct);
									}
								} else {
									continue;
								}
							}
						}
					}
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		// The concatenation order fixes the on-screen grouping: video first, then audio, then
		// other.
		downloadStructs.addAll(video);
		downloadStructs.addAll(audio);
		downloadStructs.addAll(other);
		return downloadStructs;
	}

	/**
	 * 修改ParentColumns列表信息
	 */
	public long UpdateParentColumnsListInfoData(Context context, ParentCCStruct struct) {
		// Overwrites the mapped play-list columns of rows matching struct.materialId and returns
		// the updated-row count. AGEGROUP and PLAY_COUNT are not written, so those columns keep
		// their stored values.
		ContentValues values = new ContentValues();
		values.put(ParentListInfoColumns.MATERIALID,
				struct.materialId);
		values.put(ParentListInfoColumns.TITLE, struct.title);
		values.put(ParentListInfoColumns.TITLEPIC, struct.media_pic);
		values.put(ParentListInfoColumns.INTRO, struct.intro);
		values.put(ParentListInfoColumns.MATERIALTYPE, struct.materialType);
		values.put(ParentListInfoColumns.FILEPATH, struct.filePath);
		values.put(ParentListInfoColumns.MSIZE, struct.mSize);
		values.put(ParentListInfoColumns.CATALOG, struct.catalog);
		values.put(ParentListInfoColumns.CREATEDATE, struct.createDate);
		values.put(ParentListInfoColumns.CONTENT, struct.content);
		values.put(ParentListInfoColumns.MLENGTH, struct.mLength);
		// 专辑id
		values.put(ParentListInfoColumns.GOODID, struct.goodId);
		// 专辑name
		values.put(ParentListInfoColumns.GOODNAME, struct.goodName);
		values.put(ParentListInfoColumns.CODE, struct.code);
		// 文稿路径
		values.put(ParentListInfoColumns.LRCPATH, struct.lrc_path);
		values.put(ParentListInfoColumns.BOXINTRO, struct.box_intro);

		values.put(ParentListInfoColumns.TAG, struct.tag);
		values.put(ParentListInfoColumns.SALE_PRICE, struct.sale_price);

		values.put(ParentListInfoColumns.USERACCOUNT, struct.userAccount);
		values.put(ParentListInfoColumns.PLAYDATE, struct.playdate);

		values.put(ParentListInfoColumns.AUTHORNAME, struct.author_name);
		values.put(ParentListInfoColumns.AUTHORID, struct.author_id);
		values.put(ParentListInfoColumns.AUTHORPIC, struct.author_pic);

		// 当前用户是否点赞，关注
		values.put(ParentListInfoColumns.ISLIKE, struct.isLike);
		values.put(ParentListInfoColumns.ISFOLLOW, struct.isFollow);
		values.put(ParentListInfoColumns.LIKE_COUNT, struct.like_count);
		values.put(ParentListInfoColumns.FOLLOWCOUNT, struct.author_follow);

		// 当前用户是否收藏
		values.put(ParentListInfoColumns.ISCOLLECTION, struct.is_collection);
		values.put(ParentListInfoColumns.COLLECTION_COUNT, struct.collection_count);

		// Matches by material id only, so every duplicate row receives the same values.
		String where = ParentListInfoColumns.MATERIALID + " =?";
		String[] whereArgs = new String[] { String.valueOf(struct.materialId) };

		int isupdate = context.getContentResolver().update(
				ParentListInfoColumns.CONTENT_URI, values, where, whereArgs);
		return isupdate;
	}

	/**
	 * 查询下载列表中有无该作者的节目
	 * 
	 * @param context
	 * @param author_id
	 * @return
	 */
	public boolean DownloadguanzhuColumnsExist(Context context,
			long author_id) {
		// Reports whether any download row has this author id, with no filter on state or user.
		Cursor cursor = null;
		boolean b = false;
		try {
			// The id is put into the selection as a quoted literal and no selection arguments are
			// passed. For example, 15 gives AUTHOR_ID ='15'.
			String where = DownloadVideoInfoColumns.AUTHOR_ID + " ='"
					+ author_id + "'";
			cursor = context.getContentResolver().query(
					DownloadVideoInfoColumns.CONTENT_URI, null, where, null,
					null);
			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() != 0) {
				b = true;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return b;
	}

	/**
	 * 获取该下载大v相关的节目信息
	 * 
	 * @param context
	 * @param author_id
	 * @return
	 */
	public List<DownloadStruct> GetguanzhuDownloadStruct(Context context,
			long author_id) {
		// Returns every download row for one author id, with no filtering by download state, flag,
		// catalog or user account. It returns null only when the resolver gives no cursor.
		Cursor cursor = null;
		DownloadStruct downloadStruct = null;
		List<DownloadStruct> mList = new ArrayList<DownloadStruct>();

		try {
			String where = DownloadVideoInfoColumns.AUTHOR_ID + " ='"
					+ author_id + "'";
			cursor = context.getContentResolver().query(
					DownloadVideoInfoColumns.CONTENT_URI, null, where, null,
					null);

			// Unlike GetHistoryplay, a null cursor gives null here rather than an empty list.
			if (cursor == null) {
				return null;
			}

			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					downloadStruct = new DownloadStruct();

					downloadStruct.materialid = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.MATERIALID));
					downloadStruct.downloadstate = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.DOWNLOADSTATE));
					downloadStruct.flag = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.FLAG));
					downloadStruct.name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.NAME));
					downloadStruct.isdownfrom_collection = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.ISADDMUSIC));
					downloadStruct.mLength = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.MLENTH));
					downloadStruct.picUrl = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.PICURL));
					downloadStruct.sharePlayUrl = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.SHAREUrl));

					downloadStruct.code = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.CODE));
					downloadStruct.intro = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.INTRO));
					downloadStruct.mSize = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.MSIZE));
					downloadStruct.downProgress = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.DOWNPROGRESS));
					downloadStruct.boxid = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.BOXID));
					downloadStruct.boxname = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.BOXNAME));
					downloadStruct.tv_tag = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.TAG));

					downloadStruct.userAccount = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.USERACCOUNT));

					downloadStruct.catalog = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.CATALOG));

					downloadStruct.author_name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_NAME));
					downloadStruct.author_pic = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_PIC));
					downloadStruct.author_id = cursor.getLong(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ID));
					downloadStruct.author_follow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_FOLLOW));
					downloadStruct.isFollow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ISFOLLOW));
					downloadStruct.isLike = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ISLIKE));
					downloadStruct.author_likenums = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.LAUDNUM));
					downloadStruct.collection_count = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.COLLECTION_COUNT));
					downloadStruct.is_collection = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.ISCOLLECTION));
					downloadStruct.playcount = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.PLAYCOUNT));
					
					downloadStruct.sale_price = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.SALEPRICE));
					
					downloadStruct.filepath = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.FILEPATH));
					downloadStruct.subcategory_id = cursor.getLong(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.SUBCATEGORYID));
					downloadStruct.teacher_id = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.TEACHERID));
					// Each row gets its own struct here, so unlike GetDownloadStruct nothing is
					// overwritten.
					mList.add(downloadStruct);
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return mList;
	}

	/**
	 * 获取播放列表信息
	 * 
	 * @param context
	 * @return
	 */
	public List<ParentCCStruct> GetHistoryplay(Context context) {
		// Returns the play-list rows owned by the current account, in cursor order. The result is
		// never null; with no cursor or no match it is an empty list.
		Cursor cursor = null;
		ParentCCStruct parentCCStruct = null;
		List<ParentCCStruct> mList = new ArrayList<ParentCCStruct>();
		try {
			// Reads the whole table with no selection; ownership is checked per row further down.
			cursor = context.getContentResolver().query(
					ParentListInfoColumns.CONTENT_URI, null, null, null, null);

			if (cursor == null) {
				return mList;
			}

			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					parentCCStruct = new ParentCCStruct();
					parentCCStruct.materialId = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.MATERIALID));
					parentCCStruct.title = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.TITLE));
					parentCCStruct.media_pic = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.TITLEPIC));
					parentCCStruct.intro = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.INTRO));
					parentCCStruct.materialType = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.MATERIALTYPE));
					parentCCStruct.filePath = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.FILEPATH));
					parentCCStruct.mSize = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.MSIZE));
					parentCCStruct.catalog = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.CATALOG));
					parentCCStruct.ageGroup = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.AGEGROUP));
					parentCCStruct.createDate = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.CREATEDATE));
					parentCCStruct.content = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.CONTENT));
					parentCCStruct.mLength = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.MLENGTH));
					parentCCStruct.goodId = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.GOODID));
					parentCCStruct.goodName = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.GOODNAME));
					parentCCStruct.code = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.CODE));
					parentCCStruct.lrc_path = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.LRCPATH));
					parentCCStruct.box_intro = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.BOXINTRO));
					parentCCStruct.sale_price = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.SALE_PRICE));
					parentCCStruct.tag = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.TAG));

					parentCCStruct.userAccount = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.USERACCOUNT));

					parentCCStruct.playdate = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.PLAYDATE));
					// This is the only reader in the file that fills play_count from the
					// PLAY_COUNT column.
					parentCCStruct.play_count = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.PLAY_COUNT));
					// buyed is set to the fixed value 2 on every returned struct rather than read
					// from a column.
					parentCCStruct.buyed = 2;

					parentCCStruct.author_name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.AUTHORNAME));
					parentCCStruct.author_id = cursor.getLong(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.AUTHORID));
					parentCCStruct.author_pic = cursor.getString(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.AUTHORPIC));
					parentCCStruct.author_follow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.FOLLOWCOUNT));

					parentCCStruct.isLike = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.ISLIKE));
					parentCCStruct.isFollow = cursor.getInt(cursor
							.getColumnIndexOrThrow(ParentListInfoColumns.ISFOLLOW));
					parentCCStruct.like_count = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.LIKE_COUNT));
					parentCCStruct.is_collection = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.ISCOLLECTION));
					parentCCStruct.collection_count = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(ParentListInfoColumns.COLLECTION_COUNT));

					// Rows with an empty userAccount are always left out, so this list has no
					// shared or anonymous entries.
					if (!com.zaldanor.qinziparent.familyExtension.utils.Utils.isempty(parentCCStruct.userAccount)) {
						// The account comes from the familyExtension
						// Utils.getUserAccount(context), not from UserUtil.getUserId as in
						// GetDownloadStructList. An entry must equal one '#'-separated part
						// exactly.
						if (Arrays.asList(parentCCStruct.userAccount.split("#")).contains(com.zaldanor.qinziparent.familyExtension.utils.
								Utils.getUserAccount(context))) {
							mList.add(parentCCStruct);
						}
					} 
					
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return mList;
	}

	/**
	 * 清除下载
	 * 
	 * @param context
	 * @return
	 */
	public long clearDownload(Context context, String materialId) {
		// Same query-then-delete flow as clearParentColumnsListInfoData, applied to the download
		// table. It returns the deleted-row count, or 0 for a null cursor, no match, or any
		// exception.
		Cursor cursor = null;
		try {
			try {
				String where = DownloadVideoInfoColumns.MATERIALID + " =?";
				String[] whereArgs = new String[] { String.valueOf(materialId) };
				cursor = context.getContentResolver().query(
						DownloadVideoInfoColumns.CONTENT_URI, null, where,
						whereArgs, null);
				if (cursor == null) {
					return 0;
				}
				// The delete reuses the query's selection, so every download row with this
				// material id is removed.
				if (cursor.getCount() != 0) {
					int columns = context.getContentResolver().delete(
							DownloadVideoInfoColumns.CONTENT_URI, where, whereArgs);
					return columns;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return 0;
	}
	
	/**
	 * 获取下载列表信息
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public ArrayList<DownloadStruct> GetDownloadStructType(Context context,int type) {
		// Returns the current account's rows with downloadstate 2 that match type, in cursor
		// order. It returns null when the resolver gives no cursor.
		ArrayList<DownloadStruct> downloadStructs = new ArrayList<>();
		Cursor cursor = null;
		DownloadStruct downloadStruct = null;
		try {
			cursor = context.getContentResolver().query(
					DownloadVideoInfoColumns.CONTENT_URI, null, null, null,
					null);

			// Callers get null here but a non-null, possibly empty, list on every other path.
			if (cursor == null) {
				return null;
			}

			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					downloadStruct = new DownloadStruct();
					downloadStruct.materialid = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.MATERIALID));
					downloadStruct.downloadstate = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.DOWNLOADSTATE));
					downloadStruct.flag = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.FLAG));
					downloadStruct.name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.NAME));
					downloadStruct.mLength = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.MLENTH));
					downloadStruct.picUrl = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.PICURL));
					downloadStruct.sharePlayUrl = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.SHAREUrl));

					downloadStruct.isdownfrom_collection = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.ISADDMUSIC));

					downloadStruct.code = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.CODE));
					downloadStruct.intro = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.INTRO));
					downloadStruct.mSize = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.MSIZE));
					downloadStruct.downProgress = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.DOWNPROGRESS));
					downloadStruct.boxid = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.BOXID));
					downloadStruct.boxname = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.BOXNAME));
					downloadStruct.tv_tag = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.TAG));
					downloadStruct.userAccount = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.USERACCOUNT));

					downloadStruct.catalog = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.CATALOG));

					downloadStruct.author_name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_NAME));
					downloadStruct.author_pic = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_PIC));
					downloadStruct.author_id = cursor.getLong(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ID));
					downloadStruct.author_follow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_FOLLOW));
					downloadStruct.isFollow = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ISFOLLOW));
					downloadStruct.isLike = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.AUTHOR_ISLIKE));
					downloadStruct.author_likenums = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.LAUDNUM));
					downloadStruct.collection_count = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(DownloadVideoInfoColumns.COLLECTION_COUNT));
					downloadStruct.is_collection = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.ISCOLLECTION));
					downloadStruct.playcount = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.PLAYCOUNT));
					
					downloadStruct.sale_price = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.SALEPRICE));
					
					downloadStruct.filepath = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.FILEPATH));
					downloadStruct.subcategory_id = cursor.getLong(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.SUBCATEGORYID));
					downloadStruct.teacher_id = cursor.getInt(cursor
							.getColumnIndexOrThrow(DownloadVideoInfoColumns.TEACHERID));

					// Rows whose downloadstate is not 2 are never returned, whatever the type.
					if (downloadStruct.downloadstate == 2) {
						// When type is Constant.SHOUCANG, rows with isdownfrom_collection 1 are
						// kept regardless of catalog. A SHOUCANG-typed request still reaches the
						// else-if for other rows, so a row whose catalog equals Constant.SHOUCANG
						// would also be kept.
						if(type == Constant.SHOUCANG && downloadStruct.isdownfrom_collection == 1){
							if(!com.zaldanor.qinziparent.familyExtension.utils.Utils.isempty(downloadStruct.userAccount)){
								// Ownership uses the same exact '#'-entry match as GetHistoryplay.
								// An empty userAccount excludes the row.
								if(Arrays.asList(downloadStruct.userAccount.split("#")).contains(com.zaldanor.qinziparent.familyExtension.utils.Utils.getUserAccount(context))){
									downloadStructs.add(downloadStruct);
								}
							}
						}else if (type == downloadStruct.catalog) {
							if(!com.zaldanor.qinziparent.familyExtension.utils.Utils.isempty(downloadStruct.userAccount)){
								if(Arrays.asList(downloadStruct.userAccount.split("#")).contains(com.zaldanor.qinziparent.familyExtension.utils.Utils.getUserAccount(context))){
									downloadStructs.add(downloadStruct);
								}
							}
						}
					}
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		// Unlike GetDownloadStructList, the rows are not regrouped by catalog, and the flag column
		// is not checked.
		return downloadStructs;
	}

}
