/*
 * Turns the exit result of one compile into report news items: process files the outcome as a
 * single good or bad INews, and getGoodNews and getBadNews return the collected items as arrays.
 * The package, class, result, compiler output and execution time are all fixed by the constructor.
 */
package ntut.csie.jcis.builder.core.internal.support.report;

import java.util.ArrayList;
import java.util.List;

import ntut.csie.jcis.core.util.DateUtil;
import ntut.testingspace.predicate.INews;
import ntut.testingspace.predicate.imp.BasicNews;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompileResultParser implements IResultParser {
	private int    m_result = -1;
	private String m_outputString = "";
	
	private List m_badNews = new ArrayList();
	private List m_goodNews = new ArrayList();
	private String m_className = "";
	private String m_packageName = "";
	private String m_executeTime = "";
	private Log log = LogFactory.getLog(CompileResultParser.class);
				
	public CompileResultParser(
			String aPackageName,
			String aClassName,
			int aResult,
			String aOutputString,
			String aExecuteTime){
		this.m_packageName  = aPackageName;
		this.m_className    = aClassName;
		this.m_result       = aResult;
		this.m_outputString = aOutputString;
		this.m_executeTime  = aExecuteTime;
	}
	
	public void process() {
		INews theNews = null;
		// Result 0 gives one good news item, and 1 through 4 give one bad news item carrying the
		// compiler output as its exception. Any other value, including the field's initial -1,
		// adds nothing. Each call appends, so calling process twice reports the outcome twice.
		if(m_result==0){
			// 沒有 Compile Error 情況下
			// GoodNews
			theNews = packGoodNews(this.m_packageName, this.m_className, this.m_executeTime);
			m_goodNews.add(theNews);
		} else if((m_result==1)||(m_result==2)||(m_result==3)||(m_result==4)) {
			// 測試時編譯出來錯誤
			// BadNews
			log.debug("****************Compile ERROR "+this.m_className+"***************\n" +
					"outputString = " + m_outputString + "\n" + 
					"******************************************************************\n");
			theNews = packBadNews(this.m_packageName, this.m_className, 
					          this.m_executeTime, this.m_outputString);
			m_badNews.add(theNews);
		}
	}

	public INews[] getGoodNews() {
		// Returns a fresh array on each call; it is empty until process has added news.
		return (INews[])m_goodNews.toArray(new INews[m_goodNews.size()]);
	}

	public INews[] getBadNews() {
		return (INews[])m_badNews.toArray(new INews[m_badNews.size()]);
	}

	private INews packBadNews(String aPackageName, String aClassName,String aExecuteTime, 
			                  String aExceptionMessage) {
		INews theNews = new BasicNews();
		theNews.setSource(this);
		theNews.setException(aExceptionMessage);
		
		// happenTime is taken when the news is packed, while executeTime is the string passed to
		// the constructor; tracePath is always empty for compile news.
		theNews.put("builderName", "compile");
		theNews.put("packageName", new String(aPackageName));
		theNews.put("className", new String(aClassName));
		theNews.put("happenTime", DateUtil.getNow());
		theNews.put("executeTime", aExecuteTime);
		theNews.put("exceptionMsg",aExceptionMessage);
		theNews.put("tracePath", "");

		return theNews;
	}
	
	private INews packGoodNews(String aPackageName, String aClassName,String aExecuteTime) {
		INews theNews = new BasicNews();
		theNews.setSource(this);
		theNews.setException("");
		
		theNews.put("builderName", "compile");
		theNews.put("packageName", new String(aPackageName));
		theNews.put("className", new String(aClassName));
		theNews.put("happenTime", DateUtil.getNow());
		theNews.put("executeTime", aExecuteTime);
		theNews.put("exceptionMsg","");
		theNews.put("tracePath", "");
		return theNews;
	}
}
