/*
 * Shows an explanation dialog before asking for camera, storage, contacts, location or phone-call
 * permissions, and reports a grant back to the caller. Each public method first checks the
 * permission it needs. If the permission is already held, it calls the caller's listener at once
 * and creates no dialog. Otherwise it shows a TwoChoiceDialog: the confirm button dismisses the
 * dialog and asks PermissionUtils for the permission, passing a grant on to the same listener, and
 * the cancel button only dismisses. The caller's callback therefore runs either inside the call or
 * later from the permission result, and does not run at all when the user cancels or the request
 * is denied.
 */
package com.zaldanor.qinziparent.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zaldanor.qinziparent.dialog.TwoChoiceDialog;

/**
 * Holds only static methods and nested callback interfaces and keeps no fields, so each call
 * builds and owns its own dialog and listeners.
 */
public final class PermitionDialogUtil {
    /**
     * 初始化拍照
     */
    public static void initPermitionPhoto(final Context mContext, final onPermitionDialogPhotoListener listener) {
        // When the permission is already held the method returns right after the callback, so no
        // dialog object is ever built on this path.
        if (PermissionUtils.onCheckPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionCameraGranted();
            return;
        }
        // The arguments are the title, the explanation message, the confirm label 授权 (authorize)
        // and the cancel label 取消 (cancel); the message says the camera is used to take a profile
        // photo.
        final TwoChoiceDialog twoChoiceDialog = new TwoChoiceDialog(mContext, "亲子园权限申请", "当前功能需要调用系统相机权限，将拍摄头像照片使用", "授权", "取消");
        // The dialog is final so that both anonymous button listeners can capture it and dismiss
        // it themselves.
        twoChoiceDialog.setYesOnclickListener(new TwoChoiceDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Dismissed before the request is made, so the explanation dialog has already
                // closed when the request starts.
                twoChoiceDialog.dismiss();
                String[] permissions =  {Manifest.permission.CAMERA};

                // Request code 123 is the same in every method of this class; the result comes
                // back through the OnPermissionListener passed here, which forwards only a grant.
                PermissionUtils.requestPermissions(mContext, 123, permissions,
                        new PermissionUtils.OnPermissionListener() {

                            @Override
                            public void onPermissionGranted() {
                                // Uses the same callback as the already-granted path, so the
                                // caller handles both cases with one method.
                                listener.onPermissionCameraGranted();
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions) {
                                // A denial ends here: nothing is forwarded to the caller's
                                // listener, so the caller gets no signal that the feature cannot
                                // go on.
                                if (deniedPermissions.length > 0) {
                                    for (int i = 0; i < deniedPermissions.length; i++) {
                                    }
                                }
                            }
                        });
            }
        });
        twoChoiceDialog.setNoOnclickListener(new TwoChoiceDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                // Cancelling only closes the dialog; no permission request is made and no callback
                // runs.
                twoChoiceDialog.dismiss();

            }
        });
        // The dialog appears only here, after both button listeners are attached.
        twoChoiceDialog.show();
    }

    /**
     * 初始化向相册拉取图片
     */
    public static void initPermitionPicture(final Context mContext, final onPermitionDialogPictureListener listener) {
        if (PermissionUtils.onCheckPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionPictureGranted();
            return;
        }
        final TwoChoiceDialog twoChoiceDialog = new TwoChoiceDialog(mContext, "亲子园权限申请", "当前功能需要外部存储的读写权限，将选择相册照片使用", "授权", "取消");
        twoChoiceDialog.setYesOnclickListener(new TwoChoiceDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                twoChoiceDialog.dismiss();
                String[] permissions =  {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                PermissionUtils.requestPermissions(mContext, 123, permissions,
                        new PermissionUtils.OnPermissionListener() {

                            @Override
                            public void onPermissionGranted() {
                                // Reports through onPermitionDialogPictureListener, the same
                                // interface that initPermitionSave uses.
                                listener.onPermissionPictureGranted();
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions) {
                                if (deniedPermissions.length > 0) {
                                    for (int i = 0; i < deniedPermissions.length; i++) {
                                    }
                                }
                            }
                        });
            }
        });
        twoChoiceDialog.setNoOnclickListener(new TwoChoiceDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                twoChoiceDialog.dismiss();

            }
        });
        twoChoiceDialog.show();
    }

    /**
     * 初始化保存图片到外部存储
     * @param msg 提示信息中"将"之后的内容
     */
    public static void initPermitionSave(final Context mContext, final onPermitionDialogPictureListener listener, String msg) {
        if (PermissionUtils.onCheckPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionPictureGranted();
            return;
        }
        // msg is appended directly after 将: with msg "保存图片到相册" the text ends in "…读写权限，将保存图片到相册",
        // and a null msg appears as the literal text "null".
        final TwoChoiceDialog twoChoiceDialog = new TwoChoiceDialog(mContext, "亲子园权限申请", "当前功能需要外部存储的读写权限，将"+msg, "授权", "取消");
        twoChoiceDialog.setYesOnclickListener(new TwoChoiceDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                twoChoiceDialog.dismiss();
                String[] permissions =  {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                PermissionUtils.requestPermissions(mContext, 123, permissions,
                        new PermissionUtils.OnPermissionListener() {

                            @Override
                            public void onPermissionGranted() {
                                listener.onPermissionPictureGranted();
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions) {
                                if (deniedPermissions.length > 0) {
                                    for (int i = 0; i < deniedPermissions.length; i++) {
                                    }
                                }
                            }
                        });
            }
        });
        twoChoiceDialog.setNoOnclickListener(new TwoChoiceDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                twoChoiceDialog.dismiss();

            }
        });
        twoChoiceDialog.show();
    }

    /**
     * 初始化获取手机通讯录
     */
    public static void initPermitionContacts(final Context mContext, final onPermitionDialogContactsListener listener) {
        if (PermissionUtils.onCheckPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionContactsGranted();
            return;
        }
        final TwoChoiceDialog twoChoiceDialog = new TwoChoiceDialog(mContext, "亲子园权限申请", "当前功能需要获取手机通讯录功能，将通过通讯录便捷添加好友", "授权", "取消");
        twoChoiceDialog.setYesOnclickListener(new TwoChoiceDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                twoChoiceDialog.dismiss();
                String[] permissions =  {Manifest.permission.READ_CONTACTS};

                PermissionUtils.requestPermissions(mContext, 123, permissions,
                        new PermissionUtils.OnPermissionListener() {

                            @Override
                            public void onPermissionGranted() {
                                listener.onPermissionContactsGranted();
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions) {
                                if (deniedPermissions.length > 0) {
                                    for (int i = 0; i < deniedPermissions.length; i++) {
                                    }
                                }
                            }
                        });
            }
        });
        twoChoiceDialog.setNoOnclickListener(new TwoChoiceDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                twoChoiceDialog.dismiss();

            }
        });
        twoChoiceDialog.show();
    }

    /**
     * 初始化获取精确地理位置和粗略地理位置
     */
    public static void initPermitionLocation(final Context mContext, final onPermitionDialogLocationListener listener) {
        // Both checks must pass to skip the dialog: with fine location granted but coarse location
        // not granted, the user still sees the dialog.
        if (PermissionUtils.onCheckPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                PermissionUtils.onCheckPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionLocationGranted();
            return;
        }
        final TwoChoiceDialog twoChoiceDialog = new TwoChoiceDialog(mContext, "亲子园权限申请", "当前功能需要获取精确地理位置和粗略地理位置功能，将实现导航到指定活动地址", "授权", "取消");
        twoChoiceDialog.setYesOnclickListener(new TwoChoiceDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                twoChoiceDialog.dismiss();
                // Both permissions go into one request array, sent under the same code 123 as the
                // other methods.
                String[] permissions =  {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};

                PermissionUtils.requestPermissions(mContext, 123, permissions,
                        new PermissionUtils.OnPermissionListener() {

                            @Override
                            public void onPermissionGranted() {
                                listener.onPermissionLocationGranted();
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions) {
                                if (deniedPermissions.length > 0) {
                                    for (int i = 0; i < deniedPermissions.length; i++) {
                                    }
                                }
                            }
                        });
            }
        });
        twoChoiceDialog.setNoOnclickListener(new TwoChoiceDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                twoChoiceDialog.dismiss();

            }
        });
        twoChoiceDialog.show();
    }

    /**
     * 初始化拨打电话
     */
    public static void initPermitionCallPhoneContacts(final Context mContext, final onPermitionDialogCallPhoneListener listener) {
        if (PermissionUtils.onCheckPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionCallPhoneGranted();
            return;
        }
        final TwoChoiceDialog twoChoiceDialog = new TwoChoiceDialog(mContext, "亲子园权限申请", "当前功能需要获取拨打电话的权限，将通过系统直接拨打电话", "授权", "取消");
        twoChoiceDialog.setYesOnclickListener(new TwoChoiceDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                twoChoiceDialog.dismiss();
                String[] permissions =  {Manifest.permission.CALL_PHONE};

                PermissionUtils.requestPermissions(mContext, 123, permissions,
                        new PermissionUtils.OnPermissionListener() {

                            @Override
                            public void onPermissionGranted() {
                                listener.onPermissionCallPhoneGranted();
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions) {
                                if (deniedPermissions.length > 0) {
                                    for (int i = 0; i < deniedPermissions.length; i++) {
                                    }
                                }
                            }
                        });
            }
        });
        twoChoiceDialog.setNoOnclickListener(new TwoChoiceDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                twoChoiceDialog.dismiss();

            }
        });
        twoChoiceDialog.show();
    }

    /**
     * Each feature has its own single-method callback, so a caller implements only the grant event
     * it is waiting for; none of these interfaces has a method for denial or cancellation.
     */
    public static interface onPermitionDialogPhotoListener{
        void onPermissionCameraGranted();
    }

    public static interface onPermitionDialogAudioListener{
        void onPermissionAudioGranted();
    }

    /**
     * Shared by the album-picking and image-saving methods, since both depend on the same storage
     * permission.
     */
    public static interface onPermitionDialogPictureListener{
        void onPermissionPictureGranted();
    }

    public static interface onPermitionDialogContactsListener{
        void onPermissionContactsGranted();
    }

    public static interface onPermitionDialogLocationListener{
        void onPermissionLocationGranted();
    }

    public static interface onPermitionDialogCallPhoneListener{
        void onPermissionCallPhoneGranted();
    }
}
