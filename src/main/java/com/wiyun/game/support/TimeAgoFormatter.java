/*
 * Turns a past timestamp into a relative or dated label built from ResourceLookup format strings.
 * Gaps under a day become seconds, minutes, or hours plus minutes when the hour isn't whole. Older
 * times in the current month become a day count. Anything older becomes a month-day or
 * year-month-day date that adds hour and minute only when showTime is set. One Calendar field is
 * reset to now and then to the given time on each call.
 */
package com.wiyun.game.support;

import android.content.Context;

import com.wiyun.game.ResourceLookup;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeAgoFormatter {
    private boolean showTime;
    private Calendar calendar;

    public TimeAgoFormatter(boolean showTime) {
        super();
        this.showTime = showTime;
        calendar = GregorianCalendar.getInstance();
    }

    public String format(Context context, long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        // Gaps up to one second read as 1 second, including future timestamps with a negative gap.
        if (diff <= 1000L) {
            return String.format(ResourceLookup.getString("wy_label_before_x_second"), 1);
        }
        if (diff < (60L * 1000)) {
            return String.format(ResourceLookup.getString("wy_label_before_x_second"), diff / 1000L);
        }
        if (diff < (60L * 60 * 1000)) {
            return String.format(ResourceLookup.getString("wy_label_before_x_minute"), diff
                / (60L * 1000));
        }
        if (diff < (24L * 60 * 60 * 1000)) {
            long hour = diff / (60L * 60 * 1000);
            // E.g. a gap of 9,000,000 ms gives 2 hours 30 minutes, while exactly 3 hours uses the
            // hour-only string.
            long minute = (diff % (60L * 60 * 1000)) / (60L * 1000);
            if (minute == 0L) {
                return String.format(ResourceLookup.getString("wy_label_before_x_hour"), hour);
            }
            return String.format(ResourceLookup.getString("wy_label_before_x_hour_minute"), hour,
                minute);
        }

        calendar.setTimeInMillis(now);
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (nowYear == year && nowMonth == month) {
            // Counts calendar days, so a time on the 18th seen on the 20th gives 2 whatever the
            // hours.
            return String.format(ResourceLookup.getString("wy_label_before_x_day"), nowDay - day);
        }

        if (nowYear == year) {
            // Hour and minute are always passed; the date-only formats just ignore the extra
            // arguments.
            return String.format(
                showTime ? ResourceLookup.getString("wy_date_format_MMddHHmm")
                    : ResourceLookup.getString("wy_date_format_MMdd"), month, day,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else {
            return String.format(
                showTime ? ResourceLookup.getString("wy_date_format_yyyyMMddHHmm")
                    : ResourceLookup.getString("wy_date_format_yyyyMMdd"),
                year, month, day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
    }
}
