/*
 * Date-only helpers using the yyyy-MM-dd pattern: they format millis as text, parse text to a Date
 * or to millis, and check whether text parses. Each call creates its own SimpleDateFormat, so no
 * formatter is shared between threads.
 */
package com.drarivel.books.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: 日期工具类
 */
public class DateUtils {
    public static String formatDate(long time){
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));
    }

    /**
     * Returns null when the text does not parse.
     */
    public static Date parseDate(String date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date parsedDate = null;
        try {
            parsedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }
    /**
     * Returns 0 for empty text or for text that parseDate rejects, so any failure reads as 0.
     */
    public static long parseDateMillis(String date) {
        long result = 0L;
        if(!TextUtils.isEmpty(date)){
            Date parsedDate = parseDate(date);
            if (parsedDate != null) {
                result = parsedDate.getTime();
            }
        }
        return result;
    }

    /**
     * Only ParseException is caught. Parsing stops after a matching date, so trailing text is
     * ignored and 2020-01-05abc also returns true.
     */
    public static boolean isValidDate(String str) {
        boolean convertSuccess = true;
        // 指定日期格式为四位年-两位月份-两位日期，注意yyyy-MM-dd区分大小写；
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // 宽松模式：比如2007-02-29会被接受，并转换成2007-03-01
            format.setLenient(true);
            format.parse(str);
        } catch (ParseException e) {
            // 解析失败说明格式不对
            convertSuccess = false;
        }
        return convertSuccess;
    }

}
