/*
 * Collects a new child's name, sex, birthday, relationship to the parent and an optional avatar,
 * then submits them as a BabyStruct through RequestService.addbaby. Clicks are routed through
 * onClick. The date picker writes straight into tv_birthday, the relationship dialog and the add
 * request report back through the shared handler, and the image picker returns through
 * onActivityResult. The baby object is created lazily by whichever comes first, avatar selection
 * or submission, so an avatar chosen earlier is kept on submit. When opened with the fromregister
 * extra, both leaving and a successful add send the user on to MainFragment instead of just
 * closing.
 */
package com.zaldanor.qinziparent.activity.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_SelectRelationship;
import com.zaldanor.qinziparent.dialog.SelectDialog;
import com.zaldanor.qinziparent.fragment.MainFragment;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.BabyStruct;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.PermissionUtils;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.GlideImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Activity_AddBaby extends BaseActivity implements View.OnClickListener {

    Context mContext;
    EditText edt_name;
    TextView tv_birthday, tv_relationship, tv_jump;
    /**
     * The relationship picked in the dialog. It is set only by handler message 2000, and
     * submission is refused while it is null.
     */
    ZDStruct.RelationShip ship;
    private DatePicker datePicker;
    private LinearLayout ll_check_b, ll_check_g;
    private ImageView iv_boy, iv_girl;
    private TextView tv_boy, tv_girl;
    /**
     * Built lazily and reused. onActivityResult may set its avatar before btn_sure fills the other
     * fields, so both must share this instance rather than each making a new one.
     */
    private BabyStruct baby;
    private ImageView iv_head;
    /**
     * 0 means no choice was made, 1 is boy and 2 is girl. It is sent in string form, so an
     * untouched selector submits "0".
     */
    private int sex = 0;
    /**
     * Nothing in this class adds to this list, so the picker limit computed from it stays at
     * maxImgCount.
     */
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    public static final int REQUEST_CODE_SELECT = 100;
    private final int REQUEST_CODE_PERMISSON = 101;
    /**
     * Remembers which photo source was chosen ("camera" or "picStorage") so that a return with
     * REQUEST_CODE_PERMISSON can resume the matching flow.
     */
    private String tag = "";
    /**
     * When true, the skip link is shown and both leaving and a successful add open MainFragment
     * before closing.
     */
    private boolean fromregister;
    private int maxImgCount = 8;
    ArrayList<ImageItem> images = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_addbaby);
        initview();
        initDatePicker();
        selImageList = new ArrayList<>();
        initImagePicker();
        // A missing extra reads as false, giving the plain add flow with the skip link hidden.
        fromregister = this.getIntent().getBooleanExtra("fromregister", false);
        if (fromregister) {
            tv_jump.setVisibility(View.VISIBLE);
        } else {
            tv_jump.setVisibility(View.GONE);
        }
    }

    private void initview() {
        edt_name = (EditText) findViewById(R.id.edt_name);
        ll_check_b = (LinearLayout) findViewById(R.id.ll_check_b);
        ll_check_g = (LinearLayout) findViewById(R.id.ll_check_g);
        iv_boy = (ImageView) findViewById(R.id.iv_boy);
        iv_girl = (ImageView) findViewById(R.id.iv_girl);
        tv_boy = (TextView) findViewById(R.id.tv_boy);
        tv_girl = (TextView) findViewById(R.id.tv_girl);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_relationship = (TextView) findViewById(R.id.tv_relationship);
        tv_jump = (TextView) findViewById(R.id.tv_jump);
        iv_head = (ImageView) findViewById(R.id.iv_head);

        ll_check_b.setOnClickListener(this);
        ll_check_g.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_relationship.setOnClickListener(this);
        tv_jump.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Configures the birthday wheel once; it is only displayed when tv_birthday is clicked.
     */
    private void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2, and adding 1 yields the 3 the picker
        // expects.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker = new DatePicker(this);
        datePicker.setCanceledOnTouchOutside(true);
        datePicker.setUseWeight(true);
        datePicker.setTopPadding(ConvertUtils.toPx(this, 8));
        // The selectable range runs from 1 Jan 2000 through today, with today preselected, so a
        // future birthday cannot be picked.
        datePicker.setRangeStart(2000, 1, 1);
        datePicker.setRangeEnd(year, month, day);
        datePicker.setSelectedItem(year, month, day);
        datePicker.setResetWhileWheel(false);
        datePicker.setBackgroundColor(getResources().getColor(R.color.white));
        datePicker.setDividerColor(getResources().getColor(R.color.grayline_e5e5e5));
        datePicker.setTextColor(getResources().getColor(R.color.red_f88866), Color.parseColor("#bbbbbb"));
        datePicker.setTopBackgroundColor(getResources().getColor(R.color.white));
        datePicker.setCancelTextColor(getResources().getColor(R.color.red_f88866));
        datePicker.setSubmitTextColor(getResources().getColor(R.color.black_272727));
        datePicker.setTopLineColor(getResources().getColor(R.color.grayline_e5e5e5));
        datePicker.setCancelTextSize(15);
        datePicker.setSubmitTextSize(15);
        datePicker.setTextSize(16);
        datePicker.setLineSpaceMultiplier(3);
        datePicker.setContentPadding(5, 0);
        datePicker.setOffset(2);

        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The birthday is kept only as display text, and btn_sure later reads it back from
                // this view. For example, year "2019", month "03" and day "07" become
                // "2019-03-07".
                tv_birthday.setText(year + "-" + month + "-" + day);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This case and the next mirror each other: each sets sex and swaps text colours and
            // icons so only the tapped option looks selected.
            case R.id.ll_check_b:
                sex = 1;
                tv_boy.setTextColor(mContext.getResources().getColor(R.color.black_696969));
                tv_girl.setTextColor(mContext.getResources().getColor(R.color.gray_a8b3bc));
                iv_girl.setImageResource(R.mipmap.girl);
                iv_boy.setImageResource(R.mipmap.boy_selected);

                break;
            case R.id.ll_check_g:
                sex = 2;
                tv_girl.setTextColor(mContext.getResources().getColor(R.color.black_696969));
                tv_boy.setTextColor(mContext.getResources().getColor(R.color.gray_a8b3bc));
                iv_boy.setImageResource(R.mipmap.boy);
                iv_girl.setImageResource(R.mipmap.girl_selected);
                break;
            case R.id.tv_birthday:
                datePicker.show();
                break;
            case R.id.tv_relationship:
                // The dialog reports its choice through handler message 2000 rather than a return
                // value.
                Dialog_SelectRelationship selectdialog = new Dialog_SelectRelationship(mContext, handler);
                selectdialog.show();
                break;
            case R.id.btn_sure:
                // Validation runs in order: empty name first, then missing relationship. Each
                // failure shows a toast and breaks without sending. Birthday and sex are not
                // checked, so the current tv_birthday text and sex 0 can be submitted.
                String name = edt_name.getEditableText().toString();
                if (Utils.isempty(name)) {
                    Utils.ShowToast(mContext, "请输入宝宝姓名");
                    break;
                }
                if (ship == null) {
                    Utils.ShowToast(mContext, "请选择与宝宝的关系");
                    break;
                }

                if (baby == null)
                    baby = new BabyStruct();
                baby.setName(name);
                baby.setBirthdayDate(tv_birthday.getText().toString());
                baby.setAffiliationRelation(ship.id + "");
                baby.setParentsId(UserUtil.getUserId());
                baby.setSex(sex + "");
                // The request goes out only when checkNetwork passes. The progress dialog is shown
                // first, and success is handled as handler message 100.
                if (checkNetwork()) {
                    showNetDialog();
                    RequestService.addbaby(this, mContext, baby, handler);
                }
                break;
            case R.id.iv_back:
            // The skip link shares the back path, so skipping during registration still lands on
            // MainFragment.
            case R.id.tv_jump:
                onBackPressed();
                break;
            case R.id.iv_head:
                showcheckphoto();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Coming from registration, MainFragment is opened before this screen finishes; otherwise
        // the screen only finishes.
        if (fromregister)
            Utils.intent2Class(mContext, MainFragment.class);
        finish();
    }

    /**
     * Offers camera or album, with positions 0 and 1 matching the list order. Each path stores tag
     * before asking PermitionDialogUtil, whose granted callback starts the picker.
     */
    private void showcheckphoto() {
        List<String> list = new ArrayList<>();
        list.add("拍照");
        list.add("相册");
        showDialog(new SelectDialog.SelectDialogListener() {
                       @Override
                       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                           switch (position) {
                               case 0:
                                   tag = "camera";
                                   PermitionDialogUtil.initPermitionPhoto(Activity_AddBaby.this.mContext, new PermitionDialogUtil.onPermitionDialogPhotoListener() {
                                       @Override
                                       public void onPermissionCameraGranted() {
                                           Activity_AddBaby.this.gotoCamera();
                                       }
                                   });
                                   break;
                               case 1:
                                   tag = "picStorage";
                                   PermitionDialogUtil.initPermitionPicture(Activity_AddBaby.this.mContext, new PermitionDialogUtil.onPermitionDialogPictureListener() {

                                       @Override
                                       public void onPermissionPictureGranted() {
                                           Activity_AddBaby.this.gotoPicStorage();
                                       }
                                   });
                                   break;
                           }
                       }
                   }

                , list);
    }

    private void gotoPicStorage() {
        // With selImageList empty, the limit is 8 − 0 = 8. Single-select mode from initImagePicker
        // still allows one pick.
        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
        Intent intent1 = new Intent(mContext, ImageGridActivity.class);
        startActivityForResult(intent1, REQUEST_CODE_SELECT);
    }

    private void gotoCamera() {
        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
        Intent intent1 = new Intent(mContext, ImageGridActivity.class);
        // The "TAKE" extra is passed to ImageGridActivity for the camera path. Both paths return
        // through REQUEST_CODE_SELECT.
        intent1.putExtra("TAKE", true);
        startActivityForResult(intent1, REQUEST_CODE_SELECT);
    }

    /**
     * Configures the process-wide ImagePicker singleton, so these settings apply to every later
     * launch that uses it. The crop is a circle of 800 px, saved at 1000×1000.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setMultiMode(false);                      //单选模式
        imagePicker.setCrop(true);                            //允许裁剪
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);     //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bm = null;
        // Only picker results for REQUEST_CODE_SELECT are used, and only the first item is taken
        // since multi mode is off.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    ImageItem item = images.get(0);
                    Utils.LogLock(item.path);
                    // Decodes a preview bounded by 1000×1000. The avatar stored on baby is the
                    // file path, so a null bitmap leaves the preview unchanged but still records
                    // the path.
                    bm = Utils.getBitmap(item.path, 1000, 1000);
                    if (baby == null)
                        baby = new BabyStruct();
                    baby.setAvatar(item.path);
                    if (bm != null)
                        iv_head.setImageBitmap(bm);
                }
            }
        }
        // On return from the permission flow, the permission for the remembered source is
        // re-checked, and the picker starts only if it is now granted. Any other tag does nothing.
        if (requestCode == REQUEST_CODE_PERMISSON) {
            if (tag.equals("camera")) {
                if (PermissionUtils.onCheckPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    gotoCamera();
                }
            } else if (tag.equals("picStorage")) {
                if (PermissionUtils.onCheckPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    gotoPicStorage();
                }
            }
        }
    }

    /**
     * The isFinishing guard keeps the dialog from showing on a closing activity. The dialog is
     * returned even when it was not shown.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionUtils can act on the user's grant or denial.
        PermissionUtils.onRequestPermissionsResult(Activity_AddBaby.this, requestCode, permissions, grantResults);
    }

    /**
     * Created during field initialisation on the main thread, so replies from the dialog and
     * RequestService are handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:
                    // msg.obj must be a ZDStruct.RelationShip. Its relation text is shown here,
                    // and its id is sent later on submit.
                    ship = (ZDStruct.RelationShip) msg.obj;
                    tv_relationship.setText(ship.relation);
                    break;
                case 100:
                    if (fromregister)//如果从注册页面过来的，添加宝宝成功后直接跳转到主页
                        Utils.intent2Class(mContext, MainFragment.class);
                    else//普通添加宝宝，设置刷新界面
                        Utils.sendbroadcast(mContext, "addBabySuccess");
                    // Reached in both branches, so the screen closes once the add succeeds.
                    finish();
                    break;
            }
        }
    };
}
