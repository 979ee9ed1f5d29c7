/*
 * Writes one object to a file with Java serialization, replacing any earlier content; the stream
 * is closed even when writing fails.
 */
package ntut.csie.jcis.core.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ObjectSerializer {
	public static void serializeToFile(Object aObject, String aPath) throws IOException {
		ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(aPath));
		try {
			output.writeObject(aObject);
		} finally {
			output.close();
		}
	}
}
