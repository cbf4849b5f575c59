/*
 * Builds an expandable list from course-title groups. Each group row shows a title and a weekday
 * name. Each child row shows one course's name, time range, room, teachers, picture, and either an
 * attendance badge or a check-in button. Tapping check-in opens a Dialog_Sure confirmation, and
 * confirming sends RequestService.attendanceoperatedo with the adapter's own handler as the
 * callback. That handler dismisses the network dialog and calls notifyDataSetChanged so the rows
 * rebind. The tapped course is kept in courseStruct between the click and the reply, and on
 * success its status is set to "1" first.
 */
package com.zaldanor.qinziparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.AutoDimissDialog;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.ZDStruct.Course;
import com.zaldanor.qinziparent.struct.ZDStruct.Coursetitle;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.TimeUtils;
import com.zaldanor.qinziparent.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Adapter_MyCourse_Expandable_New extends BaseExpandableListAdapter {
	/**
	 * Group count is this list's size, and each group's child count is the size of its courselist.
	 */
	private ArrayList<Coursetitle> list;
	/**
	 * Used for the network check and for the progress dialog that is shown before the request and
	 * dismissed when the reply arrives.
	 */
	private BaseActivity activity;
	private Context mContext;
	private Dialog_Sure dialog_Sure;
	/**
	 * Set on every check-in tap and read later by the dialog's handler and by the reply handler,
	 * so it always refers to the most recently tapped course.
	 */
	private Course courseStruct;

	public Adapter_MyCourse_Expandable_New(BaseActivity activity,
										   Context mContext, ArrayList<Coursetitle> list) {
		super();
		this.activity = activity;
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Caches a child row's views. It is stored as the row's tag, so a recycled convertView can
	 * skip the findViewById calls.
	 */
	private class ViewHolder{
		ImageView ivLogo;
		TextView tvFinished;
		TextView tvAtteStatus;
		TextView tvCheckIn;
		TextView tvType;
		TextView tvTime;
		TextView tvClassroom;
		TextView tvTeacher;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).courselist.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the boxed position, not the Coursetitle itself.
		return groupPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
		// A new group row is inflated on every call and convertView is never reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_mycourse_viewpage_group, null);
		LinearLayout llGroup = (LinearLayout) view.findViewById(R.id.ll_group);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

		Coursetitle coursetitle = list.get(groupPosition);
		String title = coursetitle.title;
		String week = coursetitle.dayOfWeek;

		// If cleanNull reports the value as empty, it is replaced with a literal empty string, so
		// the switch and the height check below work on a non-null value.
		if(StringUtils.cleanNull(title).equals(""))
			title="";
		if(StringUtils.cleanNull(week).equals(""))
			week="";
		// Code "1" through "6" map to Monday through Saturday and "0" maps to Sunday. Any other
		// value, including an empty one, is shown unchanged after the title.
		switch (week){
			case "1":
				week="星期一";
				break;
			case "2":
				week="星期二";
				break;
			case "3":
				week="星期三";
				break;
			case "4":
				week="星期四";
				break;
			case "5":
				week="星期五";
				break;
			case "6":
				week="星期六";
				break;
			case "0":
				week="星期日";
				break;
		}
		tvTitle.setText(title+"   "+week);
		// A group with an empty title gets zero height, so only its children are visible.
		// Otherwise the header height is 48dp converted to pixels.
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)llGroup.getLayoutParams();
		if(!title.equals(""))
			llp.height = Utils.dp2px(mContext,48);
		else
			llp.height = 0;
		llGroup.setLayoutParams(llp);

		return view;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		View view;
		// A recycled row keeps whatever the previous binding set, so every field that varies by
		// course must be set explicitly below.
		if(convertView==null){
			holder = new ViewHolder();
			view =  LayoutInflater.from(mContext).inflate(R.layout.activity_mycourse_viewpage_child, null);
			holder.ivLogo = (ImageView)view.findViewById(R.id.iv_login_bg);
			holder.tvFinished = (TextView)view.findViewById(R.id.tv_finished);
			holder.tvAtteStatus = (TextView)view.findViewById(R.id.tv_atte_status);
			holder.tvCheckIn = (TextView)view.findViewById(R.id.tv_check_in);
			holder.tvType = (TextView)view.findViewById(R.id.tv_type);
			holder.tvTime = (TextView)view.findViewById(R.id.tv_time);
			holder.tvClassroom = (TextView)view.findViewById(R.id.tv_classroom);
			holder.tvTeacher = (TextView)view.findViewById(R.id.tv_teacher);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		Coursetitle coursetitle = list.get(groupPosition);
		Course course=null;
		if(coursetitle!=null){
			List<Course> courselist = coursetitle.courselist;
			// If the group or its list is null or empty, or the course is null, course stays null
			// and the row's views keep their old contents.
			if(courselist!=null&&courselist.size()>0){
				course = courselist.get(childPosition);
				if(course!=null){
					holder.tvType.setText(StringUtils.cleanNull(course.courseName));
					if(!StringUtils.cleanNull(course.color).equals("")){
						holder.tvType.setTextColor(Color.parseColor(course.color));
					}
					String startTime = course.startTime;
					String endTime = course.endTime;
					String classTime="";
					// Times are expected as "HH:mm:ss" and only hours and minutes are kept, so
					// "09:30:00" and "10:15:00" give "09:30-10:15". If only the end time is valid,
					// the text starts with a dash, as in "-10:15".
					if(!TextUtils.isEmpty(startTime)&&startTime.split(":").length==3){
						classTime = startTime.split(":")[0]+":"+startTime.split(":")[1];
					}
					if(!TextUtils.isEmpty(endTime)&&endTime.split(":").length==3){
						classTime = classTime+"-"+endTime.split(":")[0]+":"+endTime.split(":")[1];
					}
					holder.tvTime.setText(classTime);
					holder.tvClassroom.setText("Class "+StringUtils.cleanNull(course.roomName));
					// The auxiliary name is appended after a comma only when it is non-empty.
					if(TextUtils.isEmpty(StringUtils.cleanNull(course.auxiliaryUserName))){
						holder.tvTeacher.setText(StringUtils.cleanNull(course.empRealName));
					}else{
						holder.tvTeacher.setText(StringUtils.cleanNull(course.empRealName)+","+StringUtils.cleanNull(course.auxiliaryUserName));
					}

					// Resets the picture before the optional remote load, so a recycled row with
					// no classPic does not show the previous course's image.
					holder.ivLogo.setImageResource(R.mipmap.bg_ryb);
					// This first guess from the date alone is overridden for every attendance
					// status "0" through "6" below.
					if(course.classTime.equals(TimeUtils.getNowDayString())){
						holder.tvCheckIn.setVisibility(View.VISIBLE);
					}else{
						holder.tvCheckIn.setVisibility(View.GONE);
					}

					if(!TextUtils.isEmpty(StringUtils.cleanNull(course.classPic))){
						String path= StringUtils.getPicPath(course.classPic);
						ImageLoader.getInstance().displayImage(path, holder.ivLogo, Utils.displayImageOptions(0), null);
					}
					// Always hidden in this binding.
					holder.tvFinished.setVisibility(View.GONE);
					// Status "0" with a date before today shows the badge. Today or later shows
					// the check-in button only when isAllowAppSign is true, and otherwise shows
					// the badge.
					if(course.attendenceStatus.equals("0")){
						if(TimeUtils.isBrforeToday(course.classTime)){//今天之前
							holder.tvAtteStatus.setVisibility(View.VISIBLE);
							holder.tvCheckIn.setVisibility(View.GONE);
						}else{//今天或今天之后
							if(course.isAllowAppSign){//app签到
								holder.tvCheckIn.setVisibility(View.VISIBLE);
								holder.tvAtteStatus.setVisibility(View.GONE);
							}else{
								holder.tvCheckIn.setVisibility(View.GONE);
								holder.tvAtteStatus.setVisibility(View.VISIBLE);
							}
						}

						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_daikaoqin);
						holder.tvAtteStatus.setText("未考勤");
						// Badge width is chosen per label, ranging from 44dp to 60dp across the
						// statuses.
						holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 50);
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_daikaoqin));
					}else if(course.attendenceStatus.equals("1")){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
						holder.tvCheckIn.setVisibility(View.GONE);

						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_chuqin);
						holder.tvAtteStatus.setText("出勤");
						holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 44);
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_chuqin));
					}else if(course.attendenceStatus.equals("2")){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
						holder.tvCheckIn.setVisibility(View.GONE);

						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_bukou);
						holder.tvAtteStatus.setText("缺勤不扣课");
						holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 60);
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinbukou));
					}else if(course.attendenceStatus.equals("3")){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
						holder.tvCheckIn.setVisibility(View.GONE);

						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_bukou);
						holder.tvAtteStatus.setText("缺勤补课");
						holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinkebu));
					}else if(course.attendenceStatus.equals("4")){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
						holder.tvCheckIn.setVisibility(View.GONE);

						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_kaoqintuike);
						holder.tvAtteStatus.setText("缺勤退课");
						holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_tuike));
					}else if(course.attendenceStatus.equals("5")){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
						holder.tvCheckIn.setVisibility(View.GONE);

						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_kouke);
						holder.tvAtteStatus.setText("缺勤扣课");
						holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinkouke));
					}else if(course.attendenceStatus.equals("6")){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
						holder.tvCheckIn.setVisibility(View.GONE);

						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_quxiaokaoqin);
						holder.tvAtteStatus.setText("取消考勤");
						holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext, 55);
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_quxiaokaoqin));
					}
				}
			}
		}

		// The listener reads the course from the tag at click time, so a recycled button acts on
		// the course it currently shows.
		holder.tvCheckIn.setTag(course);
		// Re-enabled on every bind because confirming a check-in disables it, and the reply
		// rebinds the rows.
		holder.tvCheckIn.setEnabled(true);
		final ViewHolder finalViewHolder = holder;
		holder.tvCheckIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Overwrites the shared field, and both handlers use it afterwards.
				courseStruct = (Course) v.getTag();
				dialog_Sure = new Dialog_Sure(mContext,"【"+courseStruct.startTime+courseStruct.className+"】"+"\r\n"+"您是否确认出勤签到?", new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							// Dialog_Sure posts 400 for cancel and 500 for confirm.
							case 400:// 取消
								dialog_Sure.dismiss();
								break;
							case 500:// 确定
								// The request is sent only when checkNetwork passes. The button is
								// disabled first so repeated taps cannot send duplicates before
								// the reply triggers a rebind.
								if (activity.checkNetwork()) {
									activity.showNetDialog();
									finalViewHolder.tvCheckIn.setEnabled(false);
									// The status is sent as its string form, and the reply goes to
									// the adapter's handler.
									RequestService.attendanceoperatedo(activity,mContext,courseStruct.lessonsId,courseStruct.attendanceId,1,courseStruct.attendenceStatus+"",54, handler);
								}
								break;
							default:
								break;
						}
					}
				});
				dialog_Sure.show();
			}
		});
		return view;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the adapter, so its
	 * callbacks run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On 200, marking the course as "1" and rebinding shows the attendance badge and hides
			// the check-in button. Any other code rebinds so the check-in button is enabled again.
			if (msg.what == 200) {
				activity.dismissNetDialog();
				// Shows a self-dismissing success message before the status change and the rebind.
				new AutoDimissDialog(mContext, "签到成功！", 3);
				courseStruct.attendenceStatus = "1";
				notifyDataSetChanged();
			} else {
				activity.dismissNetDialog();
				notifyDataSetChanged();
			}

		}
	};

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable, so the check-in button's listener is the only tap action
		// inside a child.
		return false;
	}

	@Override
	public boolean hasStableIds() {
		// Consistent with getGroupId and getChildId both returning 0.
		return false;
	}



}
