/*
 * Shows and edits the signed-in parent's profile: nickname, real name, region, birthday, sex and
 * avatar. onCreate loads the stored profile from UserUtil into the views, after building a region
 * picker from a bundled city list and a date picker. Photo picks come back through
 * onActivityResult, and region picks write their codes into the shared parentStruct. Back presses
 * go to updatedatamessage, which compares the views with the stored profile and either finishes or
 * asks for confirmation. The answer then runs through handler, which sends the update and, on one
 * of its messages, logs analytics for the changed fields and broadcasts a refresh.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.data.Parase_Citylist;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.dialog.SelectDialog;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.ParentStruct;
import com.zaldanor.qinziparent.util.PermissionUtils;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.GlideImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 用户信息页
 *
 */
public class Activity_MyData extends BaseActivity implements View.OnClickListener {

	/**
	 * Same object as this activity; kept so anonymous listeners and the handler can pass a
	 * Context.
	 */
	private Context mContext;

	private EditText edt_nickname; //昵称
	private EditText tv_realname;
	private TextView tv_area; //地区
	private TextView tv_birthday; //出生日期
	private ImageView iv_head; //头像
	/**
	 * Local file path of the image picked in this session; null until a pick succeeds, and any
	 * non-empty value counts as an avatar change.
	 */
	private String avator;
	private ImageView iv_boy;
	private ImageView iv_girl;
	private TextView tv_boy;
	private TextView tv_girl;
	private LinearLayout ll_check_b;
	private LinearLayout ll_check_g;
	private DatePicker datePicker;
	private AddressPicker cityPicker;

	/**
	 * 0 means no choice yet, 1 boy and 2 girl, matching the values onClick passes to setsex and
	 * the "1"/"2" strings read from the profile.
	 */
	private int sex = 0;

	/**
	 * Records which photo source was chosen ("camera" or "picStorage") so the permission branch of
	 * onActivityResult can reopen the same one.
	 */
	private String tag = "";
	/**
	 * Outgoing update; may be created early by the region listener, which stores the codes, and is
	 * then filled with the other fields in updatedatamessage.
	 */
	private ParentStruct parentStruct;

	private final int REQUEST_CODE_PERMISSON = 101;

	/**
	 * These change flags are set in updatedatamessage and only read when handler gets message 300,
	 * to choose which analytics events to send.
	 */
	private boolean isChangeHead;

	private boolean isChangeBirthday;

