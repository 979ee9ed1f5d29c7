package ntut.csie.jcis.core.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseStreamUtil {
	/**
	 * Closes a reader, writer or stream; null and close failures are ignored.
	 */
	public static void close(Closeable aCloseable) {
		if (aCloseable == null)
			return;
		try {
			aCloseable.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
