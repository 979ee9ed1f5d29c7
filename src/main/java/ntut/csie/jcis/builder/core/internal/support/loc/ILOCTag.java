/*
 * Tag and attribute names of the per-revision LOC XML files that LOCBuilderDataHandler writes and
 * reads back.
 */
package ntut.csie.jcis.builder.core.internal.support.loc;

public interface ILOCTag {
	/**
	 * Root element; the entries from FORMAT_PARA through REVISION name its attributes.
	 */
	public static final String ROOT = "LOCBuilderData";
	public static final String FORMAT_PARA = "formatPara";
	public static final String NONFORMAT_TOTAL_LOC = "nonFormatTotalLOC";
	public static final String FORMAT_TOTAL_LOC = "formatTotalLOC";
	public static final String NONFORMAT_TOTAL_BLANK = "nonFormatTotalBlank";
	public static final String FORMAT_TOTAL_BLANK = "formatTotalBlank";
	public static final String NONFORMAT_TOTAL_COMMENTS = "nonFormatTotalComments";
	public static final String FORMAT_TOTAL_COMMENTS = "formatTotalComments";
	public static final String REVISION = "revision";
	/**
	 * One fileData element per source file, carrying FILE_NAME and FILE_PATH attributes and two
	 * children named by NONFORMATLOC and FORMATLOC.
	 */
	public static final String FILE_DATA = "fileData";
	public static final String FILE_NAME = "name";
	public static final String FILE_PATH = "path";
	public static final String NONFORMATLOC = "nonFormat";
	public static final String FORMATLOC = "format";
	/**
	 * Attributes carried by each of those two children.
	 */
	public static final String TOTAL = "total";
	public static final String BLANK = "blank";
	public static final String COMMENTS = "comments";

}
