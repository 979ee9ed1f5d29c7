/*
 * Counts total, blank and comment lines of Java-style source read from a file or a string, and
 * adds each result to running totals that getAllLOC returns. Both public entry points feed the
 * same private counter, and the totals keep growing across calls until reset or setLOCData
 * replaces them.
 */
package ntut.csie.jcis.builder.core.internal.support.loc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;

import ntut.csie.jcis.core.util.CloseStreamUtil;

public class LOCCounter {
	LOCData totalLOC = null;

	public LOCCounter() {
		totalLOC = new LOCData();
	}

	public void setLOCData(LOCData data) {
		totalLOC = data;
	}

	public LOCData getAllLOC() {
		return totalLOC;
	}

	public void reset() {
		totalLOC = new LOCData();
	}

	/**
	 * 计算文件的代码行
	 * @param file 需要计数的文件
	 * @return 该文件的代码行统计
	 * @throws FileNotFoundException 
	 */
	public LOCData countFileLOC(File file) throws FileNotFoundException {
		// The reader is opened before counting, so a missing file throws here and leaves the
		// running totals unchanged.
		FileReader reader = new FileReader(file);
		return countLOC(reader, file.getName(), file.getPath());
	}
	
	/**
	 * 计算一段代码行
	 * @param context 需要计数的代码段
	 * @param name 代码来源
	 * @param path 路径名
	 * @return 该代码段的代码行统计
	 */
	public LOCData countStringLOC(String context, String name, String path) {
		StringReader reader = new StringReader(context);
		return countLOC(reader, name, path);
	}
	
	private LOCData countLOC(Reader reader, String fileName, String filePath) {
		LOCData loc = new LOCData();
		loc.setFileName(fileName);
		loc.setFilePath(filePath);
		
		boolean inBlockComment = false;
		int total = 0; int blank = 0; int comments = 0;
		try {
			LineNumberReader lnr = new LineNumberReader(reader);
			String line = null;
			while((line = lnr.readLine()) != null)
			{
				String tmp = line.trim();
				if (tmp.isEmpty()) { blank++; continue; } 
				if(inBlockComment)
				{
					comments++;
					if (tmp.contains("*/")) inBlockComment = false;
					continue;
				}
				else
				{
					if (tmp.startsWith("//")) { comments++; continue; }
					// a block comment closed on its opening line does not continue
					else if (tmp.startsWith("/*")) { comments++; inBlockComment = tmp.indexOf("*/", 2) < 0; continue; }
				}
			}
			// After the last readLine the line number equals the number of lines read, blank and
			// comment lines included.
			total = lnr.getLineNumber();
			lnr.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + filePath, e);
		} finally {
			CloseStreamUtil.close(reader);
		}
		
		loc.setBlankLine(blank);
		loc.setCommentLine(comments);
		loc.setTotalLine(total);
		
		totalLOC.setTotalLine(totalLOC.getTotalLine() + total);
		totalLOC.setCommentLine(totalLOC.getCommentLine() + comments);
		totalLOC.setBlankLine(totalLOC.getBlankLine() + blank);
		
		return loc;
	}
}
