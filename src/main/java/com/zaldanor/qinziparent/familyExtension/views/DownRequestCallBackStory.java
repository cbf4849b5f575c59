/*
 * Passes xUtils File-download callbacks on to a list item held through a WeakReference stored in
 * userTag. Progress goes to refresh(total, current), and success, failure and cancellation go to
 * their matching methods. Each callback returns quietly when no tag is set or the item is gone, so
 * a running download does not keep the item alive.
 */
package com.zaldanor.qinziparent.familyExtension.views;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zaldanor.qinziparent.familyExtension.data.BibleCCListItem;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 文件下载回调,把进度转给列表条目
 * 
 */
public class DownRequestCallBackStory extends RequestCallBack<File> {
	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// The caller must set userTag to a WeakReference<BibleCCListItem> before the request
		// starts; any other type fails the cast.
		if (this.userTag == null)
			return;
		@SuppressWarnings("unchecked")
		WeakReference<BibleCCListItem> viewreference = (WeakReference<BibleCCListItem>) this.userTag;
		BibleCCListItem view = viewreference.get();
		// get() returns null once the item has been collected, and the progress is then dropped.
		if (view != null) {
			view.refresh(total, current);
		}
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		if (this.userTag == null)
			return;
		@SuppressWarnings("unchecked")
		WeakReference<BibleCCListItem> viewreference = (WeakReference<BibleCCListItem>) this.userTag;
		BibleCCListItem view = viewreference.get();
		if (view != null) {
			view.onsuccess();
		}

	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (this.userTag == null)
			return;
		@SuppressWarnings("unchecked")
		WeakReference<BibleCCListItem> viewreference = (WeakReference<BibleCCListItem>) this.userTag;
		BibleCCListItem view = viewreference.get();
		if (view != null) {
			view.failed();
		}
	}

	@Override
	public void onCancelled() {
		if (this.userTag == null)
			return;
		@SuppressWarnings("unchecked")
		WeakReference<BibleCCListItem> viewreference = (WeakReference<BibleCCListItem>) this.userTag;
		BibleCCListItem view = viewreference.get();
		if (view != null) {
			view.cancled();
		}
	}
}
