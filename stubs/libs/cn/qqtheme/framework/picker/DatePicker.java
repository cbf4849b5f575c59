// Stand-in for AndroidPicker (cn.qqtheme.framework), which no registry here serves: a year / month
// / day picker dialog kept within the set range, handing the picked date to the listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends WheelPicker {

    public interface OnYearMonthDayPickListener {
        /** year as four digits, month and day as two ("2019", "03", "05"). */
        void onDatePicked(String year, String month, String day);
    }

    private int startYear = 1970;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear = 2050;
    private int endMonth = 12;
    private int endDay = 31;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private boolean resetWhileWheel = true;
    private OnYearMonthDayPickListener listener;

    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar now = Calendar.getInstance();
        selectedYear = now.get(Calendar.YEAR);
        selectedMonth = now.get(Calendar.MONTH) + 1;
        selectedDay = now.get(Calendar.DAY_OF_MONTH);
    }

    /** The earliest date that can be picked; month 1-12. */
    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    /** The latest date that can be picked; month 1-12. */
    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    /** The date the wheels show when opened; month 1-12. */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    /** true: turning the year (or month) wheel puts the wheels after it back to their first value. */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        yearWheel = newWheel();
        monthWheel = newWheel();
        dayWheel = newWheel();
        yearWheel.setFormatter(label("年"));
        monthWheel.setFormatter(label("月"));
        dayWheel.setFormatter(label("日"));

        // the selected date, kept within the range
        int y = selectedYear;
        int m = selectedMonth;
        int d = selectedDay;
        if (compare(y, m, d, startYear, startMonth, startDay) < 0) {
            y = startYear;
            m = startMonth;
            d = startDay;
        } else if (compare(y, m, d, endYear, endMonth, endDay) > 0) {
            y = endYear;
            m = endMonth;
            d = endDay;
        }
        setRange(yearWheel, startYear, endYear, y);
        setRange(monthWheel, minMonth(y), maxMonth(y), m);
        setRange(dayWheel, minDay(y, m), maxDay(y, m), d);

        yearWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int year = newVal;
                int month = resetWhileWheel ? minMonth(year) : monthWheel.getValue();
                setRange(monthWheel, minMonth(year), maxMonth(year), month);
                month = monthWheel.getValue();
                int day = resetWhileWheel ? minDay(year, month) : dayWheel.getValue();
                setRange(dayWheel, minDay(year, month), maxDay(year, month), day);
            }
        });
        monthWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int year = yearWheel.getValue();
                int day = resetWhileWheel ? minDay(year, newVal) : dayWheel.getValue();
                setRange(dayWheel, minDay(year, newVal), maxDay(year, newVal), day);
            }
        });
        addWheel(row, yearWheel);
        addWheel(row, monthWheel);
        addWheel(row, dayWheel);
    }

    @Override
    protected void onSubmit() {
        int year = yearWheel.getValue();
        int month = Math.max(minMonth(year), Math.min(maxMonth(year), monthWheel.getValue()));
        int day = Math.max(minDay(year, month), Math.min(maxDay(year, month), dayWheel.getValue()));
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        if (listener != null) {
            listener.onDatePicked(String.valueOf(year), twoDigits(month), twoDigits(day));
        }
    }

    private int minMonth(int year) {
        return year == startYear ? startMonth : 1;
    }

    private int maxMonth(int year) {
        return year == endYear ? endMonth : 12;
    }

    private int minDay(int year, int month) {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    private int maxDay(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == endYear && month == endMonth ? Math.min(days, endDay) : days;
    }

    private static int compare(int y1, int m1, int d1, int y2, int m2, int d2) {
        return Integer.compare(y1 * 10000 + m1 * 100 + d1, y2 * 10000 + m2 * 100 + d2);
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    private static NumberPicker.Formatter label(final String unit) {
        return new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + unit;
            }
        };
    }
}
