/*
 * Shows the details of one school, whose id comes from the schoolAddressId intent extra. Each
 * pull-down refresh requests the record, and message 100 delivers it to setInfo, which fills the
 * title, address, phone, HTML introduction and picture. The share, order and navigation actions
 * all need a loaded record with a non-empty id and otherwise show a toast. Share-SDK results and
 * cleanup are passed to UMShareAPI.
 */
package com.zaldanor.qinziparent.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Dis_Order;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.struct.SchoolAddressStruct;
import com.zaldanor.qinziparent.util.HtmlImageGetter;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

public class Activity_OrderSchool extends BaseActivity implements View.OnClickListener{
	private Context context;
	private TextView tv_title,tv_address_top,tv_name,tv_phone,tv_address,tv_details;
	private ImageView iv_school;
	private XRefreshView refreshView;
	private RelativeLayout rl;
	private String schoolAddressId;
	private SchoolAddressStruct.ListBean schoolAddress;
	/**
	 * Created once in initInfo and reused for every order tap.
	 */
	private Dialog_Dis_Order dialog_Dis_Order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);
		setContentView(R.layout.activity_orderschool);
		context=this;
		initview();
		initInfo();
		refreshView.startRefresh();
	}

	private void initview(){
		refreshView= (XRefreshView) findViewById(R.id.xrefreshview);
		refreshView.setPinnedTime(1000);
		// Load-more does nothing here. Only a pull-down refresh requests data.
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				loadData();
			}

			@Override
			public void onLoadMore(boolean isSilence) {

			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.iv_back).setOnClickListener(this);

		rl = (RelativeLayout) findViewById(R.id.rl);
		iv_school=(ImageView) findViewById(R.id.iv_school);
		tv_address_top=(TextView) findViewById(R.id.tv_address_top);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		tv_details=(TextView) findViewById(R.id.tv_details);

		// The share icon is made visible and wired up here.
		findViewById(R.id.iv_share).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_share).setOnClickListener(this);
	}

	private void initInfo(){
		dialog_Dis_Order = new Dialog_Dis_Order(context);
		schoolAddressId=getIntent().getStringExtra("schoolAddressId");
	}

	/**
	 * With a missing id or no network, the refresh indicator is stopped so it does not keep
	 * spinning.
	 */
	private void loadData(){
		if (!TextUtils.isEmpty(schoolAddressId)) {
			if(checkNetwork()){
				RequestService.schoolDetail(this,this,schoolAddressId,handler);
			}else {
				refreshView.stopRefresh();
			}
		} else {
			Utils.ShowToast("获取园所id失败");
			refreshView.stopRefresh();
		}
	}

	/**
	 * The introduction is hidden first, so a record without one leaves it hidden. The address is
	 * joined from province, city, region and street with cleanNull and no separators, and the same
	 * text is shown twice.
	 */
	private void setInfo() {
		tv_details.setVisibility(View.GONE);
		if(schoolAddress!=null){
			tv_address_top.setText(StringUtils.cleanNull(schoolAddress.getProvince())+StringUtils.cleanNull(schoolAddress.getCity())
					+StringUtils.cleanNull(schoolAddress.getRegion())+StringUtils.cleanNull(schoolAddress.getAddress()));
			String name = schoolAddress.getName();
			tv_name.setText(name);
			if (!TextUtils.isEmpty(name)) {
				// An empty name falls back to a fixed title.
				tv_title.setText(name);
			} else {
				tv_title.setText("示例早教中心");
			}
			tv_address.setText(StringUtils.cleanNull(schoolAddress.getProvince())+StringUtils.cleanNull(schoolAddress.getCity())
					+StringUtils.cleanNull(schoolAddress.getRegion())+StringUtils.cleanNull(schoolAddress.getAddress()));
			tv_phone.setText("联系电话:   " + StringUtils.cleanNull(schoolAddress.getContractPhone()));
			if(!TextUtils.isEmpty(schoolAddress.getIntroduce())){
				tv_details.setVisibility(View.VISIBLE);
				String introduce = StringUtils.cleanP(schoolAddress.getIntroduce());
				// An introduction with an inline image tag gets zero padding, while plain text
				// gets 10 dp horizontal and 8.6 dp vertical padding.
				if(introduce.contains("<img src")){
					tv_details.setPadding(0,0,0,0);
				}else {
					tv_details.setPadding(Utils.dp2px(context,10),Utils.dp2px(context,8.6f),
							Utils.dp2px(context,10),Utils.dp2px(context,8.6f));
				}

				// HtmlImageGetter resolves the image sources in the introduction HTML.
				tv_details.setText(Html.fromHtml(introduce, new HtmlImageGetter(context,tv_details,null,null), null));
			}
			// The placeholder is set first, so a record without a picture shows it instead of an
			// image from an earlier load.
			iv_school.setImageResource(R.mipmap.bg_ryb);
			if (!TextUtils.isEmpty(schoolAddress.getPublicityImage())) {
				ImageLoader.getInstance().displayImage(StringUtils.getPicPath(schoolAddress.getPublicityImage()), iv_school,
						Utils.displayImageOptions(0), null);
			}

		}
	}

	/**
	 * A non-static inner handler, so it uses the activity's fields directly. Message 100 carries
	 * the record, and message 103 only stops the refresh.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 100:
					refreshView.stopRefresh();
					schoolAddress= (SchoolAddressStruct.ListBean) msg.obj;
					setInfo();
					break;
				case 103:
					refreshView.stopRefresh();
					break;
				default:
					break;
		  }
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_share:
				if (schoolAddress!=null&&!TextUtils.isEmpty(schoolAddress.getId())) {
					String title = schoolAddress.getName();
					String content = getMsg(R.string.share_content_school);
					// The share link is the school-detail base URL, then "?", then the school id.
					String url = SvrInfo.SHARE_URL_SCHOOL_DETAIL + "?"+schoolAddress.getId();
					String imageUrl = StringUtils.getPicPath(schoolAddress.getPublicityImage());
					Utils.share(context,title,content,url,imageUrl);
					MobclickAgent.onEvent(context, "discovery_schoolDetail_share");
				} else {
					Utils.ShowToast("未获取到园所");
				}
				break;
			case R.id.b_order:
				if (schoolAddress!=null&&!TextUtils.isEmpty(schoolAddress.getId())) {
					// Passes the school id with type 3 to the dialog and shows it centred over rl.
					dialog_Dis_Order.setInfo(schoolAddress.getId(),3);
					dialog_Dis_Order.showAtLocation(rl,Gravity.CENTER, 0, 0);
				} else {
					Utils.ShowToast("未获取到园所");
				}
				break;
			case R.id.b_navigation:
				if (schoolAddress!=null&&!TextUtils.isEmpty(schoolAddress.getId())) {
					// Passes the address parts and coordinates on to the route-planning screen.
					Intent intent = new Intent(context, Activity_RoutePlan.class);
					intent.putExtra("province",schoolAddress.getProvince());
					intent.putExtra("city",schoolAddress.getCity());
					intent.putExtra("region",schoolAddress.getRegion());
					intent.putExtra("address",schoolAddress.getAddress());
					intent.putExtra("longitude",schoolAddress.getLongitude());
					intent.putExtra("latitude",schoolAddress.getLatitude());
					startActivity(intent);
					MobclickAgent.onEvent(context, "discovery_schoolDetail_location");
				} else {
					Utils.ShowToast("未获取到园所");
				}
				break;
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share SDK so that it can finish a share started in onClick.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share SDK's resources held for this activity.
		UMShareAPI.get(this).release();
	}
}
