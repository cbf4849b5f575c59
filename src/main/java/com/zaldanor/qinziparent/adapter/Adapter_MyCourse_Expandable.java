/*
 * Feeds an expandable list in which each group is a heading made of a title and a weekday, and
 * each child is one course entry. The group and child counts both come from the shared list of
 * Coursetitle, and child data is read as list.get(group).courselist.get(child). Group rows are
 * inflated fresh on every call. Child rows are recycled through a ViewHolder, so getChildView
 * writes its values into a reused row again. A child row shows the course name and colour, time
 * range, room, teachers, picture, a check-in button and an attendance badge picked by status code.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.struct.CourseFinishStruct;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.TimeUtils;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程 分组列表适配器
 */
public class Adapter_MyCourse_Expandable extends BaseExpandableListAdapter {

    /**
     * Backing data shared by every method, indexed by group position. The constructor stores the
     * caller's list itself, so changes made to it outside appear once the list view refreshes.
     */
    private ArrayList<ZDStruct.Coursetitle> list;
    private CourseFinishStruct.ListBean.DateListBean courseStruct;
    private Context mContext;

    public Adapter_MyCourse_Expandable(Context context, ArrayList<ZDStruct.Coursetitle> date) {
        this.mContext = context;
        this.list = date;
    }

    /**
     * 要显示的组个数
     */
    @Override
    public int getGroupCount() {
        return list.size();
    }

    /**
     * 要显示的子条目个数
     */
    @Override
    public int getChildrenCount(int i) {
        // Each group's child count is the size of its own courselist, so a group with an empty
        // courselist shows only its header.
        return list.get(i).courselist.size();
    }

    /**
     * 获取组的对象
     */
    @Override
    public Object getGroup(int i) {
        // The group position itself is returned instead of the Coursetitle; the views read the
        // data straight from list.
        return i;
    }

    /**
     * 获取子条目的对象
     */
    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    /**
     * 获取组id
     */
    @Override
    public long getGroupId(int i) {
        // Every group and every child reports id 0, and hasStableIds returns false, so the list
        // view does not rely on these ids.
        return 0;
    }

