/*
 * Classifies each top-level test of a JUnit suite run as good or bad news. process lists the
 * toString names of the suite's direct tests. It moves names found among the TestResult's errors,
 * then its failures, into bad news and turns every name left into good news; the accessors return
 * the collected arrays. The runner supplies the execution time string for every news item.
 */
package ntut.csie.jcis.builder.core.internal.support.report;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import ntut.csie.jcis.builder.core.internal.support.junit.TimedTestRunner;
import ntut.csie.jcis.core.util.DateUtil;
import ntut.csie.jcis.core.util.SystemOut;
import ntut.testingspace.predicate.INews;
import ntut.testingspace.predicate.imp.BasicNews;

public class TestResultParser implements IResultParser {
	private TestSuite m_testSuite = null;
	private TimedTestRunner m_runner = null;
	private TestResult m_testResult = null;
	
	private List m_badNews = new ArrayList();
	private List m_goodNews = new ArrayList();
	private String m_packageName = "";
				
	public TestResultParser(
			String aPackageName,
			TestSuite aTestSuite,
			TimedTestRunner aRunner,
			TestResult aResult){
		this.m_packageName = aPackageName;
		this.m_testSuite = aTestSuite;
		this.m_runner = aRunner;
		this.m_testResult = aResult;
		// The constructor dereferences the suite, result and runner at once, so none of them may
		// be null.
		SystemOut.println("Test Suite = "+m_testSuite.getName());
		SystemOut.println("wasSuccessful = "+m_testResult.wasSuccessful());
		SystemOut.println("run cnt = "+m_testResult.runCount());
		SystemOut.println("err cnt = "+m_testResult.errorCount());
		SystemOut.println("failure cnt = "+m_testResult.failureCount());
		SystemOut.println("Time = "+m_runner.getTime());
	}
	
	public void process() {
		int cnt = 0;
		Vector theTestMethodsList = new Vector();
		Test theTest = null;
		// 取得要測試的 Test Method 列表
		Enumeration theTests = m_testSuite.tests();
		// Only direct children are listed. A failure in a test inside a nested suite matches no
		// entry, and the nested suite's own name stays in the list and becomes good news.
		while(theTests.hasMoreElements()){
			Test theTestMethod = (Test)theTests.nextElement();
			SystemOut.println("Test Method toString = "+theTestMethod.toString());
			theTestMethodsList.addElement(theTestMethod.toString());
		}
		
		
		// BadNews
		for(Enumeration theErrors = m_testResult.errors();theErrors.hasMoreElements();){
			cnt++;
			TestFailure theErr = (TestFailure)theErrors.nextElement();
			theTest = theErr.failedTest();
			SystemOut.println(cnt + ": err Test ="+theTest.toString());
			INews theNews = packBadNews(this.m_packageName, m_testSuite.getName(), 
					             theTest.toString(),theErr,m_runner.elapsedTimeAsString());
			// 當有同名字在 Test Method List 時只呼叫一次
			if(theTestMethodsList.contains(theTest.toString())){
				theTestMethodsList.remove(theTest.toString());
				m_badNews.add(theNews);
			}
		}
		
		cnt=0;
		for(Enumeration theFailures = m_testResult.failures();theFailures.hasMoreElements();){
			cnt++;
			TestFailure theFailure = (TestFailure)theFailures.nextElement();
			theTest = theFailure.failedTest();
			SystemOut.println(cnt + ": fail Test ="+theTest.toString());
			INews theNews = packBadNews(this.m_packageName, m_testSuite.getName(), 
					theTest.toString(),theFailure,m_runner.elapsedTimeAsString());

			// 當有同名字在 Test Method List 時只呼叫一次
			if(theTestMethodsList.contains(theTest.toString())){
				theTestMethodsList.remove(theTest.toString());
				m_badNews.add(theNews);
			}
		}
		
		// GoodNews
		for(int i=0;i<theTestMethodsList.size();i++){
			INews theNews = packGoodNews(this.m_packageName, m_testSuite.getName(), 
					(String)theTestMethodsList.get(i),m_runner.elapsedTimeAsString());
			m_goodNews.add(theNews);
		}
	}

	public INews[] getGoodNews() {
		return (INews[])m_goodNews.toArray(new INews[m_goodNews.size()]);
	}

	public INews[] getBadNews() {
		return (INews[])m_badNews.toArray(new INews[m_badNews.size()]);
	}
	private INews packBadNews(String aPackageName, String aClassName, String aMethodName, 
			TestFailure aTestFailure,String aExecuteTime) {
		INews theNews = new BasicNews();
		theNews.setSource(this);
		// The exception text and the exceptionMsg entry both hold the failure's toString, and
		// tracePath holds its stack trace; className is the suite's name, not the test's class.
		theNews.setException(aTestFailure.toString());
		
		theNews.put("builderName", "test");
		theNews.put("packageName", new String(aPackageName));
		theNews.put("className", new String(aClassName));
		theNews.put("methodName", getMethodName(aMethodName));
		theNews.put("happenTime", DateUtil.getNow());
		theNews.put("executeTime", aExecuteTime);
		theNews.put("exceptionMsg",aTestFailure.toString());
		theNews.put("tracePath", aTestFailure.trace());
		return theNews;
	}
	
	private INews packGoodNews(String aPackageName, String aClassName, String aMethodName,String aExecuteTime) {
		INews theNews = new BasicNews();
		theNews.setSource(this);
		theNews.setException("");
		
		theNews.put("builderName", "test");
		theNews.put("packageName", new String(aPackageName));
		theNews.put("className", new String(aClassName));
		theNews.put("methodName", getMethodName(aMethodName));
		theNews.put("happenTime", DateUtil.getNow());
		theNews.put("executeTime", aExecuteTime);
		theNews.put("exceptionMsg","");
		theNews.put("tracePath", "");
		return theNews;
	}

	/**
	 * Keeps the text before the first '(', so "testAdd(FooTest)" becomes "testAdd". A name without
	 * '(', such as a nested suite's, is kept whole.
	 */
	private String getMethodName(String aFullString){
		if (aFullString.indexOf('(') < 0)
			return aFullString;
		return aFullString.substring(0,aFullString.indexOf('('));
	}
}
