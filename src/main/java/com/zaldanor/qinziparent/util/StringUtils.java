/*
 * Collects string helpers used across the app: splitting and joining, clearing the text "null",
 * resolving picture paths against SvrInfo.SERVER_API_PATH, trimming seconds or the time part from
 * timestamps, removing paragraph tags from HTML, dropping trailing zeros from numbers, and naming
 * weekdays. The cleaning helpers pass input through cleanNull first, so they return "" rather than
 * null; split, join, reverse and lowerCase return null for null input.
 */
package com.zaldanor.qinziparent.util;

import android.text.TextUtils;

import com.zaldanor.qinziparent.service.SvrInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 按separatorChars中的任一字符拆分，空串不保留。null返回null。
     * 例如 split("a,,b", ",") 为 ["a", "b"]。
     */
    public static String[] split(String str, String separatorChars) {
        if (str == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Each character in separatorChars is a separator on its own, so split("a;b,c", ",;")
            // gives three parts. An empty separatorChars returns the whole string as one element.
            if (separatorChars.indexOf(c) >= 0) {
                // Runs of separators, and separators at either end, produce no empty tokens.
                if (token.length() > 0) {
                    list.add(token.toString());
                    token.setLength(0);
                }
            } else {
                token.append(c);
            }
        }
        if (token.length() > 0) {
            list.add(token.toString());
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * 用separator把各元素连接起来，null元素按空串处理。null返回null。
     */
    public static String join(Iterable<?> iterable, String separator) {
        if (iterable == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        Iterator<?> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o != null) {
                builder.append(o);
            }
            // The separator goes only between elements, and a null element still takes its place,
            // so [a, null, b] joined with "," gives "a,,b".
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * 字符串倒序。null返回null。
     */
    public static String reverse(String str) {
        if (str == null) {
            return null;
        }
        return new StringBuilder(str).reverse().toString();
    }

    /**
     * 转小写。null返回null。
     */
    public static String lowerCase(String str) {
        if (str == null) {
            return null;
        }
        // Locale.ROOT keeps the result independent of the device language; Turkish rules, for
        // example, would change how "I" is lowered.
        return str.toLowerCase(Locale.ROOT);
    }

    /**
     * null和"null"返回""，其它原样返回
     */
    public static String cleanNull(String str) {
        // Only the exact lowercase text "null" is cleared; "NULL" or " null" are returned
        // unchanged.
        if (str == null || str.equals("null")) {
            return "";
        }
        return str;
    }

    /**
     * 服务器返回的图片路径转成可以加载的地址：带协议的地址原样返回，相对路径按SvrInfo.SERVER_API_PATH解析
     * （以"/"开头的从服务器根目录算起）。空路径返回""。
     */
    public static String getPicPath(String path) {
        path = cleanNull(path).trim();
        if (path.equals("")) {
            return "";
        }
        if (path.contains("://")) {
            return path;
        }
        try {
            // Resolution follows java.net.URL: "img/a.png" replaces the last path segment of
            // SERVER_API_PATH, while "/img/a.png" starts from the server root.
            return new URL(new URL(SvrInfo.SERVER_API_PATH), path).toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A path that cannot be resolved is returned as it came in, already trimmed.
            return path;
        }
    }

    /**
     * 去掉时间里的秒：以"HH:mm:ss"结尾的"…HH:mm:ss"变成"…HH:mm"，
     * 例如"2019-05-06 09:30:00"为"2019-05-06 09:30"，"09:30:00"为"09:30"。其它内容原样返回，null返回""。
     */
    public static String cleanSecond(String str) {
        str = cleanNull(str);
        // The pattern needs two colons at the end, optionally followed by a fraction. "09:30:00.0"
        // therefore matches too, and cutting at the last colon removes both the seconds and the
        // fraction. "09:30" alone does not match and stays as it is.
        if (str.matches(".*\\d{1,2}:\\d{2}:\\d{2}(\\.\\d+)?$")) {
            int last = str.lastIndexOf(':');
            return str.substring(0, last);
        }
        return str;
    }

    /**
     * 只保留日期："2019-05-06 09:30:00"为"2019-05-06"。没有空格的原样返回，null返回""。
     */
    public static String cleanTime(String str) {
        str = cleanNull(str).trim();
        int space = str.indexOf(' ');
        // After trim, the first space splits date from time; text without a space, such as one
        // joined by "T", comes back whole.
        if (space > 0) {
            return str.substring(0, space);
        }
        return str;
    }

    /**
     * 去掉HTML里的段落标签，段落之间换成换行，以免Html.fromHtml在每段前后加空行。null返回""。
     */
    public static String cleanP(String html) {
        html = cleanNull(html);
        // Opening p tags are removed together with any attributes, ignoring case. Closing tags
        // become breaks, so "<p>a</p><p>b</p>" becomes "a<br/>b<br/>" here, and then "a<br/>b"
        // after the loop below.
        html = html.replaceAll("(?i)<p(\\s[^>]*)?>", "");
        html = html.replaceAll("(?i)</p>", "<br/>");
        // Only the exact lowercase "<br/>" is trimmed from the end, including any that were
        // already in the input.
        while (html.endsWith("<br/>")) {
            html = html.substring(0, html.length() - "<br/>".length());
        }
        return html;
    }

    /**
     * 去掉小数末尾的0：2.0为"2"，1.50为"1.5"。保留两位小数，以免乘法的误差（如0.1*3）显示出来。
     */
    public static String cleanLastZero(double number) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 0.1*3, which prints as
        // 0.30000000000000004, rounds to 0.30 and shows "0.3". toPlainString keeps 10.00 as "10"
        // rather than "1E+1".
        return BigDecimal.valueOf(number).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 去掉数字字符串小数末尾的0："2.0"为"2"，"1.50"为"1.5"。不是数字的原样返回，null返回""。
     */
    public static String cleanLastZero(String number) {
        number = cleanNull(number).trim();
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        try {
            // "1.50" gives "1.5"; "100" strips to 1E+2 internally but still prints as "100".
            return new BigDecimal(number).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * 星期几的数字（"1"到"7"，"7"为周日）转成"周一"到"周日"，其它值为"周"。
     */
    public static String getWeek(String weekDay) {
        String week = "周";
        if (weekDay == null) {
            return week;
        }
        // Any other value, such as "0" or "8", keeps the bare "周".
        switch (weekDay) {
            case "1":
                week = "周一";
                break;
            case "2":
                week = "周二";
                break;
            case "3":
                week = "周三";
                break;
            case "4":
                week = "周四";
                break;
            case "5":
                week = "周五";
                break;
            case "6":
                week = "周六";
                break;
            case "7":
                week = "周日";
                break;
        }
        return week;
    }
}
