/*
 * Computes the local-midnight timestamps of the 24 solar terms for a year from 1900 to 2099. Index
 * 0 is 小寒 and index 23 is 冬至, two terms per month. One Calendar is reused: for each term the month
 * is set, then the day, then the time is read. Each day is the truncated value of Y*0.2422+C minus
 * a leap count. Y is the last two digits of the year. C has one set of values for years before
 * 2000 and another from 2000 on. Listed years get a hand-set shift of one day.
 */
package com.qualetro.festival;

import java.util.Calendar;

/**
 * 24节气算法：日期 = [Y * D + C] - L，
 * Y 为年份后两位，D = 0.2422，C 为各节气的常数（20世纪与21世纪各一组），L 为闰年数，
 * 个别年份按实际日期订正
 */
class SolarTerms {

    /**
     * 计算某年24个节气的时间戳
     *
     * @param year 年份
     * @return 返回 year 对应年份的24个节气（从小寒到冬至）当日零点的时间戳所
     * 组成的数组，若 year 不在 1900-2099 范围内则返回 null
     */
    public static long[] getSolarTermMillis(int year) {
        // Outside this range the caller gets null instead of an array.
        if (year < 1900 || year > 2099) {
            return null;
        }

        long[] solarTerms = new long[24];

        // Hour through millisecond are zeroed once here, and every later set touches only the
        // month and day, so every entry stays at midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        int dates;

        //小寒、大寒、立春、雨水在2月29日前，L 按上一年计
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        //小寒
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 6.11F : 5.4055F)) - (year % 100 - 1) / 4;
        // Fixed per-year corrections move the computed day by one for the years named in these
        // branches.
        if (year == 1982) {
            dates += 1;
        } else if (year == 2019) {
            dates -= 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[0] = calendar.getTimeInMillis();
        //大寒
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 20.84F : 20.12F)) - (year % 100 - 1) / 4;
        if (year == 2082) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[1] = calendar.getTimeInMillis();

        // 立春 has no correction branch, so the day is passed straight to the calendar.
        calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
        //立春
        calendar.set(Calendar.DAY_OF_MONTH,
                (int) (year % 100 * 0.2422F + (year < 2000 ? 4.6295F : 3.87F)) - (year % 100 - 1) / 4);
        solarTerms[2] = calendar.getTimeInMillis();
        //雨水
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 19.4599F : 18.73F)) - (year % 100 - 1) / 4;
        if (year == 2026) {
            dates -= 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[3] = calendar.getTimeInMillis();

        // From March on the leap count is Y/4 rather than (Y-1)/4, because February 29 of the
        // current year has now passed. For 2017 both give 4, but for 2016 they give 3 and 4.
        calendar.set(Calendar.MONTH, Calendar.MARCH);
        //惊蛰
        calendar.set(Calendar.DAY_OF_MONTH,
                (int) (year % 100 * 0.2422F + (year < 2000 ? 6.3826F : 5.63F)) - year % 100 / 4);
        solarTerms[4] = calendar.getTimeInMillis();
        //春分
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 21.4155F : 20.646F)) - year % 100 / 4;
        if (year == 2084) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[5] = calendar.getTimeInMillis();

        calendar.set(Calendar.MONTH, Calendar.APRIL);
        //清明
        calendar.set(Calendar.DAY_OF_MONTH,
                (int) (year % 100 * 0.2422F + (year < 2000 ? 5.59F : 4.81F)) - year % 100 / 4);
        solarTerms[6] = calendar.getTimeInMillis();
        //谷雨
        calendar.set(Calendar.DAY_OF_MONTH,
                (int) (year % 100 * 0.2422F + (year < 2000 ? 20.888F : 20.1F)) - year % 100 / 4);
        solarTerms[7] = calendar.getTimeInMillis();

        calendar.set(Calendar.MONTH, Calendar.MAY);
        //立夏
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 6.318F : 5.52F)) - year % 100 / 4;
        if (year == 1911) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[8] = calendar.getTimeInMillis();
        //小满
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 21.86F : 21.04F)) - year % 100 / 4;
        if (year == 2008) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[9] = calendar.getTimeInMillis();

        calendar.set(Calendar.MONTH, Calendar.JUNE);
        //芒种
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 6.5F : 5.678F)) - year % 100 / 4;
        if (year == 1902) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[10] = calendar.getTimeInMillis();
        //夏至
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 22.2F : 21.37F)) - year % 100 / 4;
        if (year == 1928) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[11] = calendar.getTimeInMillis();

        calendar.set(Calendar.MONTH, Calendar.JULY);
        //小暑
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 7.928F : 7.108F)) - year % 100 / 4;
        // Two years take the same one-day shift here.
        if (year == 1925 || year == 2016) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[12] = calendar.getTimeInMillis();
        //大暑
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 23.65F : 22.83F)) - year % 100 / 4;
        if (year == 1922) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[13] = calendar.getTimeInMillis();

        calendar.set(Calendar.MONTH, Calendar.AUGUST);
        //立秋
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 8.35F : 7.5F)) - year % 100 / 4;
        if (year == 2002) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[14] = calendar.getTimeInMillis();
        //处暑
        calendar.set(Calendar.DAY_OF_MONTH,
                (int) (year % 100 * 0.2422F + (year < 2000 ? 23.95F : 23.13F)) - year % 100 / 4);
        solarTerms[15] = calendar.getTimeInMillis();

        calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
        //白露
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 8.44F : 7.646F)) - year % 100 / 4;
        if (year == 1927) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[16] = calendar.getTimeInMillis();
        //秋分
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 23.822F : 23.042F)) - year % 100 / 4;
        if (year == 1942) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[17] = calendar.getTimeInMillis();

        calendar.set(Calendar.MONTH, Calendar.OCTOBER);
        //寒露
        calendar.set(Calendar.DAY_OF_MONTH,
                (int) (year % 100 * 0.2422F + (year < 2000 ? 9.098F : 8.318F)) - year % 100 / 4);
        solarTerms[18] = calendar.getTimeInMillis();
        //霜降
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 24.218F : 23.438F)) - year % 100 / 4;
        // 2089 is shifted for both 霜降 and 立冬.
        if (year == 2089) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[19] = calendar.getTimeInMillis();

        calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
        //立冬
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 8.218F : 7.438F)) - year % 100 / 4;
        if (year == 2089) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[20] = calendar.getTimeInMillis();
        //小雪
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 23.08F : 22.36F)) - year % 100 / 4;
        if (year == 1978) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[21] = calendar.getTimeInMillis();

        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        //大雪
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 7.9F : 7.18F)) - year % 100 / 4;
        if (year == 1954) {
            dates += 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[22] = calendar.getTimeInMillis();
        //冬至
        dates = (int) (year % 100 * 0.2422F + (year < 2000 ? 22.6F : 21.94F)) - year % 100 / 4;
        // Unlike most corrections, this one moves the day earlier.
        if (year == 1918 || year == 2021) {
            dates -= 1;
        }
        calendar.set(Calendar.DAY_OF_MONTH, dates);
        solarTerms[23] = calendar.getTimeInMillis();

        // The array always holds 24 values here, one for each term in order.
        return solarTerms;
    }

}
