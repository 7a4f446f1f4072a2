package com.qualetro.festival;

import java.util.Calendar;

/**
 * 清明节与寒食节（清明节前一天）的日期计算
 */
class QingmingDates {

    /**
     * 通过 year 算出本年度清明节当日零点的时间戳
     *
     * @param year 年份
     * @return 返回时间戳，若 year 不在 1900-2099 范围内则返回 -1
     */
    public static long getQingmingMillis(int year) {
        // Y is year % 100, and the C value only tells these two centuries apart.
        if (year < 1900 || year > 2099) {//请同步年代范围
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.APRIL);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //日期 = [Y * 0.2422 + C] - L，C 在20世纪为5.59，21世纪为4.81
        calendar.set(Calendar.DAY_OF_MONTH, (int) (
                (year >= 2000 ? 4.81F : 5.59F) + year % 100 * 0.2422F
        ) - year % 100 / 4);
        // Worked example, 2017: 4.81 + 17 × 0.2422 = 8.93, truncated to 8. Subtracting 17 / 4 = 4
        // gives 4 April.
        return calendar.getTimeInMillis();
    }

    /**
     * 通过 year 算出本年度寒食节对应的时间戳，寒食节在清明节前一天
     *
     * @param year 年份
     * @return 返回时间戳，若 year 不在有效范围内则返回 -1
     */
    public static long getColdFoodMillis(int year) {
        long millis = getQingmingMillis(year);
        // -1 is passed through unshifted. Otherwise one fixed day of 86,400,000 ms is subtracted
        // from Qingming's midnight.
        return millis != -1 ? millis - 86400000 : -1;
    }

}
