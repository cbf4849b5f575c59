/*
 * Binds a list of day groups, each holding course sessions, into an expandable list: a group row
 * shows a date and weekday label, and a child row shows one session's name, time range, room,
 * teachers, cover, evaluation button and attendance badge or sign-in button. Tapping either button
 * copies that row's session into the shared courseStruct field, then opens the comment dialog or a
 * confirm dialog. Confirming sends an attendance request whose reply, like the comment dialog's,
 * goes to mHandler. On success, mHandler either updates or removes the session depending on page,
 * refreshes the list and sends 111 to the owner's handler.
 */
package com.zaldanor.qinziparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldanor.qinziparent.BaseActivity;
import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.dialog.AutoDimissDialog;
import com.zaldanor.qinziparent.dialog.Dialog_Comment;
import com.zaldanor.qinziparent.dialog.Dialog_Sure;
import com.zaldanor.qinziparent.service.RequestService;
import com.zaldanor.qinziparent.struct.CourseFinishStruct.ListBean;
import com.zaldanor.qinziparent.struct.CourseFinishStruct.ListBean.DateListBean;
import com.zaldanor.qinziparent.util.StringUtils;
import com.zaldanor.qinziparent.util.Utils;

import java.util.List;

public class Adapter_MyCourse_Finish extends BaseExpandableListAdapter {

	private BaseActivity activity;
	private Context mContext;
	private List<ListBean> list;
	/**
	 * Owner's handler; the adapter only sends it message 111 after each successful sign-in.
	 */
	private Handler handler;
	/**
	 * With 1, a signed-in session stays in the list with status 1. Any other value removes the
	 * session, or its whole day group, after a successful sign-in.
	 */
	private int page = 0;