	private boolean isChangeSex;
	private boolean isChangeAddress;
	/**
	 * Parsed from the cityJson.txt asset; stays null if reading or parsing fails, and then no
	 * region picker is built.
	 */
	private ArrayList<Province> provinces;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setactivitytitle(this);
		mContext=this;
		setContentView(R.layout.activity_mydata);
		// Order matters: the city data must load before initCityPicker uses it, and datePicker
		// must exist before setdata preselects the stored birthday.
		initview();
		initcityJson();
		initDatePicker();
		initCityPicker();
		selImageList=new ArrayList<>();
		initImagePicker();
		setdata();

	}



	private void initview(){

		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的资料");
		edt_nickname=(EditText) findViewById(R.id.edt_nickname);
		tv_realname=(EditText) findViewById(R.id.tv_realname);
		tv_area=(TextView) findViewById(R.id.tv_area);
		tv_birthday=(TextView) findViewById(R.id.tv_birthday);
		iv_head=(ImageView) findViewById(R.id.iv_head);
		ll_check_b = (LinearLayout) findViewById(R.id.ll_check_b);
		ll_check_g = (LinearLayout) findViewById(R.id.ll_check_g);
		iv_boy = (ImageView) findViewById(R.id.iv_boy);
		iv_girl = (ImageView) findViewById(R.id.iv_girl);
		tv_boy = (TextView) findViewById(R.id.tv_boy);
		tv_girl = (TextView) findViewById(R.id.tv_girl);

		findViewById(R.id.iv_back).setOnClickListener(this);
		// tv_realname is an EditText, but it also gets this listener, and onClick has no case for
		// its id, so a click on it does nothing extra.
		tv_realname.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		ll_check_b.setOnClickListener(this);
		ll_check_g.setOnClickListener(this);



	}

	/**
	 * 生日选择器
	 */
	private void initDatePicker() {
		Calendar calendar = Calendar.getInstance();
		int selectedYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so in March it returns 2 and this yields 3, the one-based
		// month the picker expects.
		int selectedMonth = calendar.get(Calendar.MONTH) + 1;
		int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

		datePicker = new DatePicker(this);
		datePicker.setCanceledOnTouchOutside(true);
		datePicker.setUseWeight(true);
		datePicker.setTopPadding(ConvertUtils.toPx(this, 8));
		// Birthdays can range from 1 Jan 1920 up to today, and the picker opens on today until
		// setdata selects the stored date.
		datePicker.setRangeStart(1920, 1, 1);
		datePicker.setRangeEnd(selectedYear, selectedMonth, selectedDay);
		datePicker.setSelectedItem(selectedYear, selectedMonth, selectedDay);
		datePicker.setResetWhileWheel(false);
		datePicker.setBackgroundColor(getResources().getColor(R.color.white));
		datePicker.setDividerColor(getResources().getColor(R.color.grayline_e5e5e5));//线颜色
		datePicker.setTextColor(getResources().getColor(R.color.red_f88866), Color.parseColor("#bbbbbb"));
		datePicker.setTopBackgroundColor(getResources().getColor(R.color.white));

		datePicker.setCancelTextColor(getResources().getColor(R.color.red_f88866));
		datePicker.setSubmitTextColor(getResources().getColor(R.color.black_272727));
		datePicker.setTopLineColor(getResources().getColor(R.color.grayline_e5e5e5));
		datePicker.setCancelTextSize(15);
		datePicker.setSubmitTextSize(15);
		datePicker.setTextSize(16);
		datePicker.setLineSpaceMultiplier(3.0F);
		datePicker.setContentPadding(5, 0);

		datePicker.setOffset(2);

		datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {

				// Writes "year-month-day", the format setdata parses back and updatedatamessage
				// checks against the stored birthday.
				tv_birthday.setText(year + "-" + month + "-" + day);
			}
		});
	}

	/**
	 * 城市选择器
	 */
	private void initCityPicker() {
		// Without city data no picker is created, so cityPicker stays null and the tv_area click
		// in onClick is ignored.
		if(provinces== null){
			return;
		}
		cityPicker = new AddressPicker(this, provinces);
		cityPicker.setCanceledOnTouchOutside(true);
		cityPicker.setUseWeight(true);
		cityPicker.setTopPadding(ConvertUtils.toPx(this, 8));
		cityPicker.setBackgroundColor(getResources().getColor(R.color.white));
		cityPicker.setDividerColor(getResources().getColor(R.color.grayline_e5e5e5));//线颜色
		cityPicker.setTextColor(getResources().getColor(R.color.red_f88866), Color.parseColor("#bbbbbb"));
		cityPicker.setTopBackgroundColor(getResources().getColor(R.color.white));

		cityPicker.setCancelTextColor(getResources().getColor(R.color.red_f88866));
		cityPicker.setSubmitTextColor(getResources().getColor(R.color.black_272727));
		cityPicker.setTopLineColor(getResources().getColor(R.color.grayline_e5e5e5));
		cityPicker.setCancelTextSize(15);
		cityPicker.setSubmitTextSize(15);
		cityPicker.setTextSize(16);
		cityPicker.setLineSpaceMultiplier(3.0F);
		cityPicker.setContentPadding(5, 0);

		cityPicker.setOffset(2);


		cityPicker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
			@Override
			public void onAddressPicked(Province province, City city, County county) {

				// Created lazily here so the codes survive until updatedatamessage reuses this
				// same object for the save.
				if(parentStruct== null){
					parentStruct=new ParentStruct();
				}
				String provincestr = "";
				String citystr = "";
				String areastr = "";
				if(province != null){
					provincestr = province.getName();
					parentStruct.setProvinceCode(province.getId().toString());
				}

				if(city != null){
					// A city or county with the name tested here gets a blank label, but its code
					// is still stored.
					if(!city.getName().equals("钓鱼岛"))
						citystr = city.getName();
					parentStruct.setCityCode(city.getId().toString());
				}

				if(county != null){
					if(!county.getName().equals("钓鱼岛"))
						areastr = county.getName();
					parentStruct.setRegionCode(county.getId().toString());
				}

				// Joins the parts with single spaces; an empty county still leaves its separating
				// space.
				tv_area.setText(provincestr + " "+citystr+" "+areastr);
			}
		});


	}

	@Override
	public void onClick(View view) {

		switch (view.getId()){
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.iv_head:
				showcheckphoto();
				break;
			case R.id.ll_check_b:
				setsex(1);
				break;
			case R.id.ll_check_g:
				setsex(2);
				break;
			case R.id.tv_area:
				if(cityPicker!= null) {
					cityPicker.show();
				}
				break;
			case R.id.tv_birthday:
				// Unlike cityPicker this needs no null check, as initDatePicker always runs in
				// onCreate.
				datePicker.show();
				break;
		}

	}

	/**
	 * 设置男女
	 * @param i
	 */
	private void setsex(int i){

		// Any value other than 1 takes the girl styling, so 0 would also highlight girl, though
		// only 1 and 2 are passed here.
		sex=i;
		if(sex == 1){
			tv_boy.setTextColor(mContext.getResources().getColor(R.color.black_696969));
			tv_girl.setTextColor(mContext.getResources().getColor(R.color.gray_a8b3bc));
			iv_girl.setImageResource(R.mipmap.girl);
			iv_boy.setImageResource(R.mipmap.boy_selected);
		}
		else{
			tv_girl.setTextColor(mContext.getResources().getColor(R.color.black_696969));
			tv_boy.setTextColor(mContext.getResources().getColor(R.color.gray_a8b3bc));
			iv_boy.setImageResource(R.mipmap.boy);
			iv_girl.setImageResource(R.mipmap.girl_selected);
		}

	}

	/**
	 * 城市数据
	 */
	private void initcityJson() {

		try {
			StringBuffer sb = new StringBuffer();
			InputStream is = getAssets().open("cityJson.txt");
			// The buffer is sized from available(), and each chunk read is decoded as GB2312
			// before the text is joined and parsed.
			byte[] buf = new byte[is.available()];
			int len = -1;
			while ((len = is.read(buf)) != -1) {
				sb.append(new String(buf, 0, len, "gb2312"));
			}
			is.close();
			Parase_Citylist citylist = new Parase_Citylist();
			citylist.parse(sb.toString());
			provinces = citylist.provinces;
		}
		catch (Exception e){
			e.printStackTrace();
			Utils.ShowToast("城市数据解析失败");
		}


	}

	private void setdata(){

		// Fills the views from the stored profile; with no stored user all fields stay empty and
		// sex stays 0.
		ParentStruct struct= UserUtil.getUserInfo();

		if(struct ==null)
			return;

		if(!Utils.isempty(struct.getNickName()))
			edt_nickname.setText(struct.getNickName().trim());
		if(!Utils.isempty(struct.getName()))
			tv_realname.setText(struct.getName().trim());
		String date = struct.getBirthdayDate();
		if (!Utils.isempty(date)) {
			// A stored value like "1990-05-02 00:00:00" splits into two parts and keeps just the
			// date "1990-05-02"; any other shape is shown as is.
			String[] birthdays = date.split(" ");
			if (birthdays != null && birthdays.length == 2) {
				date = birthdays[0];
			}
			tv_birthday.setText(date);
		}

		// Reads the date back from the view, so "1990-05-02" splits into 1990, 5 and 2 and
		// preselects the picker; text without exactly three dash parts leaves it on today.
		String area = tv_birthday.getText().toString().trim();
		if (!TextUtils.isEmpty(area)
				&& area.split("-") != null
				&& area.split("-").length == 3) {
			int selectedYear = Integer.parseInt(area.split("-")[0]);
			int selectedMonth = Integer.parseInt(area.split("-")[1]);
			int selectedDay = Integer.parseInt(area.split("-")[2]);
			datePicker.setSelectedItem(selectedYear, selectedMonth, selectedDay);
		}

		String area_str = "";
		// Province, city and region are joined with spaces, skipping empty parts, and the view
		// keeps its layout text if all are empty.
		if(!Utils.isempty(struct.getProvince()))
			area_str =area_str+ struct.getProvince();
		if(!Utils.isempty(struct.getCity()))
			area_str =area_str+" "+struct.getCity();
		if(!Utils.isempty(struct.getRegion()))
			area_str =area_str+ " " + struct.getRegion();

		if(!Utils.isempty(area_str)) {
			tv_area.setText(area_str);
		}

		// The placeholder head image is chosen by sex before the remote avatar loads over it; an
		// unknown sex uses the woman placeholder and leaves sex at 0.
		if(!TextUtils.isEmpty(struct.getSex())&&struct.getSex().equals("1")){
			setsex(1);
			iv_head.setImageResource(R.mipmap.bg_man);

			if(!Utils.isempty(struct.getAvatar())){
				ImageLoader.getInstance().displayImage(StringUtils.getPicPath(struct.getAvatar()),iv_head, Utils.displayImageOptions(4) ,null);
			}
		}else if(!TextUtils.isEmpty(struct.getSex())&&struct.getSex().equals("2")){
			setsex(2);
			iv_head.setImageResource(R.mipmap.bg_woman);
			if(!Utils.isempty(struct.getAvatar())){
				ImageLoader.getInstance().displayImage(StringUtils.getPicPath(struct.getAvatar()),iv_head, Utils.displayImageOptions(3) ,null);
			}
		}
		else{
			iv_head.setImageResource(R.mipmap.bg_woman);
			if(!Utils.isempty(struct.getAvatar())){
				ImageLoader.getInstance().displayImage(StringUtils.getPicPath(struct.getAvatar()),iv_head, Utils.displayImageOptions(3) ,null);
			}

		}

	}

	//显示拍照选择
	private void showcheckphoto(){

		List<String> list=new ArrayList<String>();
		list.add("拍照");
		list.add("相册");
		showDialog(new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switch (position){
					case 0:
						tag="camera";
						// Each choice first runs its permission check and only opens the picker
						// from the granted callback; tag is set beforehand so the permission
						// branch of onActivityResult can retry.
						PermitionDialogUtil.initPermitionPhoto(mContext,new PermitionDialogUtil.onPermitionDialogPhotoListener() {
							@Override
							public void onPermissionCameraGranted() {
								gotoCamera();
							}
						});
						break;
					case 1:
						tag="picStorage";
						PermitionDialogUtil.initPermitionPicture(mContext, new PermitionDialogUtil.onPermitionDialogPictureListener() {
							@Override
							public void onPermissionPictureGranted() {
								gotoPicStorage();
							}
						});
						break;
				}

			}
		},list);

	}

	private void gotoPicStorage(){

		// The limit is maxImgCount minus the count in selImageList, with multi-select turned off
		// in initImagePicker.
		ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
		Intent intent = new Intent(mContext, ImageGridActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT);

	}

	/**
	 * 进入相机
	 */
	private void gotoCamera(){

		ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());

		Intent intent = new Intent(mContext, ImageGridActivity.class);
		// The "TAKE" extra asks ImageGridActivity to open the camera at once instead of the
		// gallery grid.
		intent.putExtra("TAKE", true); // 是否是直接打开相机
		startActivityForResult(intent, REQUEST_CODE_SELECT);

	}

	/**
	 * Result code for both gallery and camera picks, checked in onActivityResult.
	 */
	public static final int REQUEST_CODE_SELECT = 100;

	private void initImagePicker() {
		ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
		imagePicker.setShowCamera(true);  //显示拍照按钮
		imagePicker.setMultiMode(false);  //单选
		imagePicker.setCrop(true);        //是否需要裁剪
		imagePicker.setSaveRectangle(true); //是否按矩形区域保存
		imagePicker.setSelectLimit(maxImgCount);  //要选择图片的数量
		// Crops to an 800-pixel circle and saves at 1000 by 1000 pixels, as the avatar is shown
		// round.
		imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
		imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
		imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
		imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
		imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
	}

	private int maxImgCount = 8;//允许选择图片最大数
	private ArrayList<ImageItem> selImageList; //当前选择的所有图片
	ArrayList<ImageItem> images = null;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only picker results with both the items result code and REQUEST_CODE_SELECT are read; a
		// cancelled pick leaves avator unchanged.
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
			if (data != null && requestCode == REQUEST_CODE_SELECT) {

				images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

				if (null != images) {

					// Single-select mode means just the first item is used; its path is kept in
					// avator for upload and a 1000 by 1000 bitmap of it is shown at once.
					ImageItem item = images.get(0);
					Utils.LogLock(item.path);
					Bitmap bitmap1 = Utils.getBitmap(item.path, 1000, 1000);
					avator = item.path;

					if (bitmap1 != null) {
						iv_head.setImageBitmap(bitmap1);
					}
				}
			}
		}

		// Reached when a permission screen returns; the earlier choice in tag decides which
		// permission is checked and which picker is reopened.
		if(requestCode==REQUEST_CODE_PERMISSON){

			if(tag.equals("camera")){
				if(PermissionUtils.onCheckPermission(mContext,android.Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED){
					gotoCamera();
				}
			}
			else if(tag.equals("picStorage")){
				if(PermissionUtils.onCheckPermission(mContext,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
					gotoPicStorage();
				}
			}

		}



	}


	/**
	 * Shows the dialog only while the activity is not finishing, but always returns it.
	 */
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
		SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
				listener, names);
		if (!this.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}


	@Override
	public void onBackPressed() {

		// super is not called, so leaving goes only through updatedatamessage, which either
		// finishes or asks to save.
		updatedatamessage();
	}

	private void updatedatamessage(){

		ParentStruct struct= UserUtil.getUserInfo();

		boolean isChange = false;
		// Null stored names count as empty, and both sides are trimmed, so whitespace-only edits
		// are not changes.
		String nickName = struct.getNickName();
		if (nickName == null) {
			nickName = "";
		}
		String nickname_edit = edt_nickname.getText().toString().trim();
		if (!nickName.trim().equals(nickname_edit)) {
			isChange=true;
		}
		String realName = struct.getName();
		if (realName == null) {
			realName = "";
		}
		String realname_edit = tv_realname.getText().toString().trim();
		if (!realName.trim().equals(realname_edit)) {
			isChange=true;
		}

		String birthday = struct.getBirthdayDate();
		if (birthday == null) {
			birthday = "";
		}
		String birthday_edit = tv_birthday.getText().toString().trim();
		// Uses contains, so stored "1990-05-02 00:00:00" against edited "1990-05-02" is no change;
		// an empty view text is always contained and so never counts as one.
		if (!birthday.trim().contains(birthday_edit)) {
			isChangeBirthday = true;
			isChange=true;
		}

		// Built to the same shape as the text setdata shows, so an untouched region compares
		// equal; an empty view is never a change.
		String area= struct.getProvince()+" "+struct.getCity()
				+(TextUtils.isEmpty(struct.getRegion())?"":(" "+struct.getRegion()));

		boolean isAreaChange = false;
		if(!tv_area.getText().toString().equals("")&& !area.equals(tv_area.getText().toString())){
			isChangeAddress=true;
			isAreaChange=true;
		}

		// When both old and new text hold the place name the region listener blanks, the region is
		// treated as unchanged.
		if (area.contains("钓鱼岛") && tv_area.getText().toString().contains("钓鱼岛")) { //钓鱼岛不算更改
			isChangeAddress = false;
			isAreaChange = false;
		}
		if (isAreaChange) {
			isChange = true;
		}

		String sex = struct.getSex();
		if (sex == null) {
			sex = "0";
		}
		// Stored null counts as "0", and a local 0 means never chosen; e.g. stored "2" and a tap
		// on boy (1) marks a change.
		if (this.sex != 0 && !sex.equals(""+(this.sex))) {
			isChangeSex = true;
			isChange=true;
		}
		if (!Utils.isempty(avator)) {
			isChangeHead = true;
			isChange=true;
		}

		// With changes and isSwipeBack false, the fields are copied into parentStruct, keeping any
		// region codes the picker stored, and the save dialog gets this handler; otherwise the
		// screen simply closes.
		if (isChange && !isSwipeBack) {
			if (null == parentStruct) {
				parentStruct = new ParentStruct();
			}
			parentStruct.setAvatar(avator);
			parentStruct.setNickName(edt_nickname.getEditableText().toString());
			parentStruct.setName(tv_realname.getEditableText().toString());
			parentStruct.setBirthdayDate(tv_birthday.getText().toString());
			parentStruct.setSex(this.sex+"");
			parentStruct.setId(struct.getId());
			Dialog_Sure dialog_sure = new Dialog_Sure(mContext, "是否保存用户修改信息?", handler);
			if (!isFinishing()) {
				dialog_sure.show();
			}

		} else {

			finish();
		}



	}

	/**
	 * Dialog_Sure and the update request are both given this handler: 400 closes without saving,
	 * 500 sends parentStruct if checkNetwork passes, and 300 logs the changed fields, closes and
	 * broadcasts "updateUserInfo".
	 */
	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what){
				case 400:
					finish();
					break;
				case 500:
					if (checkNetwork()) {
						showNetDialog();
						// Passes this same handler so the request can report back through it.
						RequestService.updateusermessage(Activity_MyData.this, mContext, parentStruct, handler);
					}
					break;
				case  300:
					if (isChangeHead) {
						MobclickAgent.onEvent(mContext, "my_myAccountInfo_changeHeadPortrait");
					}
					if (isChangeBirthday) {
						MobclickAgent.onEvent(mContext, "my_myAccountInfo_changeBirthday");
					}
					if(isChangeSex) {
						MobclickAgent.onEvent(mContext, "my_myAccountInfo_changeSex");
					}
					if(isChangeAddress) {
						MobclickAgent.onEvent(mContext, "my_myAccountInfo_changeAddress");
					}
					Activity_MyData.this.finish();

					Utils.sendbroadcast(mContext, "updateUserInfo");
					break;
			}
		}
	};


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to PermissionUtils; the photo retry itself happens in the
		// REQUEST_CODE_PERMISSON branch of onActivityResult.
		PermissionUtils.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
	}


}
