/*
 * Turns CppUnit output into a report file by running XML through an XSLT stylesheet loaded from a
 * file. The string overload first wraps the message text and duration in a small JDOM document and
 * serializes it. The File overload skips that step and transforms an existing XML file directly.
 * setExecuteTime should come before the string overload, because getXmlString reads the duration
 * field at that point. Errors are logged at info level with only their message and are not
 * rethrown.
 */
package ntut.csie.jcis.builder.core.internal.support.cpp;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import ntut.csie.jcis.builder.core.internal.support.report.XMLGCCReport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLCppUnitReport {
	String Result 		= "";
	String XslPath 		= "";
	String OutputPath 	= "";
	Date   Start_Time;
	Date   End_Time;
	String Duration_Time= "";
    BufferedReader input = null;
    Log log = null;
    
    //XMLCppUnitReport Variable
	Element CppUnitMessageElement = null;
	Element InformationElement = null;
	
	public XMLCppUnitReport() {
		log = LogFactory.getLog(XMLGCCReport.class);
	}
	
	public void setExecuteTime(Date start_time, Date end_time, String duration_Time) {
		Start_Time = start_time;
		End_Time = end_time;
		Duration_Time = duration_Time;
	}
	
	public void CreateCppUnitReport(String result, String xsl, String output) {
		Result 		= result;
		XslPath 	= xsl;
		OutputPath 	= output;
		// Builds the XML from the fields just set, and the result is echoed to standard output
		// before the transform.
		String xmlString = getXmlString();
		System.out.println(xmlString);
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			StreamSource xsltSource = new StreamSource( new File(xsl));			
			Transformer transform = tf.newTransformer(xsltSource);
			// If getXmlString returned null, constructing the reader throws and the catch below
			// logs it.
			StringReader reader = new StringReader(xmlString);
			Source xmlSource = new StreamSource(reader);
			Result htmlResult = new StreamResult(new File(output));
			transform.transform(xmlSource, htmlResult);		
		} catch (Exception e) {
			log.info(e.getMessage());		
		}		
	}
	
	public void CreateCppUnitReport(File result, String xsl, String output) {
		XslPath = xsl;
		OutputPath = output;
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			StreamSource xsltSource = new StreamSource( new File(xsl));			
			Transformer transform = tf.newTransformer(xsltSource);
			Source xmlSource = new StreamSource(result);
			Result htmlResult = new StreamResult(new File(output));
			transform.transform(xmlSource, htmlResult);		
		} catch (Exception e) {
			log.info(e.getMessage());		
		}			
	}	
	
	public String getXmlString() {		
		try {		
			// The root is rebuilt on each call, so repeated calls do not pile up children; the
			// shape is CppUnitMessage holding Information with a Duration attribute, then Message.
			CppUnitMessageElement = new Element("CppUnitMessage");
			Document doc = new Document(CppUnitMessageElement);
			createBuilderInfo();
			parseMessage();
			Format format = Format.getPrettyFormat();
			XMLOutputter outputer = new XMLOutputter(format);		
			StringWriter writer = new StringWriter();
			try {
				outputer.output(doc, writer); 
			} catch (Exception e) {
				log.info(e.getMessage());			
			}	
			// Returns whatever was written, possibly empty if output failed; null comes back only
			// when building the tree threw.
			return writer.getBuffer().toString();		
		} catch (Exception e) {
			log.info(e.getMessage());	
			return null;
		}
	}
	
	private void createBuilderInfo() {
		InformationElement = new Element("Information");
		InformationElement.setAttribute("Duration",Duration_Time);	
		CppUnitMessageElement.addContent(InformationElement);
	}
	
	public void parseMessage() {
		Element message = new Element("Message");
		// The result is added as text, so JDOM escapes markup characters in it when the document
		// is written out.
		message.addContent(Result);
		CppUnitMessageElement.addContent(message);
	}
}
