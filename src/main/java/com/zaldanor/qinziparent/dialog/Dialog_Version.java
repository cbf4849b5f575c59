/*
 * Shows an update prompt built from a VersionStruct.DataBean and, when loadApk is called, fetches
 * and installs the new package. The buttons only send 400 or 500 to the caller's Handler, and a
 * forced update makes the dialog non-cancelable. loadApk checks on a background thread whether a
 * file with the expected name already exists with the same size as the remote one, then posts to
 * handlerFile. handlerFile either installs that file or starts an AsyncHttpClient download whose
 * progress is shown in notification 0. Before install, the archive must carry this app's package
 * name and signature set, otherwise it is deleted.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldanor.qinziparent.Constant;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.VersionStruct;
import com.zaldanor.qinziparent.util.Utils;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 版本更新
 */
public class Dialog_Version extends Dialog{
    private Context mContext;

    /**
     * True while a download started from handlerFile is running; it is cleared on success, failure
     * or write error, and it stops a second download from being started.
     */
    private boolean isLoading;


    private Handler handler;
    private VersionStruct.DataBean version;
    /**
     * Directory made from external storage plus Constant.QINZI_APK_PATH and created in initNotify;
     * fileName is built from the version code, so each version maps to one file name.
     */
    private String filePath;
    private String fileName;
    private NotificationManager notificationManager;
    String channelId = "qinziteacher";
    String channelName = "com.zaldanor.qinziteacher";
    private Notification notification;
    private Notification.Builder builder;

