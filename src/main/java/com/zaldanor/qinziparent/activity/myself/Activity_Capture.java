/*
 * Scans QR codes from a camera preview, decoding one frame at a time. requestFrame asks the camera
 * for a single preview frame, onPreviewFrame hands its bytes to one background thread, and the
 * text (or null) is posted back to the main thread, which either requests the next frame or
 * handles the result. The scanning flag gates this loop, and pauseScan and closeCamera clear it,
 * so frames or results that arrive afterwards are dropped. The camera opens in onResume once
 * permission is granted and is released in onPause. Preview starts when both the camera and the
 * surface exist, called from whichever of the two becomes ready second.
 */
package com.zaldanor.qinziparent.activity.myself;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.activity.home.Activity_BindSchool;
import com.zaldanor.qinziparent.dialog.Dialog_Choose_Course;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫一扫：相机预览画面交给 ZXing 识别二维码。
 * code 1（宝宝关联园所）和 3（家庭延伸激活）把扫到的内容作为 "result" 以 RESULT_OK 返回；
 * code 1 还可手动输入会员码（打开 Activity_BindSchool，带上 relation）；
 * code 4（扫码签到）把内容交给 Dialog_Choose_Course 选择要签到的课程。
 */
public class Activity_Capture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;
    /** 扫码签到时的操作类型 */
    private static final int OPERATOR_TYPE_SCAN = 61;

    private int code;
    private String relation;

    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera starts the preview only when it
     * is true, otherwise surfaceCreated does so.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Read in openCamera; every frame is decoded with these dimensions.
     */
    private int previewWidth, previewHeight;
    /** 是否正在取画面识别 */
    private boolean scanning;
    /**
     * Permission is requested at most once per activity instance, because onResume runs again
     * after the permission dialog closes and would otherwise ask again after a denial.
     */
    private boolean permissionAsked;

    private TextView tv_hint;
    private Dialog_Choose_Course dialog_choose_course;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread decodes frames in order and keeps the shared reader off other threads.
     */
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Keeps the hints set in onCreate; decodeWithState reuses them for every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setactivitytitle(this);
        setContentView(R.layout.activity_capture_scan);
        code = getIntent().getIntExtra("code", 0);
        relation = getIntent().getStringExtra("relation");

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting formats to QR_CODE means other barcode types are not recognised.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        tv_hint = (TextView) findViewById(R.id.capture_hint);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        // 识别暂停后（如签到课程对话框没有弹出），轻触画面重新扫描
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes only when idle, with a camera and no course dialog open, so a tap during
                // scanning does nothing.
                if (!scanning && camera != null && (dialog_choose_course == null || !dialog_choose_course.isShowing())) {
                    resumeScan();
                }
            }
        });
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_input = (TextView) findViewById(R.id.capture_input);
        if (code == 1) {
            tv_input.setVisibility(View.VISIBLE);
            tv_input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Activity_Capture.this, Activity_BindSchool.class);
                    intent.putExtra("relation", relation);
                    startActivity(intent);
                    // Closing here means backing out of the bind page skips the scanner.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // openCamera returns early when a camera is already held, so repeated onResume calls
            // do not open it twice.
            openCamera();
        } else if (!permissionAsked) {
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Utils.ShowToast(this, "没有相机权限，无法扫码");
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and reopened by onResume.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the decode thread and discards queued frames; a result already posted is dropped
        // by the isFinishing check.
        decodeExecutor.shutdownNow();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open with no argument opens the first back-facing camera and returns null if
            // there is none; a RuntimeException means it could not be opened.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Utils.ShowToast(this, "无法打开相机");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is used only when the camera supports it; otherwise its default mode
        // stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Read back after setParameters so the size matches the applied configuration.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Rotates only the on-screen preview by 90 degrees for portrait; the frame bytes stay in
        // the sensor's landscape layout, and that is what decode receives.
        camera.setDisplayOrientation(90);
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // If the surface cannot be attached, preview does not start and the camera stays held
            // until onPause.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Utils.ShowToast(this, "无法打开相机");
            return;
        }
        camera.startPreview();
        // Scanning stays paused while the course dialog is showing, e.g. on returning with it
        // still open; its dismiss listener resumes scanning instead.
        if (dialog_choose_course == null || !dialog_choose_course.isShowing()) {
            resumeScan();
        }
    }

    private void closeCamera() {
        // Cleared first so any decode result posted after this point is ignored.
        scanning = false;
        if (camera != null) {
            // Clears a pending one-shot request before stopping and releasing the camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void resumeScan() {
        scanning = true;
        tv_hint.setText("将二维码放入画面中，即可自动扫描");
        requestFrame();
    }

    private void pauseScan() {
        scanning = false;
        tv_hint.setText("轻触画面重新扫描");
    }

    /**
     * A one-shot callback delivers a single frame, so each frame is requested again only after the
     * previous decode finishes; this normally keeps at most one frame in flight.
     */
    private void requestFrame() {
        if (scanning && camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // A frame arriving after a pause or close is dropped.
        if (!scanning || data == null) {
            return;
        }
        // The dimensions are copied now so the background task does not read fields that
        // openCamera may change.
        final int width = previewWidth;
        final int height = previewHeight;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because scanning may have been paused
                        // or the page closed while the frame was decoding.
                        if (isFinishing() || !scanning) {
                            return;
                        }
                        if (text == null) {
                            requestFrame();
                        } else {
                            handleResult(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * 识别一帧 NV21 画面（只用亮度部分），没有二维码时返回 null
     */
    private String decode(byte[] data, int width, int height) {
        // In NV21 the first width*height bytes are the luminance plane, e.g. 1920*1080 = 2,073,600
        // bytes; the crop covers the full frame and is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reader's per-decode state is cleared whether or not a code was found, so the
            // next frame starts fresh.
            reader.reset();
        }
    }

    private void handleResult(String text) {
        pauseScan();
        Utils.LogLock("扫码结果=" + text);
        if (code == 4) {
            // 签到码形如 "sch-园所id" 或 "cla-班级id"
            if (!text.contains("-")) {
                Utils.ShowToast(this, "请扫描园所或班级的签到二维码");
                return;
            }
            // 每次扫码用新的对话框
            dialog_choose_course = new Dialog_Choose_Course(this, this, OPERATOR_TYPE_SCAN);
            dialog_choose_course.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Resumes once the dialog closes, unless the page is closing or the camera was
                    // released, in which case startPreview resumes later.
                    if (!isFinishing() && camera != null) {
                        resumeScan();
                    }
                }
            });
            dialog_choose_course.setData(text, UserUtil.getBBId());
            dialog_choose_course.show();
        } else {
            // Any code other than 4, including 1 and 3, returns the text to the caller and closes
            // the page.
            Intent data = new Intent();
            data.putExtra("result", text);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The guard stops a repeated surfaceCreated from starting the preview again.
        if (!hasSurface) {
            hasSurface = true;
            if (camera != null) {
                startPreview();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview itself is stopped in closeCamera on pause, not here.
        hasSurface = false;
    }
}
