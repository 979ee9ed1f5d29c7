package ntut.csie.jcis.builder.core.internal.support.junit;

import junit.framework.Test;
import junit.framework.TestResult;
import junit.textui.TestRunner;

import ntut.csie.jcis.core.util.DateUtil;

/**
 * A specialized version of the TestRunner that records the running time
 * of the test suite.
 */
public class TimedTestRunner extends TestRunner {
	/**
	 * Milliseconds taken by the most recent doRun; stays 0 until a run has happened.
	 */
	private long m_runTime= 0;

	/**
	 * Times only test.run. The pause for wait comes after endTime, so time spent waiting for the
	 * user is not counted.
	 */
	public TestResult doRun(Test test, boolean wait) {
		 TestResult result= createTestResult();
		long startTime= System.currentTimeMillis();
		test.run(result);
		long endTime= System.currentTimeMillis();
		// Wall-clock difference, overwritten on every run rather than summed.
		m_runTime = endTime - startTime;
		pause(wait);
		return result;
	}

	public long getTime() {
		return m_runTime;
	}

	public String elapsedTimeAsString() {
		return DateUtil.formatTime(m_runTime);
	}
}
