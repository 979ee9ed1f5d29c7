/*
 * Publishes report and derived-resource locations for a builder named PPQA. setPreferenceStore
 * builds a new store from four ProjectBuilderUtil lookups and installs it on the builder. Each
 * lookup is keyed by the builder ID, the builder class path, NAME and the project.
 */
package ntut.csie.jcis.builder.core.internal;

import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * run does nothing, so the report holds no entries. setPreferenceStore reads the report and derived
 * folders and URLs from the builder entry. It supplies its name and the tag and file names below.
 */
public class PPQABuilder extends AbstractBuilder {
	private static Log log = LogFactory.getLog(PPQABuilder.class);
	private static final long serialVersionUID = 4556074145559723313L;
	/**
	 * Returned by getName, and so used as the builder name in every lookup.
	 */
	private final String NAME="PPQA";
	
	private final String RESULT_FOLDER = "Result";
	private final String COUNT_TAG = "Count";
	private final String BUILDER_TAG="Builder";
	private final String NAME_TAG="Name";
	private final String PROJECT_TAG="ProjectName";
	private final String RULE_NUMS_TAG="RuleNums";
	private final String TOTAL_NUMS_TAG="TotalNums";
	private final String CATEGORY_TAG="Category";
	
	public final static String LINK_JSP_TAG="JSPLink"; // get attr
	public final static String LINK_TAG="Link"; // set attr path
	public final static String INDEX_ATTR="index"; // set attr id
	
	/**
	 * Public result file name, kept alongside the public tag and attribute names above.
	 */
	public final static String XML_RESULT_FILE="PPQA.xml";
	
	public PPQABuilder() {
		super();
	}
	
	@Override
	public void run() throws BuilderException {
	}
	
	@Override
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try {
			String id = m_builderID;
			String builderName = getName();
			String classPath = getBuilderClassPath();
			IProject project = getProject();
			thePreferenceStore.setReportFolder(
				ProjectBuilderUtil.getReportFolder(id, classPath, builderName, project));
			thePreferenceStore.setReportUrl(
				ProjectBuilderUtil.getReportURL(id, classPath, builderName, project));
			thePreferenceStore.setDerivedResourceFolder(
				ProjectBuilderUtil.getDerivedReportFolder(id, classPath, builderName, project));
			thePreferenceStore.setDerivedResourceUrl(
				ProjectBuilderUtil.getDerivedReportURL(id, classPath, builderName, project));
			// Reached only if all four lookups succeed. On an exception the message is printed, no
			// store is installed and nothing is added to the report.
			setPreferenceStore(thePreferenceStore);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	

}
