/*
 * Turns a plain-text GCC build log into a JDOM XML report and then, through an XSLT stylesheet,
 * into an output file. CreateGCCReport stores the paths and calls getXmlString, which opens the
 * log, lets parseMessage walk it twice to append Message elements under the MakeMessage root, adds
 * the Information summary, and writes the pretty-printed XML to a string and to the XML path. The
 * reader, the root element, the counters and ClassName are instance fields shared by these steps
 * and are never reset, so a second report on one instance keeps counting on. Call setExecuteTime
 * first so the duration reaches the summary.
 */
package ntut.csie.jcis.builder.core.internal.support.report;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLGCCReport
{
	String FilePath = "";
	String XslPath = "";
	String OutputPath = "";
	String XmlPath = "";	
	Date Start_Time;
	Date End_Time;
	String Duration_Time = "";
	/**
	 * Opened by getXmlString and read by doFirstParse, so it is only usable during getXmlString.
	 */
	BufferedReader input = null;
	Log log = null;

	Element MakeMessageElement = null;
	Element InformationElement = null;

	/**
	 * Number of Message elements carrying errors or warnings; warnings count here too, so
	 * getSuccess is false even for a warning-only build.
	 */
	int bad = 0;
	/**
	 * Number of passing Message elements created by doFirstParse.
	 */
	int good = 0;
	/**
	 * Next Message id, shared by passing, error and warning elements, so ids run 0, 1, 2 across
	 * all of them in creation order.
	 */
	int count = 0;
	/**
	 * Bare file name of the group being collected in doSecondParse; createMessageElement compares
	 * each new line against it to decide when a group ends.
	 */
	String ClassName = "";
	
	public XMLGCCReport()
	{
		log = LogFactory.getLog(XMLGCCReport.class);
	}
	
	public void setExecuteTime(Date start, Date end, String duration)
	{
		Start_Time 	  = start;
		End_Time 	  = end;
		Duration_Time = duration;
	}
	
	/**
	 * True only when no error or warning group was recorded.
	 */
	public boolean getSuccess()
	{
		if (bad != 0)
			return false;
		else
			return true;
	}
	
	/**
	 * The XML is built from the log at result and saved to xmlresult, then transformed with the
	 * stylesheet at xsl into the file at output; any failure in the transform step is only logged.
	 */
	public void CreateGCCReport(String result,String xsl,String output,String xmlresult)
	{
		FilePath = result;
		XslPath = xsl;
		OutputPath = output;
		XmlPath = xmlresult;		
		String xmlString = getXmlString();
		
		System.out.println(xmlString);
		
		try 
		{			
			TransformerFactory tf = TransformerFactory.newInstance();
			// The stylesheet is read from the xsl path and the XML from the in-memory string; the
			// result overwrites the output file.
			StreamSource xsltSource = new StreamSource(new File(xsl));
			Transformer transform = tf.newTransformer(xsltSource);

			StringReader reader = new StringReader(xmlString);
		      Source xmlSource = new StreamSource(reader);
		      File outputFile = new File(output);
		      Result htmlResult = new StreamResult(outputFile);
		      transform.transform(xmlSource, htmlResult);
		}
		catch (Exception e) 
		{
			log.info(e.getMessage());
		}
	}

	/**
	 * 產生<MakeMessage>標籤內容，先剖析訊息產生各個<Message>，
	 * 之後產生<Information>標籤接在後面，並放入執行時間、成功和有錯誤的訊息數量
	 * 通過的訊息放在<GoodMessage>，錯誤與警告分別放在<ErrorMessage>與<WarningMessage>
	 * Warning也會被算入有錯誤的訊息數量
	 * @return 產生build report 的原始碼，失敗時為null
	 */
	public String getXmlString()
	{
		try
		{
			// Kept in a field because doFirstParse reads from it rather than from a parameter.
			input = new BufferedReader(new InputStreamReader(new FileInputStream(new File(FilePath))));

				MakeMessageElement = new Element("MakeMessage");
				Document doc = new Document(MakeMessageElement);
				// Must run after the root exists, since every parse step appends to
				// MakeMessageElement.
				parseMessage();

				System.out.println(MakeMessageElement.toString());
								
				// Added after parsing so the summary sees the final good and bad counts and is the
				// last child of the root.
				createBuilderInfo();	
												
				input.close();
				
				Format format = Format.getPrettyFormat();
				XMLOutputter outputer = new XMLOutputter(format);
				StringWriter writer = new StringWriter();				
				// The document is serialized twice, to the string and to XmlPath; a failure in
				// either is only logged and the string built so far is still returned.
				try 
				{
					outputer.output(doc, writer);
					BufferedWriter fwriter = new BufferedWriter(new FileWriter(new File(XmlPath)));
					outputer.output(doc,fwriter);
					fwriter.flush();
					fwriter.close();
				} 
				catch (Exception e) 
				{
					log.info(e.getMessage());
				}
				return writer.getBuffer().toString();
		}
		catch(Exception e)
		{
			log.info(e.getMessage());
		}
		// Reached when the log cannot be opened or read, so callers get null.
		return null;
	}

	/**
	 * 產生<Information>標籤底下的資訊
	 */
	public void createBuilderInfo()
	{
		// ResultMessage holds the passing count and ErrorMessage the error-plus-warning count; the
		// start and end times are not written.
		InformationElement = new Element("Information");
		InformationElement.setAttribute("Duration", Duration_Time);
		InformationElement.setAttribute("ResultMessage", Integer.toString(good));		
		InformationElement.setAttribute("ErrorMessage", Integer.toString(bad));
		MakeMessageElement.addContent(InformationElement);
	}
	
	/**
	 * 瀏覽build結果的內容。
	 * 第一次剖析將連續的<code>OUTPUT></code>訊息當作通過的<code>Message</code>，
	 * 第二次剖析將<code>ERROR></code>以後的內容依檔案分成
	 * <code>ErrorMessage</code>與<code>WarningMessage</code>
	 */
	public void parseMessage()
	{
		ArrayList messages = doFirstParse();
		doSecondParse(messages);
	}

	/**
	 * Reads every log line into a list for doSecondParse and records passing commands: an OUTPUT>
	 * line counts as passing only when the next line is also an OUTPUT> line or the log ends. For
	 * example "OUTPUT>\tg++ -c a.cpp", "OUTPUT>\tg++ -c b.cpp", "ERROR>\tb.cpp:3: error: x" yield
	 * one passing Message with id 0 for the a.cpp command, while the b.cpp command is left for
	 * doSecondParse.
	 */
	private ArrayList doFirstParse()
	{
		String GoodMessage = "";
		ArrayList messages = new ArrayList();
		try
		{
			String getLine;
			while ((getLine = input.readLine()) != null)
			{
				messages.add(getLine);
				
				if (getLine.contains("OUTPUT>"))
				{
					// A non-empty pending command means the previous line was also an OUTPUT>
					// line, so that command produced no diagnostics.
					if (!GoodMessage.equals(""))
					{	
						Element message = new Element("Message");
						message.setAttribute("id", String.valueOf(count));

						addGoodMessage(message, GoodMessage);

						MakeMessageElement.addContent(message);
						count++;
						good++;
						GoodMessage = "";
					}
					// Strips the prefix with its tab so only the command text is kept.
					GoodMessage = getLine.replace("OUTPUT>\t", "");
				}
				else
				{
					// Any other line means the pending command had output, so it is dropped from
					// the passing list.
					GoodMessage = "";
				}
			}
		}
		catch (IOException e)
		{
			// A read error ends the loop; the lines read so far are still returned.
			e.printStackTrace();
		}
		// Flushes a command on the last line, which has no following line to confirm it.
		if (!GoodMessage.equals(""))

		{
			Element message = new Element("Message");
			message.setAttribute("id", String.valueOf(count));

			addGoodMessage(message, GoodMessage);

			MakeMessageElement.addContent(message);
			count++;
			good++;
		}
		return messages;
	}

	/**
	 * Groups the non-OUTPUT lines into warning and error lists under the most recent command, and
	 * turns each list into a Message when the source file changes, the next command starts or the
	 * log ends.
	 */
	private void doSecondParse(ArrayList messages){
		String GoodMessage = "";
		ArrayList WarningMessage = new ArrayList();
		ArrayList ErrorMessage = new ArrayList();

		for (int i = 0; i < messages.size(); i++) {
			String getLine = (String) messages.get(i);
			
			if (getLine.contains("OUTPUT>")) {
				// A new command closes the groups collected for the previous one; warnings are
				// emitted before errors.
				if (WarningMessage.size() > 0 || ErrorMessage.size() > 0)
				{	
					if (WarningMessage.size() > 0)
						addWarningElement(GoodMessage, WarningMessage);
					
					if (ErrorMessage.size() > 0)
						addErrorElement(GoodMessage, ErrorMessage);
					
					GoodMessage = "";
					WarningMessage.clear();
					ErrorMessage.clear();
				}
				GoodMessage = getLine.replace("OUTPUT>\t", "");
			}
			else
			{
				
				// Lines without the ERROR> prefix are kept unchanged.
				getLine = getLine.replace("ERROR>\t", "");

				// A line is a warning if it has the English or the Chinese warning marker; every
				// other non-OUTPUT line goes to the error list.
				if (getLine.contains("warning:") || 
					getLine.contains("警告:")){	
					
					Element message = new Element("Message");
					message.setAttribute("id", String.valueOf(count));

					addGoodMessage(message, GoodMessage);

					//如果有error要先switch最後內容到warning
					switchLastElement(ErrorMessage, WarningMessage, "error:");
					//判斷是否為新的class就新增一個message element
					createMessageElement(getLine, GoodMessage, WarningMessage, "warning");
					
					// Added after createMessageElement so a file change flushes the older lines
					// before this one starts the fresh list.
					WarningMessage.add(getLine);
				}
				else
				{
					//判斷是否為新的class就新增一個message element
					createMessageElement(getLine, GoodMessage, ErrorMessage, "error");
					
					// Same order as for warnings: the flush happens before the line is added.
					ErrorMessage.add(getLine);
				}
			}
		}
		
		//dont forget to put the last line into output
		if (WarningMessage.size() > 0 || ErrorMessage.size() > 0)
		{
			if (WarningMessage.size() > 0)
				addWarningElement(GoodMessage, WarningMessage);

			if (ErrorMessage.size() > 0)
				addErrorElement(GoodMessage, ErrorMessage);
		}
	}

	/**
	 * 在<code>GoodMessage</code>中紀錄build指令。
	 * 在<code>ErrorMessage</code>中放完整的結果輸出。
	 * 在<code>ClassName</code>中只放有錯誤訊息的檔名
	 * @param GoodMessage
	 * @param ErrorMessage
	 */
	private void addErrorElement(String GoodMessage, ArrayList ErrorMessage)
	{
		// The Message takes the current count as id, and its nested ErrorMessage and ClassName get
		// the same id because count rises only after they are added.
		Element message = new Element("Message");
		message.setAttribute("id", String.valueOf(count));
		
		addGoodMessage(message, GoodMessage);		
		addErrorMessage(message, getMessage(ErrorMessage));
		addClassNameMessage(message, getMessage(ErrorMessage));

		MakeMessageElement.addContent(message);
		count++;
		bad++;
	}

	/**
	 * Mirrors addErrorElement and also increases bad, so warnings count as failures.
	 */
	private void addWarningElement(String GoodMessage, ArrayList WarningMessage)
	{
		Element message = new Element("Message");
		message.setAttribute("id", String.valueOf(count));
		
		addGoodMessage(message, GoodMessage);
		addWarningMessage(message, getMessage(WarningMessage));
		addClassNameMessage(message, getMessage(WarningMessage));

		MakeMessageElement.addContent(message);
		count++;
		bad++;
	}

	/**
	 * 把<code>GoodMessage</code>放在<code>Message</code>的底下
	 * <p>
	 * @param message	<code>Message</code>標籤
	 * @param good	GoodMessage的內容,即為build的指令
	 */
	private void addGoodMessage(Element message, String good)
	{			
		Element goodmessage = new Element("GoodMessage");
		goodmessage.addContent(good);
		
		message.addContent(goodmessage);		
	}

	/**
	 * 把<code>ErrorMessage</code>放在<code>Message</code>的底下
	 * <p>
	 * @param message	<code>Message</code>標籤
	 * @param error	將標準的結果輸出放到<code>MessageBody</code>下
	 */	
	private void addErrorMessage(Element message, String error)
	{
		Element badmessage = new Element("ErrorMessage");
		badmessage.setAttribute("id", String.valueOf(count));

		Element messagebody = new Element("MessageBody");
		messagebody.addContent(error);
	
		badmessage.addContent(messagebody);
		message.addContent(badmessage);
	}
	
	private void addWarningMessage(Element message, String warning)
	{
		Element warningmessage = new Element("WarningMessage");
		warningmessage.setAttribute("id", String.valueOf(count));

		Element messagebody = new Element("MessageBody");
		messagebody.addContent(warning);
	
		warningmessage.addContent(messagebody);
		message.addContent(warningmessage);
	}


	/**
	 * 把<code>ClassName</code>放在<code>Message</code>的底下
	 * <p>
	 * @param message
	 *            <code>Message</code>標籤
	 * @param errMsg
	 *            用來抓出<code>ClassName</code>的訊息
	 */
	private void addClassNameMessage(Element message, String errMsg)
	{
		// Taken from the last line in the group that names a .cpp or .h file, or "Other" if none
		// does.
		String className = splitErrorMsg(errMsg);
		
		Element classNameMessage = new Element("ClassName");
		classNameMessage.setAttribute("id", String.valueOf(count));			
		classNameMessage.addContent(className);

		message.addContent(classNameMessage);
	}
	
	/**
	 * When the file named in getLine differs from ClassName, the lines collected so far in message
	 * are emitted as one error or warning Message under title and the list is emptied. ClassName
	 * is shared by the warning and error lists.
	 */
	private void createMessageElement(String getLine, String title, ArrayList message, String type)
	{
		String newClassName = splitErrorMsg(getLine);
		
		if (!newClassName.equals("") && !newClassName.equals(ClassName))
		{
			String lastLine = "";				
			// Empty only when a matched segment is nothing but the extension, since splitErrorMsg
			// otherwise returns a name or "Other"; then the last collected line is held back and
			// carried into the new list.
			String lastClassName = splitErrorMsg(getMessage(message));
	
			if (lastClassName.equals(""))
			{				
				lastLine = (String) message.get(message.size() - 1);
				message.remove(message.size() - 1);
			}
				
			if (message.size() > 0 )
			{
				if (type.equals("error"))
					addErrorElement(title, message);
				else if (type.equals("warning"))
					addWarningElement(title, message);					
			}
	
			ClassName = newClassName;
			message.clear();
			
			if (lastClassName.equals(""))
				message.add(lastLine);
		}
	}

	/**
	 * Scans lines from last to first, takes the first ':'-separated field mentioning .cpp or .h,
	 * then the '/'-separated part of it that does, and removes the extensions;
	 * "src/util/Parser.cpp:12: error: x" gives "Parser".
	 */
	private String splitErrorMsg(String errMsg)
	{		
		String[] splitByEnter = errMsg.split("\n");
		for (int i = splitByEnter.length - 1; i >= 0; i--){
			if (splitByEnter[i].contains(".cpp") || splitByEnter[i].contains(".h")){
				String[] splitByColon = splitByEnter[i].split(":");
				for (int j = 0; j < splitByColon.length; j++){
					if (splitByColon[j].contains(".cpp")  || splitByColon[j].contains(".h")){
						String[] splitBySlash = splitByColon[j].split("/");
						for (int k = 0; k < splitBySlash.length; k++){
							if (splitBySlash[k].contains(".cpp") || splitBySlash[k].contains(".h")){
								String temp = splitBySlash[k].replace(".cpp", "");
								temp = temp.replace(".h", "");

								return temp;
							}
						}
					}
				}
			}
		}
	
		// Returned when no line names a source or header file, including for an empty message.
		return "Other";
	}
	
	/**
	 * Appends a newline after each line, so ["a", "b"] gives "a\nb\n" and an empty list gives "".
	 */
	private String getMessage(ArrayList list)
	{
		String message = "";
		
		for (int i = 0; i < list.size(); i++)
			message += (String)list.get(i) + "\n";

		return message;
	}
	
	/**
	 * Moves the last source line to target unless it contains exceptionType; doSecondParse uses
	 * this to move a trailing error-list line without "error:" over to the warnings before adding
	 * a warning.
	 */
	private void switchLastElement(ArrayList source, ArrayList target, String exceptionType)
	{
		if (source.size() > 0)
		{
			String lastMessage = (String)source.get(source.size() - 1);
			
			if (!lastMessage.contains(exceptionType))
			{			
				target.add(source.get(source.size() - 1));
				source.remove(source.size() -1);
			}
		}
	}
	
	/**
	 * Replaces "buildresult.txt" in FilePath, so "/tmp/buildresult.txt" becomes
	 * "/tmp/xmlresult.txt".
	 */
	private String outputXMLFileName()
	{		
		return FilePath.replace("buildresult.txt", "xmlresult.txt");
	}
	

}