    /**
     * 获取子条目 的id
     */
    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    /**
     * 标示在复用的时候 是不是原来的条目
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 获取组的布局
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored and a new view is inflated for every group, so nothing from an
        // earlier group row carries over.
        View groupView = LayoutInflater.from(mContext).inflate(R.layout.activity_mycourse_viewpage_group, null);

        LinearLayout llGroup = groupView.findViewById(R.id.ll_group);
        TextView tvTitle = groupView.findViewById(R.id.tv_title);

        ZDStruct.Coursetitle coursetitle = list.get(groupPosition);
        String title = coursetitle.title;
        String week = coursetitle.dayOfWeek;

        // Title and week are set to "" whenever their cleaned form is empty, which keeps the
        // equals check and the switch below on a non-null string in that case.
        if (StringUtils.cleanNull(title).equals("")) {
            title = "";
        }
        if (StringUtils.cleanNull(week).equals("")) {
            week = "";
        }
        // The day codes map as "0" to Sunday and "1" to "6" to Monday through Saturday. Any other
        // value is shown unchanged. For example, title "Grade 2" with dayOfWeek "3" gives the
        // header "Grade 2   星期三".
        switch (week) {
            case "1":
                week = "星期一";
                break;
            case "2":
                week = "星期二";
                break;
            case "3":
                week = "星期三";
                break;
            case "4":
                week = "星期四";
                break;
            case "5":
                week = "星期五";
                break;
            case "6":
                week = "星期六";
                break;
            case "0":
                week = "星期日";
                break;
            default:

        }
        tvTitle.setText(title + "   " + week);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llGroup.getLayoutParams();
        // A group with an empty title gets a header height of 0, which hides it while its children
        // are still listed. Otherwise the header is 48dp tall.
        if (!title.equals("")) {
            layoutParams.height = Utils.dp2px(mContext, 48);
        } else {
            layoutParams.height = 0;
        }
        llGroup.setLayoutParams(layoutParams);
        return groupView;
    }

    /**
     * 获取条目的布局
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The row is built only when no recycled view is offered. The holder then keeps the
        // looked-up child views in the row's tag, so later calls skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_mycourse_viewpage_child, null);
            holder.ivLogo = convertView.findViewById(R.id.iv_login_bg);
            holder.tvFinished = convertView.findViewById(R.id.tv_finished);
            holder.tvAtteStatus = convertView.findViewById(R.id.tv_atte_status);
            holder.tvCheckIn = convertView.findViewById(R.id.tv_check_in);
            holder.tvType = convertView.findViewById(R.id.tv_type);
            holder.tvTime = convertView.findViewById(R.id.tv_time);
            holder.tvClassroom = convertView.findViewById(R.id.tv_classroom);
            holder.tvTeacher = convertView.findViewById(R.id.tv_teacher);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        String start_time = "";
        String end_time = "";

        ZDStruct.Coursetitle coursetitle = list.get(groupPosition);
        if (coursetitle != null) {
            List<ZDStruct.Course> courselist = coursetitle.courselist;
            // When courselist is null or empty, the row is returned without its fields being set.
            if (courselist != null && courselist.size() > 0) {
                ZDStruct.Course course = courselist.get(childPosition);
                if (course != null) {

                    holder.tvType.setText(StringUtils.cleanNull(course.courseName));
                    String color = StringUtils.cleanNull(course.color);
                    if (!color.equals("")) {
                        // The raw course.color is parsed, not the cleaned copy. The text colour is
                        // changed only when a colour is given.
                        holder.tvType.setTextColor(Color.parseColor(course.color));
                    }

                    start_time = course.startTime;
                    end_time = course.endTime;

                    // 时间格式 HH:mm:ss，只显示 HH:mm
                    String time = "";
                    // Each time must split into exactly three parts to be shown, and only hour and
                    // minute are kept. "09:30:00" and "10:15:00" give "09:30-10:15". A valid end
                    // alone gives "-10:15", and a start such as "09:30" is left out.
                    if (!TextUtils.isEmpty(start_time) && start_time.split(":").length == 3) {
                        time = start_time.split(":")[0] + ":" + start_time.split(":")[1];
                    }
                    if (!TextUtils.isEmpty(end_time) && end_time.split(":").length == 3) {
                        time += "-" + end_time.split(":")[0] + ":" + end_time.split(":")[1];
                    }

                    holder.tvTime.setText(time);
                    holder.tvClassroom.setText("Class " + StringUtils.cleanNull(course.roomName));
                    // The assistant's name is appended after a comma when present, for example
                    // "Li,Wang". Otherwise only the main teacher's name is shown.
                    if (TextUtils.isEmpty(StringUtils.cleanNull(course.auxiliaryUserName))) {
                        holder.tvTeacher.setText(StringUtils.cleanNull(course.empRealName));
                    } else {
                        holder.tvTeacher.setText(StringUtils.cleanNull(course.empRealName) + "," + StringUtils.cleanNull(course.auxiliaryUserName));
                    }


                    // The default picture is set first, so a recycled row whose course has no
                    // classPic does not keep the previous course's image. When a classPic exists,
                    // ImageLoader replaces it below.
                    holder.ivLogo.setImageResource(R.mipmap.bg_ryb);


                    // Check-in is shown only for today's class when app sign-in is allowed. The
                    // attendance branches below keep this for "0" and hide it for "1" to "6".
                    if (course.classTime.equals(TimeUtils.getNowDayString())) {
                        // This decides the check-in button's first visibility. It matches today's
                        // date string against classTime.
                        boolean allowAppSign = course.isAllowAppSign;
                        if (allowAppSign) {
                            holder.tvCheckIn.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvCheckIn.setVisibility(View.GONE);
                        }
                    } else {
                        holder.tvCheckIn.setVisibility(View.GONE);
                    }


                    if (!TextUtils.isEmpty(StringUtils.cleanNull(course.classPic))) {
                        // classPic is turned into a full picture path by StringUtils.getPicPath
                        // before loading, and options preset 0 is used for display.
                        String classPic = StringUtils.getPicPath(course.classPic);
                        ImageLoader.getInstance().displayImage(classPic, holder.ivLogo, Utils.displayImageOptions(0), null);
                    }

                    // The finished label is hidden for every course row.
                    holder.tvFinished.setVisibility(View.GONE);


                    // Status "0" keeps the badge hidden but still gives it the attendance style
                    // and a 50dp width. A reused row may later show it with those settings already
                    // in place.
                    if (course.attendenceStatus.equals("0")) {
                        holder.tvAtteStatus.setVisibility(View.GONE);
                        holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_chuqin);
                        holder.tvAtteStatus.setText("未考勤");
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 50);
                        holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_chuqin));
                    } else if (course.attendenceStatus.equals("1")) {
                        holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
                        holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_chuqin);
                        holder.tvAtteStatus.setText("出勤");
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 44);
                        holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_chuqin));
                    } else if (course.attendenceStatus.equals("2")) {
                        holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
                        holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_bukou);
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 60);
                        holder.tvAtteStatus.setText("缺勤不扣课");
                        holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinbukou));
                    } else if (course.attendenceStatus.equals("3")) {
                        holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
                        holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_bukou);
                        holder.tvAtteStatus.setText("缺勤补课");
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
                        holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinkebu));
                    } else if (course.attendenceStatus.equals("4")) {
                        holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
                        holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_kouke);
                        holder.tvAtteStatus.setText("缺勤退课");
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
                        holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinkouke));
                    } else if (course.attendenceStatus.equals("5")) {
                        holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
                        holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_kouke);
                        holder.tvAtteStatus.setText("缺勤扣课");
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
                        holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinkouke));
                    } else if (course.attendenceStatus.equals("6")) {
                        holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
                        holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_kouke);
                        holder.tvAtteStatus.setText("取消考勤");
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
                        holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinkouke));
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * 子条目是否可选中
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are reported as not selectable, so the list does not treat them as selectable
        // items.
        return false;
    }


    /**
     * Holds the child row's views once they are looked up. It is stored as the row's tag and read
     * back when the row is recycled.
     */
    private class ViewHolder {
        ImageView ivLogo;
        TextView tvFinished, tvAtteStatus, tvCheckIn, tvType, tvTime, tvClassroom, tvTeacher;
    }

}
