package ntut.csie.jcis.builder.core.internal;

import ntut.csie.jcis.builder.exception.BuilderException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * run and setPreferenceStore do nothing, so this builder yields no report. It only supplies its
 * name and the tag and file names below.
 */
public class PPQABuilder extends AbstractBuilder {
	private static Log log = LogFactory.getLog(PPQABuilder.class);
	private static final long serialVersionUID = 4556074145559723313L;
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
	
	public final static String XML_RESULT_FILE="PPQA.xml";
	
	public PPQABuilder() {
		super();
	}
	
	@Override
	public void run() throws BuilderException {
	}
	
	@Override
	public void setPreferenceStore() {
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	

}
