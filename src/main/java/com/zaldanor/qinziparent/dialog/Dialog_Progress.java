/*
 * A lazily created shared holder for one ProgressDialog. showdialog replaces the held reference
 * with a new cancelable, indeterminate dialog, and dismissdialog closes the most recent one if it
 * is still showing.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class Dialog_Progress {
    private static Dialog_Progress mDialog_Progress; //用静态的，以便单例模式
    private ProgressDialog progressDialog;

    private Dialog_Progress() {

    }

    public static Dialog_Progress getDialog_Progress() {
        if (mDialog_Progress == null) {
            mDialog_Progress = new Dialog_Progress();
        }
        return mDialog_Progress;
    }

    public void showdialog(Context context, String message) {
        // Arguments are context, an empty title, the message, indeterminate and cancelable.
        progressDialog = ProgressDialog.show(context, "", message, true, true);
    }

    public void dismissdialog(Context context) {
        // The context argument is not read; the dialog held here is used instead.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
