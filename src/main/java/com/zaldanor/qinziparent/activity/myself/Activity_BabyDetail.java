/*
 * Shows a child's profile taken from the launching intent's "baby" extra and lets the user fill in
 * only the fields that are still empty: name, relation, birthday, sex and head picture. onCreate
 * binds the views, builds the date picker and the image picker settings, then fills the form,
 * which must happen last because it uses both. Going back runs updatedatamessage, which compares
 * the form with the original record and, if anything differs, builds babyStruct and shows a
 * confirm dialog wired to the shared handler. The handler's message codes then send the modify
 * request, log analytics events for changed fields, broadcast "updateBabyInfo" and close the
 * screen.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_SelectRelationship;
import com.zaldanor.qinziparent.dialog.Dialog_SexChoose;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.dialog.SelectDialog;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.PermissionUtils;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.GlideImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Activity_BabyDetail extends BaseActivity implements View.OnClickListener {


    private TextView tv_school,tv_birthday,tv_boy,tv_girl;
    private EditText edt_nickname;
    private TextView tv_relation;
    private LinearLayout ll_check_b,ll_check_g;
    private ImageView iv_boy,iv_girl,iv_head;
    /**
     * Holds 0 until a sex is chosen or loaded; setsex stores 1 for boy and 2 for girl, and
     * updatedatamessage ignores 0.
     */
    private int sex=0;

    /**
     * Relation picked in Dialog_SelectRelationship and delivered through handler message 2000;
     * stays null until then, and its id rather than its text is what gets saved.
     */
    ZDStruct.RelationShip ship;

    public final static int REQUEST_CODE_SELECT = 100;
    /**
     * A result with this request code makes onActivityResult re-check the permission for the
     * source recorded in tag and continue to the picker if it is now granted.
     */
    private final int REQUEST_CODE_PERMISSON =101;

    /**
     * Its size is subtracted from maxImgCount when opening the picker, so it must exist before
     * gotoCamera or gotoPicStorage runs; onCreate creates it empty.
     */
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    private DatePicker datePicker;
    /**
     * Local file path of the newly picked head image; any non-empty value counts as a changed head
     * and is sent as-is.
     */
    private String avatar;
    private Dialog_SexChoose dialog_SexChoose;
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext=this;
        setContentView(R.layout.activity_babydetail);
        // Views are bound before the date picker is built because its listener writes into
        // tv_birthday.
        initview();
        initDatePicker();
        dialog_SexChoose = new Dialog_SexChoose(mContext, handler);
        selImageList = new ArrayList<>();//当前选择的图片
        initImagePicker();
        // Must run after initDatePicker, since it moves the picker's selected date to the stored
        // birthday.
        setbabydata();
    }

    /**
     * Set by updatedatamessage and read by handler message 100, so analytics events are sent only
     * for fields that actually differed.
     */
    private boolean isChangeHead;
    private boolean isChangeBirthday;
    private boolean isChangeSex;
    private boolean isChangeRelation;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Logs one event per changed field, closes the screen and broadcasts
                // "updateBabyInfo".
                case 100:
                    if(isChangeHead){
                        MobclickAgent.onEvent( Activity_BabyDetail.this.mContext, "my_myBaby_accountInfo_changeHeadPortrait");
                    }
                    if(isChangeBirthday){
                        MobclickAgent.onEvent( Activity_BabyDetail.this.mContext, "my_myBaby_accountInfo_changeBirthday");
                    }
                    if(isChangeSex){
                        MobclickAgent.onEvent( Activity_BabyDetail.this.mContext, "my_myBaby_accountInfo_changeSex");
                    }
                    if(isChangeRelation){
                        MobclickAgent.onEvent( Activity_BabyDetail.this.mContext, "my_myBaby_accountInfo_changeRelation");
                    }
                    Activity_BabyDetail.this.finish();
                    Utils.sendbroadcast(Activity_BabyDetail.this.mContext, "updateBabyInfo");
                    break;
                case 300:
                case 400:
                    finish();
                    break;
                case 500:
                    // Without a network the request is skipped and the screen stays open.
                    if (checkNetwork()) {
                        showNetDialog();
                        RequestService.modifybaby(Activity_BabyDetail.this,mContext,babyStruct,handler);
                    }
                    break;
                case 2000:
                    // msg.obj must be a ZDStruct.RelationShip; its text is shown while the object
                    // is kept for its id.
                    ship = (ZDStruct.RelationShip) msg.obj;
                    tv_relation.setText(ship.relation);
                    break;
            }
        }
    };


    private void initview() {
        ((TextView)findViewById(R.id.tv_title)).setText("宝宝资料");
        edt_nickname=(EditText)findViewById(R.id.edt_nickname);
        tv_relation=(TextView)findViewById(R.id.tv_relation);
        tv_school=(TextView)findViewById(R.id.tv_school);
        tv_birthday=(TextView)findViewById(R.id.tv_birthday);
        iv_head=(ImageView)findViewById(R.id.iv_head);
        ll_check_b=(LinearLayout)findViewById(R.id.ll_check_b);
        ll_check_g=(LinearLayout)findViewById(R.id.ll_check_g);
        iv_boy=(ImageView)findViewById(R.id.iv_boy);
        iv_girl=(ImageView)findViewById(R.id.iv_girl);
        tv_boy=(TextView)findViewById(R.id.tv_boy);
        tv_girl=(TextView)findViewById(R.id.tv_girl);


        // The back icon and every editable control send clicks to onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_relation.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        ll_check_b.setOnClickListener(this);
        ll_check_g.setOnClickListener(this);

    }

    /**
     * Limits birthdays to between 2000-01-01 and today, with today selected by default.
     */
    private void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the picker's 1-based month; a raw
        // value of 2 becomes 3, March.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePicker picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(this, 8));
        picker.setRangeStart(2000, 1, 1);
        picker.setRangeEnd(year, month, day);
        picker.setSelectedItem(year, month, day);
        picker.setResetWhileWheel(false);
        picker.setBackgroundColor(getResources().getColor(R.color.white));
        picker.setDividerColor(getResources().getColor(R.color.grayline_e5e5e5));
        picker.setTextColor(getResources().getColor(R.color.red_f88866),Color.parseColor("#bbbbbb"));
        picker.setTopBackgroundColor(getResources().getColor(R.color.white));
        picker.setCancelTextColor(getResources().getColor(R.color.red_f88866));
        picker.setSubmitTextColor(getResources().getColor(R.color.black_272727));
        picker.setTopLineColor(getResources().getColor(R.color.grayline_e5e5e5));
        picker.setCancelTextSize(15);
        picker.setSubmitTextSize(15);
        picker.setTextSize(16);
        picker.setLineSpaceMultiplier(3);
        picker.setContentPadding(5,0);
        picker.setOffset(2);
        datePicker = picker;
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Builds "year-month-day", the same shape setbabydata parses and updatedatamessage
                // matches against the stored date.
                tv_birthday.setText(year + "-" + month + "-" + day);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Goes through the overridden onBackPressed, so the back icon triggers the
                // unsaved-changes check as well.
                onBackPressed();
                break;
            case R.id.iv_head:
                // 头像点击
                showcheckphoto();
                break;
            case R.id.ll_check_b:
                setsex(1);
                break;
            case R.id.ll_check_g:
                setsex(2);
                break;
            case R.id.tv_relation:
                // 称呼修改
                Dialog_SelectRelationship dialog_selectRelationship = new Dialog_SelectRelationship(mContext,handler);
                dialog_selectRelationship.show();
                break;
            case R.id.tv_birthday:
                // 弹出日期选择器
                datePicker.show();
                break;
        }
    }

    /**
     * Only 1 draws the boy as selected; any other value draws the girl as selected, while sex
     * keeps the value as given.
     */
    private void setsex(int i) {
        sex = i;
        if( sex == 1){
            tv_boy.setTextColor(mContext.getResources().getColor(R.color.black_696969));
            tv_girl.setTextColor(mContext.getResources().getColor(R.color.gray_a8b3bc));
            iv_girl.setImageResource(R.mipmap.girl);
            iv_boy.setImageResource(R.mipmap.boy_selected);
        }else {
            tv_girl.setTextColor(mContext.getResources().getColor(R.color.black_696969));
            tv_boy.setTextColor(mContext.getResources().getColor(R.color.gray_a8b3bc));
            iv_boy.setImageResource(R.mipmap.boy);
            iv_girl.setImageResource(R.mipmap.girl_selected);
        }
    }

    /**
     * The intent must carry a BabyStruct under "baby", because its getters are called directly.
     * Each field that already has a stored value is shown and then disabled, so only empty fields
     * stay editable.
     */
    private void setbabydata() {
        BabyStruct baby = (BabyStruct)getIntent().getSerializableExtra("baby");
        String sexx = baby.getSex();
        // A stored sex of "1" gets the boy placeholder head, and anything else, empty included,
        // gets the girl one; a stored avatar then loads over the placeholder.
        if (!TextUtils.isEmpty(sexx)&&sexx.equals("1")) {
            // 男的
            iv_head.setImageResource(R.mipmap.bg_baby_boy);
            if (!StringUtils.cleanNull(baby.getAvatar()).equals("")){
                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(baby.getAvatar()), iv_head, Utils.displayImageOptions(2), null);
            }
        } else {
            iv_head.setImageResource(R.mipmap.bg_baby_girl);
            if (!StringUtils.cleanNull(baby.getAvatar()).equals("")){
                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(baby.getAvatar()), iv_head, Utils.displayImageOptions(1), null);
            }
        }
        // Sex can no longer be changed once the record holds "1" or "2".
        if (!TextUtils.isEmpty(sexx)&&(sexx.equals("1")||sexx.equals("2"))) {
            ll_check_b.setEnabled(false);
            ll_check_g.setEnabled(false);
        }
        if (!StringUtils.cleanNull(baby.getAffiliationRelation()).equals("")) {
            tv_relation.setText(baby.getAffiliationRelation());
            tv_relation.setEnabled(false);
        }
        tv_school.setText(StringUtils.cleanNull(baby.getSchoolName()));
        if (!StringUtils.cleanNull(baby.getName()).equals("")) {
            edt_nickname.setText(baby.getName());
            edt_nickname.setEnabled(false);
        }
        // Uses contains, so any stored sex text containing "1" selects boy before "2" is checked.
        if(!Utils.isempty(baby.getSex()) && baby.getSex().contains("1")){
            setsex(1);
        }else if(!Utils.isempty(baby.getSex()) && baby.getSex().contains("2")){
            setsex(2);
        }
        String birthday = StringUtils.cleanNull(baby.getBirthdayDate());
        // 去掉日期后面的时间部分
        String[] split = birthday.split(" ");
        if (split != null) {
            if (split.length == 2) {
                birthday = split[0];
            }
        }
        if (!birthday.equals("")) {
            tv_birthday.setText(birthday);
            tv_birthday.setEnabled(false);
            String[] splits;
            if ((splits = birthday.split("-")) != null) {
                // 解析日期参数
                if (splits.length == 3) {
                    int year = Integer.parseInt(birthday.split("-")[0]);
                    int month = Integer.parseInt(birthday.split("-")[1]);
                    int day = Integer.parseInt(birthday.split("-")[2]);
                    datePicker.setSelectedItem(year, month, day);
                }
            }
        }

    }

    /**
     * Position 0 is the camera and 1 the album. tag records the choice so a permission round trip
     * through onActivityResult can resume it, and the picker opens only when the permission
     * listener reports the grant.
     */
    private void showcheckphoto() {
        List<String> items=new ArrayList<>();
        items.add("拍照");
        items.add("相册");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        tag = "camera";
                        PermitionDialogUtil.initPermitionPhoto(mContext, new PermitionDialogUtil.onPermitionDialogPhotoListener() {
                            @Override
                            public void onPermissionCameraGranted() {
                                gotoCamera();
                            }
                        });
                        break;
                    case 1:
                        tag = "picStorage";
                        PermitionDialogUtil.initPermitionPicture(mContext, new PermitionDialogUtil.onPermitionDialogPictureListener() {
                            @Override
                            public void onPermissionPictureGranted() {
                                gotoPicStorage();
                            }
                        });
                        break;
                }
            }
        },items);
    }

    private void gotoPicStorage() {
        // With maxImgCount 8 and an empty selImageList the limit is 8 - 0 = 8.
        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
        Intent intent = new Intent(mContext, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    private void gotoCamera() {
        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
        Intent intent = new Intent(mContext, ImageGridActivity.class);
        // Same picker screen as the album path; the "TAKE" extra asks it to open the camera
        // straight away.
        intent.putExtra("TAKE", true);  //  自定义参数,表示自动打开相机
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    private int maxImgCount = 8;               //允许选择图片最大数

    /**
     * The ImagePicker instance is shared through getInstance, so these settings stay in effect for
     * later uses: single selection, circular crop with an 800-pixel frame, and a 1000 by 1000
     * output.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);                           //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）800
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）800
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素1000
        imagePicker.setOutPutY(1000);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加图片返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    ImageItem imageItem = images.get(0);
                    Utils.LogLock(imageItem.path);
                    Bitmap bitmap = Utils.getBitmap(imageItem.path,1000,1000);
                    // The path is kept as the new avatar even when decoding for the preview
                    // returns null, so the change is still saved.
                    avatar = imageItem.path;
                    if (bitmap!=null){
                        iv_head.setImageBitmap(bitmap);
                    }
                }
            }
        }
        if (requestCode == REQUEST_CODE_PERMISSON) {
            // If tag is still empty neither branch runs; the picker reopens only when
            // PermissionUtils.onCheckPermission returns 0 for the needed permission.
            if (tag.equals("camera")){
                if (PermissionUtils.onCheckPermission(mContext,Manifest.permission.CAMERA) == 0){
                    gotoCamera();
                }
            }else if (tag.equals("picStorage")){
                if (PermissionUtils.onCheckPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0){
                    gotoPicStorage();
                }
            }
        }
    }

    private String tag = "";


    private ArrayList<ImageItem> images=null;

    /**
     * Builds the chooser dialog but skips showing it while the activity is finishing; the dialog
     * is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Does not call super, so back never closes the screen directly; updatedatamessage either asks
     * to save or finishes.
     */
    @Override
    public void onBackPressed() {
        updatedatamessage();
    }


    BabyStruct babyStruct;
    /**
     * Compares each form value with the original record from the intent. An empty name is never
     * counted as a change, and the birthday uses contains, so a shown "2015-06-01" matches a
     * stored "2015-06-01 00:00:00".
     */
    private void updatedatamessage() {
        BabyStruct db_baby = (BabyStruct) getIntent().getSerializableExtra("baby");
        String userName = edt_nickname.getText().toString();
        boolean isChange = false;
        if(!Utils.isempty(userName) && !(db_baby.getName()!=null && db_baby.getName().equals(userName)) ){
            isChange = true;
        }
        // Example: a stored "1" with sex set to 2 compares "1" with "2", so sex counts as changed.
        if(sex!=0 && !(db_baby.getSex()!=null && db_baby.getSex().equals(sex+""))){
            isChange = true;
            isChangeSex = true;
        }
        String birthdayStr = tv_birthday.getText().toString();
        if(!Utils.isempty(birthdayStr) && !(db_baby.getBirthdayDate()!=null && db_baby.getBirthdayDate().contains(birthdayStr)) ){
            isChange = true;
            isChangeBirthday = true;
        }
        // Counts only when a relation was picked in this session and its id differs from the
        // stored relation value.
        if(!Utils.isempty(tv_relation.getText().toString()) && ship != null && !(db_baby.getAffiliationRelation() != null && db_baby.getAffiliationRelation().equals(ship.id + "") )){
            isChange = true;
            isChangeRelation = true;
        }
        if(!Utils.isempty(avatar)){
            isChange = true;
            isChangeHead = true;
        }
        // When isSwipeBack is set the screen closes without asking, even if something changed.
        if(isChange && !isSwipeBack){
            // The new struct carries every current value, not just the changed ones, along with
            // the original id and the current user as parent; the confirm dialog gets the handler
            // so its outcome comes back as a message.
            babyStruct = new BabyStruct();
            babyStruct.setName(edt_nickname.getEditableText().toString());
            if(ship != null){
                // Left unset when no new relation was picked.
                babyStruct.setAffiliationRelation(ship.id + "");
            }
            babyStruct.setBirthdayDate(tv_birthday.getText().toString());
            babyStruct.setSex(sex+"");
            babyStruct.setAvatar(avatar);
            babyStruct.setId(db_baby.getId());
            babyStruct.setParentsId(UserUtil.getUserId());

            Dialog_Sure dialog_sure = new Dialog_Sure(mContext,"是否保存修改的宝宝信息?",handler);
            if(!isFinishing()){
                dialog_sure.show();
            }
        }else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards runtime permission answers to PermissionUtils after the default handling.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
