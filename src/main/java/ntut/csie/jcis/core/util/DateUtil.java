/*
 * Formats a duration and the current local time as text.
 */
package ntut.csie.jcis.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.time.DurationFormatUtils;

public class DateUtil {
	/**
	 * A duration in milliseconds as "HH:mm:ss.SSS".
	 */
	public static String formatTime(long aMilliseconds) {
		// E.g. 3723004 ms gives "01:02:03.004".
		return DurationFormatUtils.formatDurationHMS(aMilliseconds);
	}

	public static String getNow() {
		// A new formatter per call, because SimpleDateFormat must not be shared between threads.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}
}
