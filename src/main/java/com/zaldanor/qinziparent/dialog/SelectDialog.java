/*
 * Shows a full-width list of the given strings anchored to the bottom of the screen. Choosing an
 * item dismisses the dialog and then forwards the click, while the cancel button only dismisses.
 * The list is built in onCreate, so names is read when the dialog is first shown, not at
 * construction.
 */
package com.zaldanor.qinziparent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaldanor.qinziparent.R;

import java.util.List;

/**
 * 底部弹出的选项列表（如“拍照”“相册”），点一项后关闭并把位置交给监听
 */
public class SelectDialog extends Dialog {

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private Activity activity;
    private SelectDialogListener listener;
    private List<String> names;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        this.activity = activity;
        this.listener = listener;
        this.names = names;
        // Touching outside dismisses the dialog without calling the listener, the same as the
        // cancel button.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_list);

        Window window = getWindow();
        // Gravity and layout are set after setContentView, so the window sits on the bottom edge
        // at full width with its height fitted to the list.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) findViewById(R.id.select_list);
        // Each row shows one string, so the position passed to the listener indexes names
        // directly.
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.item_select_dialog, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismiss runs before the listener, so a listener that opens another dialog or
                // page does so with this one already closed.
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        findViewById(R.id.select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
