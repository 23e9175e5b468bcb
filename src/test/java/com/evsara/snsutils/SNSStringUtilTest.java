/*
 * Checks that convertStringToDate reads "yyyy-MM-dd HH:mm" text in local time and rolls hour 24
 * over into the next day. It also checks that text without a time, an empty string and null all
 * give null.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SNSStringUtilTest {

	@Test
	public void parsesDatesInLocalTime() {
		assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 18, 30).getTime(),
				SNSStringUtil.convertStringToDate("2024-03-05 18:30"));
		// The friends code asks for the hour after 23:00 as "24:00".
		assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 6, 0, 0).getTime(),
				SNSStringUtil.convertStringToDate("2024-03-05 24:00"));
		// A missing time part makes parsing fail instead of defaulting to midnight.
		assertNull(SNSStringUtil.convertStringToDate("2024-03-05"));
		assertNull(SNSStringUtil.convertStringToDate(""));
		assertNull(SNSStringUtil.convertStringToDate(null));
	}
}
