/*
 * Loads and saves JDOM documents by file path; parse and write failures become unchecked
 * exceptions whose message is the path.
 */
package ntut.csie.jcis.core.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlFileUtil {
	public static Document LoadXmlFile(String aPath) {
		try {
			return new SAXBuilder().build(new File(aPath));
		} catch (JDOMException e) {
			throw new RuntimeException(aPath, e);
		} catch (IOException e) {
			throw new RuntimeException(aPath, e);
		}
	}

	/**
	 * A FileNotFoundException from opening the file propagates as it is; only write failures are
	 * wrapped, and the stream is closed either way.
	 */
	public static void SaveXmlFile(String aPath, Document aDocument, Format aFormat) throws FileNotFoundException {
		FileOutputStream output = new FileOutputStream(aPath);
		try {
			new XMLOutputter(aFormat).output(aDocument, output);
		} catch (IOException e) {
			throw new RuntimeException(aPath, e);
		} finally {
			CloseStreamUtil.close(output);
		}
	}
}
