/*
 * Reads the XSL file as a stylesheet, applies it to the XML file and writes the result to the HTML
 * path, creating or overwriting that file.
 */
package ntut.csie.jcis.builder.core.internal.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import ntut.csie.jcis.core.util.CloseStreamUtil;

/**
 * Turns an XML report into HTML with an XSL stylesheet.
 */
public class ParseXmlToHtml {
	public static void translateXmltoHtml(String aXml, String aXsl, String aHtml)
			throws TransformerException, IOException {
		OutputStream theOutput = null;
		try {
			// The output file is opened first, so it exists even when the stylesheet or the XML
			// then fails to parse.
			theOutput = new FileOutputStream(aHtml);
			TransformerFactory.newInstance()
					.newTransformer(new StreamSource(new File(aXsl)))
					.transform(new StreamSource(new File(aXml)), new StreamResult(theOutput));
		} finally {
			// Runs even when the transform throws, so the output file is never left open.
			CloseStreamUtil.close(theOutput);
		}
	}
}
