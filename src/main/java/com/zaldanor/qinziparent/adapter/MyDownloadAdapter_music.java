/*
 * Backs a list view of downloaded tracks (ZDStruct.DownloadStruct) and links each row to a music
 * service through shared static state: Constant.musiclist, MusicService.current,
 * MusicService.isplay and MusicService.search. getView draws a row and picks its play or pause
 * icon by matching the row's materialid against the playlist entry at MusicService.current.
 * Tapping the avatar either broadcasts control 292 for the matching playing row, or replaces the
 * shared playlist with this list and starts the tapped row. Tapping the row toggles its check mark
 * in edit mode; otherwise showPopwindou loads the playlist, opens the player screen and logs an
 * analytics event.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.activity.MusicPlayActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.utils.Utils;
import com.zaldanor.qinziparent.familyExtension.views.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDownloadAdapter_music extends BaseAdapter implements View.OnClickListener {

    private ArrayList<ZDStruct.DownloadStruct> mList;
    private Context mContext;
    public boolean isEditer;//是否是编辑模式
    /**
     * Running count of checked rows, changed by one on each toggle in edit mode; it is never
     * recomputed from the list, so it stays in step only if it matched the checked items when edit
     * mode began.
     */
    public int checknum;

    public MyDownloadAdapter_music(Context mContext, ArrayList<ZDStruct.DownloadStruct> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getView is never asked for a row and never calls mList.get.
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the DownloadStruct, so callers must read mList to
        // reach the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is built for every call and remembers the row position; the avatar's click
        // handler later reads that position from it.
        final DownloadZhudouListItem mMaterialFreeListItem = new DownloadZhudouListItem(position);
        // A fresh row is inflated on every call, and the passed-in convertView is replaced.
        convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.more_my_downloadlistview_item, null);

        mMaterialFreeListItem.material_freemusic_item = (RelativeLayout) convertView
                .findViewById(R.id.material_freemusic_item);

        mMaterialFreeListItem.MFreeMusicName = (TextView) convertView
                .findViewById(R.id.material_freemusic_name);

        mMaterialFreeListItem.MFreeMusicTimeLength = (TextView) convertView
                .findViewById(R.id.material_freemusic_timelength);

        mMaterialFreeListItem.MFreeFilesize = (TextView) convertView
                .findViewById(R.id.tv_filesize);

        mMaterialFreeListItem.ll_check = (LinearLayout) convertView
                .findViewById(R.id.ll_check);

        mMaterialFreeListItem.iv_logo = (CircleImageView) convertView
                .findViewById(R.id.iv_login_bg);

        mMaterialFreeListItem.iv_playbtn = (ImageView) convertView
                .findViewById(R.id.iv_playbtn);
        convertView.setTag(mMaterialFreeListItem);
        final ZDStruct.DownloadStruct struct = mList.get(position);
        // The size check runs first and short-circuits, so get(current) is only reached with a
        // valid index. Example: with 5 playlist entries, current 2, entry 2's materialid equal to
        // this row's and isplay true, the pause image is shown; with an empty playlist, 0 > 0 is
        // false and the start image is shown.
        if (Constant.musiclist.size() > MusicService.current && Utils.isEquals(struct.materialid, Constant.musiclist.get(MusicService.current).materialid) && MusicService.isplay) {
            mMaterialFreeListItem.iv_playbtn.setImageResource(R.drawable.musicplay_pause);
        } else {
            mMaterialFreeListItem.iv_playbtn.setImageResource(R.drawable.musicplay_start);
        }
        mMaterialFreeListItem.MFreeMusicName.setText(struct.name);
        // The two counters are turned into text by concatenating with an empty string; setText
        // with a bare int would be read as a resource id.
        mMaterialFreeListItem.MFreeMusicTimeLength.setText(struct.author_likenums + "");
        mMaterialFreeListItem.MFreeFilesize.setText(struct.playcount + "");
        // Only the unchecked case is set here; a checked row keeps whatever visibility the layout
        // gives ll_check.
        if (!struct.ischeck) {
            mMaterialFreeListItem.ll_check.setVisibility(View.GONE);
        }
        // The adapter itself handles avatar clicks; the holder set as the tag gives onClick the
        // row position and the play button to update.
        mMaterialFreeListItem.iv_logo.setOnClickListener(this);
        mMaterialFreeListItem.iv_logo.setTag(mMaterialFreeListItem);
        ImageLoader.getInstance().displayImage(struct.picUrl, mMaterialFreeListItem.iv_logo,
                com.zaldanor.qinziparent.util.Utils.displayImageOptions(0), null);
        mMaterialFreeListItem.material_freemusic_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // In edit mode the check state is stored on the DownloadStruct, so the next
                // getView for this row (which reads struct.ischeck) redraws it the same way;
                // checknum moves with each flip.
                if (isEditer) {
                    if (struct.ischeck) {
                        checknum--;
                        mMaterialFreeListItem.ll_check.setVisibility(View.GONE);
                        struct.ischeck = false;
                    } else {
                        checknum++;
                        mMaterialFreeListItem.ll_check.setVisibility(View.VISIBLE);
                        struct.ischeck = true;
                    }
                } else {
                    // Outside edit mode a row tap starts playback from this position and opens the
                    // player.
                    showPopwindou(position);
                }
            }
        });

        return convertView;
    }


    /**
     * Per-row holder built in getView; position is fixed at construction and read back in onClick.
     */
    public static class DownloadZhudouListItem {
        private ImageView iv_playbtn;
        private CircleImageView iv_logo;
        private LinearLayout ll_check;
        private RelativeLayout material_freemusic_item;
        private TextView MFreeMusicName;
        private TextView MFreeMusicTimeLength;
        private TextView MFreeFilesize;
        private int position;

        public DownloadZhudouListItem(int position) {
            this.position = position;
        }
    }

    /**
     * Only stores the flag; rows redraw with it on their next getView, since no refresh is
     * triggered here.
     */
    public void isediter(boolean bool) {
        isEditer = bool;
    }

    @Override
    public void onClick(View view) {
        // Only the avatar id is handled; any other view id falls through to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.iv_login_bg:
                DownloadZhudouListItem tag = (DownloadZhudouListItem) view.getTag();
                // Same match test as in getView, but the row comes from the holder's stored
                // position.
                if (Constant.musiclist.size() > MusicService.current && Utils.isEquals(mList.get(tag.position).materialid, Constant.musiclist.get(MusicService.current).materialid) && MusicService.isplay) {
                    // The icon is switched to start at once, before any service reply, and the
                    // broadcast carries the current playlist index with control 292.
                    tag.iv_playbtn.setImageResource(R.drawable.musicplay_start);
                    Intent intent = new Intent();
                    intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                    intent.putExtra("position", MusicService.current);
                    intent.putExtra("control", 292);
                    mContext.sendBroadcast(intent);
                } else {
                    // The shared playlist is replaced with this adapter's list before current is
                    // set, so tag.position indexes the same item in both lists.
                    Constant.musiclist.clear();
                    Constant.musiclist.addAll(mList);
                    MusicService.current = tag.position;
                    MusicService.search = true;
                    Intent intent = new Intent();
                    intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                    intent.putExtra("control", 512);
                    intent.putExtra("position", MusicService.current);
                    mContext.sendBroadcast(intent);
                    // isplay is set before notifyDataSetChanged so the redraw in getView puts the
                    // pause icon only on the newly started row and the start icon on all others.
                    MusicService.isplay = true;
                    notifyDataSetChanged();
                    // Two further broadcasts on a shared action string, told apart by their
                    // "action" extra, follow every start from the avatar.
                    Intent mintent = new Intent();
                    mintent.setAction("com.zaldanor.qinziparent");
                    mintent.putExtra("action", "updateindexview");
                    mContext.sendBroadcast(mintent);
                    Intent mintent2 = new Intent();
                    mintent2.setAction("com.zaldanor.qinziparent");
                    mintent2.putExtra("action", "playmusicupudate");
                    mContext.sendBroadcast(mintent2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads this list into the shared playlist at the given position and sends control 512, as the
     * avatar path does. Unlike that path, it does not set MusicService.isplay or redraw the rows.
     * It then opens MusicPlayActivity and logs a "downmusic" event with the track's name and
     * catalog.
     */
    public void showPopwindou(int position) {
        Constant.musiclist.clear();
        Constant.musiclist.addAll(mList);
        MusicService.current = position;
        MusicService.search = true;
        Intent intent = new Intent();
        intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
        intent.putExtra("control", 512);
        intent.putExtra("position", MusicService.current);
        mContext.sendBroadcast(intent);
        com.zaldanor.qinziparent.util.Utils.intent2Class(mContext, MusicPlayActivity.class);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("musicname", mList.get(position).name);
        // catalog is turned into a string because the event map only takes string values.
        map.put("catalog", mList.get(position).catalog + "");
        MobclickAgent.onEvent(mContext, "downmusic", map);
    }
}
