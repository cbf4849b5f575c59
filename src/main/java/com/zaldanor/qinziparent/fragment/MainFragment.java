/*
 * Runs the app's main screen: three tab fragments share one container, a draggable floating music
 * button sits over them, and a broadcast receiver reacts to app-wide events such as logout, push
 * notices, tab visibility and music-animation changes. onCreate must run initfragment, then
 * initView, then showfragment, because showfragment and checkPush use both the fragments and the
 * tab views. The version check sends its result to the shared handler, and the update dialog
 * reports its buttons back through that same handler. Tab switching relies on the fragments array
 * and currentTabIndex, which ManageClick keeps in step.
 */
package com.zaldanor.qinziparent.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.Dialog_Choose_Course;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.dialog.Dialog_Version;
import com.zaldanor.qinziparent.dialog.LoadingDialog;
import com.zaldanor.qinziparent.familyExtension.activity.MusicPlayActivity;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.PushStruct;
import com.zaldanor.qinziparent.struct.VersionStruct;
import com.zaldanor.qinziparent.util.JsonUtil;
import com.zaldanor.qinziparent.util.MyActivityManager;
import com.zaldanor.qinziparent.util.PermissionUtils;
import com.zaldanor.qinziparent.util.PermitionDialogUtil;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

public class MainFragment extends FragmentActivity {
    private TextView tv_home;//首页
    private TextView tv_discovery;//分类
    private TextView tv_myself;//我的
    private Fragment mFragment_home;
    private Fragment mFragment_discovery;
    private Fragment mFragment_myself;
    /**
     * Tab fragments in index order 0 home, 1 discovery, 2 myself; filled in showfragment and
     * indexed by currentTabIndex and index in ManageClick.
     */
    private Fragment[] fragments;
    private Animation mAnimation;
    private Context mContext = null;
    private ImageView iv_music;
    /**
     * These hold color resource ids, not color values; ChangeCardBack resolves them through
     * getResources().getColor.
     */
    private final int CardPressedTextColor = R.color.red_f88866;
    private final int CardNormalTextColor = R.color.black_425570;
    /**
     * Counts back presses; a timer in onKeyDown resets it to 0 after 4 seconds, so only two
     * presses within that window exit.
     */
    private int back = 0;
    private final int REQUEST_CODE_PERMISSON = 102;
    /**
     * Status bar height in pixels, subtracted from raw Y coordinates while the music button is
     * dragged.
     */
    int barHeight = 0;
    private VersionStruct.DataBean version;
    private MyBroadcastReceiver broadcastReceiver;
    public int screenWidth;
    public int screenHeight;
    /**
     * Finger offset inside the button at ACTION_DOWN, so a drag keeps the button at the same spot
     * under the finger.
     */
    private float touchX = 0;//按下的时候，记录手指在控件上的位置，
    private float touchY = 0;//用于处理后面的移动
    private Dialog_Version dialog_version;
    /**
     * The button's size, fixed at 54dp (converted in initView) rather than measured; it is used
     * only to clamp drags at the right and bottom edges.
     */
    private float width = 0;
    private float height = 0;
    /**
     * Raw screen position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    float touchX_Down = 0;
    float touchY_Down = 0;

    private AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps the support fragment manager from restoring fragments of an earlier
        // instance, so the freshly created tabs below are the only ones added to the container.
        super.onCreate(null);
        setContentView(R.layout.mainfragment);
        mContext = this;
        mAnimation = AnimationUtils.loadAnimation(this, (R.anim.fragmentmenu));
        initfragment();
        initView();
        showfragment();
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaldanor.qinziparent");
        // Only senders holding Utils.BROADCAST_PERMISSION can reach this receiver; it stays
        // registered until onDestroy.
        mContext.registerReceiver(broadcastReceiver, filter, Utils.BROADCAST_PERMISSION, null);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        // Handles a push in the launch intent; pushes that reach this running instance later
        // arrive through onNewIntent.
        checkPush(getIntent());
        checkVersion();

        //使用日志
        if (Utils.isNetworkAvailable(this))
            RequestService.useLog(this, mContext, UserUtil.getUserId(), UserUtil.getBBId());
        // The stored code is written whenever the prompt is dismissed, so it appears at most once
        // per installed version: stored 5 and installed 6 shows it, after dismissal 6 is stored
        // and nothing appears until 7. If notifications are already on, nothing is stored and the
        // check repeats next launch.
        int versionCodeNotify = SharedPerUtil.getInstanse().getVersionCodeNotify();
        if (versionCodeNotify < Utils.getVersionCode(mContext)) {//判断通知权限的逻辑
            if (!Utils.checkNotifyPermission()) {
                Dialog_Sure mDialog = new Dialog_Sure(mContext, "检测到显示通知未打开，\n去应用信息设置显示通知？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // 500 opens the app details settings with request code 10, which
                        // onActivityResult treats on its own; 400 closes the prompt with no other
                        // action.
                        switch (msg.what) {
                            case 400:

                                break;
                            case 500:
                                Utils.startApplicationDetailsSettings(MainFragment.this, 10);
                                break;
                        }
                    }
                });
                // Runs however the prompt closes, so either button records the current version
                // code.
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        int versionCode = Utils.getVersionCode(mContext);
                        SharedPerUtil.getInstanse().setVersionCodeNotify(versionCode);
                    }
                });
                mDialog.show();
            }
        }
        //开启一个服务去播放语音
        startService(new Intent(this, MusicService.class));
    }

    /**
     * Only the home fragment is added at first; the other tabs are added lazily the first time
     * ManageClick shows them.
     */
    private void showfragment() {
        ChangeCardBack(R.id.tv_home);
        // The array order must match the id-to-index mapping in ManageClick.
        fragments = new Fragment[]{mFragment_home, mFragment_discovery, mFragment_myself};
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_center_block, mFragment_home)
                .show(mFragment_home).commit();
    }

    private void initfragment( ) {
        mFragment_home = Fragment_Home.newInstance(mContext);
        mFragment_discovery = Fragment_discovery.newInstance(mContext);
        mFragment_myself = Fragment_Myself.newInstance(mContext);

    }

    private void initView() {
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_discovery = (TextView) findViewById(R.id.tv_discovery);
        tv_myself = (TextView) findViewById(R.id.tv_myself);

        tv_home.setOnClickListener(new MyOnClickListener(R.id.tv_home));
        tv_discovery.setOnClickListener(new MyOnClickListener(R.id.tv_discovery));
        tv_myself.setOnClickListener(new MyOnClickListener(R.id.tv_myself));

        iv_music = (ImageView) findViewById(R.id.iv_music);
        iv_music.setImageResource(R.drawable.music_live1);
        iv_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.intent2Class(mContext, MusicPlayActivity.class);
            }
        });
        // The touch listener consumes events, so taps reach the click listener above only through
        // performClick at ACTION_UP.
        setPlayTouch();
        // The cast holds because music_live1 was set just above and is expected to be an
        // AnimationDrawable; the receiver starts and stops it.
        animationDrawable = (AnimationDrawable) iv_music.getDrawable();
        // If music is already playing when this screen is built, the button is hidden and the
        // service gets control 292 along with the current track position.
        if (MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()) {
            animationDrawable.stop();
            iv_music.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
            intent.putExtra("position", MusicService.current);
            intent.putExtra("control", 292);//操作数据
            mContext. sendBroadcast(intent);//发送广播给service以传递参数
        }
        //第一步，得到这个屏幕的对象
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        //第二步，调用这个屏幕对象里面的属性,获取彻底解析屏幕分辨率的属性
        screenWidth = dm.widthPixels;// 手机屏幕的宽度
        screenHeight = dm.heightPixels;// 手机屏幕的高度
        width = Utils.dp2px(mContext, 54);
        height = Utils.dp2px(mContext, 54);
        // Status bar height comes from the refresh view library's Utils class, not the app's own
        // Utils.
        barHeight = com.andview.refreshview.utils.Utils.getStatusHeight(mContext);
    }

    private void setPlayTouch() {
//第三步,给悬浮控件添加一个监听
        iv_music.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //确定动作：这个motionEvent参数是封装了手机屏幕上面的动作
                int action = motionEvent.getAction();


                switch (action) {
                    // Records both the offset within the button and the raw screen point; the
                    // first serves moves, the second tap detection.
                    case MotionEvent.ACTION_DOWN://按下
                        iv_music.clearAnimation();
                        touchX = motionEvent.getX();//这个是获取手指相对于控件左上角的位置
                        touchY = motionEvent.getY();
                        touchX_Down = motionEvent.getRawX();
                        touchY_Down = motionEvent.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE://移动
                        // The new left edge is the raw finger X minus the offset inside the
                        // button. Example: screenWidth 1080, width 162, finger at raw 1060 with
                        // touchX 40 gives nowX 1020; 1020 + 162 exceeds 1080, so nowX is clamped
                        // to 918.
                        float nowX = motionEvent.getRawX() - touchX;//获取当前控件左上角相对手机屏幕的x位置
                        // Vertical position is clamped between 0 and screenHeight - height -
                        // barHeight, so the button stays below the status bar and above the screen
                        // bottom.
                        float nowY = motionEvent.getRawY() - touchY - barHeight;//获取当前控件左上角相对手机屏幕的y位置
                        //减去状态栏的高度

                        //处理x轴边界情况
                        if (nowX < 0) {
                            nowX = 0;
                        } else if (nowX + width > screenWidth) {
                            nowX = screenWidth - width;
                        }

                        //处理顶部边界情况
                        if (nowY < 0) {
                            nowY = 0;
                        }
                        //处理底部边界情况
                        else if (nowY + height > screenHeight - barHeight) {
                            nowY = screenHeight - height - barHeight;
                        }
                        //直接赋值给要滑动的控件即可
                        iv_music.setY(nowY);
                        iv_music.setX(nowX);
                        iv_music.invalidate();
                        break;
                    // Counts as a tap only if the finger moved under 10 pixels on both axes: down
                    // at (500, 800) and up at (506, 795) gives 6 and 5, so the click opens
                    // MusicPlayActivity; a 30-pixel drag does not.
                    case MotionEvent.ACTION_UP:
                        float ux_now = motionEvent.getRawX();
                        float uy_now = motionEvent.getRawY();
                        float ux_result = Math.abs(touchX_Down - ux_now);
                        float uy_result = Math.abs(touchY_Down - uy_now);
                        if (ux_result < 10 && uy_result < 10) {
                            iv_music.performClick();
                        }
                        touchX = 0;
                        touchY = 0;

                        break;
                    // Cancel and other actions are not consumed.
                    default:
                        return false;
                }
                // Consuming ACTION_DOWN is what makes the later move and up events arrive at this
                // listener.
                return true;
            }

        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkPush(intent);
    }

    /**
     * Only push type 4 is acted on: it switches to the home tab, stores the pushed student id as
     * the selected bb id, and broadcasts selectedBaby with needUpdate true so listeners refresh.
     * This screen's own receiver has no branch for selectedBaby.
     */
    private void checkPush(Intent intent) {
        PushStruct pushBean = (PushStruct) intent.getSerializableExtra("pushBean");
        if (pushBean != null) {
            switch (pushBean.getPushType()) {
                case 4:
                    tv_home.performClick();
                    SharedPerUtil.getInstanse().setBbId(pushBean.getStuId());
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.zaldanor.qinziparent");
                    broadcast.putExtra("action", "selectedBaby");
                    broadcast.putExtra("needUpdate", true);
                    mContext.sendBroadcast(broadcast);
                    break;
            }
        }
    }

    /**
     * Skipped when offline; a success reaches the handler as message 100 with the JSON string in
     * obj.
     */
    private void checkVersion() {
        if (Utils.isNetworkAvailable(mContext)) {
            RequestService.checkVersion(this, mContext, handler, 1);
        }
    }

    /**
     * Created on the main thread, so it handles messages on the main looper; 100 comes from
     * RequestService, and 400 and 500 come from Dialog_Version, which is given this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 100://请求成功
                    //请求版本
                    VersionStruct versionStruct = JsonUtil.ToEntity((String) msg.obj, VersionStruct.class);
                    if (versionStruct == null || versionStruct.getData() == null) {
                        return;
                    }
                    version = versionStruct.getData();
                    if (version == null) return;
                    int versionCode = 0;
                    // If parsing fails, versionCode stays 0, which is never above the installed
                    // code, so no dialog appears.
                    try {
                        versionCode = Integer.parseInt(version.getVersionCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (Utils.getVersionCode(mContext) < versionCode) {
                        Utils.LogLock("版本需要更新");
                        showVersionDialog(version);
                    } else {
                        Utils.LogLock("版本不需要更新");

                    }
                    break;
                // For an optional update the dialog closes first; for a forced one it stays open.
                // Either way the storage permission is requested before the download.
                case 500:
                    if (!version.isIsFoceUpdate() && !isFinishing()) {
                        dialog_version.dismiss();
                    }
                    requestPermisson();
                    break;
                // Closing the dialog of a forced update also closes this screen.
                case 400:
                    if (!isFinishing()) {
                        dialog_version.dismiss();
                    }
                    if (version.isIsFoceUpdate()) {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Once the permission is granted, the callback starts the download; the REQUEST_CODE_PERMISSON
     * branch in onActivityResult is a second path to the same call.
     */
    private void requestPermisson() {
        PermitionDialogUtil.initPermitionSave(mContext, new PermitionDialogUtil.onPermitionDialogPictureListener() {
            @Override
            public void onPermissionPictureGranted() {
                loadApk();
            }
        }, "用来下载文件使用");
    }

    /**
     * Delegates the download to the version dialog, so showVersionDialog must already have created
     * it.
     */
    private void loadApk() {
        dialog_version.loadApk();
    }

    /**
     * The dialog is built once and reused, so later calls show it with the data it was first
     * created with.
     */
    private void showVersionDialog(VersionStruct.DataBean version) {
        if (dialog_version == null) {
            dialog_version = new Dialog_Version(mContext, version, handler);
        }
        if (!isFinishing()) {
            dialog_version.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is the settings screen opened from the notification prompt; it returns early, so
        // share and fragment forwarding are skipped.
        if (requestCode == 10) {
            if (Utils.checkNotifyPermission()) {
                Utils.ShowToast(mContext, "显示通知已打开");
            }
            return;
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (mFragment_discovery != null) {
            // Results are forwarded by hand so the discovery fragment sees them too.
            mFragment_discovery.onActivityResult(requestCode, resultCode, data);

        }
        switch (requestCode) {
            case REQUEST_CODE_PERMISSON:
                //授权权限回调，下载安装包
                if (PermissionUtils.onCheckPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                    loadApk();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mFragment_discovery != null) {
            mFragment_discovery.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        //不保存持久化状态，普通状态在onCreate中不恢复
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before super.onDestroy, because a dialog still showing
        // when its activity is destroyed leaks its window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        UMShareAPI.get(this).release();
        // Pairs with the registration in onCreate.
        mContext.unregisterReceiver(broadcastReceiver);

    }

    int index = 0;

    /**
     * Maps a tab view id to an index, hides the current fragment, adds the target on its first
     * visit and shows it. Example: from home (0), tapping myself hides fragments[0], adds
     * fragments[2] and shows it; tapping home again hides 2 and only shows 0.
     * commitAllowingStateLoss avoids an exception if a tap lands after state is saved.
     */
    private void ManageClick(int type) {
        ChangeCardBack(type);
        switch (type) {
            case R.id.tv_home:
                index = 0;
                break;
            case R.id.tv_discovery:
                index = 1;
                break;
            case R.id.tv_myself:
                index = 2;
                break;
        }

        // Tapping the tab already shown changes only its highlight and animation.
        if (currentTabIndex != index) {//在同一个界面重复点击tab增加判断
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_center_block, fragments[index]);
            }
            trx.show(fragments[index]).commitAllowingStateLoss();
        }
        currentTabIndex = index;
    }

    /**
     * Starts at 0 to match the home fragment that showfragment shows.
     */
    int currentTabIndex = 0;//当前fragment的index

    /**
     * Recolors all three tabs, sets their top icons and plays the shared animation on the selected
     * one; an id that is not one of the three tabs changes nothing. The unselected discovery icon
     * differs depending on which tab is selected.
     */
    public void ChangeCardBack(int thecardnow) {
        switch (thecardnow) {
            case R.id.tv_home:
                tv_home.setTextColor(getResources().getColor(CardPressedTextColor));
                tv_discovery.setTextColor(getResources().getColor(CardNormalTextColor));
                tv_myself.setTextColor(getResources().getColor(CardNormalTextColor));
                tv_home.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableImg(R.mipmap.fragment_home_s), null, null);
                tv_discovery.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableImg(R.mipmap.fragment_discovery_l), null, null);
                tv_myself.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableImg(R.mipmap.fragment_myself), null, null);
                tv_home.setAnimation(mAnimation);
                mAnimation.start();
                break;
            case R.id.tv_discovery:
                tv_home.setTextColor(getResources().getColor(CardNormalTextColor));
                tv_discovery.setTextColor(getResources().getColor(CardPressedTextColor));
                tv_myself.setTextColor(getResources().getColor(CardNormalTextColor));
                tv_home.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableImg(R.mipmap.fragment_home), null, null);
                tv_discovery.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableImg(R.mipmap.fragment_discovery_s), null, null);
                tv_myself.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableImg(R.mipmap.fragment_myself), null, null);
                tv_discovery.setAnimation(mAnimation);
                mAnimation.start();
                break;
            case R.id.tv_myself:
                tv_home.setTextColor(getResources().getColor(CardNormalTextColor));
                tv_discovery.setTextColor(getResources().getColor(CardNormalTextColor));
                tv_myself.setTextColor(getResources().getColor(CardPressedTextColor));
                tv_home.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableImg(R.mipmap.fragment_home), null, null);
                tv_discovery.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableImg(R.mipmap.fragment_discovery_f), null, null);
                tv_myself.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawableImg(R.mipmap.fragment_myself_s), null, null);
                tv_myself.setAnimation(mAnimation);
                mAnimation.start();
                break;

        }

    }

    /**
     * Bounds are set to the intrinsic size because the relative compound drawable setter used by
     * ChangeCardBack sizes each drawable from its own intrinsic bounds.
     */
    public Drawable getDrawableImg(int icon) {
        Drawable drawableimg = this.getResources().getDrawable(icon);
        drawableimg.setBounds(0, 0, drawableimg.getIntrinsicWidth(), drawableimg.getIntrinsicHeight());
        return drawableimg;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (currentTabIndex == 0) {
                    ((Fragment_Home) mFragment_home).onMenuKeyDown();
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                back++;
                if (back == 1) {
                    Utils.ShowToast(mContext, "再按一次退出亲子园");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            back = 0;
                        }
                    }, 4000);
                    return true;
                } else if (back == 2) {
                    SharedPerUtil.getInstanse().setAboutUs("");
                    // Before finishing, playing music gets the same control 292 broadcast with the
                    // current position as in initView.
                    if (MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying()) {
                        Intent intent = new Intent();
                        intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
                        intent.putExtra("control", 292);//操作数据
                        intent.putExtra("position", MusicService.current);
                        sendBroadcast(intent);//发送广播给service以传递参数
                    }
                    finish();
                    return true;
                }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent can time each visible session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * All app broadcasts share one intent action, so the receiver tells them apart by the "action"
     * string extra.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if ("logout".equals(action) || "delUser".equals(action)) {
                finish();
            } else if ("push_atte".equals(action)) {
                // Chooses the student id from stuId first, then studentId, and falls back to a
                // fixed id when both are empty.
                PushStruct pushBean = (PushStruct) intent.getSerializableExtra("bean");
                if (!TextUtils.isEmpty(pushBean.getStuId())) {
                    showChooseCourseDialog(pushBean.getStuId());
                } else if (!TextUtils.isEmpty(pushBean.getStudentId())) {
                    showChooseCourseDialog(pushBean.getStudentId());
                } else {
                    showChooseCourseDialog("11111111");
                }
            } else if ("discoveryShow".equals(action)) {
                // A missing extra defaults to true, which keeps the discovery tab visible.
                boolean flag = intent.getBooleanExtra("haveBabies", true);
                if (flag) {
                    tv_discovery.setVisibility(View.VISIBLE);
                } else {
                    tv_discovery.setVisibility(View.GONE);
                }
            } else if (action.equals(Constant.stop_animation)) {//service 控制
                if (animationDrawable == null) return;
                animationDrawable.stop();
                iv_music.setVisibility(View.GONE);
            } else if (action.equals(Constant.start_animation)) {//service 控制
                animationDrawable.start();
                iv_music.setVisibility(View.VISIBLE);
            }
        }
    }

    private Dialog_Choose_Course dialog_choose_course;

    /**
     * Builds the dialog on whichever activity MyActivityManager reports as current, so it appears
     * over the screen in front rather than this one. It is shown only if that activity is not
     * finishing and bbId is not empty; a new dialog replaces the field on every call.
     */
    private void showChooseCourseDialog(String bbId) {
        Utils.LogLock("栈顶activity----" + MyActivityManager.getInstance().getCurrentActivity().getClass().getName());
        dialog_choose_course = new Dialog_Choose_Course(MyActivityManager.getInstance().getCurrentActivity(),
                MyActivityManager.getInstance().getCurrentActivity(),
                61);
        if (!(MyActivityManager.getInstance().getCurrentActivity().isFinishing()) && !TextUtils.isEmpty(bbId)) {
            dialog_choose_course.setData("", bbId);
            dialog_choose_course.show();
        }
    }

    //加载对话框
    private Dialog dialog;

    /**
     * Touching outside cancels the loading dialog.
     */
    private void initDialog() {
        dialog = new LoadingDialog(this, R.style.custom_dialog);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Does nothing once finishing, creates the dialog lazily on first use and never shows it
     * twice.
     */
    public void showNetDialog() {
        if (isFinishing()) return;
        if (dialog == null) {
            initDialog();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    public void dismissNetDialog() {
        if (isFinishing()) return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Holds a tab view id and routes clicks on it to ManageClick.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int mtype = -1;

        public MyOnClickListener(int mType) {
            mtype = mType;
        }

        @Override
        public void onClick(View v) {
            ManageClick(mtype);
        }

    }


}
