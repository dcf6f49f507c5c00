/*
 * Tests DateUtility conversions between dd/MM/yyyy, yyyyMMdd and SQL date strings, Timer's wait
 * until a start time, Chronograph's elapsed time and formatting, and Watch's 12-hour clock. Checks
 * that depend on the present moment compute their expectation from now.
 */
package com.torririx.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.torririx.framework.exception.InvalidOperationException;

class DateTimeTest {

	@Test
	void dateUtilityConversions() {
		assertEquals("04/10/2011", DateUtility.NormalDateToUserSate("20111004"));
		// A four-character input is returned as is rather than reformatted.
		assertEquals("2011", DateUtility.NormalDateToUserSate("2011"));
		assertEquals("04/10/2011", DateUtility.SQLServerDateTranslate("2011-10-04 00:00:00"));
		assertEquals("04/10/2011", DateUtility.SQLServerDateTranslate("04/10/2011"));
		assertEquals("20111004", DateUtility.UserToXwDateTranslate("04/10/2011"));
		assertEquals("20111004", DateUtility.UserToXwDateTranslate("20111004"));
		assertEquals("2011-10-04 00:00:00", DateUtility.XWtoSQLServerDateTranslate("04/10/2011"));
		assertEquals("2011-10-04", DateUtility.XWtoSQLServerDateTranslate("2011-10-04"));
		assertEquals("2011-10-04 00:00:00", DateUtility.XWtoSQLServerDateTranslate("20111004"));
		assertEquals("2011-10-04", DateUtility.userDateTransalate("04/10/2011"));
		assertEquals("", DateUtility.userDateTransalate(null));
		assertEquals("04/10/2011", DateUtility.JavaUtilDateTranslate(java.sql.Date.valueOf("2011-10-04")));
		// GregorianCalendar months count from zero, so 9 is October and both inputs name 4 October
		// 2011.
		assertEquals("04/10/2011", DateUtility.JavaUtilDateTranslate(new GregorianCalendar(2011, 9, 4).getTime()));
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
				DateUtility.getSystemDate("-"));
		assertEquals(LocalDate.now().toString(), DateUtility.getMySQLSystemDate());
	}

	static int sleepTimeFor(LocalTime start) {
		Timer timer = new Timer();
		timer.setStartTime(start.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
		return timer.getSleepTime();
	}

	@Test
	void timerChronographAndWatch() throws Exception {
		assertTrue(Math.abs(sleepTimeFor(LocalTime.now().plusHours(1)) - 3600000) <= 2000);
		// A start one hour ago has already passed today, so the wait runs to that time tomorrow,
		// 24 - 1 = 23 hours; both checks allow two seconds of drift.
		assertTrue(Math.abs(sleepTimeFor(LocalTime.now().minusHours(1)) - 23 * 3600000) <= 2000);

		Chronograph chronograph = new Chronograph();
		chronograph.start();
		// The chronograph is still running, so asking for the delta before stop must fail.
		assertThrows(InvalidOperationException.class, chronograph::getDeltaTime);
		Thread.sleep(20);
		chronograph.stop();
		assertTrue(chronograph.getDeltaTime() >= 20);
		// 3723004 ms is 3600000 + 120000 + 3000 + 4, so 1 h, 2 min, 3 s and 4 ms, with the
		// milliseconds padded to four digits.
		assertEquals("01:02:03:0004", Chronograph.getStandardFormatTime(3723004));

		assertTrue(Watch.getTime().matches("\\d\\d:\\d\\d:\\d\\d (AM|PM)"), Watch.getTime());
		// in a zone where it is now noon, the hour reads 12
		TimeZone zone = TimeZone.getDefault();
		// With UTC at 15:00 the offset is 12 - 15 = -3, putting local time at 12:xx; the offset
		// stays between -11 and +12.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		try {
			assertTrue(Watch.getTime().matches("12:.* PM"), Watch.getTime());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
