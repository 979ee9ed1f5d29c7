package ntut.csie.jcis.builder.core.internal.support.loc;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Line counts of one file or of a total. Code lines are derived as total minus blank minus comment
 * lines.
 */
public class LOCData {
	private int totalLine; //Total lines of code
	private int blankLine; //Number of blank lines of code
	private int commentLine; //Number of comment lines of code
	private String pctFormat = "0.00%";
	private NumberFormat formater = null;
	
	private String filePath = "";
	private String fileName = "";
	
	/**
	 * Percentages use two decimals, for example 0.1234 gives "12.34%".
	 */
	public LOCData() {super(); commentLine = 0; blankLine = 0; totalLine = 0; formater = new DecimalFormat(pctFormat); }
	public LOCData(int total, int blank, int comments) { 
		totalLine = total; blankLine = blank; commentLine = comments; 
		formater = new DecimalFormat(pctFormat); 
	}
	
	//@ ensures \result == filePath;
	public String getFilePath() { return filePath; }
	//@ ensures filePath == path;
	public void setFilePath(String path) { filePath = path; }
	//@ ensures \result == fileName;
	public String getFileName() { return fileName; }
	//@ ensures fileName == name;
	public void setFileName(String name) { fileName = name; }
	//@ ensures \result == totalLine;
	public int getTotalLine() { return totalLine; }
	//@ ensures totalLine == line;
	public void setTotalLine(int line) { totalLine = line; }
	//@ ensures \result == blankLine;
	public int getBlankLine() { return blankLine; }
	//@ ensures blankLine == line;
	public void setBlankLine(int line) { blankLine = line; }
	//@ ensures \result == commentLine;
	public int getCommentLine() { return commentLine; }
	//@ ensures \result == totalLine - blankLine - commentLine;
	public int getCodeLine() { return totalLine - blankLine - commentLine; }
	//@ ensures commentLine == line;
	public void setCommentLine(int line) { commentLine = line; }
	/**
	 * Get the percentage of comments lines of code generated. 
	 * @return the comments % of total lines code generated, 
	 * return 0% if the total lines of code is zero
	 */
	public String getCommentsPct() 
	{ 
		double pct = 0.0;
		// Example: 5 comment lines out of 20 gives "25.00%".
		if (totalLine != 0) pct = (double)commentLine/totalLine;
		return formater.format(pct); 
	}
	/**
	 * Get the percentage of blank lines of code generated. 
	 * @return the blank % of total lines code generated
	 * @return 0% if the total lines of code is zero
	 */
	public String getBlanksPct() 
	{ 
		double pct = 0.0;
		if (totalLine != 0) pct = (double)blankLine/totalLine;
		return formater.format(pct); 
	}
	/**
	 * Get the percentage of code lines of code generated. 
	 * @return the code % of total lines code generated
	 * @return 0% if the total lines of code is zero
	 */
	public String getCodePct()
	{
		int code = getCodeLine();
		double pct = 0.0;
		if (totalLine != 0) pct = (double)code/totalLine;
		return formater.format(pct);
	}
	
	/**
	 * Named equal, not equals, so it does not override Object.equals. List.contains and hash
	 * collections do not use it.
	 */
	public boolean equal(LOCData data)
	{
		if (data == null) return false; 
		else
		{
			if (data.getFileName().equals(fileName) && data.getFilePath().equals(filePath) && 
				data.getTotalLine() == totalLine && data.getBlankLine() == blankLine && 
				data.getCommentLine() == commentLine)
				return true;
		}
		return false;
	}
	
}
