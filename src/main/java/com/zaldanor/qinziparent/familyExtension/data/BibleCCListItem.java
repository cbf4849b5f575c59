/*
 * Holds one list row's material, position and widgets, and switches which download controls are
 * visible as a download moves between downloading, paused, finished and failed. Callers fill in
 * only the widgets their layout has, and every visibility change goes through a helper that checks
 * for null. Progress is cached per row, so the database is written only when the whole percentage
 * changes, and only while the stored record is still in the downloading state.
 */
package com.zaldanor.qinziparent.familyExtension.data;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.views.CircleImageView;
import com.zaldanor.qinziparent.familyExtension.views.CircleProgress;

/**
 * 素材列表的一行：它的素材、位置和控件。下载时DownRequestCallBackStory把进度和结果交给它，
 * 它据此切换下载、暂停、继续、取消按钮和进度圈，并把进度存到下载记录里。
 * 不同列表的行只有部分控件，没有的控件为null。
 */
public class BibleCCListItem {

    public ZDStruct.ParentCCStruct ccStruct;
    public int position;

    public RelativeLayout rl_container;
    public RelativeLayout rl_top;
    public TextView tv_name;
    public TextView tv_time;
    public TextView tv_type;
    public TextView tv_laud;
    public TextView tv_play;
    public CircleImageView iv_logo;
    public ImageView iv_logo1;
    public ImageView iv_left;
    public ImageView iv_check;
    public ImageView iv_downed;
    public ImageView iv_playbtn;
    public ImageView btn_down;
    public ImageView btn_cancle;
    public Button btn_pause;
    public Button btn_continue;
    public CircleProgress tv_pr;

    /**
     * -1 means nothing has been saved yet, so the first refresh always writes, even at 0%.
     */
    private int progress = -1;

    public BibleCCListItem(ZDStruct.ParentCCStruct ccStruct, int position) {
        this.ccStruct = ccStruct;
        this.position = position;
    }

    /**
     * 下载中：显示进度、暂停和取消
     */
    public void refresh(long total, long current) {
        // Integer percent: 512 of 2048 bytes gives 25. A total of 0 or less shows 0 instead of
        // dividing by zero. current * 100 is long arithmetic, so large files don't overflow.
        int percent = total > 0 ? (int) (current * 100 / total) : 0;
        setVisibility(tv_pr, View.VISIBLE);
        setVisibility(btn_pause, View.VISIBLE);
        setVisibility(btn_cancle, View.VISIBLE);
        setVisibility(btn_continue, View.GONE);
        setVisibility(btn_down, View.GONE);
        if (tv_pr != null) {
            tv_pr.setMainProgress(percent);
        }
        // Comparing with the cached value lets repeated callbacks within one percent skip the
        // database read and write.
        if (percent != progress) {
            progress = percent;
            saveProgress(percent);
        }
    }

    /**
     * 下载完成：显示已下载标记
     */
    public void onsuccess() {
        if (tv_pr != null) {
            tv_pr.setMainProgress(100);
        }
        setVisibility(tv_pr, View.GONE);
        setVisibility(btn_pause, View.GONE);
        setVisibility(btn_continue, View.GONE);
        setVisibility(btn_cancle, View.GONE);
        setVisibility(btn_down, View.GONE);
        setVisibility(iv_downed, View.VISIBLE);
    }

    /**
     * 下载失败：回到未下载，可以重新下载
     */
    public void failed() {
        if (tv_pr != null) {
            tv_pr.setMainProgress(0);
        }
        setVisibility(tv_pr, View.GONE);
        setVisibility(btn_pause, View.GONE);
        setVisibility(btn_continue, View.GONE);
        setVisibility(btn_cancle, View.GONE);
        setVisibility(btn_down, View.VISIBLE);
    }

    /**
     * 已暂停：进度和取消保留，暂停换成继续
     */
    public void cancled() {
        // The ring is left visible with its last value rather than reset, so the user sees how far
        // the paused download got.
        setVisibility(btn_pause, View.GONE);
        setVisibility(btn_continue, View.VISIBLE);
        setVisibility(tv_pr, View.VISIBLE);
        setVisibility(btn_cancle, View.VISIBLE);
        setVisibility(btn_down, View.GONE);
    }

    private void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 进度存进下载记录，列表重画或暂停后仍显示这个进度
     */
    private void saveProgress(int percent) {
        // The database is opened with the ring's context, so rows without a ring never save
        // progress.
        if (tv_pr == null || ccStruct == null) {
            return;
        }
        ZhuDouDB db = new ZhuDouDB(tv_pr.getContext());
        ZDStruct.DownloadStruct struct = db.GetDownloadStruct(tv_pr.getContext(), ccStruct.materialId);
        // Only state 1 (downloading) is updated, so progress is never written into a record that
        // is finished, paused or not downloading.
        if (struct != null && struct.downloadstate == 1) {
            struct.downProgress = percent;
            db.UpdateDownloadColumnsListInfoData(struct, tv_pr.getContext());
        }
    }
}
