package ntut.csie.jcis.builder.core.internal;

import ntut.csie.jcis.builder.exception.BuilderException;

/**
 * Registered under the name "TaskBoard". The public constants are the result and chart file names,
 * kept for use by other classes.
 */
public class TaskBoardBuilder extends AbstractBuilder
{
	private static final long serialVersionUID = 1026105528785584410L;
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
	 * Task status codes run in order: 0 for not checked out, 1 for checked out, 2 for done.
	 */
	private final int NOT_CHECKED_OUT_STATUS = 0;
	private final int CHECKED_OUT_STATUS = 1;
	private final int DONE_STATUS = 2;
	
	/**
	 * Does nothing, so a run adds no success or failure entries to the report.
	 */
	public void run() throws BuilderException {
			
	}
	
	/**
	 * Empty, so this builder never sets a preference store of its own.
	 */
	public void setPreferenceStore()
    {
		
    }

	
	public String getName()
	{
		return this.NAME;
	}
}
