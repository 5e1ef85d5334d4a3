/*
 * Lazily created singleton holding every server endpoint URL, all built from one base server
 * address and one API key. Callers such as HBWebServices read the public URL fields directly, so
 * initServicesUrl must run before any request is built. Most URLs use the rest base; one uses the
 * service base.
 */
package au.com.LorlaRa.LiveProject.Service;

public class ServicesManager {
	// All URLs stay null until initServicesUrl is called
	private String PRODUCTION_SERVER;
	private String API_KEY;

	private String APPLICATION_URL;
	private String POST_URL;

	public String LOGIN_URL;
	public String RESET_PASS_URL;
	public String CHANGE_PASS_URL;
	public String GET_PROJECTS_URL;
	public String GET_USERS_URL;
	public String GET_ACTIVITIES_URL;
	public String GET_TASKS_URL;
	public String POST_ACTIVITY_URL;
	
	public String POST_COMMENT_URL;
	public String REGISTER_GCM_URL;
	public String UPDATE_READ_TASK_URL;
	
	
	
	public String GET_BAGS_URL;
	public String GET_BAG_ACTIVITY_URL;
	public String POST_BAG_URL;
	
	
	// ToDo List
	public String GET_CHECKLIST_AND_DETAIL_URL;
	public String UPDATE_TODO_STATUS;

	private static ServicesManager instance = null;

	/**
	 * Creates the instance on first call, and later callers share it, so URLs set once through
	 * initServicesUrl are seen everywhere.
	 */
	public static ServicesManager getInstance() {
		if (instance == null) {
			instance = new ServicesManager();
		}
		return instance;
	}

	/**
	 * server is joined straight to the path, so it must end with '/'. Given server S and key K,
	 * LOGIN_URL becomes S + "api/live/rest?api_key=" + K + "&method=Users_login". A later call
	 * rebuilds every URL from the new values.
	 */
	public void initServicesUrl(String server, String apiKey) {
		PRODUCTION_SERVER = server;
		API_KEY = apiKey;
		APPLICATION_URL = PRODUCTION_SERVER + "api/live/rest?api_key="
				+ API_KEY + "&method=";
		POST_URL = PRODUCTION_SERVER + "api/live/service?api_key="
				+ API_KEY + "&method=";
		LOGIN_URL = APPLICATION_URL + "Users_login";
		RESET_PASS_URL = APPLICATION_URL
				+ "Users_resetPassword";
		CHANGE_PASS_URL = APPLICATION_URL
				+ "Users_changePassword";
		GET_PROJECTS_URL = APPLICATION_URL
				+ "Projects_getAllProjectsOfCompanyV2";
		GET_USERS_URL = APPLICATION_URL
				+ "Users_getAllUsersOfCompany";
		GET_ACTIVITIES_URL = APPLICATION_URL + "Activity_getAllActivityOfTasksV3";
		GET_TASKS_URL = APPLICATION_URL
				+ "Tasks_getAllTasksOfProjectV2";
		POST_ACTIVITY_URL = APPLICATION_URL + "Activity_PostActivity";
		
		// This is the only URL built on POST_URL, the service base, rather than the rest base.
		POST_COMMENT_URL = POST_URL + "Activity_PostComment";
		REGISTER_GCM_URL = APPLICATION_URL + "Users_registerDeviceAndroid";
		UPDATE_READ_TASK_URL = APPLICATION_URL + "Activity_readComment";
		
		
		GET_BAGS_URL = APPLICATION_URL + "Activity_getAllBagByTaskId";
		GET_BAG_ACTIVITY_URL = APPLICATION_URL +  "Activity_getAllBagByBagId";
		POST_BAG_URL = APPLICATION_URL + "Activity_addHazibagActivity";
		
		GET_CHECKLIST_AND_DETAIL_URL=APPLICATION_URL+"Checklist_getAllChecklistsByTaskIDV2";
		UPDATE_TODO_STATUS=APPLICATION_URL+"Checklist_updateTodosByIDV2";
		
	
	}

}
