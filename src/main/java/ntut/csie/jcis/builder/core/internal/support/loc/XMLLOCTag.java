/*
 * Element names of the report that XMLLOCReport writes, grouped by the section each belongs to.
 */
package ntut.csie.jcis.builder.core.internal.support.loc;

public interface XMLLOCTag {
	/**
	 * Builder_data and its children; BUILDER_ENVIRONMENT, though listed here, is written under
	 * Project_data.
	 */
	final static String BUILD_DATA = "Builder_data";
	final static String START_TIME =  "Start_Time";
	final static String END_TIME =  "End_Time";
	final static String DIFF_TIME = "Diff_Time";
	final static String CHART_PATH = "ChartPath";
	final static String CODE_FORMAT_STYLE = "Code_Format_Style";
	final static String BUILDER_ENVIRONMENT = "Builder_Environment";
	
	/**
	 * Project_data and its count elements, non-formatted first, then formatted ones, which appear
	 * only when formatted totals exist.
	 */
	final static String PROJECT_DATA = "Project_data";
	final static String PROJECT_NAME = "Project_Name";
	final static String NON_FORMAT_TOTALLINES = "Non_Formatted_Total_Lines";
	final static String NON_FORMAT_TOTAL_NCLOC = "Non_Formatted_Total_NCLOC";
	final static String NON_FORMAT_TOTAL_COMMENTLINES = "Non_Formatted_Total_Comment_Lines";
	final static String NON_FORMAT_TOTAL_BLANKLINES = "Non_Formatted_Total_Blank_Lines";
	final static String FORMAT_TOTALLINES = "Formatted_Total_Lines";
	final static String FORMAT_TOTAL_NCLOC = "Formatted_Total_NCLOC";
	final static String FORMAT_TOTAL_COMMENTLINES = "Formatted_Total_Comment_Lines";
	final static String FORMAT_TOTAL_BLANKLINES = "Formatted_Total_Blank_Lines";
	
	/**
	 * Ratios of formatted to non-formatted counts, written last in Project_data.
	 */
	final static String TOTAL_LINE_PERCENTAGE = "tLine_percentage";
	final static String NCLOC_PERCENTAGE = "NCLOC_percentage";
	final static String TOTAL_COMMENT_PERCENTAGE = "tLOComm_percentage";
	final static String TOTAL_BLANK_PERCENTAGE = "tLOB_percentage";
}
