/*
 * Shows a prompt chosen by the type extra and closes on any button press. Its only effects are two
 * flags in a private preferences file, a static flag in Constant, and a broadcast asking the music
 * service to play at MusicService.current. What a button does depends on both the button and the
 * type, so the same button acts differently per type.
 */
package com.zaldanor.qinziparent.familyExtension.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.familyExtension.constant.Constant;
import com.zaldanor.qinziparent.familyExtension.service.MusicService;

/**
 * 后台（下载、播放服务）弹出的提示，按 type：
 * 2 下载完成（内容由 content 传入），可选不再提醒；
 * 3 播放下一首时处于数据网络，音乐已停止，可继续播放、不再提醒或暂不播放；
 * 4 没有可用网络，音乐已暂停。
 */
public class DialogActivity extends Activity implements View.OnClickListener {

    private static final String PREFS = "pref_key_first_run_flag";
    private static final int MUSIC_PLAY = 291;

    private int type;
    private TextView btn_left, btn_middle, btn_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_prompt);
        TextView tv_title = (TextView) findViewById(R.id.prompt_title);
        TextView tv_content = (TextView) findViewById(R.id.prompt_content);
        btn_left = (TextView) findViewById(R.id.prompt_btn_left);
        btn_middle = (TextView) findViewById(R.id.prompt_btn_middle);
        btn_right = (TextView) findViewById(R.id.prompt_btn_right);
        btn_left.setOnClickListener(this);
        btn_middle.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        // A missing or unknown type, e.g. 0 or 5, falls to the default branch and shows the
        // no-network prompt.
        type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 2://下载完成
                tv_title.setText("下载完成");
                tv_content.setText(getIntent().getStringExtra("content"));
                btn_left.setText("不再提醒");
                btn_middle.setVisibility(View.GONE);
                btn_right.setText("知道了");
                break;
            case 3://数据网络
                tv_content.setText("当前连接为数据网络，继续播放将产生流量，是否继续播放？");
                btn_left.setText("暂不播放");
                btn_middle.setText("不再提醒");
                btn_right.setText("继续播放");
                break;
            default://4 没有网络
                tv_content.setText("当前没有可用网络，请检查网络设置");
                btn_left.setVisibility(View.GONE);
                btn_middle.setVisibility(View.GONE);
                btn_right.setText("知道了");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prompt_btn_left:
                // Only type 2 stores showdown = 1; for type 3 this button just closes, leaving
                // playback stopped.
                if (type == 2) {
                    // commit writes synchronously, so the flag is saved before finish runs.
                    getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt("showdown", 1).commit();
                }
                break;
            case R.id.prompt_btn_middle:
                // For type 3 show_music = 1 is saved, so the choice survives restarts, while
                // isYidong below is a static field that lasts only for the process.
                if (type == 3) {
                    getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt("show_music", 1).commit();
                    play();
                }
                break;
            case R.id.prompt_btn_right:
                if (type == 3) {
                    // 本次允许用流量：下一首切换时不再提示
                    Constant.isYidong = true;
                    play();
                }
                break;
        }
        // Every path ends here, including buttons that do nothing for the current type.
        finish();
    }

    /**
     * Sends the MUSIC_PLAY control with MusicService.current read at click time, so playback is
     * requested for the position the service holds at that moment.
     */
    private void play() {
        Intent intent = new Intent();
        intent.setAction("com.zaldanor.qinziparent.Myclass.MUSICSERVICE_ACTION");
        intent.putExtra("control", MUSIC_PLAY);
        intent.putExtra("position", MusicService.current);
        sendBroadcast(intent);
    }
}
