/*
 * Static helpers that turn strings, millisecond timestamps and amounts into display text. The
 * string date helpers cut text of the form "yyyy-MM-dd HH:mm:ss" at fixed indices or split it on
 * "-". The DateFormat* helpers format millisecond values with a new SimpleDateFormat in the
 * default time zone and locale. The amount helpers divide by powers of ten and round through
 * DecimalFormat, and getBatchPriceFormat masks the output of yuan2wy with removeDigital.
 * get7DayAndWeek feeds get7Data into getWeekByDateStr, isToday relies on toDate and two per-thread
 * formatters, and showLastPullTime keeps the last refresh time under the caller's key through
 * SPUtils.
 */
package com.lorsalin.takingtaxi.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.lorsalin.takingtaxi.model.TimeEntity;
import com.lorsalin.takingtaxi.view.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static final String UTF_8 = "utf-8";
    public static final String EMPTY = "";

    public static String getMethodNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            return null;
        }
    }

    /**
     * 判断字符串是否为空（null、空白串或 "null" 均视为空）
     */
    public static boolean isEmpty(String str) {
        // Both checks use the trimmed text, so " NULL " also counts as empty; isMyEmpty differs by
        // treating the word "null" as content.
        return str == null || EMPTY.equalsIgnoreCase(str.trim())
                || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * 返回的时间格式为带有-
     * <p>
     * 如: 2013-07
     */
    public static String formatDate(String time) {
        // A null argument is returned as null, and text without any "-" becomes "". Otherwise only
        // the first two dash-separated parts are kept, so "yyyy-MM-dd" gives "yyyy-MM".
        if (time != null)
            if (time.split("-").length > 1)
                time = time.split("-")[0] + "-" + time.split("-")[1];
            else
                time = "";
        return time;
    }
    /**
     * 截取时间中的月日部分
     * <p>
     * 如: 04-01
     */
    public static String DayMonDate(String time) {
        // Takes the six characters at indices 5 to 10, so "yyyy-MM-dd HH:mm" yields "MM-dd"
        // followed by the space at index 10. Shorter text becomes "" and null stays null.
        if (time != null)
            if (time.length() >= 11)
                time = time.substring(5,11);
            else
                time = "";
        return time;
    }
    /**
     * 返回的时间格式为带有- 年月日
     * 如: 2013-07-20
     */
    public static String formatDate2(String time) {
        // Splits on "-" and rejoins the first three parts, so a time after the day stays attached
        // to the third part. Null becomes "", and text with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        if (time != null)
            time = time.split("-")[0] + "-" + time.split("-")[1] + "-" + time.split("-")[2];
        else
            time = "";
        return time;
    }

    /**
     * 返回的时间格式为带有- 年月日
     */
    public static String removeDayAndTime(String time) {
        // Keeps only the first two characters of the third dash-separated part, which cuts off a
        // trailing time: "yyyy-MM-dd HH:mm" gives "yyyy-MM-dd". That part needs at least two
        // characters or substring throws.
        if (time != null)
            time = time.split("-")[0] + "-" + time.split("-")[1] + "-" + time.split("-")[2].substring(0, 2);
        else
            time = "";
        return time;
    }

    /**
     * 返回的时间格式为 年月日
     * <p>
     * 如: 2013年07月20日
     */
    public static String formatDate3(String time) {
        // Same split as formatDate2, with 年, 月 and 日 placed after the parts; null becomes "".
        if (time != null)
            time = time.split("-")[0] + "年" + time.split("-")[1] + "月" + time.split("-")[2] + "日";
        else
            time = "";
        return time;
    }

    /**
     * 返回的时间格式为 年月日
     * <p>
     * 如: 2013-07月20
     */
    public static String ch2enDate(String time) {
        // Expects text written as yyyy年MM月dd日. It keeps the four-digit year, skips the 年 at index
        // 4 and drops the final 日, so an 11-character input becomes the year, "-" and "MM月dd". A
        // null argument throws NullPointerException.
        time = time.substring(0, 4) + "-" + time.substring(5,time.length() - 1);
        return time;
    }


    /**
     * 返回的时间格式为 年月
     * <p>
     * 如: 2013年07月
     */
    public static String formatDate4(String time) {
        // Null becomes "", and text with fewer than two dash-separated parts throws
        // ArrayIndexOutOfBoundsException.
        if (time != null)
            time = time.split("-")[0] + "年" + time.split("-")[1] + "月";
        else
            time = "";
        return time;
    }

    /**
     * 返回的时间格式为 年
     * <p>
     * 如: 2005年
     */
    public static String formatDate_Year(String time) {
        // Null is returned as null, and text without "-" is returned unchanged, without 年.
        if (time != null) {
            if (time.contains("-"))
                time = time.split("-")[0] + "年";
        }
        return time;
    }

    /**
     * 返回的时间格式为带有：
     */
    public static String formatHo(String time) {
        // Drops the first 11 characters and the last 3, so "yyyy-MM-dd HH:mm:ss" gives "HH:mm";
        // null gives "00:00".
        if (time != null)
            time = time.substring(11, time.length() - 3);
        else
            time = "00:00";
        return time;
    }

    /**
     * 格式化对应毫秒值
     */
    public static String formatLong(Long time) {
        // Uses the default time zone and locale; this is the text that showLastPullTime stores and
        // shows.
        return new SimpleDateFormat("MM-dd HH:mm:ss").format(time);
    }

    public static void showLastPullTime(String key, PullToRefreshListView pullToRefreshListView) {
        if (pullToRefreshListView == null) return;

        String newTime = formatLong(System.currentTimeMillis());
        // The stored label is read before the new time is saved, so the list shows the previous
        // refresh time. When nothing non-empty is stored, as on the first call for a key, the
        // current time is shown instead.
        String lastUpdatedLabel = SPUtils.instance.getDefaultSharedPreferenceUtils().read(key, null);
        pullToRefreshListView.setLastUpdatedLabel(
                TextUtils.isEmpty(lastUpdatedLabel) ? newTime : lastUpdatedLabel);

        // 存储最后刷新时间
        SPUtils.instance.getDefaultSharedPreferenceUtils().save(key, newTime);
    }

    //米转为公里,保留两位小数
    public static double mi2gl(long amount) {
        String str = "";
        // Divides by 1000 overall, then rounds to two decimals with half-even: 123456 gives
        // 123.46.
        double temp = (double) amount / 10;

        double rest = 0;
        // If formatting or parsing throws, the unrounded quotient already stored in rest is
        // returned.
        try {
            rest = (temp / 10 / 10);
            NumberFormat nf = new DecimalFormat("##0.00");
            str = nf.format(rest);
            rest = Double.parseDouble(str);
        } catch (Exception ex) {
        }
        return rest;
    }

    /**
     * 元转为万元,保留2位小数
     * 如: 7268返回0.72
     */
    public static String yuan2wy(long amount) {
        // str keeps "0.00" only if DecimalFormat.format throws.
        String str = "0.00";
        // Divides by 10000 and returns the formatted text, e.g. 123456 gives "12.35".
        double temp = (double) amount / 100;

        double rest = 0;
        try {
            rest = (temp / 10 / 10);
            NumberFormat nf = new DecimalFormat("##0.00");
            str = nf.format(rest);
            rest = Double.parseDouble(str);
        } catch (Exception ex) {
        }
        return str;
    }

    /**
     * 元转为万元,保留0位小数
     */
    public static String yuan2wyZ(long amount) {
        // Divides by 10000 and rounds to a whole number with DecimalFormat's half-even rounding.
        // For example, 123456 gives "12", and 125000 (exactly 12.5) also gives "12".
        String str = "0.00";
        double temp = (double) amount / 100;

        double rest = 0;
        try {
            rest = (temp / 10 / 10);
            NumberFormat nf = new DecimalFormat("##0");
            str = nf.format(rest);
            rest = Double.parseDouble(str);
        } catch (Exception ex) {
        }
        return str;
    }

    /**
     * 转元并保留两位小数
     */
    public static String yuan(double amount) {
        // Rounds half-even to two decimals and pads to two digits after the point, e.g. 3.14159
        // gives "3.14" and 2 gives "2.00".
        String value = "0.00";
        double rest = 0;
        try {
            NumberFormat nf = new DecimalFormat("##0.00");
            value = nf.format(amount);
            rest = Double.parseDouble(value);
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * 转元并保留一位小数
     */
    public static String yuanShort(double amount) {
        // Rounds half-even to one decimal, e.g. 3.14159 gives "3.1" and 2 gives "2.0".
        String value = "0.0";
        double rest = 0;
        try {
            NumberFormat nf = new DecimalFormat("##0.0");
            value = nf.format(amount);
            rest = Double.parseDouble(value);
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * 转元并保留两位小数,结果为String
     */
    public static String yuanStr(double amount) {
        // Cuts the text from String.valueOf to at most two fractional digits without rounding. For
        // example, 3.149 gives "3.14", while 2.0 stays "2.0" because it already contains a point
        // with one digit. ".00" is appended only when the text has no point.
        String value = "0.00";
        try {
            value = String.valueOf(amount);
            if (!value.contains(".")) {
                value += ".00";
            } else {
                String[] a = value.split("\\.");
                if (a.length > 1) {
                    if (a[1].length() > 2) {
                        String decimals = a[1].substring(0, 2);
                        value = a[0] + "." + decimals;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * 判断给定的字符串是否都非空且彼此相等（忽略大小写）
     */
    public static boolean isEquals(String... input) {
        // Each argument is compared with the one before it, ignoring case. Any argument that
        // isEmpty rejects, including the word "null", makes the result false, and with no
        // arguments the loop never runs and the result is true.
        String pre = null;
        int i = 0;
        while (i < input.length) {
            String cur = input[i];
            if (isEmpty(cur)) return false;

            if (pre != null && !cur.equalsIgnoreCase(pre)) return false;
            pre = cur;
            i++;
        }

        return true;
    }


    /**
     * 高亮显示字符串内容
     *
     * @param orginalText 需要显示的字符串
     * @return 高亮后的字符串
     */
    public static CharSequence getHighLightText(String orginalText, int color, int nStartIndex,
                                                int nEndIndex) {
        // Only the outer bounds are clamped: a negative start becomes 0 and an end past the text
        // becomes its length. A start after the end reaches setSpan unchanged, and null or ""
        // returns EMPTY with no span.
        if (TextUtils.isEmpty(orginalText)) return EMPTY;
        if (nStartIndex < 0) nStartIndex = 0;
        if (nEndIndex > orginalText.length()) nEndIndex = orginalText.length();
        SpannableString highlightText = new SpannableString(orginalText);
        highlightText.setSpan(new ForegroundColorSpan(color), nStartIndex, nEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return highlightText;
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long size) {
        // Non-strict form of the two-argument overload.
        return formatFileSize(size, false);
    }

    public static String formatFileSize(long size, boolean isStrict) {
        DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormat dfShort = new DecimalFormat("#.0");
        // Integer arithmetic truncates before the float division, so sizes are cut rather than
        // rounded: 5000 gives 5000*100/1024 = 488, which becomes 4.88 and "4.88KB". Likewise 50000
        // gives "48.8KB" and 500000 gives "488KB". isStrict matters only from 1 MiB up to 100 MiB,
        // where df or dfShort pad the digits: 4194304 gives "4.0MB" normally but "4.00MB" when
        // strict. From 1 GiB up, 2147483648 gives "2.0GB".
        return size < 1024 ? String.valueOf(size + "B") : size < 10240 ? String.valueOf(size * 100 / 1024 / 100.0f) + "KB"
                : size < 102400 ? String.valueOf(size * 10 / 1024 / 10.0f) + "KB"
                : size < 1048576 ? String.valueOf(size / 1024) + "KB"
                : size < 10485760 ? (isStrict ? df.format(size * 100 / 1024 / 1024 / 100.0f) + "MB" : String.valueOf(size * 100 / 1024 / 1024 / 100.0f) + "MB")
                : size < 104857600 ? (isStrict ? dfShort.format(size * 10 / 1024 / 1024 / 10.0f) + "MB" : String.valueOf(size * 10 / 1024 / 1024 / 10.0f) + "MB")
                : size < 1073741824 ? String.valueOf(size / 1024 / 1024) + "MB"
                : String.valueOf(size * 100 / 1024 / 1024 / 1024 / 100.0f) + "GB";
    }

    /**
     * 是否是今天
     */
    public static boolean isToday(String strTime) {
        // A date-only string fails toDate and gives false. Otherwise only the "yyyy-MM-dd" parts
        // of the parsed date and of now are compared, in the default time zone.
        Date d = toDate(strTime);
        Date today = new Date();
        return d != null
                && dateFormater2.get().format(today)
                .equals(dateFormater2.get().format(d));
    }


    /**
     * SimpleDateFormat is not thread-safe, so each ThreadLocal hands every thread its own
     * instance. dateFormater parses full timestamps for toDate, and dateFormater2 formats the day
     * for isToday.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    public static Date toDate(String sdate) {
        try {
            // Returns null when the text does not start with the "yyyy-MM-dd HH:mm:ss" form; parse
            // ignores any text after a match.
            return dateFormater.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 字符串转换成日期
     *
     * @param str
     * @return date
     */
    public static java.util.Date toDateShort(String str) {
        // Builds a new formatter on each call; unparsable text yields null. Text after the date,
        // such as a time, is ignored by parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
        }

        return date;
    }

    public static TimeEntity getTime() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Fields are read in GMT+8 whatever the device zone. MONTH is zero-based, hence the +1,
        // and DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which the switch maps to 日
        // through 六.
        c.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8:00"));
        int mYear = c.get(java.util.Calendar.YEAR); // 获取当前年份
        int mMonth = c.get(java.util.Calendar.MONTH) + 1;// 获取当前月份
        int mDay = c.get(java.util.Calendar.DAY_OF_MONTH);// 获取当日期
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String day = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        switch (day) {
            case "1":
                day = "日";
                break;
            case "2":
                day = "一";
                break;
            case "3":
                day = "二";

                break;
            case "4":
                day = "三";

                break;
            case "5":
                day = "四";

                break;
            case "6":
                day = "五";

                break;
            case "7":
                day = "六";
                break;
        }

        // Year, month and day are not padded, but hour and minute are. min holds the padded hour
        // and sec the padded minute, so 9:05 gives "09:05", and month 3, day 5 gives "3月5日".
        String year = mYear + "年" + mMonth + "月" + mDay + "日";
        String week = "星期" + day;
        String min = (hour < 10) ? ("0" + hour) : (hour + "");
        String sec = (minute < 10) ? ("0" + minute) : (minute + "");
        String thour = min + ":" + sec;

        TimeEntity timeEntity = new TimeEntity();
        timeEntity.setYear(year);
        timeEntity.setWeek(week);
        timeEntity.setHour(thour);
        return timeEntity;
    }

    //只留下汉字和英文，去除特殊字符（保留数字）
    public static String getChinese(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // 只允许字母、数字和汉字
        String regEx = "[^\u4e00-\u9fa5_a-zA-Z0-9]";
        // The negated class also removes spaces, so the result keeps only characters U+4E00 to
        // U+9FA5, ASCII letters, digits and underscore.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    //只保留汉字
    public static String getOnlyChinese(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Keeps only characters from U+4E00 to U+9FA5; letters, digits, punctuation and spaces are
        // removed.
        String regEx = "[^\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    //名称中有不需要的文字时，取合适的名称
    public static String getShortNameChinese(String goodsName) {
        if (TextUtils.isEmpty(goodsName)) return "";

        String temp = null;
        //去除俩头
        if (goodsName.length() >= 3) {
            // The second and third characters are tried first, so "新城出租车" gives "城出". If they hold
            // no Chinese, the first two characters are tried, then the first alone. The result can
            // be "" but is never null for non-empty input.
            temp = goodsName.substring(1, 3);
            temp = getOnlyChinese(temp);
        }
        if (TextUtils.isEmpty(temp) && goodsName.length() >= 2) {
            temp = goodsName.substring(0, 2);
            temp = getOnlyChinese(temp);
        }

        if (TextUtils.isEmpty(temp)) {
            temp = goodsName.substring(0, 1);
            temp = getOnlyChinese(temp);
        }
        return temp;
    }

    //只保留数字
    public static String getNum(String str) {
        // Removes every non-digit, so "a1 2-3" gives "123"; a null argument throws
        // NullPointerException from matcher.
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        str = m.replaceAll("");
        str = str.replaceAll(" ", "");
        return str;
    }


    /**
     * 判断字符串去除首尾空白后是否为空
     */
    public static boolean isMyEmpty(String str) {
        // Unlike isEmpty, the word "null" counts as content here; only null, "" or text that trims
        // to "" gives true.
        if (str != null) {
            str = str.trim();
        }
        return TextUtils.isEmpty(str);
    }

    /**
     * 半角转全角
     * @param input String.
     * @return 全角字符串.
     */
    public static String ToSBC(String input) {
        // A space (32) becomes the ideographic space U+3000 (12288). Every other char below 127 is
        // shifted by 65248 into the fullwidth block, so 'A' (65) becomes U+FF21, and chars from
        // 127 up are unchanged.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }

    //获取到年月日
    public static String getTimeStr(String time) {
        // Text longer than 11 characters keeps its first 11, which for "yyyy-MM-dd HH:mm" is the
        // date plus the space after it. Shorter text is returned as is, and null or "" gives "--".
        try {
            if (TextUtils.isEmpty(time)) {
                return "--";
            } else if (time.length() > 11){
                return time.substring(0, 11);
            }
        } catch (Exception e) {
        }
        return time;
    }

    //获取到月日
    public static String getDateStr(String time) {
        try {
            if (TextUtils.isEmpty(time)) {
                return "--";
            } else {
                // Indices 5 to 9 give "MM-dd". Text shorter than 10 characters throws inside the
                // try, and the original text is returned.
                return time.substring(5, 10);
            }
        } catch (Exception e) {
        }
        return time;
    }


    //获取到年月日时分
    public static String getTimeStrMin(String time) {
        try {
            if (TextUtils.isEmpty(time)) {
                return "--";
            } else if (time.length() >= 16) {
                return time.substring(0, 16);
            }
        } catch (Exception e) {
        }
        return time;
    }

    //根据时间戳
    public static String DateFormatDay(long time) {
        Date d1 = new Date(time);
        // Each of these timestamp helpers builds a new SimpleDateFormat in the default time zone
        // and locale.
        String s = new SimpleDateFormat("yyyy-MM-dd").format(d1);
        return s;
    }
    //根据时间戳
    public static String DateFormatMinute(long time) {
        Date d1 = new Date(time);
        // "kk" is the hour from 1 to 24, so a time just after midnight shows as "24:mm", not
        // "00:mm".
        String s = new SimpleDateFormat("kk:mm").format(d1);
        return s;
    }
    //根据时间戳
    public static String DateFormatAllDay(long time) {
        Date d1 = new Date(time);
        // EEEE is the full weekday name in the default locale; kk again runs from 1 to 24.
        String s = new SimpleDateFormat("yyyy-MM-dd EEEE kk:mm").format(d1);
        return s;
    }
    //根据时间戳
    public static String DateFormatNoweek(long time) {
        Date d1 = new Date(time);
        String s = new SimpleDateFormat("yyyy-MM-dd kk:mm").format(d1);
        return s;
    }
    //根据时间戳
    public static String DateFormatNoweek2(long time) {
        Date d1 = new Date(time);
        String s = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(d1);
        return s;
    }
    public static String DateFormatYear(long time) {
        Date d1 = new Date(time);
        // Produces the same text as DateFormatDay.
        String s = new SimpleDateFormat("yyyy-MM-dd").format(d1);
        return s;
    }

    public static String DateFormatChinaYear(long time) {
        Date d1 = new Date(time);
        String s = new SimpleDateFormat("yyyy年MM月dd日").format(d1);
        return s;
    }
    //时分
    public static String DateFormatMin(long time) {
        Date d1 = new Date(time);
        String s = new SimpleDateFormat("kk:mm").format(d1);
        return s;
    }
    //年月
    public static String DateFormatNoDay(long time) {
        Date d1 = new Date(time);
        String s = new SimpleDateFormat("yyyy-MM").format(d1);
        return s;
    }

    //只有月份
    public static String DateFormatOnlyMonth(long time) {
        Date d1 = new Date(time);
        // Gives the two-digit month only, e.g. "03".
        String s = new SimpleDateFormat("MM").format(d1);
        return s;
    }
    /**
     * 格式化为带货币符号的金额
     */
    public static String getMoneyType(double balance) {
        // Locale.CHINA's currency format puts the currency symbol before the number and shows two
        // decimals with grouping separators.
        String currencyStr = NumberFormat.getCurrencyInstance(Locale.CHINA).format
                (balance);
        return currencyStr;
    }

    /**
     * 带货币符号的金额整数部分
     */
    public static String getMoneyType2(double balance) {
        String currencyStr = NumberFormat.getCurrencyInstance(Locale.CHINA).format
                (balance);
        // Cuts at the first ".", so the symbol and grouping separators stay and the formatted
        // cents are dropped: 1234.56 gives the symbol followed by "1,234".
        return currencyStr.substring(0, currencyStr.indexOf("."));
    }

    /**
     * 去掉货币符号的金额整数部分
     */
    public static String getMoneyType3(double balance) {
        String currencyStr = NumberFormat.getCurrencyInstance(Locale.CHINA).format
                (balance);
        // For non-negative amounts the first character, the symbol, is cut; for negative ones the
        // first two characters are cut.
        if (balance >= 0) {
            return currencyStr.substring(1, currencyStr.indexOf("."));
        }
        return currencyStr.substring(2, currencyStr.indexOf("."));
    }

    /**
     * 去掉货币符号的金额
     */
    public static String getMoneyType4(double balance) {
        String currencyStr = NumberFormat.getCurrencyInstance(Locale.CHINA).format
                (balance);
        if (balance >= 0) {
            return currencyStr.substring(1, currencyStr.length());
        }
        // For negative amounts the first character is kept and the second one dropped before the
        // rest.
        return currencyStr.substring(0, 1) + currencyStr.substring(2, currencyStr.length());
    }


    /**
     * from 2017-07-12 to 2017-07
     * */
    public static String changeTypeData(String date) {
        // Null is returned as is. Otherwise characters 0–3 and 5–6 are joined with "-", so the
        // text must be at least 7 characters long.
        if (date == null) return date;
        return date.substring(0, 4) + "-" + date.substring(5, 7);
    }

    public static String trim(String str){
        return str == null ? "" : str.trim();
    }

    public static boolean isStartWithHttp(String str) {
        if (str != null && (str.startsWith("http") || str.startsWith("HTTP"))) {
            return true;
        } else {
            return false;
        }
    }

    public static String makeSafe(String str){
        return str == null ? "" : str;
    }

    public static String getBatchPriceFormat(long price){
        // For example, 123456 gives yuan2wy "12.35" and tail "5". removeDigital turns that into
        // "xx.xx", which becomes "xx.x" plus "5", giving "xx.x5": every digit but the last is
        // masked.
        String price_wan = yuan2wy(price);
        String tail = price_wan.substring(price_wan.length() - 1);
        String price_wan_tmep = removeDigital(price_wan);
        return price_wan_tmep.substring(0 , price_wan_tmep.length() - 1) + tail;
    }

    public static String removeDigital(String str){
        // Replaces each digit with "x" and leaves points and other characters in place.
        Pattern p = Pattern.compile("[\\d]");
        Matcher m = p.matcher(str);
        return m.replaceAll("x");
    }

    public static List<String> get7Data() {
        List<String> weekDates = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String today = formatter.format(cal.getTime());
        // Starts with today and adds one day six times, giving seven consecutive "yyyy-MM-dd"
        // strings; Calendar.add handles month and year rollover.
        weekDates.add(today);
        for (int i = 0; i < 6; i++) {
            cal.add(Calendar.DATE, 1);
            String tomarrow = formatter.format(cal.getTime());
            weekDates.add(tomarrow);
        }
        return weekDates;
    }


    public static String monthAndDay(String time) {

        // Parsing to int drops leading zeros, so "yyyy-07-05" gives "7月5日"; text shorter than 10
        // characters throws.
        int month = Integer.parseInt(time.substring(5, 7));
        int day = Integer.parseInt(time.substring(8, 10));
        time = month + "月" + day + "日";

        return time;
    }

    public static String getWeek(String data) {
        Calendar cd = Calendar.getInstance();
        // data is a millisecond timestamp as decimal text, read in the default time zone.
        // DAY_OF_WEEK 1 (Sunday) maps to 周日, through 7 to 周六. Every call also logs the weekday
        // number at error level.
        long times = Long.parseLong(data);
        cd.setTime(new Date(times));
        int mydate = cd.get(Calendar.DAY_OF_WEEK);
        Log.e("chuo", "dataOne: times = ×mydate = "+mydate );
        if (mydate == 1) {
            return "周日";
        } else if (mydate == 2) {
            return "周一";
        } else if (mydate == 3) {
            return "周二";
        } else if (mydate == 4) {
            return "周三";
        } else if (mydate == 5) {
            return "周四";
        } else if (mydate == 6) {
            return "周五";
        } else if (mydate == 7) {
            return "周六";
        }
        return null;
    }

    public static String dataOne(String dateString) {
        String result = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            // Parses as midnight in the default time zone. The first 10 digits of the millisecond
            // value are the Unix time in seconds for any 13-digit value, and unparsable text
            // leaves result null.
            Date date = format.parse(dateString);

            result = String.valueOf(date.getTime()).substring(0, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static List<String> get7DayAndWeek(){
        List<String> week = new ArrayList<>();
        // Each of the seven dates from get7Data becomes "M月d日 星期X" through getWeekByDateStr, and
        // an entry matching the current month and day reads "今天".
        List<String> list = StringUtils.get7Data();
        for (int i = 0; i < list.size(); i++) {
            String dataOne = StringUtils.getWeekByDateStr(list.get(i));
            week.add(dataOne);
        }
        return week;
    }

    /**
     * 根据日期获取星期几
     * time:    2017-09-25
     *
     */
    public static String getWeekByDateStr(String time) {
        int year = Integer.parseInt(time.substring(0, 4));
        int month = Integer.parseInt(time.substring(5, 7));
        int day = Integer.parseInt(time.substring(8, 10));
        String weekStr = "";
        // The calendar starts from the current moment, and only year, month (zero-based, hence
        // month - 1) and day are replaced before DAY_OF_WEEK is read.
        Calendar cd = Calendar.getInstance();
        cd.set(Calendar.YEAR, year);
        cd.set(Calendar.MONTH, month - 1);
        cd.set(Calendar.DAY_OF_MONTH, day);
        int week = cd.get(Calendar.DAY_OF_WEEK);
        switch (week) {
            case 1:
                weekStr = "星期天";
                break;
            case 2:
                weekStr = "星期一";
                break;
            case 3:
                weekStr = "星期二";
                break;
            case 4:
                weekStr = "星期三";
                break;
            case 5:
                weekStr = "星期四";
                break;
            case 6:
                weekStr = "星期五";
                break;
            case 7:
                weekStr = "星期六";
                break;
        }
        Calendar calendar = Calendar.getInstance();
        int gdMonth = calendar.get(Calendar.MONTH) + 1;
        int gdDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Only month and day are compared with now; the year is not checked. The prefix is
        // unpadded, e.g. "9月25日 星期一".
        if (gdMonth == month) {
            if (gdDay == day)
                weekStr = "今天";
        }
        return month + "月" + day + "日 " + weekStr;
    }


    public static String getStatus(int status) {
        // Codes not listed return null.
        switch (status) {
            case 1:
                return "待审核";
            case 21:
                return "待二审审核";
            case 22:
                return "待三审审核";
            case 3:
                return "已还款";
            case 4:
                return "不通过";
            case 41:
                return "一审不通过";
            case 42:
                return "二审不通过";
            case 5:
                return "续借申请";
            case 6:
                return "同意续借";
            case 61:
                return "待二审同意续借";
            case 62:
                return "待三审同意续借";
            case 7:
                return "拒绝续借";
            case 71:
                return "一审拒绝续借";
            case 72:
                return "二审拒绝续借";
            case 2:
                return "通过";
            case 8:
                return "逾期";
        }
        return null;
    }
}
