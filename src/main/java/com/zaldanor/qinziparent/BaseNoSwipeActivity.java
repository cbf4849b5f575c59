/*
 * Gives pages a network check that shows a toast when offline, and one loading dialog per
 * activity. The dialog is created lazily on first show and reused afterwards, and onDestroy
 * dismisses it so it does not outlive the window.
 */
package com.zaldanor.qinziparent;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.zaldanor.qinziparent.dialog.LoadingDialog;
import com.zaldanor.qinziparent.util.Utils;

/**
 * 不带滑动返回的页面基类（登录、注册等页面）：网络检查与加载对话框。
 */
public class BaseNoSwipeActivity extends AppCompatActivity {

    //加载对话框
    private Dialog dialog;

    /**
     * 检查网络，没有网络时提示
     */
    public boolean checkNetwork() {
        if (!Utils.isNetworkAvailable(this)) {
            Utils.ShowToast(this, "没有可用网络");
            return false;
        }
        return true;
    }

    private void initDialog() {
        dialog = new LoadingDialog(this, R.style.custom_dialog);
        // Touching outside closes the dialog, so callers cannot assume it stays up until
        // dismissNetDialog.
        dialog.setCanceledOnTouchOutside(true);
    }

    public void showNetDialog() {
        // Show and dismiss both do nothing once the activity is finishing; onDestroy still
        // dismisses a dialog left open.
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

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
