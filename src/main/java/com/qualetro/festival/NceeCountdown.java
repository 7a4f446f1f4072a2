/*
 * Counts whole days from the midnight after a given 2017 day to midnight of June 8, 2017. It
 * returns -1 for other years.
 */
package com.qualetro.festival;

import java.util.Calendar;

class NceeCountdown {

    /**
     * 计算 millis 所在日的次日零点距 2017 年高考还有几天
     *
     * @param millis 时间戳
     * @return 返回距 2017 年高考还有几天，
     * 时间戳不在 2017 年则返回 -1
     */
    public static int daysUntilNcee(long millis) {
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(millis);
        if (begin.get(Calendar.YEAR) != 2017) {
            return -1;
        }
        // Adding one to the day relies on the lenient Calendar to roll over, so December 31
        // becomes January 1.
        begin.set(Calendar.DAY_OF_MONTH, begin.get(Calendar.DAY_OF_MONTH) + 1);
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);

        Calendar ncee = Calendar.getInstance();
        int year = 2017;//2017年
        int month = 5;//6月
        int day = 8;//8日
        ncee.set(Calendar.YEAR, year);
        ncee.set(Calendar.MONTH, month);
        ncee.set(Calendar.DAY_OF_MONTH, day);
        ncee.set(Calendar.HOUR_OF_DAY, 0);
        ncee.set(Calendar.MINUTE, 0);
        ncee.set(Calendar.SECOND, 0);
        ncee.set(Calendar.MILLISECOND, 0);
        // Integer division drops any part day. For example, June 7 gives a begin of June 8, so the
        // result is 0; June 8 gives -1.
        return (int) ((ncee.getTimeInMillis() - begin.getTimeInMillis()) / (24 * 60 * 60 * 1000));
    }

}