    public Dialog_Version(Context context, VersionStruct.DataBean versionStruct, Handler handler) {
        super(context, R.style.custom_dialog);
        mContext = context;
        this.handler = handler;
        this.version = versionStruct;
        init();
        initNotify();
    }
    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_version, null);
        setContentView(rootView);

        TextView  tv_content = (TextView) rootView.findViewById(R.id.tv_content);
        Button btn_cancle = (Button) rootView.findViewById(R.id.btn_cancle);
        Button btn_sure = (Button) rootView.findViewById(R.id.btn_sure);

        // The empty listener makes the root clickable, so taps outside the buttons do nothing.
        rootView.findViewById(R.id.root1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tv_content.setText(version.getRemark());

        // A forced update relabels cancel as exit, and setCancelable(false) stops back presses and
        // outside taps from closing the dialog.
        if(version.isIsFoceUpdate()){
            btn_cancle.setText("退出");
            btn_sure.setText("更新");
            setCancelable(false);
        }else{
            btn_cancle.setText("取消");
            btn_sure.setText("更新");
            setCancelable(true);
        }

        // Neither button dismisses the dialog; what happens next is left to the Handler receiving
        // 400 or 500.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(400);
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(500);
            }
        });
    }

    private void initNotify() {
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; the channel has to be created before
        // notifyProgress posts with channelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        filePath = Environment.getExternalStorageDirectory().toString() + Constant.QINZI_APK_PATH;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        fileName = "亲子园家长端v" + version.getVersionCode();
    }

    /**
     * Last whole percentage shown in the notification, so notifyProgress runs only when the value
     * changes.
     */
    private int progress;


    private void download(String url) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The whole body arrives in memory as responseBody and is written to the file in
                // one call; installation starts only after the flush, so the package is complete
                // on disk.
                if (statusCode == 200) {
                    BufferedOutputStream bos = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        File file = new File(filePath, fileName);
                        fileOutputStream = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fileOutputStream);
                        bos.write(responseBody);
                        bos.flush();
                        installApk(mContext, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.ShowToast(mContext, "下载失败请重试");
                    } finally {
                        // Clears the loading flag whether or not the write succeeded, so the next
                        // loadApk can try again.
                        isLoading = false;
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Utils.ShowToast(mContext, "下载失败请重试");
                isLoading = false;
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Percent of bytes received, truncated: 512 of 2048 bytes gives 25, and a repeated
                // 25 is skipped by the check below.
                int tempProgress = (int) ((double) bytesWritten * 100.0 / (double) totalSize);
                if (progress != tempProgress) {
                    progress = tempProgress;
                    notifyProgress(progress);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the progress notification with id 0
                // is removed either way.
                notificationManager.cancel(0);
            }
        });
    }


    /**
     * The builder is created on the first call and reused, so later calls only change the progress
     * bar; setOnlyAlertOnce keeps updates from alerting again.
     */
    private void notifyProgress(int flag) {
        if (builder == null) {
            builder = new Notification.Builder(mContext);
            // 小图标是必须的
            builder.setSmallIcon(R.mipmap.ic_app)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_app))
                    .setContentTitle(mContext.getResources().getString(R.string.app_name));
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            // 设置ticker的文本
            builder.setTicker("正在下载...");
            builder.setOnlyAlertOnce(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }

        // 如果progress在合法范围内
        if (flag <= 100 && flag > 0) {
            // Values 1 to 100 fill the bar out of 100; 0 or anything outside that range sets max
            // 0, which shows no bar.
            builder.setProgress(100, flag, false);
        } else {
            builder.setProgress(0, 0, false);
        }

        // Builds from the builder's current state; posting again under id 0 replaces the previous
        // notification.
        notification = builder.getNotification();
        notificationManager.notify(0, notification);
    }

    // 安装应用
    private void installApk(Context context, File file) {
        // A package that fails the check is deleted, so a later loadApk will not find it and will
        // download again.
        if (!isSignedLikeThisApp(context, file)) {
            file.delete();
            Utils.ShowToast(context, "下载失败请重试");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0 及以上需通过 FileProvider 提供 content:// uri
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile resolves this authority to a FileProvider configuration and throws if
            // the file is not under one of its configured paths.
            Uri contentUri = FileProvider.getUriForFile(context, "com.zaldanor.qinziparent.fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 安装包须与当前应用包名及签名一致
    private boolean isSignedLikeThisApp(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Rejects archives that cannot be parsed, that declare another package name or that
            // carry no signatures.
            if (archive == null || !context.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so order does not matter but the archive and the
            // installed app must hold exactly the same ones; any exception counts as a mismatch.
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }




    public void loadApk() {
        // Without a download URL nothing is checked or fetched.
        if (TextUtils.isEmpty(version.getApkDownloadUrl())) {
            Utils.ShowToast(mContext, "下载地址获取失败");
            return;
        }
        // The size check needs a network request, so it runs on a new thread and reports back
        // through handlerFile.
        File localFile = new File(filePath, fileName);
        // 文件是否存在
        new Thread(new Runnable() {
            @Override
            public void run() {
                getFilesExist(localFile, version.getApkDownloadUrl());
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor while the dialog is built, so it handles messages
     * on that thread's looper; message 0 installs the existing file in msg.obj, and message 1
     * starts a download unless one is already running.
     */
    Handler handlerFile = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    installApk(mContext , (File)msg.obj);
                    break;
                case 1:
                    if(isLoading){
                        Utils.ShowToast(mContext , "正在下载");
                    }else{
                        download(version.getApkDownloadUrl());
                        Utils.ShowToast(mContext , "开始下载...");
                        isLoading = true;
                    }
                    break;
            }
        }
    };

    /**
     * 是否存在相应文件
     */
    private void getFilesExist(File file, String url) {
        // A file counts as already downloaded only when its length equals the remote
        // Content-Length; otherwise message 1 asks for a fresh download.
        if (file.exists() && getFileSize(file) == getUrlSize(url)) {
            Message msgMissionAdd = handlerFile.obtainMessage(0);
            msgMissionAdd.obj = file;
            handlerFile.sendMessage(msgMissionAdd);

        } else
            handlerFile.sendEmptyMessage(1);
    }

    /**
     * 获取远程文件大小
     *
     * @param url 字符串路径
     */
    private long getUrlSize(String url) {
        long size = 0;
        HttpURLConnection urlcon = null;
        try {
            java.net.URL uri = new URL(url);
            urlcon = (HttpURLConnection) uri
                    .openConnection();

            // Asking for the identity encoding keeps the server from compressing the response, so
            // the reported length is the raw file size.
            urlcon.setRequestProperty("Accept-Encoding", "identity");
            urlcon.connect();
            // getContentLength returns -1 when the server sends no length; size stays 0 if the
            // connection fails.
            size = urlcon.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlcon != null) {
                urlcon.disconnect();
            }
        }
        return size;
    }

    /**
     * 获取本地文件大小
     *
     * @param file 文件
     */
    public static long getFileSize(File file) {
        long size = 0;
        try (FileInputStream fis = new FileInputStream(file)) {
            // For a stream opened at the start of the file, available gives the bytes left, which
            // is the file length; 0 is returned if the file cannot be opened.
            size = fis.available();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
