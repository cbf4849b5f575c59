/*
 * Runs process-wide setup once in onCreate, in a fixed order. The instance, SharedPerUtil and
 * Utils are set up first, because restoring the server paths right after reads from SharedPerUtil.
 * Next the image loader is configured and five display options with different placeholders are
 * stored in static fields for later lookups. Umeng and X5 start at this point only when a privacy
 * version is already stored; otherwise they wait until initUmeng and initX5 are called later.
 */
package com.zaldanor.qinziparent;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zaldanor.qinziparent.util.MyActivityManager;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.Utils;


/**
 * 应用入口：工具类、服务器地址、图片加载的初始化；同意隐私政策后再初始化友盟和X5。
 */
public class QinziApplication extends Application {

    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static QinziApplication instance;

    /**
     * 屏幕宽度（像素）
     */
    public static int screenWidth;

    /**
     * 图片加载的显示配置，Utils.displayImageOptions按类型取用：默认图、女宝宝、男宝宝、妈妈、爸爸的头像占位图
     */
    public static DisplayImageOptions imageOptionsRyb;
    public static DisplayImageOptions imageOptionsBabyGirl;
    public static DisplayImageOptions imageOptionsBabyBoy;
    public static DisplayImageOptions imageOptionsWomen;
    public static DisplayImageOptions imageOptionsMan;

    public static QinziApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // SharedPerUtil的构造方法把它的存储绑定到本应用的上下文
        new SharedPerUtil();
        Utils.init(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        registerActivityLifecycleCallbacks(MyActivityManager.getInstance().getLifecycleCallbacks());

        // 使用上次保存的服务器地址；没有保存过时switchHostPath用它的默认地址并保存
        SharedPerUtil sp = SharedPerUtil.getInstanse();
        Utils.switchHostPath(sp.getApiPath(), sp.getServerH5Path(), sp.getSharePath(), sp.getApiPathFamily());

        initImageLoader();

        // 已同意过隐私政策（保存了协议版本号）时直接初始化，否则等启动页同意后再调用
        if (!TextUtils.isEmpty(sp.getPrivacyVersion())) {
            initUmeng();
            initX5();
        }
    }

    private void initImageLoader() {
        // Thread priority below normal keeps loading from competing with the UI; each URI is kept
        // at one size in the memory cache; the disk cache is capped at 50 MB (52,428,800 bytes)
        // with MD5-hashed file names; LIFO loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // 同一进程里应用再次创建时（如测试），换成新应用的配置
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(config);

        // Each option set uses a single placeholder for loading, empty URI and failure alike.
        imageOptionsRyb = buildOptions(R.mipmap.bg_ryb);
        imageOptionsBabyGirl = buildOptions(R.mipmap.bg_baby_girl);
        imageOptionsBabyBoy = buildOptions(R.mipmap.bg_baby_boy);
        imageOptionsWomen = buildOptions(R.mipmap.bg_woman);
        imageOptionsMan = buildOptions(R.mipmap.bg_man);
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory but dropping
     * transparency; EXIF parameters are honoured when decoding.
     */
    private DisplayImageOptions buildOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 友盟统计和推送
     */
    public void initUmeng() {
        // Push registration completes asynchronously, and the callbacks only log the device token
        // or the two failure strings.
        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Utils.LogLock("qinziyuan", "umengPush register deviceToken：" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Utils.LogLock("qinziyuan", "umengPush register failed：" + s + " " + s1);
            }
        });
    }

    /**
     * 腾讯X5浏览器内核
     */
    public void initX5() {
        // The view-init callback logs whether the X5 core was loaded.
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Utils.LogLock("qinziyuan", "x5 onViewInitFinished：" + isX5Core);
            }
        });
    }
}
