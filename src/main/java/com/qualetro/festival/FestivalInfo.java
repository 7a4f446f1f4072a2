/*
 * Finds the name of the notable day on which a timestamp falls, or a 2017 exam countdown text, or
 * "" if there is neither. It first cuts the timestamp to local midnight and builds an ordered map
 * from names to midnight timestamps for the current year. The map holds lunar festivals, Cold Food
 * and Qingming, and the 24 solar terms. It then scans the map for an exact match and formats the
 * first hit with R.string.festival. If nothing matches, it falls back to NceeCountdown.
 */
package com.qualetro.festival;

import android.content.Context;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 收集重要日子（农历节日、寒食节、清明节与24节气等），
 * 并查询某天对应的日子
 */
public class FestivalInfo {

    /**
     * 获取某天对应的重要日子
     * 
     * @param context context
     * @param millis  时间戳
     * @return 返回格式化后的重要日子，没有则返回""
     */
    public static String getFestival(Context context, long millis) {
        if (context == null) {
            return "";
        }

        // Cutting to midnight is required because the lookup below tests exact equality; a
        // timestamp at noon would match no entry.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        millis = calendar.getTimeInMillis();
        int year = calendar.get(Calendar.YEAR);
        // Insertion order sets the winner when two entries share a day. For example, the
        // tomb-sweeping entry is put before the solar term of the same day, so that day gets the
        // festival name, not the term name.
        LinkedHashMap<String, Long> festivalMap = new LinkedHashMap<>();
        //农历日子
        festivalMap.put(context.getString(R.string.laba) + "-" + Math.random(), //加随机数使键唯一，允许重名
                LunarCalendar.getLunarMillis(year - 1, 12, 8, false));//农历12月8日腊八节要提前一年获取
        festivalMap.put(context.getString(R.string.minor_spring) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year - 1, 12, 23, false));//提前一年获取小年
        // New Year's Eve is New Year's midnight minus 86,400,000 ms. The int product fits without
        // overflow.
        festivalMap.put(context.getString(R.string.chinese_new_years_eve) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year, 1, 1, false) - 24 * 60 * 60 * 1000);
        festivalMap.put(context.getString(R.string.spring) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year, 1, 1, false));
        festivalMap.put(context.getString(R.string.lantern) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year, 1, 15, false));
        festivalMap.put(context.getString(R.string.double_second) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year, 2, 2, false));

        //清明节有专门的算法
        festivalMap.put(context.getString(R.string.food_cold) + "-" + Math.random(),
                QingmingDates.getColdFoodMillis(year));
        festivalMap.put(context.getString(R.string.tomb_sweeping) + "-" + Math.random(),
                QingmingDates.getQingmingMillis(year));

        festivalMap.put(context.getString(R.string.dragon_boat) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year, 5, 5, false));
        festivalMap.put(context.getString(R.string.double_seventh) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year, 7, 7, false));
        festivalMap.put(context.getString(R.string.hungry_ghost) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year, 7, 15, false));
        festivalMap.put(context.getString(R.string.mid_autumn) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year, 8, 15, false));
        festivalMap.put(context.getString(R.string.double_ninth) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year, 9, 9, false));
        // This second laba is for the twelfth lunar month that starts in this year. Its own random
        // suffix keeps it from replacing the earlier laba.
        festivalMap.put(context.getString(R.string.laba) + "-" + Math.random(),
                LunarCalendar.getLunarMillis(year, 12, 8, false));

        //24个节气有专门的算法
        String[] solarTerms = context.getResources().getStringArray(R.array.solar_terms_24);
        long[] solarTermMillisArray = SolarTerms.getSolarTermMillis(year);
        // The array is null for years outside 1900–2099, so those years get no solar terms.
        if (solarTermMillisArray != null) {
            for (int i = 0; i < solarTermMillisArray.length; i++) {
                // Index i pairs the i-th name with the i-th timestamp, so the string array must
                // list at least 24 names in the same order, 小寒 to 冬至.
                festivalMap.put(solarTerms[i] + "-" + Math.random(), solarTermMillisArray[i]);
            }
        }

        for (Map.Entry<String, Long> entry : festivalMap.entrySet()) {
            if (millis == entry.getValue()) {
                // Splitting on "-" and taking the first part drops the random suffix. A name that
                // itself holds "-" would be cut at that point.
                return context.getString(R.string.festival, entry.getKey().split("-")[0]);
            }
        }
        if (year == 2017) {
            String[] nceeStrings = context.getResources().getStringArray(R.array.ncee);
            int daysDiff = NceeCountdown.daysUntilNcee(millis);
            // Traced for 2017: June 5 gives 2, June 6 gives 1, and June 7 or June 8 give 0 or -1.
            // Any day with a result from 3 to 99 gets the formatted count.
            if (daysDiff > 2 && daysDiff < 100) {
                return String.format(Locale.US, nceeStrings[0], daysDiff);
            } else if (daysDiff == 2) {
                return nceeStrings[1];
            } else if (daysDiff == 1) {
                return nceeStrings[2];
            } else if (daysDiff == 0 || daysDiff == -1) {
                return nceeStrings[3];
            }
        }

        return "";
    }

}