	public Adapter_MyCourse_Finish(BaseActivity activity, Context mContext, List<ListBean> list, int page, Handler handler) {
		this.activity = activity;
		this.mContext = mContext;
		this.handler = handler;
		this.list = list;
		this.page = page;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	/**
	 * Unlike getChildView, this assumes every group's session list is non-null.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getDateList().size();
	}

	/**
	 * Returns the position itself, not the ListBean; callers read list directly.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Always null, so child data is reached only through list.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * All ids are 0, and hasStableIds reports false to match.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, so the height set below
	 * always starts from the layout's own params.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_mycourse_viewpage_group, null);
		LinearLayout ll_group = (LinearLayout) convertView.findViewById(R.id.ll_group);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		ListBean listBean = list.get(groupPosition);
		String date = listBean.getDateTime();
		// Appending "" turns the weekday value into text so the switch can match "1" to "7".
		String weekDay = listBean.getWeekDay() + "";
		if (StringUtils.cleanNull(date).equals("")) {
			date = "";
		}
		if (StringUtils.cleanNull(weekDay).equals("")) {
			weekDay = "";
		}
		// Maps 1..7 to the Monday..Sunday labels; any other text is shown unchanged.
		switch (weekDay) {
			case "1" : weekDay = "星期一"; break;
			case "2" : weekDay = "星期二"; break;
			case "3" : weekDay = "星期三"; break;
			case "4" : weekDay = "星期四"; break;
			case "5" : weekDay = "星期五"; break;
			case "6" : weekDay = "星期六"; break;
			case "7" : weekDay = "星期日"; break;
		}
		// For example, weekDay 3 gives the date, three spaces, then the Wednesday label.
		tv_title.setText(date + "   " + weekDay);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_group.getLayoutParams();
		// An empty date collapses the header to height 0, so its sessions show with no header row;
		// otherwise the header is 48dp converted to pixels.
		if (!date.equals("")) {
			params.height = Utils.dp2px(mContext, 48);
		}else {
			params.height = 0;
		}
		ll_group.setLayoutParams(params);
		return convertView;
	}

	/**
	 * Rows are recycled through ViewHolder, so each bind resets the views that the session's
	 * fields control.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_mycourse_viewpage_child, null);
			holder.item_ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_login_bg);// ivLogo
			holder.tvFinished = (TextView) convertView.findViewById(R.id.tv_finished);
			holder.tvAtteStatus = (TextView) convertView.findViewById(R.id.tv_atte_status);
			holder.tvCheckIn = (TextView) convertView.findViewById(R.id.tv_check_in);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvClassroom = (TextView) convertView.findViewById(R.id.tv_classroom);
			holder.tvTeacher = (TextView) convertView.findViewById(R.id.tv_teacher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stays null when the group is null or its session list is null or empty; both buttons
		// then get a null tag.
		DateListBean dateListBean = null;
		ListBean listBean = list.get(groupPosition);
		if (listBean != null) {
			List<DateListBean> dateList = listBean.getDateList();
			if (dateList!=null&&dateList.size() > 0) {
				dateListBean = dateList.get(childPosition);
				if (dateListBean != null) {
					// 课程名称
					holder.tvType.setText(StringUtils.cleanNull(dateListBean.getCourseName()));
					String color = StringUtils.cleanNull(dateListBean.getColor());
					// The color string is applied only when non-empty, since Color.parseColor
					// rejects empty input.
					if (!color.equals("")) {
						holder.tvType.setTextColor(Color.parseColor(dateListBean.getColor()));
					}
					// 上课时间段及教室
					String beginTime = dateListBean.getStartTime();
					String endTime = dateListBean.getEndTime();
					String courseTime = "";
					// Times in "HH:mm:ss" keep hours and minutes: "09:30:00" and "10:15:00" give
					// "09:30-10:15". A value without exactly three parts is left out, so a missing
					// start yields "-10:15".
					if (!TextUtils.isEmpty(beginTime) && beginTime.split(":").length == 3) {
						courseTime = beginTime.split(":")[0] + ":" + beginTime.split(":")[1];
					}
					if (!TextUtils.isEmpty(endTime) && endTime.split(":").length == 3) {
						courseTime = courseTime + "-" + endTime.split(":")[0] + ":" + endTime.split(":")[1];
					}
					holder.tvTime.setText(courseTime);
					holder.tvClassroom.setText("Class "+StringUtils.cleanNull(dateListBean.getRoomName()));
					// 上课老师
					if(TextUtils.isEmpty(StringUtils.cleanNull(dateListBean.getAuxiliaryUserName()))){
						holder.tvTeacher.setText(StringUtils.cleanNull(dateListBean.getTeacherName()));
					}else{
						holder.tvTeacher.setText(StringUtils.cleanNull(dateListBean.getTeacherName()) + "," + StringUtils.cleanNull(dateListBean.getAuxiliaryUserName()));
					}
					// 封面
					holder.ivLogo.setImageResource(R.mipmap.bg_ryb);
					if (!TextUtils.isEmpty(StringUtils.cleanNull(dateListBean.getBigIcon()))) {
						String iconUrl = StringUtils.getPicPath(dateListBean.getBigIcon());
						ImageLoader.getInstance().displayImage(iconUrl, holder.ivLogo, Utils.displayImageOptions(0), null);
					}
					// 已评价与否
					if(dateListBean.getAttendenceStatus() == 0){
						holder.tvFinished.setVisibility(View.GONE);
					}else{
						holder.tvFinished.setVisibility(View.VISIBLE);
					}
					// A non-empty evaluation id gives the evaluated style; otherwise the
					// pending-evaluation style is used.
					if(!TextUtils.isEmpty(dateListBean.getLessonsEvaluationId())){
						holder.tvFinished.setBackgroundResource(R.mipmap.icon_yiping);
						holder.tvFinished.setTextColor(mContext.getResources().getColor(R.color.color_pingjia));
						holder.tvFinished.setText("已评价");
					}else{
						holder.tvFinished.setBackgroundResource(R.drawable.shape_bg_daipingjia);
						holder.tvFinished.setTextColor(mContext.getResources().getColor(R.color.white));
						holder.tvFinished.setText("评价");
					}
					// 考勤情况
					if(dateListBean.getAttendenceStatus() == 0){
						if (dateListBean.isAllowAppSign()) { //是否显示签到(显示了就不显示考勤，反之)：true签到
                            holder.tvCheckIn.setVisibility(View.VISIBLE);
                            holder.tvAtteStatus.setVisibility(View.GONE);
						}else {									//	false出勤
                            holder.tvCheckIn.setVisibility(View.GONE);
                            holder.tvAtteStatus.setVisibility(View.VISIBLE);
						}
						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_daikaoqin);
						holder.tvAtteStatus.setText("未考勤");
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext,50);
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_daikaoqin));
					}else if(dateListBean.getAttendenceStatus() == 1){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_chuqin);
						holder.tvAtteStatus.setText("出勤");
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext,44);
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_chuqin));
					}else if(dateListBean.getAttendenceStatus() == 2){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_bukou);
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext,60);
						holder.tvAtteStatus.setText("缺勤不扣课");
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinbukou));
					}else if(dateListBean.getAttendenceStatus() == 3){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_kebu);
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext,55);
						holder.tvAtteStatus.setText("缺勤补课");
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinkebu));
					}else if(dateListBean.getAttendenceStatus() == 4){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_kaoqintuike);
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext,55);
						holder.tvAtteStatus.setText("缺勤退课");
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_tuike));
					}else if(dateListBean.getAttendenceStatus() == 5){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_kouke);
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext,55);
						holder.tvAtteStatus.setText("缺勤扣课");
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_queqinkouke));
					}else if(dateListBean.getAttendenceStatus() == 6){
						holder.tvAtteStatus.setVisibility(View.VISIBLE);
                        holder.tvCheckIn.setVisibility(View.GONE);
						holder.tvAtteStatus.setBackgroundResource(R.mipmap.icon_quxiaokaoqin);
                        holder.tvAtteStatus.getLayoutParams().width = Utils.dp2px(mContext,55);
						holder.tvAtteStatus.setText("取消考勤");
						holder.tvAtteStatus.setTextColor(mContext.getResources().getColor(R.color.color_quxiaokaoqin));
					}
				}
			}
		}
		// The tag carries this row's session to the listener, because courseStruct holds only the
		// last one clicked.
		holder.tvFinished.setTag(dateListBean);
		holder.tvFinished.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				courseStruct = (DateListBean) v.getTag();
				showEnrollDialog();
			}
		});
		holder.tvCheckIn.setTag(dateListBean);// 签到
		// Re-enabled on every bind, since starting a request disables it.
		holder.tvCheckIn.setEnabled(true);
		holder.tvCheckIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				courseStruct = (DateListBean) v.getTag();
				// The prompt names the session's start time and course name inside brackets.
				dialog_Sure = new Dialog_Sure(mContext, "【" + courseStruct.getStartTime() + courseStruct.getCourseName()
						+ "】\r\n您是否确认出勤签到?", new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// 500 starts the request. 400 only dismisses the dialog.
						switch (msg.what) {
							case 500:
								// Nothing is sent without network. Otherwise the button is
								// disabled against repeat taps, a progress dialog is shown, and
								// the reply goes to mHandler.
								if (activity.checkNetwork()) {
									holder.tvCheckIn.setEnabled(false);
									activity.showNetDialog();
									RequestService.attendanceoperatedo(activity, mContext, courseStruct.getId(),
											courseStruct.getAttendanceId(), 1, courseStruct.getAttendenceStatus() + "",
											54, mHandler);
								}
								break;
							case 400:
								dialog_Sure.dismiss();
								break;
						}
					}

				});
				dialog_Sure.show();
			}
		});

		return convertView;
    }

    /**
     * The comment dialog is created once and reused. Mode 0 with the existing evaluation id opens
     * a made evaluation, and mode 1 with "" opens a new one.
     */
    private void showEnrollDialog() {
        if (dialog_Comment == null) {
            dialog_Comment = new Dialog_Comment(mContext, mHandler);
        }
        if (courseStruct != null) {
            if (!TextUtils.isEmpty(courseStruct.getLessonsEvaluationId())) {
                // Showing a dialog on a finishing Activity fails with a window token error, so it
                // is shown only while the Activity is alive.
                if (mContext instanceof Activity && (!((Activity) mContext).isFinishing())) {
                    dialog_Comment.setData(courseStruct.getId(), 0,courseStruct.getLessonsEvaluationId());
                    dialog_Comment.show();
                }
            }else{
                if (mContext instanceof Activity && (!((Activity) mContext).isFinishing())) {
                    dialog_Comment.setData(courseStruct.getId(), 1,"");
                    dialog_Comment.show();
                }
            }
        }
    }

	private class ViewHolder {
		LinearLayout item_ll;
		ImageView ivLogo;
		TextView tvType, tvTime, tvTeacher, tvClassroom, tvFinished, tvCheckIn, tvAtteStatus;
	}

    /**
     * The last clicked session, shared by both buttons and by mHandler. Each reply acts on
     * whichever session was clicked most recently.
     */
    private DateListBean courseStruct;
    private Dialog_Comment dialog_Comment;
    private Dialog_Sure dialog_Sure;
    /**
     * Receives replies from the attendance request and the comment dialog.
     */
    Handler mHandler = new Handler() {//点击在子控件的handler
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 200 means the sign-in succeeded.
				case 200:
					activity.dismissNetDialog();
					new AutoDimissDialog(mContext,"签到成功！",3);
					if (page == 1){
						courseStruct.setAttendenceStatus(1);
					}else {
						int firstItem = 0;
						int secondItem = 0;
						// Finds the session by id across all groups; the last match found wins.
						for (int i = 0; i < list.size(); i++) {
							List<DateListBean> dateList = list.get(i).getDateList();
							for (int j = 0; j < dateList.size(); j++) {
								if (dateList.get(j).getId().equals(courseStruct.getId())){
									firstItem = i;
									secondItem = j;
								}
							}
						}
						// Removes only the session when others remain that day; otherwise it drops
						// the whole group, so no empty header is left.
						if (list.get(firstItem).getDateList().size()>1){
							list.get(firstItem).getDateList().remove(secondItem);
						}else if (list.get(firstItem).getDateList().size()==1){
							list.remove(firstItem);
						}
					}
					notifyDataSetChanged();
					handler.sendEmptyMessage(111);
					break;
				// Stores the id returned by the comment dialog, so the row is restyled as
				// evaluated on refresh.
				case 110://修改已评价内容
					if (msg.obj != null) {
						String lessonsEvaluationId = msg.obj.toString();
						courseStruct.setLessonsEvaluationId(lessonsEvaluationId);
					}
					notifyDataSetChanged();
					break;
				// Removes the session from every group by equals; groups left empty are kept.
				case 111:
					for (ListBean listBean : list) {
						listBean.getDateList().remove(courseStruct);
					}
					notifyDataSetChanged();
					break;
				default:
					notifyDataSetChanged();
					break;
			}

		}
	};

}
