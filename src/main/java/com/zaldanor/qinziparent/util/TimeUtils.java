/*
 * Formats and parses dates with SimpleDateFormat in the China locale and the device's default time
 * zone, creating a new formatter on every call. Besides plain formatting, it tells whether a day
 * is before today, names the weekday of a date, and builds Monday-to-Sunday ranges for last, this
 * and next week. Both the "before today" check and the week ranges measure from midnight of the
 * current day through startOfDay.
 */
package com.zaldanor.qinziparent.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY = "yyyy-MM-dd";
    private static final String WEEK_DAY = "yyyy.MM.dd";

    /**
     * 格式化为"yyyy-MM-dd HH:mm:ss"
     */
    public static String date2String(Date date) {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(date);
    }

    /**
     * 格式化为"yyyy-MM"
     */
    public static String getNowMotnthString(Date date) {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(date);
    }

    /**
     * 今天，"yyyy-MM-dd"
     */
    public static String getNowDayString() {
        return new SimpleDateFormat(DAY, Locale.CHINA).format(new Date());
    }

    /**
     * 以"yyyy-MM-dd"开头的日期是否在今天之前。解析不了的返回false。
     */
    public static boolean isBrforeToday(String day) {
        if (day == null) {
            return false;
        }
        try {
            // parse reads only the leading date and ignores the rest, so a date with a time still
            // compares from that day's midnight. Parsing is lenient, so a month of 13 rolls into
            // the next year instead of failing.
            Date date = new SimpleDateFormat(DAY, Locale.CHINA).parse(day);
            // The comparison is against today's midnight, so a date equal to today returns false.
            return date.before(startOfDay(Calendar.getInstance()).getTime());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * "yyyy-MM-dd…"日期是星期几："星期一"到"星期日"。解析不了的返回""。
     */
    public static String getChineseWeek(String time) {
        if (time == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(DAY, Locale.CHINA).parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
            // array, which starts with Sunday.
            return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * 上周（周一到周日）："yyyy.MM.dd-yyyy.MM.dd"
     */
    public static String getLastWeek() {
        return getWeek(-1);
    }

    /**
     * 本周（周一到周日）："yyyy.MM.dd-yyyy.MM.dd"
     */
    public static String getCurrentWeek() {
        return getWeek(0);
    }

    /**
     * 下周（周一到周日）："yyyy.MM.dd-yyyy.MM.dd"
     */
    public static String getNextWeek() {
        return getWeek(1);
    }

    private static String getWeek(int offset) {
        Calendar monday = startOfDay(Calendar.getInstance());
        // 周一为一周的第一天
        int daysFromMonday = (monday.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // offset*7 moves by whole weeks; adding to DAY_OF_MONTH rolls over month and year
        // boundaries.
        monday.add(Calendar.DAY_OF_MONTH, -daysFromMonday + offset * 7);
        // Sunday is built on a clone, so moving it leaves monday untouched.
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        SimpleDateFormat format = new SimpleDateFormat(WEEK_DAY, Locale.CHINA);
        return format.format(monday.getTime()) + "-" + format.format(sunday.getTime());
    }

    /**
     * Changes the given calendar in place and returns that same object.
     */
    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
