/*
 * Concatenates several CppUnit XML result files into one output file under an AllTestRun root,
 * wrapping each in an XMLFile element whose id is the file's bare name. The constructor writes the
 * XML declaration and the root start tag, each merge call appends one file, and close writes the
 * root end tag, so close must be called last and only once. A missing input still gets an XMLFile
 * entry with Null statistics, so each requested file appears.
 */
package ntut.csie.jcis.builder.core.internal.support.cpp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CppUnitXMLMerger {
	BufferedReader input = null;
	BufferedWriter output = null;
	
	public CppUnitXMLMerger(String filename) {
		super();
		try {
			File outputfile = new File(filename);
			if (!outputfile.exists()) {
				outputfile.createNewFile();
			}
			output = new BufferedWriter(new FileWriter(filename));
			output.write("<?xml version=\"1.0\" encoding='ISO-8859-1' standalone='yes' ?>\n");
			addStartTag("AllTestRun", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void close() {
		try {
			output.flush();
			addEndTag("AllTestRun");
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void merge(String filename) {
		BufferedReader filereader;
		char[] buffer = new char[8192];
		try {
			filereader = new BufferedReader(new FileReader(filename));
			// 去除路徑分隔符,只留下xml名稱
			String[] folders = filename.split("[/\\\\]");
			// The regex splits on either slash or backslash, so "out\run/suite.xml" leaves
			// "suite.xml".
			filename = folders[folders.length-1];
			
			addStartTag("XMLFile", filename);
			//先將第一行的xml header去掉然後再存進去
			filereader.readLine();
			int len = 0;
			
			while((len = filereader.read(buffer)) != -1) {
				output.write(buffer,0,len);
			}
			
			addEndTag("XMLFile");
			filereader.close();
		} catch (FileNotFoundException e) {
			// The open failed before the path was trimmed, so addNotFound trims it itself.
			addNotFound(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addNotFound(String filename) {
		String statistics;
		String[] folders = filename.split("[/\\\\]");
		filename = folders[folders.length-1];
		try {
			addStartTag("XMLFile", filename);
			statistics = 	"<TestRun>\n" +
							"<Statistics>\n" +
							"<Tests>Null</Tests>\n" +
							"<FailuresTotal>Null</FailuresTotal>\n" +
							"<Errors>Null</Errors>\n" +
							"<Failures>Null</Failures>\n" +
							"</Statistics>\n" +
							"</TestRun>\n";
			output.write(statistics);
			addEndTag("XMLFile");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void addStartTag(String name, String id) {
		try {
			output.write("<" + name);
			// 將id放進XML,如果值為空則不放
			if(id.length() != 0)
				output.write(" id=\"" + id + "\" ");	
			output.write(">\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	private void addEndTag(String name) {
		try {
			output.write("</" + name + ">\n");
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
}
