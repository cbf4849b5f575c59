/*
 * Shows the parent's profile page. The name, avatar and Weixin binding state are painted first
 * from UserUtil's cached record. They are then refreshed from the server through RequestService,
 * and the answer comes back on the handler, which saves it and repaints the header. Up to three
 * history entries from ZhuDouDB fill a horizontal strip. Menu rows open other screens, and the
 * bind row starts a UMShareAPI authorization whose callbacks lead to a bind or unbind request
 * answered on the same handler. A receiver registered in onCreateView and removed in onDestroyView
 * reloads the profile or the strip on request.
 */
package com.zaldanor.qinziparent.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.myself.Activity_AboutUs;
import com.zaldanor.qinziparent.activity.myself.Activity_Feedback;
import com.zaldanor.qinziparent.activity.myself.Activity_MyBaby;
import com.zaldanor.qinziparent.activity.myself.Activity_MyData;
import com.zaldanor.qinziparent.activity.myself.Activity_Setting;
import com.zaldanor.qinziparent.dialog.LoadingDialog;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_DownPlay;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_QinziClass;
import com.zaldanor.qinziparent.familyExtension.activity.Activity_history;
import com.zaldanor.qinziparent.familyExtension.data.ZhuDouDB;
import com.zaldanor.qinziparent.familyExtension.struct.ZDStruct;
import com.zaldanor.qinziparent.familyExtension.views.ClubsHorizonScrollView;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.struct.ParentStruct;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.ToastUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.view.MLImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Fragment_Myself extends Fragment implements View.OnClickListener {
    /**
     * Set only by newInstance and shared by every instance; every Context use in this class reads
     * it, so newInstance must run before onCreateView.
     */
    private static Context mContext;
    private ClubsHorizonScrollView horizontalScrollView;
    private XRefreshView refreshView;
    private TextView more_nickname;
    private TextView tv_bind_weixin;
    private MLImageView civ_head;
    /**
     * Replaced in initview and again on each handler code 100; the bind row and the unbind
     * callback read it to choose their path.
     */
    private ParentStruct parentStruct;//父母信息
    private MyBroadcastReceiver broadcastReceiver;
    private ZhuDouDB DB;
    private List<ZDStruct.ParentCCStruct> listdata;
    private LoadingDialog dialog;
    /**
     * Cast in onCreateView, so hosting this fragment in any other activity type throws
     * ClassCastException there; used for requests, authorization calls and the isFinishing checks
     * around the dialog.
     */
    private MainFragment activity;
    /**
     * Kept from the authorization result so the later profile callback in getAuthUserInfo can send
     * it with the name and icon.
     */
    private String openid;
    /**
     * Set in onClick just before authorization starts and read in authListener.onComplete; its
     * value at callback time picks bind or unbind.
     */
    private boolean isBind = false;//判断是不是绑定操作
    //微信绑定的用户名称和url地址
    private String name;
    private String iconurl;

    /**
     * The context goes into the static field rather than into arguments, so the last context
     * passed is used by all instances.
     */
    static Fragment_Myself newInstance(Context context) {
        Fragment_Myself fragment = new Fragment_Myself();
        mContext = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myself, container, false);
        activity = (MainFragment) getActivity();
        initview(view);
        // DB must be assigned before history() reads it.
        DB = ZhuDouDB.getInstance(mContext);
        history();
        // initview already painted cached data; this asks the server for fresh data, which arrives
        // on the handler as code 100 or 101.
        loadData();
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaldanor.qinziparent");
        // The receiver is registered on the static context and unregistered in onDestroyView on that
        // same object. Both places must keep using the same context.
        mContext.registerReceiver(broadcastReceiver, intentFilter, Utils.BROADCAST_PERMISSION, null);
        initDialog();
        return view;
    }


    /**
     * Created with the no-argument constructor at field initialization, so it posts to the looper
     * of the thread that builds the fragment; all UI updates for server replies run here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj carries the profile text; a null or empty string only stops the spinner
                // and leaves the header unchanged. Otherwise the text is saved through UserUtil,
                // read back as parentStruct, and the header is repainted as in initview.
                case 100:
                    refreshView.stopRefresh();
                    String obj = (String) msg.obj;
                    if (!TextUtils.isEmpty(obj)) {
                        //保存用户信息
                        UserUtil.setUserInfo(obj);
                        parentStruct = UserUtil.getUserInfo();//父母信息
                        more_nickname.setText(Utils.isempty(parentStruct.getNickName()) ? "未设置" : parentStruct.getNickName());//设置名字
                        //设置绑定微信信息
                        boolean isBindWx = parentStruct.getAuthorizations() != null && parentStruct.getAuthorizations().size() > 0;
                        tv_bind_weixin.setText(isBindWx ? "解绑微信" : "绑定微信");
                        String sex = parentStruct.getSex();
                        // Sex "1" picks the male placeholder and image options 4; any other value,
                        // including null or empty, picks the female placeholder and options 3. The
                        // placeholder is set first, so it stays when the avatar string is empty.
                        if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
                            civ_head.setImageResource(R.mipmap.bg_man);
                            if (!StringUtils.cleanNull(parentStruct.getAvatar()).equals("")) {
                                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(parentStruct.getAvatar()), civ_head, Utils.displayImageOptions(4), null);
                            }
                        } else {
                            civ_head.setImageResource(R.mipmap.bg_woman);
                            if (!StringUtils.cleanNull(parentStruct.getAvatar()).equals("")) {
                                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(parentStruct.getAvatar()), civ_head, Utils.displayImageOptions(3), null);
                            }
                        }
                    }
                    break;
                // Code 101 only stops the refresh spinner; the header keeps its current values.
                case 101:
                    refreshView.stopRefresh();
                    break;
                // Code 200 sets the row back to the bind label, the state after an unbind, and
                // sends the updateUserInfo key, the same key the receiver answers by calling
                // loadData.
                case 200:
                    Utils.sendbroadcast(mContext, "updateUserInfo");
                    tv_bind_weixin.setText("绑定微信 ");
                    dismissNetDialog();
                    break;
                // Code 201 is the mirror case: the row now offers unbinding, and the same key is
                // sent.
                case 201:
                    Utils.sendbroadcast(mContext, "updateUserInfo");
                    dismissNetDialog();
                    tv_bind_weixin.setText("解绑微信 ");
                    break;
            }
        }
    };

    /**
     * 初始化界面
     */
    private void initview(View view) {
        horizontalScrollView = (ClubsHorizonScrollView) view.findViewById(R.id.id_horizontalScrollView);
        refreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        refreshView.setPinnedTime(1000);
        // A pull-down reruns loadData; onLoadMore is left empty.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                loadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });
        more_nickname = (TextView) view.findViewById(R.id.more_nickname);//昵称
        tv_bind_weixin = (TextView) view.findViewById(R.id.tv_bind_weixin);//绑定微信
        civ_head = (MLImageView) view.findViewById(R.id.civ_head);//头像
        // The first paint uses the locally cached record, so the header fills in without waiting
        // for the network.
        parentStruct = UserUtil.getUserInfo();//父母信息
        more_nickname.setText(Utils.isempty(parentStruct.getNickName()) ? "未设置" : parentStruct.getNickName());//设置名字
        //设置绑定微信信息
        boolean isBindWx = parentStruct.getAuthorizations() != null && parentStruct.getAuthorizations().size() > 0;
        // A non-null, non-empty authorizations list counts as bound, and the row then offers
        // unbinding.
        tv_bind_weixin.setText(isBindWx ? "解绑微信" : "绑定微信");
        String sex = parentStruct.getSex();
        if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
            civ_head.setImageResource(R.mipmap.bg_man);
            if (!StringUtils.cleanNull(parentStruct.getAvatar()).equals("")) {
                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(parentStruct.getAvatar()), civ_head, Utils.displayImageOptions(4), null);
            }
        } else {
            civ_head.setImageResource(R.mipmap.bg_woman);
            if (!StringUtils.cleanNull(parentStruct.getAvatar()).equals("")) {
                ImageLoader.getInstance().displayImage(StringUtils.getPicPath(parentStruct.getAvatar()), civ_head, Utils.displayImageOptions(3), null);
            }
        }
        view.findViewById(R.id.rl_feedback).setOnClickListener(this);
        view.findViewById(R.id.rl_aboutus).setOnClickListener(this);
        view.findViewById(R.id.rl_setting).setOnClickListener(this);
        view.findViewById(R.id.rl_mydata).setOnClickListener(this);
        view.findViewById(R.id.rl_mybaby).setOnClickListener(this);//我的宝贝
        view.findViewById(R.id.rl_invitefamily).setOnClickListener(this);
        view.findViewById(R.id.rl_family_extension).setOnClickListener(this);//亲子课程
        view.findViewById(R.id.rl_download).setOnClickListener(this);
        view.findViewById(R.id.rl_history_play).setOnClickListener(this);
        view.findViewById(R.id.rl_bind_weixin).setOnClickListener(this);//绑定微信
        // This row only reports a missing network; when a connection is present the tap does
        // nothing.
        view.findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isNetworkAvailable(mContext)) {
                    Utils.ShowToast("没有可用网络");
                }

            }
        });
    }

    /**
     * 加载历史播放记录 更新数据
     */
    private void history() {
        // Assumes GetHistoryplay returns a non-null list; an empty one hides the strip.
        listdata = DB.GetHistoryplay(mContext);
        if (listdata.size() <= 0) {
            horizontalScrollView.setVisibility(View.GONE);
        } else {
            // Keeps only the last three entries. For example, with five entries, subList(0,
            // 2).clear() removes indices 0 and 1, leaving the entries at 2, 3 and 4. The reverse
            // then shows the entry at 4 first.
            if (listdata.size() > 3) {
                listdata.subList(0, listdata.size() - 3).clear();
            }
            horizontalScrollView.setVisibility(View.VISIBLE);
            //翻转数组列表
            Collections.reverse(listdata);
            horizontalScrollView.setListData(listdata);
        }
    }

    private void loadData() {
        // With no network, both refresh states are stopped so a pull-down does not keep spinning;
        // otherwise the request reports back through the handler.
        if (!Utils.isNetworkAvailable(mContext)) {
            Utils.ShowToast("没有可用网络");
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
            return;
        }
        RequestService.usermessage(activity, mContext, UserUtil.getUserId(), handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_mydata://个人信息
                Utils.intent2Class(mContext, Activity_MyData.class);
                break;
            case R.id.rl_mybaby://我的宝贝
                Utils.intent2Class(mContext, Activity_MyBaby.class);
                break;
            case R.id.rl_feedback://意见反馈
                Utils.intent2Class(mContext, Activity_Feedback.class);
                break;
            case R.id.rl_aboutus://关于我们
                Utils.intent2Class(mContext, Activity_AboutUs.class);
                break;
            case R.id.rl_setting://设置
                Utils.intent2Class(mContext, Activity_Setting.class);
                break;
            case R.id.rl_invitefamily://邀请家长
                // Sharing runs only once the permission helper reports the grant. The title and
                // text come from string resources, the link comes from SvrInfo, and each share is
                // logged as an analytics event.
                PermitionDialogUtil.initPermitionSave(mContext, new PermitionDialogUtil.onPermitionDialogPictureListener() {
                    @Override
                    public void onPermissionPictureGranted() {
                        String title = getResources().getString(R.string.share_title_invitation);//分享标题
                        String text = getResources().getString(R.string.share_content_invitation);//分享内容
                        String desc = SvrInfo.SHARE_URL_APP;//分享链接
                        Utils.share(mContext, title, text, desc, "2131361853");
                        MobclickAgent.onEvent(mContext, "my_inviteParentsShare");//统计邀请家长
                    }
                }, "用来分享图片使用");
                break;
            case R.id.rl_family_extension://亲子课程
                Utils.intent2Class(mContext, Activity_QinziClass.class);
                break;
            case R.id.rl_history_play://历史播放
                Utils.intent2Class(mContext, Activity_history.class);
                break;
            case R.id.rl_download://下载列表
                Utils.intent2Class(mContext, Activity_DownPlay.class);
                break;
            case R.id.rl_bind_weixin://绑定or解绑微信
                // The loading dialog is shown only when the network is available, while the
                // authorization call below runs in either case.
                if (checkNetwork()) showNetDialog();
                // Bound accounts go through deleteOauth and then the unbind request. Unbound ones
                // go through doOauthVerify, the profile fetch and then the bind request. isBind
                // tells authListener.onComplete which of the two chains to continue.
                if (parentStruct.getAuthorizations() != null && parentStruct.getAuthorizations().size() > 0) {
                    isBind = false;
                    UMShareAPI.get(mContext).deleteOauth(activity, SHARE_MEDIA.WEIXIN, authListener);
                } else {
                    isBind = true;
                    UMShareAPI.get(mContext).doOauthVerify(activity, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView on the same static context; a new receiver
        // object is created on each onCreateView, so each one is removed here.
        mContext.unregisterReceiver(broadcastReceiver);
    }

    /**
     * 检查网络是否可用
     */
    public boolean checkNetwork() {
        if (!Utils.isNetworkAvailable(mContext)) {
            Utils.ShowToast("没有可用网络");
            return false;
        } else {
            return true;
        }
    }

    private void initDialog() {
        dialog = new LoadingDialog(mContext, R.style.custom_dialog);
        // A touch outside cancels the dialog without dismissNetDialog, which is why the show and
        // dismiss paths check isShowing.
        dialog.setCanceledOnTouchOutside(true);
    }


    public void showNetDialog() {
        // Skipped when the host is finishing. The dialog is created lazily if initDialog has not
        // run, and a second show is avoided while one is visible.
        if (!activity.isFinishing()) {
            if (dialog == null) {
                initDialog();
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void dismissNetDialog() {
        // Skipped when the host is finishing; a null or hidden dialog is left alone.
        if (!activity.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 获取授权信息
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //开始授权
            if (checkNetwork()) showNetDialog();
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The bind path keeps openid from the result map and continues in getAuthUserInfo. The
            // unbind path sends the bind id of the first authorization, the list onClick found
            // non-empty.
            if (isBind) {//绑定
                String accessToken = map.get("access_token");
                String refreshToken = map.get("refresh_token");
                openid = map.get("openid");
                getAuthUserInfo();
            } else {//解绑
                RequestService.unbindAuth(activity, mContext, parentStruct.getAuthorizations().get(0).getBindId(), handler);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Closes the dialog and shows the throwable's message as a toast.
            dismissNetDialog();
            ToastUtils.showShortSafe(throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            dismissNetDialog();
        }
    };

    /**
     * 获取授权用户信息
     */
    private void getAuthUserInfo() {
        // This is the second step of binding: the platform profile's name and icon URL are stored
        // in fields and sent, together with the user id and the saved openid, in the bind request
        // whose reply goes to the handler.
        UMShareAPI.get(mContext).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                name = map.get("name");
                iconurl = map.get("iconurl");
                RequestService.bindAuth(activity, mContext, UserUtil.getUserId(), openid, name, iconurl, handler);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // A failed profile fetch ends the bind attempt here, and no request is sent.
                ToastUtils.showShortSafe(throwable.getMessage());
                dismissNetDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                dismissNetDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*回调*/
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
        // Request code 200 with RESULT_OK switches the row to the unbind label without waiting for
        // a reload.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            tv_bind_weixin.setText("解绑微信");
        }
    }


//---------------------内部类--------------------------------------------------

    /**
     * 消息广播类
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloading is selected by the "action" extra, not by the intent action. The filter
            // only admits the "com.zaldanor.qinziparent" action.
            String action = intent.getStringExtra("action");
            // Any other extra value, including a missing one, is ignored.
            if ("updateUserInfo".equals(action)) {
                loadData();
            } else if ("updatehistory".equals(action)) {
                history();
            }
        }
    }

}
