/*
 * Collects a new baby's name, sex, birthday, relationship and an optional avatar on one screen,
 * fills a BabyStruct from them and submits it through RequestService.addbaby. Clicks on the screen
 * go through onClick. The date picker writes the birthday straight into its TextView, the
 * relationship dialog and the add request get the shared handler, and the image picker comes back
 * through onActivityResult, which sets the avatar. The baby object is created by whichever of the
 * avatar result or the confirm button runs first, so an avatar picked before confirming is kept.
 * The fromregister extra read in onCreate decides whether skip is shown and whether leaving passes
 * MainFragment.class to Utils.intent2Class before finishing.
 */
package com.zaldanor.qinziparent.activity;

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

/**
 * 添加宝宝
 */
public class JingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used for toasts, resources and dialogs, so it is null until
     * onCreate runs.
     */
    Context mContext;
    EditText edt_name;
    private LinearLayout ll_check_b;
    private LinearLayout ll_check_g;
    private TextView tv_boy;
    private TextView tv_girl;
    private ImageView iv_boy;
    private ImageView iv_girl;
    TextView tv_birthday;
    TextView tv_relationship;
    TextView tv_jump;
    private ImageView iv_head;
    /**
     * Holds "camera" or "picStorage" after a choice in the photo dialog, so a result that arrives
     * under REQUEST_CODE_PERMISSON can resume that path; it starts empty, so neither branch
     * matches before a choice.
     */
    private String tag = "";
    private int sex = 0;//性别：0 未选，1 男，2 女
    /**
     * Shared by the avatar result and the confirm button: the first of them to run creates it, and
     * later steps fill that same instance.
     */
    private BabyStruct baby;

    /**
     * Null until the relationship dialog posts message 2000; confirm refuses to submit while it is
     * null.
     */
    ZDStruct.RelationShip ship;
    private boolean fromregister;

    // 100：添加宝宝成功；2000：关系选择结果
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // After a successful add that started from registration, passes
                    // MainFragment.class to Utils.intent2Class; otherwise it broadcasts
                    // "addBabySuccess". In both cases the screen then finishes.
                    if (fromregister)
                        Utils.intent2Class(mContext, MainFragment.class);
                    else
                        Utils.sendbroadcast(mContext, "addBabySuccess");
                    finish();


                    break;
                case 2000:
                    // The dialog puts the chosen RelationShip in msg.obj. Its relation text is
                    // shown here, and its id is later sent with the baby.
                    ship = (ZDStruct.RelationShip) msg.obj;
                    tv_relationship.setText(ship.relation);

                    break;


            }


        }

    };
    private DatePicker datePicker;
    /**
     * Request code for ImageGridActivity; onActivityResult reads picked items only when the result
     * comes back under this code.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    private final int REQUEST_CODE_PERMISSON = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        setContentView(R.layout.activity_addbaby);
        initview();
        initDatePicker();
        // Must exist before gotoCamera or gotoPicStorage subtract its size from maxImgCount.
        selImageList = new ArrayList<>();
        initImagePicker();
        // Read after initview because it toggles tv_jump, which initview looked up.
        fromregister = getIntent().getBooleanExtra("fromregister", false);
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

    private void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int yaer = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1: in March get returns 2 and the picker
        // receives 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker = new DatePicker(this);
        datePicker.setCanceledOnTouchOutside(true);
        datePicker.setUseWeight(true);

        datePicker.setTopPadding(ConvertUtils.toPx(this, 8));
        // Birthdays can be chosen from 1 Jan 2000 up to today, with today preselected, so no
        // future date can be picked.
        datePicker.setRangeStart(2000, 1, 1);
        datePicker.setRangeEnd(yaer, month, day);
        datePicker.setSelectedItem(yaer, month, day);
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
        datePicker.setLineSpaceMultiplier(3f);
        datePicker.setContentPadding(5, 0);
        datePicker.setOffset(2);
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {

            @Override
            public void onDatePicked(String year, String month, String day) {
                // The birthday exists only as this "year-month-day" text; confirm reads it back
                // from the TextView, so what is shown is what is sent.
                tv_birthday.setText(year + "-" + month + "-" + day);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure://确认
                String name = edt_name.getEditableText().toString();
                // Checks run in order: an empty name first, then a missing relationship. Each
                // shows a toast and breaks without sending. Sex is not checked, so it is sent as
                // "0" when neither option was tapped.
                if (Utils.isempty(name)) {
                    Utils.ShowToast(mContext, "请输入宝宝姓名");
                    break;
                }
                if (ship == null) {
                    Utils.ShowToast(mContext, "请选择与宝宝的关系");
                    break;
                }
                // Reuses a baby created by an earlier avatar pick, so its avatar path goes out
                // with the request.
                if (baby == null) {
                    baby = new BabyStruct();
                }
                baby.setName(name);

                baby.setBirthdayDate(tv_birthday.getText().toString());

                // ship.id and sex are joined with "" to turn them into the strings these setters
                // take.
                baby.setAffiliationRelation(ship.id + "");

                baby.setParentsId(UserUtil.getUserId());
                baby.setSex(sex + "");
                // The request is sent only when checkNetwork returns true. showNetDialog runs
                // first, and success comes back to handler as message 100.
                if (checkNetwork()) {
                    showNetDialog();
                    RequestService.addbaby(this, mContext, baby, handler);
                }
                break;
            case R.id.iv_back:
            // Skip takes the same path as back, so from registration both lead to MainFragment.
            case R.id.tv_jump:
                onBackPressed();
                break;
            case R.id.iv_head:
                showcheckphoto();
                break;
            case R.id.ll_check_b://boy
                // Each sex option sets its code (1 or 2) and restyles both options, so only one
                // looks selected at a time.
                sex = 1;
                tv_boy.setTextColor(mContext.getResources().getColor(R.color.black_696969));
                tv_girl.setTextColor(mContext.getResources().getColor(R.color.gray_a8b3bc));
                iv_girl.setImageResource(R.mipmap.girl);
                iv_boy.setImageResource(R.mipmap.boy_selected);
                break;
            case R.id.ll_check_g://girl
                sex = 2;
                tv_girl.setTextColor(mContext.getResources().getColor(R.color.black_696969));
                tv_boy.setTextColor(mContext.getResources().getColor(R.color.gray_a8b3bc));
                iv_boy.setImageResource(R.mipmap.boy);
                iv_girl.setImageResource(R.mipmap.girl_selected);
                break;
            case R.id.tv_birthday://选择生日
                datePicker.show();
                break;
            case R.id.tv_relationship://选择关系
                new Dialog_SelectRelationship(mContext, handler).show();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        if (fromregister)
            Utils.intent2Class(mContext, MainFragment.class);//返回
        finish();
    }

    private void showcheckphoto() {
        List<String> contentList = new ArrayList<>();
        contentList.add("拍照");
        contentList.add("相册");
        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow contentList order: 0 is the camera, 1 is the album.
                switch (position) {
                    case 0: // 照相
                        tag = "camera";
                        // tag is set before asking, and gotoCamera runs from the granted callback;
                        // a grant that is noticed later in onActivityResult takes the same branch
                        // through tag.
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

                    default:
                        break;
                }
            }
        }, contentList);
    }

    //相册
    private void gotoPicStorage() {
        // The limit is maxImgCount minus the images already held, for example 8 - 0 = 8 while
        // selImageList is empty; initImagePicker turns multi mode off.
        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
        Intent intent = new Intent(mContext, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    private void gotoCamera() {
        ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
        Intent intent = new Intent(mContext, ImageGridActivity.class);
        // Opens the same grid activity as the album path, but this extra makes it take a picture
        // with the camera instead.
        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
        startActivityForResult(intent, REQUEST_CODE_SELECT);

    }

    private void initImagePicker() {
        // Configures the ImagePicker singleton on each onCreate: single selection, a circular crop
        // with an 800x800 focus frame, and 1000x1000 output. Later getInstance callers see these
        // settings.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(maxImgCount);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }


    /**
     * This field initializer runs before onCreate, so initImagePicker already reads 8.
     */
    private int maxImgCount = 8;
    private ArrayList<ImageItem> selImageList;

    ArrayList<ImageItem> images = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a result with RESULT_CODE_ITEMS under REQUEST_CODE_SELECT changes the avatar; any
        // other result leaves it as it was.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // Only the first item is used, which fits the single-selection mode.
                    final ImageItem item = images.get(0);
                    Utils.LogLock(item.path);
                    // Decoded with 1000x1000 arguments to match the picker's output size. The baby
                    // keeps the file path, and iv_head changes only when decoding returns a
                    // non-null bitmap.
                    Bitmap bmp = Utils.getBitmap(item.path, 1000, 1000);

                    if (baby == null) baby = new BabyStruct();
                    baby.setAvatar(item.path);

                    if (bmp != null) {
                        iv_head.setImageBitmap(bmp);
                    }


                }
            }
        }


        // Runs regardless of resultCode. It re-tests the permission for the source saved in tag
        // and continues when it is granted; otherwise nothing happens.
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

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this,
                R.style.transparentFrameWindowStyle, listener, names);
        // Skips show() while the activity is finishing, but returns the dialog either way.
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionUtils after the superclass has handled it.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
