/*
 * Shows a result screen whose views are injected by the generated binder and whose back button
 * closes it. onCreate reads the "list" and "selectCount" extras. bind must run after
 * setContentView so that the ids can be found.
 */
package com.zaldanor.qinziparent.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_CheckIn_Success;
import com.zaldanor.qinziparent.struct.CheckInCourseStruct;
import com.zaldanor.qinziparent.util.Utils;

import java.util.List;

public class Activity_Share_Success extends BaseActivity {

	/**
	 * These fields are not private because the binder in the same package assigns them directly.
	 */
	LinearLayout llTop;
	TextView tvName;
	TextView tvContent;
	ListView listview;
	TextView tvLine;
	ImageView ivScanCode;
	TextView tvSchoolname;
	ImageView ivBack;
	RelativeLayout root1;
	private List<CheckInCourseStruct.DataBean> packageList;
	private Adapter_CheckIn_Success adapter;
	private Context mContext;
	private int selectCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);
		mContext = this;
		setContentView(R.layout.activity_share_success);
		// Views are bound by Activity_Share_Success$$ViewBinder
		ButterKnife.bind(this);
		// Unchecked cast of the caller's serialized list; it is null when the extra is absent.
		// selectCount falls back to -1.
		packageList = (List<CheckInCourseStruct.DataBean>) getIntent().getSerializableExtra("list");
		selectCount = getIntent().getIntExtra("selectCount", -1);
	}


	/**
	 * Invoked by the binder's listener on iv_back.
	 */
	public void onViewClicked() {
		finish();
	}
}
