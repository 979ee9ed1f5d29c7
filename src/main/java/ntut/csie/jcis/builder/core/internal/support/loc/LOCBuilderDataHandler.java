/*
 * Stores and reloads per-revision line counts as XML files in a _locdata folder under the project
 * metadata path, one file per revision named after its number. The constructor makes sure the
 * folder exists, createXMLData writes a revision's totals and per-file data, and loadXMLData reads
 * them back into LOCData objects. Each file element pairs the non-formatted and formatted counts
 * of one source file, so the two lists passed in and out line up by index. Both directions use the
 * ILOCTag names, which keeps a written file loadable.
 */
package ntut.csie.jcis.builder.core.internal.support.loc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import ntut.csie.jcis.core.util.CloseStreamUtil;
import ntut.csie.jcis.core.util.XmlFileUtil;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.internal.Path;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class LOCBuilderDataHandler {
	/**
	 * Folder name appended to the metadata path; loading and saving both build their paths from
	 * it.
	 */
	private static String LOCDATA = "_locdata";

	private String projectMetadataPath = "";
	/**
	 * Written into the root element of every saved revision file, but loadXMLData never reads it
	 * back.
	 */
	private String formatPara = "";

	public LOCBuilderDataHandler(String ProjectMetadataPath, String formatPara) {
		this.formatPara = formatPara;
		this.projectMetadataPath = ProjectMetadataPath;

		// create folder _locdata
		IPath tmpPath = new Path(projectMetadataPath);
		// mkdir creates only the last level, so the metadata folder itself must already exist
		// before any revision file can be written.
		File tmpFile = new File(tmpPath.append(LOCDATA).getPathString());
		if (!tmpFile.exists())
			tmpFile.mkdir();
	}

	/**
	 * Load the LOC data of the given revision from its XML file and add the
	 * per-file data to the given lists.
	 * 
	 * @param revision
	 * 
	 * @param nonFormatfileLOCList
	 *            receives the non-formatted data of each file, may be null
	 * @param formatfileLOCList
	 *            receives the formatted data of each file, may be null
	 * @return the non-formatted and formatted totals, or null if the revision
	 *         has no XML file
	 */
	public LOCData[] loadXMLData(long revision,
			List<LOCData> nonFormatfileLOCList,
			List<LOCData> formatfileLOCList)
	{
		// Index 0 holds the non-formatted totals and index 1 the formatted ones, the same order
		// createXMLData stores them in.
		LOCData[] locData = new LOCData[2];
		locData[0] = new LOCData();
		locData[1] = new LOCData();

		IPath tmpPath = new Path(projectMetadataPath);
		String revisionFilePath = tmpPath
				.append(LOCDATA)
				.append(Long.toString(revision) + ".xml")
				.getPathString();
		File revisionFile = new File(revisionFilePath);
		// A revision that was never saved yields null rather than zero totals, so callers can tell
		// the two cases apart.
		if (!revisionFile.exists())
			return null;

		Document doc = XmlFileUtil.LoadXmlFile(revisionFilePath);

		Element root = doc.getRootElement();
		int nonFormatTotalLOC = Integer.parseInt(root
				.getAttribute(ILOCTag.NONFORMAT_TOTAL_LOC).getValue());
		int nonFormatTotalBlank = Integer.parseInt(root
				.getAttribute(ILOCTag.NONFORMAT_TOTAL_BLANK).getValue());
		int nonFormatTotalComments = Integer.parseInt(root
				.getAttribute(ILOCTag.NONFORMAT_TOTAL_COMMENTS).getValue());
		locData[0].setTotalLine(nonFormatTotalLOC);
		locData[0].setBlankLine(nonFormatTotalBlank);
		locData[0].setCommentLine(nonFormatTotalComments);

		int formatTotalLOC = Integer.parseInt(root
				.getAttributeValue(ILOCTag.FORMAT_TOTAL_LOC));
		int formatTotalBlank = Integer.parseInt(root
				.getAttributeValue(ILOCTag.FORMAT_TOTAL_BLANK));
		int formatTotalComments = Integer.parseInt(root
				.getAttributeValue(ILOCTag.FORMAT_TOTAL_COMMENTS));
		locData[1].setTotalLine(formatTotalLOC);
		locData[1].setBlankLine(formatTotalBlank);
		locData[1].setCommentLine(formatTotalComments);

		// Passing null for either list skips the file elements and returns the totals alone.
		if (nonFormatfileLOCList == null || formatfileLOCList == null)
			return locData;

		// Every child of the root is read as a file element, and each needs both a nonFormat and a
		// format child; createXMLData adds no other kind of child.
		List<Element> fileElements = root.getChildren();

		// Both entries of a file get the same name and path and are appended in document order, so
		// index i of the two lists names the same file.
		for (Element e : fileElements) {
			String fileName = e.getAttributeValue(ILOCTag.FILE_NAME);
			String filePath = e.getAttributeValue(ILOCTag.FILE_PATH);
			Element nonFormatElement = e.getChild(ILOCTag.NONFORMATLOC);
			LOCData nonFormatData = new LOCData();
			nonFormatData.setTotalLine(Integer.parseInt(nonFormatElement
					.getAttributeValue(ILOCTag.TOTAL)));
			nonFormatData.setBlankLine(Integer.parseInt(nonFormatElement
					.getAttributeValue(ILOCTag.BLANK)));
			nonFormatData.setCommentLine(Integer.parseInt(nonFormatElement
					.getAttributeValue(ILOCTag.COMMENTS)));
			nonFormatData.setFileName(fileName);
			nonFormatData.setFilePath(filePath);
			nonFormatfileLOCList.add(nonFormatData);

			Element formatElement = e.getChild(ILOCTag.FORMATLOC);
			LOCData formatData = new LOCData();
			formatData.setTotalLine(Integer.parseInt(formatElement
					.getAttributeValue(ILOCTag.TOTAL)));
			formatData.setBlankLine(Integer.parseInt(formatElement
					.getAttributeValue(ILOCTag.BLANK)));
			formatData.setCommentLine(Integer.parseInt(formatElement
					.getAttributeValue(ILOCTag.COMMENTS)));
			formatData.setFileName(fileName);
			formatData.setFilePath(filePath);
			formatfileLOCList.add(formatData);
		}
		return locData;
	}

	/**
	 * Create the XML data file of the given revision.
	 * 
	 * @param nonFormatTotalLOC
	 *            non-formatted totals
	 * @param nonFormatList
	 *            non-formatted data of each file
	 * @param formatTotalLOC
	 *            formatted totals
	 * @param formatList
	 *            formatted data of each file
	 * @param revision
	 */
	public void createXMLData(LOCData nonFormatTotalLOC,
			List<LOCData> nonFormatList, LOCData formatTotalLOC,
			List<LOCData> formatList, long revision)
	{
		// The six totals go on the root as attributes for loadXMLData to read back; formatPara and
		// revision are stored beside them.
		Element root = new Element(ILOCTag.ROOT);
		root.setAttribute(ILOCTag.FORMAT_PARA, formatPara);
		root.setAttribute(ILOCTag.REVISION, Long.toString(revision));
		root.setAttribute(ILOCTag.NONFORMAT_TOTAL_LOC,
				Integer.toString(nonFormatTotalLOC.getTotalLine()));
		root.setAttribute(ILOCTag.FORMAT_TOTAL_LOC,
				Integer.toString(formatTotalLOC.getTotalLine()));
		root.setAttribute(ILOCTag.NONFORMAT_TOTAL_BLANK,
				Integer.toString(nonFormatTotalLOC.getBlankLine()));
		root.setAttribute(ILOCTag.FORMAT_TOTAL_BLANK,
				Integer.toString(formatTotalLOC.getBlankLine()));
		root.setAttribute(ILOCTag.NONFORMAT_TOTAL_COMMENTS,
				Integer.toString(nonFormatTotalLOC.getCommentLine()));
		root.setAttribute(ILOCTag.FORMAT_TOTAL_COMMENTS,
				Integer.toString(formatTotalLOC.getCommentLine()));

		Document doc = new Document(root);
		Iterator<LOCData> nonFormatIte = nonFormatList.iterator();
		Iterator<LOCData> formatIte = formatList.iterator();

		// Entries are paired by position and the loop stops at the shorter list, so extra entries
		// in the longer one are not saved; name and path come from the non-formatted entry.
		while (nonFormatIte.hasNext() && formatIte.hasNext())
			root.addContent(createFileElement(nonFormatIte.next(),
					formatIte.next()));

		Format format = Format.getPrettyFormat(); // 得到漂亮格式
		XMLOutputter outputer = new XMLOutputter(format);
		StringWriter writer = new StringWriter();
		BufferedWriter fwriter = null;
		try {
			String xmlFilePath = getXMLPath(revision + ".xml");
			// FileWriter replaces any earlier file saved for the same revision.
			fwriter = new BufferedWriter(new FileWriter(
					new File(xmlFilePath)));
			outputer.output(doc, writer);
			outputer.output(doc, fwriter);
			fwriter.flush();
			fwriter.close();
		} catch (Exception e) {
			// Any failure, an I/O error included, is rethrown unchecked with the revision number
			// in the message.
			throw new RuntimeException("cannot write the LOC data of revision " + revision, e);
		} finally {
			// Closes the writer when a step threw before the explicit close was reached.
			CloseStreamUtil.close(fwriter);
		}
	}

	/**
	 * Builds the same metadata/_locdata/fileName path that loadXMLData builds inline.
	 */
	private String getXMLPath(String fileName) {
		IPath path = new Path(projectMetadataPath);
		return path.append(LOCDATA).append(fileName).getPathString();
	}

	/**
	 * For a file counted 120/10/30 unformatted and 110/10/25 formatted, this yields a fileData
	 * element with a nonFormat child holding total 120, blank 10, comments 30 and a format child
	 * holding 110, 10, 25.
	 */
	private Element createFileElement(LOCData nonFormatData, LOCData formatData)
	{
		Element e = new Element(ILOCTag.FILE_DATA);
		e.setAttribute(ILOCTag.FILE_NAME, nonFormatData.getFileName());
		e.setAttribute(ILOCTag.FILE_PATH, nonFormatData.getFilePath());
		Element nonFormat = createLOCElement(ILOCTag.NONFORMATLOC,
				nonFormatData.getTotalLine(), nonFormatData.getBlankLine(),
				nonFormatData.getCommentLine());
		e.addContent(nonFormat);
		Element format = createLOCElement(ILOCTag.FORMATLOC,
				formatData.getTotalLine(), formatData.getBlankLine(),
				formatData.getCommentLine());
		e.addContent(format);
		return e;
	}

	/**
	 * Counts are stored as decimal strings so loadXMLData can parse them back with
	 * Integer.parseInt.
	 */
	private Element createLOCElement(String elementName, int total, int blank,
			int comments)
	{
		Element e = new Element(elementName);
		e.setAttribute(ILOCTag.TOTAL, Integer.toString(total));
		e.setAttribute(ILOCTag.BLANK, Integer.toString(blank));
		e.setAttribute(ILOCTag.COMMENTS, Integer.toString(comments));
		return e;
	}

}
