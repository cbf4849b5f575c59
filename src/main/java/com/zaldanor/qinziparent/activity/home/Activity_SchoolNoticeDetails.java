/*
 * Shows one notice's title, creation time and HTML body. The id comes from the "schoolNoticeId"
 * extra, but a "pushBean" extra replaces it when present. The detail is requested only for a
 * non-empty id with a network connection, and the handler fills the views when message 100
 * arrives.
 */
package com.zaldanor.qinziparent.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.NoticeDetailsStruct;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.util.HtmlImageGetter;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;

public class Activity_SchoolNoticeDetails extends BaseActivity implements View.OnClickListener{
	private Context context;
	private Intent intent;
	private String schoolNoticeId;
	private TextView tvTitle,tvTime,tvContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);
		setContentView(R.layout.activity_schoolnotice_details);
		this.context = this;
		initview();
		initInfo();
		// initInfo must run first, since it is what sets schoolNoticeId.
		if (!TextUtils.isEmpty(schoolNoticeId)) {
			if (checkNetwork()) {
				showNetDialog();
				RequestService.noticeDetail(Activity_SchoolNoticeDetails.this, context, schoolNoticeId, handler);
			}
		}else {
			Utils.ShowToast("获取公告id失败");
		}
	}



	private void initview() {
		((TextView)findViewById(R.id.tv_title)).setText("公告详情");
		findViewById(R.id.iv_back).setOnClickListener(this);
		tvTitle=(TextView)findViewById(R.id.tv_title_notice);
		tvTime=(TextView)findViewById(R.id.tv_time);
		tvContent=(TextView)findViewById(R.id.tv_content);
	}

	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				NoticeDetailsStruct noticeDetail=(NoticeDetailsStruct) msg.obj;
				// A null result leaves the views blank; nothing else is shown.
				if (noticeDetail==null) {
					return;
				}
				tvTitle.setText(noticeDetail.getTitle());
				tvTime.setText(StringUtils.cleanSecond(noticeDetail.getCreateTime()));
				String content = StringUtils.cleanP(noticeDetail.getContent());
				// Image content is shown edge to edge, plain text gets side padding
				if(content.contains("<img src")){
					tvContent.setPadding(0,0,0,0);
				}else {
					tvContent.setPadding(Utils.dp2px(context,15),
							Utils.dp2px(context,0),Utils.dp2px(context,15),Utils.dp2px(context,0));
				}
				// HtmlImageGetter resolves img tags for tvContent; no tag handler is passed, so
				// unknown tags get Html's default handling.
				tvContent.setText(Html.fromHtml(content,
						new HtmlImageGetter(context,tvContent,null,null),null) );
				break;

			default:
				break;
			}
		};
	};

	private void initInfo() {
		intent=getIntent();
		schoolNoticeId=intent.getStringExtra("schoolNoticeId");
		PushStruct pushBean = (PushStruct)intent.getSerializableExtra("pushBean");
		// When the screen is opened from a push, its id takes precedence over any plain extra.
		if(pushBean != null){
			schoolNoticeId = pushBean.getId();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
