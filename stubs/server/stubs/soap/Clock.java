// Part of the stand-in for the app's SOAP web service (see SoapServer): the dates and times the
// answers are computed with.
package stubs.soap;

import java.text.SimpleDateFormat;
import java.util.Date;

final class Clock {

	private Clock() {
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Seconds since midnight, local time. */
	static int secondOfDay() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		return c.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + c.get(java.util.Calendar.MINUTE) * 60
				+ c.get(java.util.Calendar.SECOND);
	}
}
