/*
 * Renders course packages as list rows, choosing the text and which views are visible from each
 * package's status and type. For active packages, getValidityMonths turns the remaining day count
 * into a months-and-days string measured from a start date fixed when the adapter is built. The
 * type decides which counters appear: types 1 and 2 show consumption figures in class hours and
 * attendance days respectively, and type 3 hides those and shows a validity length and a
 * start-to-end period. All calls to getValidityMonths share the date format, start date and
 * Calendar fields.
 */
package com.zaldanor.qinziparent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanor.qinziparent.R;
import com.zaldanor.qinziparent.service.SvrInfo;
import com.zaldanor.qinziparent.struct.ZDStruct;
import com.zaldanor.qinziparent.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Adapter_CoursePackage extends BaseAdapter {

    private Context mContext;
    private List<ZDStruct.CoursePackage> list;
    //日期相关
    private SimpleDateFormat dft;
    /**
     * Set once in the constructor, so remaining validity is counted from when the adapter was
     * created, not from each redraw.
     */
    private Date beginDate;
    private Calendar calendar;

    public Adapter_CoursePackage(Context context, List<ZDStruct.CoursePackage> list1) {
        mContext = context;
        list = list1;
        dft = new SimpleDateFormat("yyyy-MM-dd");
        beginDate = new Date();
        calendar = Calendar.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int position, View p2, ViewGroup p3) {
        ViewHolder h = null;
        if (p2 == null) {
            h = new ViewHolder();
            p2 = LayoutInflater.from(mContext).inflate(R.layout.adapter_coursepackage_item, null);
            h.iv_logo  = (ImageView) p2.findViewById(R.id.iv_login_bg);
            h.nianka_ll = (LinearLayout)p2.findViewById(R.id.nianka_ll);
            h.tv_title = (TextView) p2.findViewById(R.id.tv_title);
            h.tv_shengyuday = (TextView) p2.findViewById(R.id.tv_shengyuday);
            h.tv_allclasshours = (TextView) p2.findViewById(R.id.tv_allclasshours);
            h.tv_yixiaohaohours = (TextView) p2.findViewById(R.id.tv_yixiaohaohours);
            h.tv_buke = (TextView) p2.findViewById(R.id.tv_buke);
            h.tv_zengke = (TextView) p2.findViewById(R.id.tv_zengke);
            h.tv_weixiaohao = (TextView) p2.findViewById(R.id.tv_weixiaohao);
            h.tv_weixuanban = (TextView) p2.findViewById(R.id.tv_weixuanban);
            p2.setTag(h);
        } else {
            h = (ViewHolder) p2.getTag();
        }
        // Reset to the default image before the type check, so a recycled row keeps no logo from
        // another type when the type matches none of the branches.
        h.iv_logo.setImageResource(R.mipmap.bg_ryb_small);
        ZDStruct.CoursePackage course = list.get(position);
        if (course != null) {
            switch (course.packageStatus) {
                case 1:// 生效
                    // A blank or "0" remaining count skips parsing and shows the expired label.
                    if (StringUtils.cleanNull(course.surplusValidDate).equals("")||StringUtils.cleanNull(course.surplusValidDate).equals("0")) {
                        h.tv_shengyuday.setText("已到期");
                    } else try {
                        // A non-numeric value throws NumberFormatException and lands in the catch.
                        // The catch shows a marker text only when SvrInfo.islog is set and an
                        // empty line otherwise.
                        int day = Integer.parseInt(course.surplusValidDate);
                        h.tv_shengyuday.setText(getValidityMonths(day));
                    } catch (Exception e) {
                        e.printStackTrace();
                        h.tv_shengyuday.setText(SvrInfo.islog ? "异常" : "");
                    }
                    break;
                // Types 1 and 2 get one label and type 3 another; any other type sets no validity
                // text here.
                case 2:// 未生效
                    String type = course.type;
                    if (type.equals("1") || type.equals("2")) {
                        h.tv_shengyuday.setText("未激活");
                    } else if (type.equals("3")) {
                        h.tv_shengyuday.setText("未开卡");
                    }
                    break;
                case 3:// 注销
                    h.tv_shengyuday.setText("注销");
                    break;
                case 4:// 无效
                    h.tv_shengyuday.setText("无效");
                    break;
                case 5:// 停卡
                    h.tv_shengyuday.setText("停卡");
                    break;
            }

            h.tv_title.setText(course.name);
            // Set for every type, but for type 3 this view is overwritten below with the start and
            // end period.
            h.tv_buke.setText("补课: " + course.remediationClassHour);

            String type = course.type;
            if (type.equals("1")) {
                h.iv_logo.setImageResource(R.mipmap.home_class);
                // Set back to VISIBLE because a recycled row may come from a type 3 package, where
                // these views were hidden.
                h.tv_yixiaohaohours.setVisibility(View.VISIBLE);
                h.nianka_ll.setVisibility(View.VISIBLE);
                h.tv_zengke.setVisibility(View.VISIBLE);
                // Shown as paid plus gift, e.g. 40 total hours and 4 present hours print 40+4.
                h.tv_allclasshours.setText("总课时: " + course.totalClassHour + "+" + course.presentClassHour);
                h.tv_yixiaohaohours.setText("已消耗: " + course.positiveConsumptionClassHour + "+" + course.giftConsumptionClassHour);
                h.tv_zengke.setText("赠课: " + course.surplusPresentClassHour);
                h.tv_weixiaohao.setText("选班未消耗: " + course.unusedClassHour);
                h.tv_weixuanban.setText("剩余未选班: " + course.surplusClassHour);
            } else if (type.equals("2")) {
                h.iv_logo.setImageResource(R.mipmap.home_class);
                h.tv_yixiaohaohours.setVisibility(View.VISIBLE);
                h.nianka_ll.setVisibility(View.VISIBLE);
                h.tv_zengke.setVisibility(View.VISIBLE);
                h.tv_allclasshours.setText("总课时: " + course.attendanceDay + "+" + course.giftAttendanceDay);
                h.tv_yixiaohaohours.setText("已消耗: " + course.positiveConsumptionAttendanceDay + "+" + course.giftConsumptionAttendanceDay);
                h.tv_zengke.setText("赠课: " + course.surplusPresentAttendanceDay);
                h.tv_weixiaohao.setText("选班未消耗: " + course.unusedAttendanceDay);
                h.tv_weixuanban.setText("剩余未选班: " + course.surplusClassHour);
            } else if (type.equals("3")) {
                h.iv_logo.setImageResource(R.mipmap.ic_package_year);
                h.tv_yixiaohaohours.setVisibility(View.GONE);
                h.nianka_ll.setVisibility(View.GONE);
                h.tv_zengke.setVisibility(View.GONE);
                // The gift months are appended only when present and not "0". For example,
                // packageValidDate 12 with presentMonth 2 prints 12+2 followed by the months unit,
                // and with presentMonth "0" it prints just 12 and the unit.
                h.tv_allclasshours.setText("有效期: " + course.packageValidDate+((!TextUtils.isEmpty(course.presentMonth)&&!course.presentMonth.equals("0"))?"+"+course.presentMonth:"")  + "个月");
                // Dashes inside both times become dots before the two are joined with a dash, so
                // the separator between start and end stays distinct.
                h.tv_buke.setText("起止日期: " + StringUtils.cleanNull(course.ueffectiveStartTime).replaceAll("-",".") + "-" + StringUtils.cleanNull(course.ueffectiveEndTime).replaceAll("-","."));
            }
        }
        return p2;
    }

    /**
     * Returns the expired label for zero or negative days and a plain day count up to 90 days.
     * Longer spans become calendar months plus leftover days between beginDate and beginDate plus
     * the given days.
     */
    private String getValidityMonths(int days) {
        if (days <= 0) return "已到期";
        if (days <= 90) return "剩余有效期: " + days + "天";
        //起始日期
        calendar.setTime(beginDate);
        // Calendar is lenient by default, so a day of month past the month's end rolls over into
        // later months and years.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + days);
        Date endDate = null;
        try {
            // Formatting and then parsing drops the time of day, leaving midnight of the end date.
            endDate = dft.parse(dft.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The shared calendar was moved to the end date above, so it must be set back to the start
        // before the start fields are read.
        calendar.setTime(beginDate);
        int bYear = calendar.get(Calendar.YEAR);
        int bMonth = calendar.get(Calendar.MONTH) + 1;
        int bDate = calendar.get(Calendar.DATE);

        calendar.setTime(endDate);
        int eYear = calendar.get(Calendar.YEAR);
        int eMonth = calendar.get(Calendar.MONTH) + 1;
        int eDate = calendar.get(Calendar.DATE); // 获得天数

        int day = 0;
        // When the end day of month is smaller, one month is borrowed using the length of the
        // starting month. For example, starting on day 20 of a 30-day month and ending on day 5
        // four months later gives day = 5 + 30 - 20 = 15 and lowers eMonth by one, so the result
        // is 3 months 15 days.
        if (eDate >= bDate) {
            day = eDate - bDate;
        } else {
            // The calendar still holds day eDate, which is below bDate and so exists in the start
            // month, so moving to the start year and month causes no rollover before
            // getActualMaximum is read.
            calendar.set(Calendar.YEAR, bYear);
            calendar.set(Calendar.MONTH, bMonth - 1); // 回到起始月份
            int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            System.out.println(max);
            day = eDate + max - bDate;
            eMonth = eMonth - 1;
        }

        // A borrowed eMonth of 0 still works because the year difference absorbs it. For example,
        // start month 11 and end month 1 of the next year, borrowed down to 0, gives 12 + (0 - 11)
        // = 1.
        int month = (eYear - bYear) * 12 + (eMonth - bMonth);
        // A zero part is left out, e.g. exactly four months prints only the months part.
        return "剩余有效期: " + (month != 0 ? month + "月" : "") + (day != 0 ? day + "天" : "");
    }

    private class ViewHolder {
        LinearLayout nianka_ll;
        TextView tv_title, tv_shengyuday, tv_allclasshours, tv_yixiaohaohours, tv_buke, tv_zengke, tv_weixiaohao, tv_weixuanban;
        ImageView iv_logo;
    }

}
