package com.dalneno.corelib.common;

import android.text.format.DateUtils;

import java.util.Date;

/**
 * 用于日期的差值计算.
 */
public class DateDiff extends DateUtils {

    /**
     * 获得时间差值中的指定部分，差值按 { 天,　时, 分, 秒} 拆分
     *
     * @param startDateTime 开始时间
     * @param endDateTime 结束时间
     * @param type 查找差值的类型:1=分,2=时,3=天,其他=秒
     * @return long 差值
     */
    public static long getDiff(final long startDateTime,final long endDateTime,
                               final int type){
        Date startDate = new Date(startDateTime);
        Date endDate = new Date(endDateTime);
        return getDiffFromDates(startDate, endDate, type);
    }

    /**
     * 获得时间差值中的指定部分，差值按 { 天,　时, 分, 秒} 拆分
     *
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param type 返回数据类型:1=分,2=时,3=天,其他=秒
     * @return long 差值
     */
    public static long getDiffFromDates(final Date startDate,final Date endDate,
                                        int type){
        // Each part is only the remainder after larger units, so 90 minutes with type 1 returns
        // 30, not 90.
        long[] diff = splitDiff(startDate, endDate);
        if(type==1){
             return diff[2];
        }else if(type==2){
            return diff[1];
        }else if(type==3){
            return diff[0];
        }else{
            return diff[3];
        }
    }

    /**
     * 计算两个日期时间之间的差值.
     * @param startDate 起始时间
     * @param endDate 结束时间
     * @return long[] 差值数组 : { 天,　时, 分, 秒}
     */
    private static long[] splitDiff(final Date startDate,final Date endDate){
        // The difference is in milliseconds despite the variable name; a negative value gives
        // negative parts because Java division truncates toward zero.
        long diffInMinute = endDate.getTime() - startDate.getTime();
        return splitMillis(diffInMinute);
    }

    /**
     * 将毫秒数拆分为 { 天,　时, 分, 秒}
     */
    private static long[] splitMillis(long duration) {
        // Divisors for day, hour, minute, second; each step keeps only the remainder, so 90061000
        // ms splits into {1, 1, 1, 1}.
        final int[] milliSeconds = new int[] { 86400000, 3600000, 60000, 1000 };

        final long[] timeQuantum = new long[milliSeconds.length];
        for (int i = 0; i < milliSeconds.length; i++) {
            final int currentMilli = milliSeconds[i];
            // Milliseconds below one second are dropped, so 999 ms yields all zeros.
            timeQuantum[i] = duration / currentMilli;
            duration = duration % (currentMilli);
        }
        return timeQuantum;
    }
}
