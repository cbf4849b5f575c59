/*
 * A loading dialog that shows an animated image and only shows or dismisses while its context is
 * an Activity that is not finishing. The animation is started shortly after show and stopped on
 * dismiss.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaldanor.qinziparent.R;

/**
 * 加载Dialog
 */
public class LoadingDialog extends Dialog {

	private ImageView mLoadingImageView;
	private AnimationDrawable mLoadingAnimationDrawable;

	private Context context;
	private Activity activity;

	public LoadingDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		// Clearing these flags leaves the screen behind the dialog undimmed and unblurred.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.load_dialog, null);

		mLoadingImageView = (ImageView) rootView.findViewById(R.id.loading_iv);
		mLoadingImageView.setImageResource(R.drawable.loading);

		setContentView(rootView);
	}

	@Override
	public void show() {
		// Starts as true, so a context that is not an Activity, whose cast throws, is treated like
		// a finishing one and the dialog stays hidden.
		boolean finishing = true;
		try {
			activity = (Activity) context;
			finishing = activity.isFinishing();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (finishing) {
			return;
		}
		super.show();

		Handler handler = new Handler() {
		};
		// The animation starts 10 ms later on this thread's looper, after super.show has run
		// onCreate and set the drawable on mLoadingImageView.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLoadingAnimationDrawable = (AnimationDrawable) mLoadingImageView.getDrawable();
				mLoadingAnimationDrawable.start();
			}
		}, 10);

	}

	@Override
	public void dismiss() {
		boolean finishing = true;
		try {
			activity = (Activity) context;
			finishing = activity.isFinishing();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (finishing) {
			return;
		}
		super.dismiss();
		// mLoadingImageView is set only in onCreate, so it is null if the dialog was never shown.
		if (null == mLoadingImageView) {
			return;
		}
		mLoadingAnimationDrawable = (AnimationDrawable) mLoadingImageView.getDrawable();
		mLoadingAnimationDrawable.stop();
	}

}
