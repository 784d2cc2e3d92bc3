package cn.peltevan.gulu.gquan.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago a time was, as a list row shows it: 刚刚, N分钟前, N小时前, 昨天 HH:mm, then MM-dd
     * within this year and yyyy-MM-dd before it. A missing date gives "".
     */
    public static String getSmartDate(Date date) {
        if (date == null) {
            return "";
        }
        return getSmartDate(date.getTime());
    }

    public static String getSmartDate(long time) {
        long now = System.currentTimeMillis();
        long ago = now - time;
        if (ago < MINUTE) {
            return "刚刚";
        }
        if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (time >= today.getTimeInMillis()) {
            return ago / HOUR + "小时前";
        }
        if (time >= today.getTimeInMillis() - DAY) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Time left until the date as {days, hours, minutes}, each the whole part left over by the one
     * before it. Once the date has passed, days is -1.
     */
    public static long[] getDateLimitInfo(Date date) {
        long left = date.getTime() - System.currentTimeMillis();
        if (left <= 0) {
            return new long[]{-1, 0, 0};
        }
        return new long[]{left / DAY, left % DAY / HOUR, left % HOUR / MINUTE};
    }

    /**
     * The end of the given day (month 1 to 12) in local time, as ISO 8601 in UTC, e.g.
     * "2017-05-01T16:00:00Z" for 1 May in UTC+8: a poll chosen to run until that day closes when
     * the next day begins.
     */
    public static String transformDate8601(int year, int month, int day) {
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(year, month - 1, day);
        end.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(end.getTime());
    }
}
