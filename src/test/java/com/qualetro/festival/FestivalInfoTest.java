/*
 * Checks FestivalInfo.getFestival's names for given days, including an exam countdown and an empty
 * result, and checks LunarCalendar.getLunarMillis against known Gregorian midnights, giving -1 for
 * a missing leap month or an out-of-range year.
 */
package com.qualetro.festival;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class FestivalInfoTest {
    private static long day(int year, int month, int dayOfMonth) {
        // GregorianCalendar months start at 0, so day(2017, 10, 4) is local midnight of 4 October
        // 2017.
        return new GregorianCalendar(year, month - 1, dayOfMonth).getTimeInMillis();
    }

    private static String festival(int year, int month, int dayOfMonth) {
        Context context = RuntimeEnvironment.getApplication();
        // An afternoon time, which getFestival cuts to its midnight
        return FestivalInfo.getFestival(context, day(year, month, dayOfMonth) + 15 * 3600000L);
    }

    @Test
    public void namesLunarFestivalsQingmingSolarTermsAndTheExamCountdown() {
        assertEquals("中秋节", festival(2017, 10, 4));
        assertEquals("除夕", festival(2017, 1, 27));
        assertEquals("清明节", festival(2017, 4, 4));
        assertEquals("寒食节", festival(2017, 4, 3));
        assertEquals("冬至", festival(2017, 12, 22));
        assertEquals("冬至", festival(1990, 12, 22));
        // From 4 June 2017, three days remain to the exam.
        assertEquals("距高考还有 3 天", festival(2017, 6, 4));
        assertEquals("", festival(2018, 6, 4));
    }

    @Test
    public void lunarDatesMapToTheirGregorianDays() {
        assertEquals(day(2017, 1, 28), LunarCalendar.getLunarMillis(2017, 1, 1, false));
        assertEquals(day(2017, 6, 24), LunarCalendar.getLunarMillis(2017, 6, 1, false));
        // The leap sixth month starts a lunar month after the ordinary one: 23 July against 24
        // June.
        assertEquals(day(2017, 7, 23), LunarCalendar.getLunarMillis(2017, 6, 1, true));
        assertEquals(day(2017, 8, 28), LunarCalendar.getLunarMillis(2017, 7, 7, false));
        // Lunar year 2016's twelfth month runs into Gregorian January 2017.
        assertEquals(day(2017, 1, 5), LunarCalendar.getLunarMillis(2016, 12, 8, false));
        // There is no leap fifth month in 2017, so the result is -1.
        assertEquals(-1, LunarCalendar.getLunarMillis(2017, 5, 1, true));
        assertEquals(-1, LunarCalendar.getLunarMillis(1899, 12, 8, false));
    }
}
