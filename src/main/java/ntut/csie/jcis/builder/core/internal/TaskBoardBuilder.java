/*
 * Declares the file names, XML tag names and status codes of a task board report, and supplies the
 * builder's name and preference store. Its run method performs no work. setPreferenceStore
 * resolves four report locations from the builder's id, class path, name and project, and installs
 * them only if every lookup succeeds.
 */
package ntut.csie.jcis.builder.core.internal;

import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

public class TaskBoardBuilder extends AbstractBuilder
{
	private static final long serialVersionUID = 1026105528785584410L;
	/**
	 * Public, so the XML result and the two burn-down chart images can be referenced by file name
	 * outside this class.
	 */
	public static final String XML_RESULT_FILE = "TaskBoard.xml";
	public static final String STORY_CHART_FILE = "StoryBurnDown.png";
	public static final String TASK_CHART_FILE = "TaskBurnDown.png";
	
	private final String NAME = "TaskBoard";
	private final String STORY_CHART_LINK_TAG = "StoryChartLink";
	private final String TASK_CHART_LINK_TAG = "TaskChartLink";
	private final String GOAL_TAG = "Goal";
	private final String CREATE_TIME_TAG = "CreateTime";
	private final String CHART_DATA_TAG = "ChartData";
	private final String INITIAL_POINT_TAG = "InitialStoryPoint";
	private final String POINT_TAG = "StoryPoint";
	private final String INITIAL_TASK_POINT_TAG = "InitialTaskStoryPoint";
	private final String POINT_TASK_TAG = "TaskStoryPoint";
	private final String DATA_TAG = "Data";
	private final String STORY_TAG = "Story";
	private final String TASK_TAG = "Task";
	private final String STORIES_TAG = "Stories";
	private final String TASKS_TAG = "Tasks";
	private final String NAME_TAG = "Name";
	private final String IMPORTANCE_TAG = "Importance";
	private final String ESTIMATION_TAG = "Estimation";
	private final String NOTE_TAG = "Note";
	private final String ISSUE_LINK_TAG = "IssueLink";
	private final String STATUS_TAG = "Status";
	private final String ITS_STATUS_TAG = "ITSStatus";
	private final String HANDLER_TAG = "Handler";
	
	/**
	 * Three distinct codes, 0, 1 and 2; each must stay unique so the states can be told apart.
	 */
	private final int NOT_CHECKED_OUT_STATUS = 0;
	private final int CHECKED_OUT_STATUS = 1;
	private final int DONE_STATUS = 2;
	
	/**
	 * Returns immediately: it writes no report and throws no BuilderException.
	 */
	public void run() throws BuilderException {
			
	}
	
	/**
	 * The report and derived folders and URLs come from the builder entry.
	 */
	public void setPreferenceStore()
    {
		// Each lookup result goes straight into the store. If any lookup throws, the trace is
		// printed and setPreferenceStore(IPreferenceStore) is never called.
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try
		{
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
			setPreferenceStore(thePreferenceStore);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

	
	/**
	 * Returns "TaskBoard", the builder name passed into each preference lookup above.
	 */
	public String getName()
	{
		return this.NAME;
	}
}
