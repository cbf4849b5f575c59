/*
 * Lists the play history stored in ZhuDouDB, in reverse of its stored order, and lets the user
 * pick entries to delete. onResume reloads the list on every visit. The header delete icon puts
 * the adapter into selection mode and shows a bottom bar, while the adapter's deletenum counts the
 * checked rows and sets the delete button label. Deleting removes the checked rows from the
 * database and the list, then broadcasts an update on the app action.
 */
package com.zaldanor.qinziparent.familyExtension.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.adapter.Adapter_playhistory;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_history extends BaseActivity implements View.OnClickListener{

	private Context mContext;
	/**
	 * This same list instance is handed to the adapter, so it is always edited in place and
	 * followed by notifyDataSetChanged, never replaced.
	 */
	private List<ZDStruct.ParentCCStruct> listdata;
	public Adapter_playhistory adapter;
	private ImageView right_iv;
	private TextView right_text;
	private ImageView iv_empty;
	private RelativeLayout rl_bottom;
	public Button btn_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);
		setContentView(R.layout.activity_history);
		initUi();
	}

	private void initUi() {
		TextView title = (TextView)findViewById(R.id.center_title_text);
		title.setText("历史播放");
		ImageView left_btn = (ImageView)findViewById(R.id.left_back_btn);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		right_text = (TextView)findViewById(R.id.right_text);
		right_iv = (ImageView)findViewById(R.id.iv_musicplay);
		rl_bottom = (RelativeLayout)findViewById(R.id.rl_bottom);
		btn_delete = (Button)findViewById(R.id.btn_delete);
		iv_empty = (ImageView)findViewById(R.id.iv_empty);
		
		right_iv.setImageResource(R.drawable.history_head_icon_delete);
		right_iv.setVisibility(View.VISIBLE);
		right_iv.setOnClickListener(this);
		right_text.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		findViewById(R.id.btn_checkall).setOnClickListener(this);
		
		ListView listView = (ListView)findViewById(R.id.listview);
		listdata = new ArrayList<ZDStruct.ParentCCStruct>();
		adapter = new Adapter_playhistory(mContext, listdata);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhuDouDB zhudoudb = new ZhuDouDB(mContext);
		listdata.clear();
		listdata.addAll(zhudoudb.GetHistoryplay(mContext));
		// Reversed so the entries stored last appear at the top.
		Collections.reverse(listdata);
		adapter.notifyDataSetChanged();
		// The selection count restarts at zero on every resume, and the button label follows it.
		adapter.deletenum = 0;
		btn_delete.setText("删除("+adapter.deletenum+")");
		if(listdata.size()<=0){
			iv_empty.setVisibility(View.VISIBLE);
			right_iv.setVisibility(View.GONE);
		} else {
			iv_empty.setVisibility(View.GONE);
			// With items present, the delete icon comes back only when the selection bar is
			// hidden, so resuming in selection mode keeps the cancel header.
			if(rl_bottom.getVisibility() != View.VISIBLE){
				right_iv.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_btn:
			finish();
			break;
		// Enters selection mode: the adapter gets notiry(true), the header shows a cancel text,
		// and the bottom bar appears.
		case R.id.iv_musicplay:
			adapter.notiry(true);
			right_iv.setVisibility(View.GONE);
			right_text.setText("取消");
			rl_bottom.setVisibility(View.VISIBLE);
			break;
		// Leaving selection mode clears every check and the count, so the next selection starts
		// empty.
		case R.id.right_text:
			adapter.notiry(false);
			right_iv.setVisibility(View.VISIBLE);
			right_text.setText("");
			rl_bottom.setVisibility(View.GONE);
			for(int i=0;i<listdata.size();i++){
				listdata.get(i).ischeck = false;
			}
			adapter.notifyDataSetChanged();
			adapter.deletenum = 0;
			btn_delete.setText("删除("+adapter.deletenum+")");
			break;
		case R.id.btn_checkall:
			for(int i=0;i<listdata.size();i++){
				listdata.get(i).ischeck = true;
			}
			// The count is set straight to the list size, so 5 items give the label 删除(5).
			adapter.deletenum = listdata.size();
			adapter.notifyDataSetChanged();
			btn_delete.setText("删除("+adapter.deletenum+")");
			break;
		case R.id.btn_delete:
			// With nothing counted, the only result is a toast.
			if(adapter.deletenum<=0){
				Utils.ShowToast(mContext, "请选择删除项");
				return;
			}
			ZhuDouDB zhudoudb = new ZhuDouDB(mContext);
			// Walks backwards so remove(i) never shifts an index still to be visited. For example,
			// with rows 1 and 3 of 4 checked, row 3 goes first and row 1 keeps its index.
			for (int i = listdata.size()-1; i >= 0 ; i--) {
				if(listdata.get(i).ischeck == true) {
					zhudoudb.clearParentColumnsListInfoData(this, listdata.get(i).materialId);
					listdata.remove(i);
				}
			}
			adapter.notifyDataSetChanged();
			adapter.deletenum = 0;
			btn_delete.setText("删除(0)");
			// An emptied list leaves selection mode and shows the empty image, and the header icon
			// stays hidden.
			if(listdata.size()<=0){
				iv_empty.setVisibility(View.VISIBLE);
				rl_bottom.setVisibility(View.GONE);
				right_text.setText("");
			}
			
			// Sent after every delete that had a nonzero count.
			Intent intent = new Intent();
			intent.setAction("com.zaldanor.qinziparent");
			intent.putExtra("action", "updatehistory");
			mContext.sendBroadcast(intent);
			break;
		default:
			break;
		}
	} 
	
}
