package ntut.csie.jcis.resource.core.util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import ntut.csie.jcis.core.util.XmlFileUtil;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.ResourceException;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Reads the builder entries of <project>/_metadata/builder.xml:
 * <builders> of <builder id=".." class=".."> with <reportFolder>, <reportURL>,
 * <derivedReportFolder>, <derivedReportURL>, <newshawk>, <environment> and
 * <preference key=".." value=".."/> children. The entry used is the one whose id and class
 * match; when there is none, or the file cannot be read: ResourceException.
 * A missing text child reads as "".
 */
public class ProjectBuilderUtil {
	private static final String BUILDER_FILE = "_metadata" + File.separator + "builder.xml";
	private static final String DEFAULT_NEWSHAWK = "ntut.testingspace.predicate.imp.BasicNewshawk";

	public static String getReportFolder(String aId, String aClassPath,
			String aBuilderName, IProject aProject) {
		return getChildText(getBuilder(aId, aClassPath, aProject), "reportFolder");
	}

	public static String getReportURL(String aId, String aClassPath,
			String aBuilderName, IProject aProject) {
		return getChildText(getBuilder(aId, aClassPath, aProject), "reportURL");
	}

	public static String getDerivedReportFolder(String aId, String aClassPath,
			String aBuilderName, IProject aProject) {
		return getChildText(getBuilder(aId, aClassPath, aProject), "derivedReportFolder");
	}

	public static String getDerivedReportURL(String aId, String aClassPath,
			String aBuilderName, IProject aProject) {
		return getChildText(getBuilder(aId, aClassPath, aProject), "derivedReportURL");
	}

	/**
	 * The class name of the entry's newshawk, or BasicNewshawk when it names none.
	 */
	public static String getNewShawkURL(String aId, String aClassPath,
			String aBuilderName, IProject aProject) {
		String theNewshawk = getChildText(getBuilder(aId, aClassPath, aProject), "newshawk");
		if (theNewshawk.equals(""))
			return DEFAULT_NEWSHAWK;
		return theNewshawk;
	}

	/**
	 * The value of the preference aKey; null when the entry does not list it.
	 */
	public static String getPreferenceByKey(String aId, String aClassPath,
			IProject aProject, String aKey) {
		return getProjectBuilderPreference(aProject, aClassPath, aId).get(aKey);
	}

	/**
	 * Every preference of the entry, key to value, in file order.
	 */
	public static Map<String, String> getProjectBuilderPreference(
			IProject aProject, String aClassPath, String aId) {
		Map<String, String> thePreferences = new LinkedHashMap<String, String>();
		for (Object theChild : getBuilder(aId, aClassPath, aProject).getChildren("preference")) {
			Element thePreference = (Element) theChild;
			thePreferences.put(thePreference.getAttributeValue("key"),
					thePreference.getAttributeValue("value"));
		}
		return thePreferences;
	}

	/**
	 * The entry's environment, or the system property os.name when it names none.
	 */
	public static ProjectBuilderEnvironment getProjectBuilderEnvironment(
			IProject aProject, String aClassPath, String aId) {
		String thePlatform = getChildText(getBuilder(aId, aClassPath, aProject), "environment");
		if (thePlatform.equals(""))
			thePlatform = System.getProperty("os.name");
		return new ProjectBuilderEnvironment(thePlatform);
	}

	private static String getChildText(Element aBuilder, String aName) {
		String theText = aBuilder.getChildTextTrim(aName);
		if (theText == null)
			return "";
		return theText;
	}

	private static Element getBuilder(String aId, String aClassPath, IProject aProject) {
		File theFile = new File(aProject.getFullPath().getPathString(), BUILDER_FILE);
		Document theDocument;
		try {
			theDocument = XmlFileUtil.LoadXmlFile(theFile.getPath());
		} catch (Exception e) {
			throw new ResourceException("Cannot read builder file: " + theFile.getPath(), e);
		}
		for (Object theChild : theDocument.getRootElement().getChildren("builder")) {
			Element theBuilder = (Element) theChild;
			if (StringUtils.equals(aId, theBuilder.getAttributeValue("id"))
					&& StringUtils.equals(aClassPath, theBuilder.getAttributeValue("class")))
				return theBuilder;
		}
		throw new ResourceException("No builder with id [" + aId + "] and class ["
				+ aClassPath + "] in " + theFile.getPath());
	}
}
