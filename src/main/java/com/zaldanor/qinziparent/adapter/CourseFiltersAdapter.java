/*
 * Shows course filter options as tappable chips and highlights the last chosen name of each of two
 * kinds. A tap stores the chosen name and sends message 300, carrying the tapped bean, to the
 * handler given at construction. The adapter does not redraw itself, so a new highlight appears
 * once the rows are rebound.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.CourseSystemStruct;

import java.util.List;

public class CourseFiltersAdapter extends BaseAdapter {

    private Context context;
    private List<CourseSystemStruct.DataBean> courseFilters;
    private Handler handler;
    private String system;
    private String age;

    public CourseFiltersAdapter(Context context, List<CourseSystemStruct.DataBean> courseFilters, Handler handler) {
        this.context = context;
        this.courseFilters = courseFilters;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // The list is required from construction; it is read directly without a null check.
        return courseFilters.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, with convertView ignored, so each bind builds fresh
        // views and a fresh listener.
        convertView = LayoutInflater.from(context).inflate(R.layout.cityhot_item, null);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        String mName = courseFilters.get(position).getName();
        // The label 不限岁 is shown shortened to 不限, while the comparisons below still use the full
        // name.
        tv_name.setText(mName.equals("不限岁")?"不限":mName);
        // A row is highlighted when its name equals either stored choice; both start null, so
        // nothing is highlighted at first.
        if (mName.equals(system)||mName.equals(age)) {
            tv_name.setTextColor(context.getResources().getColor(R.color.red_f88866));
            tv_name.setBackgroundResource(R.drawable.btn_redshapef88866);
        } else {
            tv_name.setTextColor(context.getResources().getColor(R.color.gray_828993));
            tv_name.setBackgroundResource(R.drawable.btn_grayshape_828993);
        }
        // The bean is kept in the view tag so the listener reads the tapped item instead of
        // capturing a position.
        tv_name.setTag(courseFilters.get(position));
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseSystemStruct.DataBean dataBean = (CourseSystemStruct.DataBean) v.getTag();

                // Names containing 岁 are stored in system and all others in age; both fields are
                // checked against every row when highlighting.
                if (dataBean.getName().contains("岁")){
                    system = dataBean.getName();
                }else {
                    age = dataBean.getName();
                }
                Message msg = new Message();
                msg.what = 300;
                msg.obj = dataBean;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
