/*
 * Manages material downloads through one shared instance along two paths: a queue run through the
 * Polyv SDK, and direct HTTP file downloads through xUtils. Both paths first insert or update a
 * ZhuDouDB row for the material with state 1. That state then moves to 2 on success, to 0 on
 * failure, or to 3 when a direct download is cancelled or fails without network. Polyv jobs are
 * held in callBacklist and downparlist and run one at a time, each finished job starting the next,
 * while direct jobs keep their caller callbacks in callBacklist_m. When both maps are empty after
 * a success, successdownall may show a completion dialog.
 */
package com.zaldanor.qinziparent.familyExtension.service;

import static com.zaldanor.qinziparent.familyExtension.utils.Utils.deleteFileFromSDcard;
import static com.zaldanor.qinziparent.familyExtension.utils.Utils.getFilesExist;
import static com.zaldanor.qinziparent.util.Utils.LogLock;
import static com.zaldanor.qinziparent.util.Utils.ShowToast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zaldanor.qinziparent.familyExtension.activity.DialogActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct.DownloadStruct;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct.ParentCCStruct;
import com.zaldanor.qinziparent.familyExtension.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoaderManagerMy {
	/**
	 * Created lazily on the first getInstance call and reused afterwards, so every caller works on
	 * the same queues and maps.
	 */
	public static DownLoaderManagerMy downLoaderManagerMy;
	public PolyvDownloader polyvDownloader;
	/**
	 * Caller callbacks for Polyv jobs, keyed by materialId; its size is the queue length, and a
	 * size of one right after insertion means no other Polyv job is running.
	 */
	public Map<String, RequestCallBack<File>> callBacklist = new HashMap<String, RequestCallBack<File>>();
	/**
	 * Polyv jobs in arrival order; element 0 is the job started after the current one ends, and
	 * its callback is looked up in callBacklist by its materialId.
	 */
	public List<ParentCCStruct> downparlist = new ArrayList<ParentCCStruct>();
	public HttpUtils httputil = new HttpUtils();
	/**
	 * Caller callbacks for direct HTTP downloads, keyed by materialId; entries leave on success,
	 * on cancellation, or on failure while the network is available.
	 */
	public Map<String, RequestCallBack<File>> callBacklist_m = new HashMap<String, RequestCallBack<File>>();
	/**
	 * Handlers returned by httputil.download, stored by materialId when each direct download
	 * starts.
	 */
	public Map<String, HttpHandler<File>> callBacklist_handler = new HashMap<String, HttpHandler<File>>();
	/**
	 * Target file of the most recent direct download, overwritten on each startdownnormal call
	 * before it is passed to httputil.download.
	 */
	static String path;
public static DownLoaderManagerMy getInstance(){
	if(downLoaderManagerMy==null){
		downLoaderManagerMy = new DownLoaderManagerMy();
		
	}
	return downLoaderManagerMy;
}
/**
 * Records the material as downloading, then enqueues it, and starts it at once only if the queue
 * was empty. Example: with A running, a call for B makes the map size 2, so B waits and is started
 * from A's success or failure handler.
 */
public void download(final Context context, final ParentCCStruct po, final RequestCallBack<File> callBacks) {
	ZhuDouDB db = new ZhuDouDB(context);
	if (!db.DownloadColumnsExist(context, po.materialId)) {
		DownloadStruct ds = new DownloadStruct();
		ds.downloadstate = 1;
		ds.materialid = po.materialId;
		ds.name = po.title;
		ds.flag = po.materialType;
		ds.mLength=po.mLength;
		ds.picUrl=po.media_pic;
		ds.sharePlayUrl=po.sharePlayUrl;
		ds.mSize = po.mSize;
		ds.boxid=po.goodId;
		ds.boxname= po.goodName;
		ds.tv_tag=po.tag;
		ds.code=po.code;
		ds.catalog=po.catalog;
		ds.intro=po.intro;
		ds.userAccount=Utils.getUserAccount(context);
			//作者相关
		ds.author_follow=po.author_follow;
		ds.author_id=po.author_id;
		ds.author_name=po.author_name;
		ds.author_pic=po.author_pic;
		ds.isFollow=po.isFollow;
		ds.isLike=po.isLike;
		ds.author_likenums=po.like_count;
		ds.is_collection=po.is_collection;
		ds.collection_count=po.collection_count;
		ds.playcount=po.play_count;
		ds.sale_price=po.sale_price;
		ds.filepath=po.filePath;
		ds.subcategory_id=po.subcategory_id;
		ds.teacher_id=po.teacher_id;
		db.AddDownloadListData(ds);
	} else {
		// An existing row keeps its stored fields and only its state is reset to 1, so a retried
		// item shows as downloading again.
		DownloadStruct ds = db.GetDownloadStruct(context, po.materialId);
		ds.downloadstate = 1;
		db.UpdateDownloadColumnsListInfoData(ds, context);
	}

	// A materialId that is already running or waiting is not queued again.
	if (callBacklist.containsKey(po.materialId)) {
		return;
	}
	callBacklist.put(po.materialId, callBacks);
    downparlist.add(po);
    if(callBacklist.size()==1){
    	   startdownPoly(context,po,callBacks);
    }
	}
	/**
	 * Starts one Polyv download for ccpo.code and wires its listener. On either outcome the job is
	 * removed from both queue structures and the new head, if any, is started before the finished
	 * job's database row is updated.
	 */
	public void startdownPoly(final Context mContext,final ParentCCStruct ccpo,final RequestCallBack<File> callBacks){
		polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(ccpo.code, 2);
		polyvDownloader.setPolyvDownloadProressListener(new PolyvDownloadProgressListener() {
			
			@Override
			public void onDownload(long current, long count) {
				// The percentage is only logged; the callback gets the raw values in xUtils order,
				// total first, then current.
				int pro = (int) (current * 100 / count);
				LogLock("poly",pro+"");
				callBacks.onLoading(count, current, false);
			}
			
			@Override
			public void onDownloadSuccess() {
				LogLock("poly","onDownloadSuccess()");
				callBacklist.remove(ccpo.materialId);
				downparlist.remove(ccpo);
				if(callBacklist.size()>0){
					startdownPoly(mContext,downparlist.get(0),callBacklist.get(downparlist.get(0).materialId));
				}
				ZhuDouDB db = new ZhuDouDB(mContext);
				DownloadStruct ds = db.GetDownloadStruct(mContext, ccpo.materialId);
				ds.downloadstate = 2;
				db.UpdateDownloadColumnsListInfoData(ds, mContext);
				// The caller's success callback receives null instead of a ResponseInfo on this
				// path.
				callBacks.onSuccess(null);
				// Checked after this job has left callBacklist, so finishing the last Polyv job
				// completes the set only if no direct download is still registered.
				if(callBacklist_m.size()<=0&&callBacklist.size()<=0){
					successdownall(mContext);
				}
				// Sent after the row is stored with state 2, so a receiver that reads the row sees
				// the finished state.
				Intent intent = new Intent();
				intent.setAction("com.zaldanor.qinziparent");
				intent.putExtra("action", "updateview");
				mContext.sendBroadcast(intent);
			}
			
			@Override
			public void onDownloadFail(String errorMsg) {
				LogLock("poly","onDownloadFail()"+errorMsg);
				// Reported with a null exception and an empty message; the SDK's errorMsg only
				// reaches the log and the toast.
				callBacks.onFailure(null, "");
				callBacklist.remove(ccpo.materialId);
				downparlist.remove(ccpo);
				if(callBacklist.size()>0){
					startdownPoly(mContext,downparlist.get(0),callBacklist.get(downparlist.get(0).materialId));
				}
				ShowToast(mContext, "下载失败："+errorMsg);
				ZhuDouDB db = new ZhuDouDB(mContext);
				DownloadStruct ds = db.GetDownloadStruct(mContext, ccpo.materialId);
				// State 0 is the same value a direct download gets when it fails while the network
				// is available.
				ds.downloadstate = 0;
				db.UpdateDownloadColumnsListInfoData(ds, mContext);
			}
		});
		polyvDownloader.start();
	}
/**
 * Starts a direct HTTP download of po.filePath into a folder and extension chosen from the URL and
 * records the row as downloading. Each xUtils callback is relayed to whichever callback is
 * registered for the materialId when that event arrives.
 */
public void startdownnormal(final Context context,final ParentCCStruct po, final RequestCallBack<File> callBacks) {
	
			final String baseUrl = po.filePath;
			LogLock("下载地址------"+baseUrl);
			// The checks test the whole URL with contains, in this order. A URL with mp3 anywhere
			// in it, for example an .mp4 file under a folder named mp3, is saved as .mp3 in the
			// music folder.
			if (baseUrl.contains("mp3")) {
				path = Environment.getExternalStorageDirectory()
						+ Constant.ZHUDOU_MUSIC + po.materialId + ".mp3";
			} else if (baseUrl.contains("mp4")) {
				path = Environment.getExternalStorageDirectory()
						+ Constant.ZHUDOU_VIDEO + po.materialId + ".mp4";
			} else if (baseUrl.contains("pdf")) {
				path = Environment.getExternalStorageDirectory()
						+ Constant.ZHUDOU_BOOK + po.materialId + ".pdf";
			} else if (baseUrl.contains("wav")) {
				path = Environment.getExternalStorageDirectory()
						+ Constant.ZHUDOU_MUSIC + po.materialId + ".wav";
			} else if (baseUrl.contains("m4a")) {
				path = Environment.getExternalStorageDirectory()
						+ Constant.ZHUDOU_MUSIC + po.materialId + ".m4a";
			} else if (baseUrl.contains("amr")) {
				path = Environment.getExternalStorageDirectory()
						+ Constant.ZHUDOU_MUSIC + po.materialId + ".amr";
			} else {
				LogLock("音频的地址------"+baseUrl);
				ShowToast(context, "格式不正确");
				return;
			}
			// This is registered after the format check, so an unknown format leaves nothing
			// registered.
			callBacklist_m.put(po.materialId, callBacks);
			// A leftover file at the target path is deleted first, so the resuming download cannot
			// continue from stale data.
			if (getFilesExist(path)) {
				deleteFileFromSDcard(path);
			}

			ZhuDouDB db = new ZhuDouDB(context);
			if (!db.DownloadColumnsExist(context, po.materialId)) {
				DownloadStruct ds = new DownloadStruct();
				ds.downloadstate = 1;
				ds.materialid = po.materialId;
				ds.name = po.title;
				ds.flag = po.materialType;
				ds.mLength=po.mLength;
				ds.picUrl=po.media_pic;
				ds.sharePlayUrl=po.sharePlayUrl;
				ds.mSize = po.mSize;
				ds.boxid=po.goodId;
				ds.boxname= po.goodName;
				ds.tv_tag=po.tag;
				ds.code=po.code;
				ds.catalog=po.catalog;
				ds.intro=po.intro;
				ds.userAccount=Utils.getUserAccount(context);
					//作者相关
			    ds.author_follow=po.author_follow;
			    ds.author_id=po.author_id;
			    ds.author_name=po.author_name;
			    ds.author_pic=po.author_pic;
			    ds.isFollow=po.isFollow;
			    ds.isLike=po.isLike;
			    ds.author_likenums=po.like_count;
			    ds.is_collection=po.is_collection;
			    ds.collection_count=po.collection_count;
			    ds.playcount=po.play_count;
			    ds.sale_price=po.sale_price;
			    ds.filepath=po.filePath;
			    ds.subcategory_id=po.subcategory_id;
			    ds.teacher_id=po.teacher_id;
				db.AddDownloadListData(ds);
			} else {
				DownloadStruct ds = db.GetDownloadStruct(context, po.materialId);
				ds.downloadstate = 1;
				// Unlike download(), an existing row here also gets its userAccount refreshed to
				// the current account.
				ds.userAccount=Utils.getUserAccount(context);
				db.UpdateDownloadColumnsListInfoData(ds, context);
			}
			// A pool size of one makes httputil run its requests one at a time.
			httputil.configRequestThreadPoolSize(1);
			// The two flags are xUtils autoResume (true) and autoRename (false), so the file keeps
			// the name computed above.
			HttpHandler<File> handler = httputil.download(baseUrl, path,
					true, false, new RequestCallBack<File>() {

						@Override
						public void onStart() {
							// The callback is looked up on every event rather than taken from
							// callBacks. A later call for the same materialId therefore takes over
							// the events, and events after removal are dropped.
							if (null != callBacklist_m.get(po.materialId)) {
								callBacklist_m.get(po.materialId).onStart();
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (null != callBacklist_m.get(po.materialId)) {
								callBacklist_m.get(po.materialId).onLoading(total, current,
										isUploading);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							ZhuDouDB db = new ZhuDouDB(context);
							DownloadStruct ds = db.GetDownloadStruct(context,
									po.materialId);
							ds.downloadstate = 2;
							db.UpdateDownloadColumnsListInfoData(ds, context);
							if (null != callBacklist_m.get(po.materialId)) {
								callBacklist_m.get(po.materialId).onSuccess(responseInfo);
								callBacklist_m.remove(po.materialId);
							}
							// Only materials whose catalog is not 3 set the flag for the
							// completion dialog.
							if(ds.catalog!=3){
								isxiazai=true;
							}
							// Runs after this entry was removed, so it holds only when no direct
							// or Polyv download is still registered.
							if(callBacklist_m.size()<=0&&callBacklist.size()<=0){
								successdownall(context);
							}
							Intent intent = new Intent();
							intent.setAction("com.zaldanor.qinziparent");
							intent.putExtra("action", "updateview");
							context.sendBroadcast(intent);

							Intent intent2 = new Intent();
							intent2.setAction("com.zaldanor.qinziparent");
							intent2.putExtra("action", "updateindexview");
							context.sendBroadcast(intent2);
							
							Intent intent3 = new Intent();
							intent3.setAction("com.zaldanor.qinziparent.MAINACTIVITY_ACTION");
							intent3.putExtra("downed", "downed");
							intent3.putExtra("materialid", ds.materialid);
							context.sendBroadcast(intent3);
							
							  httputil.gettask();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ZhuDouDB db = new ZhuDouDB(context);
							DownloadStruct ds = db.GetDownloadStruct(context,po.materialId);
							// Without network the row gets state 3 and the callback stays
							// registered and is never called. callBacklist_m then stays non-empty,
							// and later successes cannot reach successdownall.
							if (Utils.isNetworkAvailable(context)) {
								ds.downloadstate = 0;
								ds.downProgress = 0;
									if (null != callBacklist_m.get(po.materialId)) {
										callBacklist_m.get(po.materialId).onFailure(error, msg);
										callBacklist_m.remove(po.materialId);
									}
									  httputil.gettask();
							} else {
								ds.downloadstate = 3;
							}
							db.UpdateDownloadColumnsListInfoData(ds, context);
							
						}
						@Override
						public void onCancelled() {	
							LogLock("Request","onCancelled()");
							ZhuDouDB db = new ZhuDouDB(context);
							DownloadStruct ds = db.GetDownloadStruct(context,
									po.materialId);
								// Cancellation uses the same state 3 as a failure without network,
								// but here the callback is notified and removed.
								ds.downloadstate = 3;
								db.UpdateDownloadColumnsListInfoData(ds, context);
							if (null != callBacklist_m.get(po.materialId)) {
								callBacklist_m.get(po.materialId).onCancelled();
								callBacklist_m.remove(po.materialId);
							}
							  httputil.gettask();
						}
					});
			httputil.puttask(handler);
			callBacklist_handler.put(po.materialId, handler);
}
/**
 * Set by a direct download whose catalog is not 3 and cleared only when the dialog is shown, so a
 * completion while the app is in the background carries it to the next all-done check.
 */
private boolean isxiazai;
/**
 * Shows the dialog only when the showdown preference is still 0, the flag is set and the app is in
 * the foreground. Polyv successes never set the flag, so they show the dialog only if a direct
 * download set it earlier.
 */
private void successdownall(final Context context){
	SharedPreferences sharedPreferences = context.getSharedPreferences("pref_key_first_run_flag", Context.MODE_PRIVATE);
	int sta=sharedPreferences.getInt("showdown", 0);
	if(sta==0){
		if(isxiazai){
			if(!Utils.isBackground(context)){
		Intent intent = new Intent(context,DialogActivity.class);
	    intent.putExtra("content","可以在我的下载里面查看了");
	    intent.putExtra("type",2);
	    context.startActivity(intent);
	    isxiazai=false;
			}
		}
	}

}
}
