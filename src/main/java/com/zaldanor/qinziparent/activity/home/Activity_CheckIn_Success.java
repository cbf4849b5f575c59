/*
 * Shows the lesson that was just checked in and lets the parent print the attendance or share the
 * school. onCreate binds the views through ButterKnife, reads the intent extras and shows
 * packageList through Adapter_CheckIn_Success. Print sends the id of the first list item to
 * RequestService.pringAttendance and keeps the button disabled until handler gets a reply. Share
 * builds a web link to the school's detail page and opens a share board for five platforms; a
 * successful share closes the screen. The share SDK gets activity results through onActivityResult
 * and is released in onDestroy.
 */
package com.zaldanor.qinziparent.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.adapter.Adapter_CheckIn_Success;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.struct.CheckInCourseStruct;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.List;

/**
 * 签到成功列表
 */
public class Activity_CheckIn_Success extends BaseActivity {

    /**
     * These view fields are assigned by the generated ViewBinder during ButterKnife.bind, which is
     * why they are package-private rather than private.
     */
    ListView listview;

    Button btnPrint;

    Button btnShare;
    LinearLayout root1;
    private Context mContext;
    private Activity activity;

    private Adapter_CheckIn_Success adapter;
    private List<CheckInCourseStruct.DataBean> packageList;
    private int selectCount;

    private CheckInCourseStruct.ExtendParamsStruct extendParamsStruct;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        mContext = this;
        activity = this;

        setContentView(R.layout.activity_checkin_success);
        // This must run after setContentView, because it looks the views up in that layout;
        // listview stays null until it has run.
        ButterKnife.bind(this);

        // The caller supplies "list", which holds only the chosen lesson, the school data in
        // "extendParamsStruct", and "selectCount", the lesson's index in the caller's own list.
        // When "selectCount" is absent it defaults to -1.
        packageList = (List<CheckInCourseStruct.DataBean>) getIntent().getSerializableExtra("list");
        extendParamsStruct = (CheckInCourseStruct.ExtendParamsStruct) getIntent().getSerializableExtra
                ("extendParamsStruct");
        selectCount = getIntent().getIntExtra("selectCount", -1);
        adapter = new Adapter_CheckIn_Success(Activity_CheckIn_Success.this, packageList);
        listview.setAdapter(adapter);


    }

    /**
     * Both buttons route here through the ViewBinder's debounced listeners.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_print:
                if (checkNetwork()) {
                    showNetDialog();
                    // Disabling the button stops a second print request while one is pending. The
                    // handler enables it again on any reply other than 200.
                    btnPrint.setEnabled(false);
                    // packageList holds only the chosen lesson.
                    RequestService.pringAttendance(Activity_CheckIn_Success.this, mContext,
                            packageList.get(0).getId(),
                            handler);
                }
                break;
            case R.id.btn_share:
                // When the intent carried no school data, a share tap does nothing at all.
                if (extendParamsStruct != null) {
                    CheckInCourseStruct.ExtendParamsStruct.AppSchoolAddressBean
                            appSchoolAddressBean = extendParamsStruct.getAppSchoolAddress();//园所实体
                    if (appSchoolAddressBean != null && !TextUtils.isEmpty(appSchoolAddressBean.getId())) {
                        String title = appSchoolAddressBean.getName();
                        String content = getMsg(R.string.share_content_school);
                        // The school id is the whole query string, with no key name. For example,
                        // id "42" gives SHARE_URL_SCHOOL_DETAIL followed by "?42".
                        String url = SvrInfo.SHARE_URL_SCHOOL_DETAIL + "?" + appSchoolAddressBean.getId();
                        String img = StringUtils.getPicPath(appSchoolAddressBean.getPublicityImage());
                        share(mContext, title, content, url, img);
                        MobclickAgent.onEvent(mContext, "discovery_schoolDetail_share");
                    } else {
                        Utils.ShowToast("未获取到园所");
                    }
                }
                break;
        }
    }


    /**
     * 接收从RequestService返回来的数据
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 200 shows the text in msg.obj, so obj must be non-null, and then closes the
                // screen. Any other code closes the dialog and lets the user print again.
                case 200:
                    dismissNetDialog();
                    Utils.ShowToast(mContext, msg.obj.toString());
                    finish();
                    break;
                default:
                    dismissNetDialog();
                    btnPrint.setEnabled(true);
                    break;

            }
        }
    };

    /**
     * Builds a UMWeb card from the title, description and thumbnail, then opens the share board
     * for QQ, QZONE, WEIXIN, WEIXIN_CIRCLE and SINA. The listener gives feedback and closes the
     * activity after a successful share.
     */
    public void share(Context context, String title, String content, String url, String img_url) {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setIndicatorVisibility(false);
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                String s = platform.name();
                // The success toast is skipped for WEIXIN and WEIXIN_CIRCLE, but the activity
                // finishes after a success on every platform.
                if (!s.equals("WEIXIN") && !s.equals("WEIXIN_CIRCLE")) {
                    Utils.ShowToast("分享成功");
                }
                activity.finish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                t.printStackTrace();
                // The check is a substring test on platform.toString(), so "QQ" also matches
                // QZONE. A not-installed error from any other platform shows no toast.
                if (t.getMessage().contains("没有安装应用")) {
                    if (platform.toString().contains("QQ")) {
                        Utils.ShowToast("未安装qq客户端");
                    } else if (platform.toString().contains("WEIXIN")) {
                        Utils.ShowToast("未安装微信客户端");
                    }
                } else {
                    Utils.ShowToast("分享失败 " + t.getMessage());
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Utils.ShowToast("分享已取消");
            }
        };
        // The thumbnail is chosen in three ways: an empty URL uses the bg_ryb resource, a URL
        // equal to the literal compared below uses the app icon resource, and any other value is
        // loaded as a remote image.
        UMImage image;
        if (!TextUtils.isEmpty(img_url)) {
            if (img_url.equals("2131361853")) {
                image = new UMImage(context, R.mipmap.ic_app);
            } else {
                image = new UMImage(context, img_url);
            }
        } else {
            image = new UMImage(context, R.mipmap.bg_ryb);
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);
        // The context is cast to Activity, so callers must pass an Activity; this class passes
        // mContext, which is itself.
        new ShareAction((Activity) context).withMedia(web).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA).setCallback
                (umShareListener).open
                (config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share SDK handle the result of any platform screen it
        // launched, which is what leads to the listener callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The SDK instance for this activity is released only after the activity's own teardown
        // has run.
        UMShareAPI.get(this).release();
    }

}
