/*
 * Shows a QR code that the current child can use to check in, along with the child's name and
 * avatar. All of the data comes from the values stored in SharedPerUtil and from the logged-in
 * user's info, not from the intent. The QR text is built from the child's quick mark and the
 * parent's phone number, then rendered by ZXingUtils with the app icon as the centre logo. The
 * back button goes through onBackPressed.
 */
package com.zaldanor.qinziparent.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.util.SharedPerUtil;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.UserUtil;
import com.zaldanor.qinziparent.util.Utils;
import com.zaldanor.qinziparent.util.ZXingUtils;
import com.zaldanor.qinziparent.view.MLImageView;

public class Activity_CheckIn_Code extends BaseActivity implements View.OnClickListener{

private Context mContext;

private ImageView iv_back;
private MLImageView iv_head;
private TextView tv_baby_name;
private ImageView iv_baby_code;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Utils.setactivitytitle(this);
    mContext = this;
    setContentView(R.layout.activity_checkin_code);
    initview();
}

private void initview() {
    TextView tvTitle = (TextView) findViewById(R.id.tv_title);
    tvTitle.setText("签到二维码");
    
    iv_back = (ImageView) findViewById(R.id.iv_back);
    iv_head = (MLImageView) findViewById(R.id.iv_head);
    iv_baby_code = (ImageView) findViewById(R.id.iv_baby_code);
    tv_baby_name = (TextView) findViewById(R.id.tv_baby_name);
    
    iv_back.setOnClickListener(this);
    
    // The name is read from the locally stored child data, so it shows whichever child was last
    // saved there.
    tv_baby_name.setText(SharedPerUtil.getInstanse().getBbName());
    
    // 生成带 logo 的签到二维码
    Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_app);
    // For example, quick mark "A1" and phone "555" give the text "stu-A1-555". Java string
    // concatenation writes a null part as the text "null".
    Bitmap qrBitmap = ZXingUtils.createQRImage(this, "stu-" + SharedPerUtil.getInstanse
            ().getQuickMark() + "-" + UserUtil.getUserInfo().getPhoneNum(), logoBitmap);
    iv_baby_code.setImageBitmap(qrBitmap);
    // The avatar is loaded only when a head path is stored. Otherwise the image from the layout
    // stays in place.
    if (!TextUtils.isEmpty(SharedPerUtil.getInstanse().getBbHead())) {
        ImageLoader.getInstance().displayImage(StringUtils.getPicPath(SharedPerUtil.getInstanse().getBbHead()),
                iv_head, Utils.displayImageOptions(2), null);
    }
}

@Override
public void onClick(View v) {
    switch (v.getId()){
        case R.id.iv_back:
            onBackPressed();
            break;
    }
}
}
