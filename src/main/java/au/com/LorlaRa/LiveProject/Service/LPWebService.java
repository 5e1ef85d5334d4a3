/*
 * Synchronous HTTP client for the app's backend. Each static method checks connectivity, posts a
 * multipart form (or, for projects, a hand-built JSON string) to a URL taken from ServicesManager,
 * then parses the JSON reply and turns the server's error field into an int status. 10 means
 * success and 10001 means no network. Paged fetches split the work between a driver
 * (getAllProjects, getAllTasks) and a per-page worker (getProjects, getTasks); these share static
 * page counters and the static arrayProjects and arrayTasks lists, so the driver must reset the
 * counter and list before page 1. Results go to the database adapters and LPPreferences only after
 * every page succeeds, and any exception is printed and leaves the default 10002 or the code
 * already parsed.
 */
package au.com.LorlaRa.LiveProject.Service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Database.ActivityAdapter;
import au.com.LorlaRa.LiveProject.Database.ProjectAdapter;
import au.com.LorlaRa.LiveProject.Database.TaskAdapter;
import au.com.LorlaRa.LiveProject.Database.UserAdapter;
import au.com.LorlaRa.LiveProject.Manager.UserManager;
import au.com.LorlaRa.LiveProject.Object.Attachment;
import au.com.LorlaRa.LiveProject.Object.Project;
import au.com.LorlaRa.LiveProject.Object.ProjectActivity;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.Object.TaskComment;
import au.com.LorlaRa.LiveProject.Object.User;
import au.com.LorlaRa.LiveProject.Util.Constant;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.LPPreferences;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the counters, lists and flag below are shared by every caller in the
 * process.
 */
public class LPWebService extends BaseService {

    /**
     * Page cursor for project paging. getAllProjects sets it to 1 and advances it, and getProjects
     * reads this field, not its currentPage argument, to decide whether to reset arrayProjects and
     * read totalPage.
     */
    private static int currentProjectPage;
    /**
     * Total project pages reported on page 1; keeps its previous value if the page-1 reply has no
     * totalPage field.
     */
    private static int totalProjectPage;

    /**
     * Task paging counterparts, used the same way by getAllTasks and getTasks, except that
     * getTasks requires totalPage on page 1, so a reply without it does not report 10.
     */
    private static int currentTaskPage;
    private static int totalTaskPage;

	/**
	 * Request code handed to the Play services error dialog so the hosting Activity can match the
	 * result it gets back.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Accumulator filled page by page by getProjects; after a full successful sync getAllProjects
     * replaces it with the list reloaded from ProjectAdapter.
     */
    public static ArrayList<Project> arrayProjects;
    /**
     * Accumulator for getTasks; getAllTasks creates a fresh list before page 1, and getTasks only
     * appends, so it must be non-null before getTasks runs.
     */
    public static ArrayList<Task> arrayTasks;
	/**
	 * True while getActivities has a request in flight; its finally block clears it on every exit
	 * after the network check.
	 */
	public static boolean isGettingActivity = false;

	/**
	 * Returns true only when Play services reports SUCCESS. For a user-recoverable error it shows
	 * the resolution dialog, which casts context to Activity, so that branch needs an Activity
	 * context; unrecoverable errors are only logged, and both cases return false.
	 */
	public static boolean checkPlayServices(Context context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, ((Activity) context), PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Ulti.log("This device is not supported.");
			}
			return false;
		}
		return true;
	}

    /**
     * Reads a field as text, mapping both a missing field (JSONException) and the literal text
     * "null" to an empty string, so callers never get null back.
     */
    public static String getTextFromJson(JSONObject json, String field) {
        String result = "";
        try {
            result = json.getString(field);
            if (result.equals("null")) {
                result = "";
            }
        } catch (JSONException e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Registers (act == 1) or unregisters (any other act) this device's push id for the current
     * user. Returns 10 when the server's error field is 1000, 10001 when offline, otherwise 10002.
     * The current user is read before the network check, so a user must already be logged in.
     */
    public static int registerToServer(Context context, String deviceID, int act) {
        int error = 10002;

        String deviceName = Ulti.getDeviceName();
        long userID = UserManager.getInstance().getCurrentUser().getUserId();

        if (!Ulti.isNetworkAvailable(context)) {
            return 10001;
        }

        String url = ServicesManager.getInstance().REGISTER_GCM_URL;

        HttpClient client = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);

        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            multipartEntity.addPart(Constant.user_id,
                    new StringBody(String.valueOf(userID)));
            multipartEntity.addPart(Constant.device_id, new StringBody(deviceID));
            multipartEntity.addPart(Constant.device_name, new StringBody(deviceName));
            multipartEntity.addPart(Constant.act,
                    new StringBody(String.valueOf(act)));

            httppost.setEntity(multipartEntity);
            HttpResponse response = client.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            if (response != null) {
                String json = EntityUtils.toString(responseEntity);

                JSONObject j = new JSONObject(json);

                int e = j.getInt(Constant.error);
                // Local registration state changes only on server success; on any other reply the
                // stored flag and id stay as they were.
                if (e == 1000) {
                    Log.i("LPWebService", "registerToServer: " + j.toString());
                    //update registerID in local
                    if (act == 1) {
                        LPPreferences.saveRegisterGCMState(context, true);
						LPPreferences.saveRegisterGCMID(context, deviceID);

                    } else {
                        LPPreferences.saveRegisterGCMState(context, false);
                    }
                    error = 10;

                    String str = "register";
                    if (act != 1) {
                        str = "unregister";
                    }
                    str += " device successful";
                    Ulti.log(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Checks credentials and, on success, fills the caller-supplied user in place and returns 10.
     * If a field is missing partway through, the setters already run stay applied while the call
     * returns 10002, so the user object is only reliable when 10 comes back.
     */
    public static int login(Context context, String email, String password, User user) {
        int error = 10002;

        if (!Ulti.isNetworkAvailable(context)) {
            return 10001;
        }

        String url = ServicesManager.getInstance().LOGIN_URL;
        Ulti.log(url);

        // REQUEST BODY
        HttpClient client = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);

        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            multipartEntity.addPart(Constant.email, new StringBody(email));
            multipartEntity.addPart(Constant.password,
                    new StringBody(password));

            httppost.setEntity(multipartEntity);
            HttpResponse response = client.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            if (response != null) {
                String json = EntityUtils.toString(responseEntity);

                JSONObject j = new JSONObject(json);

                int e = j.getInt(Constant.error);
                if (e == 1000) {
                    Log.i("LPWebService", "login: " + j.toString());

                    user.setUserId(j.getInt(Constant.user_id));
                    user.setCompanyId(j.getInt(Constant.company_id));
                    user.setName(j.getString(Constant.name));
                    user.setRole(j.getInt(Constant.role));
                    user.setEmail(j.getString(Constant.email));
                    // The typed password is kept on the user because changePassword later sends
                    // the current user's stored password as the old password.
                    user.setPassword(password);
                    return 10;
                } else if (e == 6) {
                    return 6;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Asks the server to reset the password for an email. Returns 10 on server code 1000, passes
     * 14 through unchanged, and reports every other outcome as 10002, or 10001 when offline.
     */
    public static int resetPassword(Context context, String email) {
        int error = 10002;

        if (!Ulti.isNetworkAvailable(context)) {
            return 10001;
        }

        String url = ServicesManager.getInstance().RESET_PASS_URL;

        // REQUEST BODY
        HttpClient client = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);

        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            multipartEntity.addPart(Constant.email, new StringBody(email));

            httppost.setEntity(multipartEntity);
            HttpResponse response = client.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            if (response != null) {
                String json = EntityUtils.toString(responseEntity);

                JSONObject j = new JSONObject(json);

                int e = j.getInt(Constant.error);
                if (e == 1000) {
                    Log.i("LPWebService", "json: " + j.toString());
                    return 10;
                } else if (e == 14) {
                    return 14;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Changes the current user's password, sending the password held on the current User object as
     * the old one. Returns 10 on success, passes server code 18 through, otherwise 10002, or 10001
     * offline.
     */
    public static int changePassword(Context context, String newPass) {
        int error = 10002;

        if (!Ulti.isNetworkAvailable(context)) {
            return 10001;
        }

        String url = ServicesManager.getInstance().CHANGE_PASS_URL;

        // REQUEST BODY
        HttpClient client = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);

        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {

            User u = UserManager.getInstance().getCurrentUser();
            multipartEntity.addPart(Constant.userID,
                    new StringBody(String.valueOf(u.getUserId())));
            multipartEntity.addPart(Constant.oldpassword,
                    new StringBody(u.getPassword()));
            multipartEntity.addPart(Constant.newpassword, new StringBody(newPass));

            httppost.setEntity(multipartEntity);
            HttpResponse response = client.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            if (response != null) {
                String json = EntityUtils.toString(responseEntity);

                JSONObject j = new JSONObject(json);

                int e = j.getInt(Constant.error);
                if (e == 1000) {
                    Log.i("LPWebService", "json: " + j.toString());
                    return 10;
                } else if (e == 18) {
                    return 18;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Full project sync: fetches page 1, then pages 2 to totalProjectPage, and commits only if
     * every page returned 10. Example: with totalPage 3 it requests pages 1, 2 and 3, and the loop
     * stops once currentProjectPage reaches 3. If page 2 fails, its code is returned at once and
     * neither the saved date nor the database is touched.
     */
    public static int getAllProjects(Context context, long userID) {

        int error;

        // Must be reset before page 1 because getProjects keys the list reset and the totalPage
        // read on this field.
        currentProjectPage = 1;
        // The same empty time is passed for every page, and getProjects always sends an empty
        // update date, so each sync asks for the full list.
        String time = "";
        error = getProjects(context, userID, currentProjectPage, time);

        if (error == 10) {
            while (true) {
                // When totalProjectPage is 1, or still 0 because it was never set, the loop ends
                // without another request.
                if (currentProjectPage >= totalProjectPage) {
                    break;
                } else {
                    currentProjectPage++;
                    error = getProjects(context, userID, currentProjectPage, time);
                    if (error != 10) {
                        return error;
                    }
                }
            }

            // The saved date is the device's local time formatted by DateHelper; getAllTasks
            // converts to GMT first.
            time = DateHelper.getMyStringFromDate(new Date());
            LPPreferences.saveGetProjectDate(context, time);
            // The whole fetched list goes to updateAllProjects, and then arrayProjects is replaced
            // with what the database returns, so callers see the stored rows rather than the raw
            // page data.
            ProjectAdapter.getInstance(context).updateAllProjects(arrayProjects);

            //get project of user
            arrayProjects = ProjectAdapter.getInstance(context).getAllProject();
        }

        return error;
    }

    /**
     * Fetches one page of projects into arrayProjects. Returns 10 on success, 10001 offline, the
     * server's own code when it is not 1000, or 10002 if the request fails before that code is
     * read.
     */
    public static int getProjects(Context context, long userID, int currentPage, String time) {

        int error = 10002;

        if (!Ulti.isNetworkAvailable(context)) {
            return 10001;
        }

        String url = ServicesManager.getInstance().GET_PROJECTS_URL;

        // REQUEST BODY
        HttpClient client = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);

        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // The body is a hand-built JSON string with every value quoted as text: for user 7 and
            // page 2 it carries "7" and "2" under the userID and current_page keys, plus an empty
            // string under arr_update_date.
            String body = "{" + "\"" + Constant.userID + "\":" + "\"" + userID + "\"," + "\"" + Constant.current_page + "\":" + "\"" + currentPage + "\","
                    + "\"" + Constant.arr_update_date + "\":" + "\"\"" + "}";

            httppost.setEntity(new StringEntity(body));

            HttpResponse response = client.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            if (response != null) {

                String json = EntityUtils.toString(responseEntity);

                JSONObject j = new JSONObject(json);

                error = Integer.parseInt(j.getString(Constant.error));
                if (error == 1000) {
                    Log.i("LPWebService", "getProjects: " + j.toString());

                    // Page-1 handling is tied to the static cursor, so currentProjectPage must
                    // match the page being requested. The list is created here, and later pages
                    // append to it.
                    if (currentProjectPage == 1) {
                        if (j.has(Constant.totalPage)) {
                            totalProjectPage = j.getInt(Constant.totalPage);
                        }
                        arrayProjects = new ArrayList<Project>();
                    }

                    JSONArray arr = j.getJSONArray(Constant.result);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jobject = arr.getJSONObject(i);

                        Project p = new Project();
                        p.setProjectID(jobject.getLong(Constant.id));
                        p.setProjectName(jobject.getString(Constant.project_name));
                        p.setDescription(jobject.getString(Constant.description));
                        p.setAction(jobject.getInt(Constant.action));
                        // The activity total starts at 0 for every project, while the unread count
                        // from the server goes into remainActivity.
                        p.setTotalActivities(0);
                        p.setCreateDate(DateHelper.getMyDateFromString(jobject.getString(Constant.created_date)));
                        p.setUpdateDate(DateHelper.getMyDateFromString(jobject.getString(Constant.updated_date)));
                        // The unread-check stamp is the current time converted to GMT, taken once
                        // per project as it is parsed.
                        Calendar cal = DateHelper.convertLocalToGMT(Calendar.getInstance());
                        p.setGetUnreadDate(DateHelper.getMyStringFromCalendar(cal));
                        p.setRemainActivity(jobject.getInt(Constant.unread));

                        // Member names are joined with commas and no spaces: ["a","b"] becomes
                        // "a,b", and an empty array gives an empty string.
                        JSONArray arrayJSONMember = jobject.getJSONArray(Constant.members);
                        String str = "";
                        for (int j1 = 0; j1 < arrayJSONMember.length(); j1++) {
                            str += arrayJSONMember.getString(j1);

                            if (j1 + 1 < arrayJSONMember.length()) {
                                str += ",";
                            }
                        }
                        p.setMemberString(str);
                        arrayProjects.add(p);
                    }

                    // A missing or mistyped field in any item throws before this line, leaving
                    // error at the parsed value 1000, so a caller checking for 10 treats the page
                    // as failed.
                    error = 10;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Downloads every user of a company and adds them to the local store through UserAdapter.
     * lastTime is always empty, so the full list is requested each time. Returns 10 on success,
     * the server's code when not 1000, 10001 offline, or 10002 on a failed request.
     */
    public static int getUsers(Context context, long companyID) {
        int error = 10002;
        String lastTime = "";

        if (!Ulti.isNetworkAvailable(context)) {
            return 10001;
        }

        String url = ServicesManager.getInstance().GET_USERS_URL;

        // REQUEST BODY
        HttpClient client = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);

        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            multipartEntity.addPart(Constant.company_id,
                    new StringBody(String.valueOf(companyID)));
            multipartEntity.addPart(Constant.lasttime, new StringBody(lastTime));

            httppost.setEntity(multipartEntity);
            HttpResponse response = client.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            if (response != null) {

                String json = EntityUtils.toString(responseEntity);

                JSONObject j = new JSONObject(json);

                error = Integer.parseInt(j.getString(Constant.error));
                if (error == 1000) {

                    ArrayList<User> users = new ArrayList<User>();
                    JSONArray arr = j.getJSONArray(Constant.result);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jobject = arr.getJSONObject(i);

                        User u = new User();
                        u.setUserId(jobject.getLong(Constant.id));
                        // The company id comes from the argument, not from the reply.
                        u.setCompanyId(companyID);
                        u.setName(jobject.getString(Constant.name));
                        u.setEmail(jobject.getString(Constant.email));
                        // Password is optional in the reply; users sent without one keep the User
                        // default.
                        if(jobject.has(Constant.password))
                            u.setPassword(jobject.getString(Constant.password));
                        u.setRole(jobject.getInt(Constant.role));
                        u.setCreateDate(DateHelper.getMyDateFromString(jobject.getString(Constant.created_date)));
                        u.setUpdateDate(DateHelper.getMyDateFromString(jobject.getString(Constant.updated_date)));

                        users.add(u);
                    }

                    // Users are stored only after the whole array has parsed; one bad entry throws
                    // and nothing from this call is saved.
                    UserAdapter.getInstance(context).addUsers(users);

                    error = 10;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Fetches a project's activity entries between two date strings for the current user and
     * stores them with ActivityAdapter. Returns 10 after saving, 15 when the server succeeds but
     * sends no entries, the server's code when not 1000, 10001 offline, or 10002.
     */
    public static int getActivities(Context context, long projectID, String startDate, String endDate) {
        int error = 10002;

        if (!Ulti.isNetworkAvailable(context)) {
            return 10001;
        }

		try {
			// Set inside the try so the finally below always clears it, even when the empty-result
			// return or an exception leaves early.
			isGettingActivity = true;

			String url = ServicesManager.getInstance().GET_ACTIVITIES_URL;

			// REQUEST BODY
			HttpClient client = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(url);

			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			multipartEntity.addPart(Constant.project_id, new StringBody(String.valueOf(projectID)));
			// String.valueOf turns a null date into the text "null" instead of failing.
			multipartEntity.addPart(Constant.beginDate, new StringBody(String.valueOf(startDate)));
			multipartEntity.addPart(Constant.endDate, new StringBody(String.valueOf(endDate)));
			multipartEntity.addPart(Constant.user_id, new StringBody(String.valueOf(UserManager.getInstance().getCurrentUser().getUserId())));

			Ulti.log("body string : " + multipartEntity.toString());

			httppost.setEntity(multipartEntity);
			HttpResponse response = client.execute(httppost);
			HttpEntity responseEntity = response.getEntity();

			if (response != null) {

				String json = EntityUtils.toString(responseEntity);

				JSONObject j = new JSONObject(json);

				Log.i("LPWebService", "getActivities: " + json);

				error = Integer.parseInt(j.getString(Constant.error));
				if (error == 1000) {

					ArrayList<ProjectActivity> activities = new ArrayList<ProjectActivity>();
					JSONArray arr = j.getJSONArray(Constant.result);

					for (int i = 0; i < arr.length(); i++) {
						JSONObject jobject = arr.getJSONObject(i);

						ProjectActivity a = new ProjectActivity();
						a.setActivityID(jobject.getLong(Constant.id));
						a.setTaskID(jobject.getLong(Constant.task_id));
						// Entries are not given a project id from the reply; the requested
						// projectID is stamped on each one.
						a.setProjectID(projectID);
						a.setNotification(jobject.getString(Constant.notification));
						a.setCreateDate(DateHelper.getMyDateFromString(jobject.getString(Constant.created_date)));
						activities.add(a);
					}

					// The empty check runs after parsing, so 15 is returned without touching the
					// database or the saved last-activity date.
					if (arr.length() == 0) {
						return 15;
					}

					ActivityAdapter.getInstance(context).AddActivities(activities);

					// newEndDate is saved only after the entries are stored; if that field is
					// missing, the entries stay saved but the call returns the parsed 1000 rather
					// than 10.
					LPPreferences.saveLastDateActivity(context, j.getString("newEndDate"));
					error = 10;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isGettingActivity = false;
		}

        return error;
    }

    /**
     * Syncs one project's tasks, sending the project's stored task date as lasttime. Example: with
     * totalTaskPage 2 it requests pages 1 and 2; if page 2 fails, its code is returned and neither
     * the project's date nor the task table changes. On success the project's task date becomes
     * the current GMT time, which the next call sends.
     */
    public static int getAllTasks(Context context, Project project) {
        int error;

        String time = project.getGetTaskDate();

        Ulti.log("GET TASK time : " + time);
    
        currentTaskPage = 1;
    
        // A fresh list before page 1 is required because getTasks only appends to arrayTasks.
        arrayTasks = new ArrayList<Task>();

        error = getTasks(context, project.getProjectID(), currentTaskPage, time);
        
        if (error == 10) {
            while (true) {
                if (currentTaskPage >= totalTaskPage) {
                    break;
                } else {
                    currentTaskPage++;
                    error = getTasks(context, project.getProjectID(), currentTaskPage, time);
                    if (error != 10) {
                        return error;
                    }
                }
            }

            // The stamp is taken after all pages arrive, then written to both the Project object
            // and its database row before the tasks are stored.
            Calendar cal = DateHelper.convertLocalToGMT(Calendar.getInstance());
            time = DateHelper.getMyStringFromDate(cal.getTime());
            project.setGetTaskDate(time);
            ProjectAdapter.getInstance(context).updateProject(project);

            TaskAdapter.getInstance(context).updateAllTasks(arrayTasks);

        }

        return error;
    }

    /**
     * Fetches one page of tasks, each with assignees, attachments and comments, and appends them
     * to arrayTasks. Returns 10 on success, the server's code when not 1000, 10001 offline, or
     * 10002; a missing required field anywhere aborts the page.
     */
    public static int getTasks(Context context, long projectID, int currentPage, String time) {
        int error = 10002;

        if (!Ulti.isNetworkAvailable(context)) {
            return 10001;
        }

        String url = ServicesManager.getInstance().GET_TASKS_URL;

        // REQUEST BODY
        HttpClient client = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);

        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);


        try {
            multipartEntity.addPart(Constant.project_id,
                    new StringBody(String.valueOf(projectID)));
            multipartEntity.addPart(Constant.current_page, new StringBody(String.valueOf(currentPage)));
            // getAllTasks passes the same time for every page, so all pages are requested against
            // one stamp.
            multipartEntity.addPart(Constant.lasttime, new StringBody(time));
            multipartEntity.addPart(Constant.user_id,
                    new StringBody(String.valueOf(UserManager.getInstance().getCurrentUser().getUserId())));

            httppost.setEntity(multipartEntity);
            HttpResponse response = client.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            if (response != null) {

                String json = EntityUtils.toString(responseEntity);
                JSONObject j = new JSONObject(json);
                Log.i("LPWebService", "getTasks: " + json);

                error = Integer.parseInt(j.getString(Constant.error));
                if (error == 1000) {


                    // As in getProjects, the page-1 check reads the static cursor, so
                    // currentTaskPage must match the requested page.
                    if (currentTaskPage == 1) {
                        totalTaskPage = j.getInt(Constant.totalPage);
                    }

                    JSONArray arr = j.getJSONArray(Constant.result);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jobject = arr.getJSONObject(i);

                        Task t = new Task();
                        t.setTaskID(jobject.getLong(Constant.id));
                        t.setProjectID(projectID);
                        t.setTaskName(jobject.getString(Constant.summary));
                        t.setStatus(jobject.getInt(Constant.status));
                        t.setTimeLogged(jobject.getInt(Constant.timelogged));
                        t.setDueDate(DateHelper.getMyDateFromString(jobject.getString(Constant.due_date)));
                        t.setTaskDescription(jobject.getString(Constant.description));
                        t.setAction(jobject.getInt(Constant.action));
                        t.setCreateDate(DateHelper.getMyDateFromString(jobject.getString(Constant.created_date)));
                        t.setUpdateDate(DateHelper.getMyDateFromString(jobject.getString(Constant.updated_date)));

                        // numberOfHazibags is optional, while the checklist count is required and
                        // its absence fails the whole page.
                        if (jobject.has("numberOfHazibags")) {
                            t.setNumBag(jobject.getInt("numberOfHazibags"));
                        }
                        t.numOfChecklist = jobject.getInt(HBServicesConstant.numOfChecklist);

                        // Assignees are joined the same way as project members: comma separated,
                        // no spaces, no trailing comma.
                        JSONArray arrayJSONMember = jobject.getJSONArray(Constant.assignees);
                        String str = "";
                        for (int j1 = 0; j1 < arrayJSONMember.length(); j1++) {
                            str += arrayJSONMember.getString(j1);

                            if (j1 + 1 < arrayJSONMember.length()) {
                                str += ",";
                            }
                        }
                        t.setAssigneesString(str);

                        ArrayList<Attachment> arrayAttachment = new ArrayList<Attachment>();
                        JSONArray arrayJSONAttachment = jobject.getJSONArray(Constant.attachments);
                        Log.i("attachments", arrayJSONAttachment.toString());
                        for (int j1 = 0; j1 < arrayJSONAttachment.length(); j1++) {
                            JSONObject objectAttachment = arrayJSONAttachment.getJSONObject(j1);

                            Attachment a = new Attachment();
                            // Task attachment ids are kept as strings, and each attachment is
                            // linked back to its task id.
                            a.setAttachmentID(objectAttachment.getString(Constant.id));
                            a.setFileName(objectAttachment.getString(Constant.fileName));
                            a.setUrl(objectAttachment.getString(Constant.URL));
                            a.setTaskID(t.getTaskID());

                            arrayAttachment.add(a);
                        }
                        t.setAttachments(arrayAttachment);

                        ArrayList<TaskComment> arrayComment = new ArrayList<TaskComment>();
                        JSONArray arrayJSONComment = jobject.getJSONArray(Constant.comments);
                        for (int j1 = 0; j1 < arrayJSONComment.length(); j1++) {
                            JSONObject objectComment = arrayJSONComment.getJSONObject(j1);

                            TaskComment c = new TaskComment();
                            c.setCommentID(objectComment.getLong(Constant.id));
                            c.setTaskID(objectComment.getLong(Constant.task_id));
                            c.setCommentUsername(objectComment.getString(Constant.name));
                            c.setCommentDescription(objectComment.getString(Constant.comment));
                            Log.i("comment",objectComment.getString(Constant.comment));
                            c.setTimeLog(objectComment.getInt(Constant.logged));
                            c.setAction(objectComment.getInt(Constant.action));
                            // An empty status string is recorded as STATUS_NONE; any other value
                            // is read as an int.
                            if (TextUtils.isEmpty(objectComment.getString(Constant.status))) {
                                c.setTaskStatus(Task.TaskStatus.STATUS_NONE);
                            } else {
                                c.setTaskStatus(objectComment.getInt(Constant.status));
                            }

                            c.setCreateDate(DateHelper.getMyDateFromString(objectComment.getString(Constant.created_date)));
                            c.setUpdateDate(DateHelper.getMyDateFromString(objectComment.getString(Constant.updated_date)));

                            // Comments from the server carry the posted flag, the same flag
                            // postComment sets after a successful upload.
                            c.setPost(true);

                            // Comment files arrive as bare names plus one base url on the comment.
                            // Each URL is the base plus the name, so "x/" and "a.jpg" give
                            // "x/a.jpg". These attachments are linked by comment id, not task id.
                            JSONArray arrayJSONPath = objectComment.getJSONArray(Constant.path);
                            ArrayList<Attachment> arrayAttach = new ArrayList<Attachment>();
                            for (int j2 = 0; j2 < arrayJSONPath.length(); j2++) {
                                Attachment a = new Attachment();
                                a.setFileName(arrayJSONPath.getString(j2));
                                a.setUrl(objectComment.getString(Constant.url) + a.getFileName());
                                a.setCommentID(c.getCommentID());
                                arrayAttach.add(a);
                            }

                            c.setAttachments(arrayAttach);

                            arrayComment.add(c);
                        }
                        t.setComments(arrayComment);

                        arrayTasks.add(t);

                    }
                    error = 10;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return error;

    }

    /**
     * Tells the server the current user has read a task. Returns 10 when the server replies 1000,
     * otherwise the server's own code, 10001 offline, or 10002.
     */
    public static int updateReadTask(Context context, long taskID) {
        int error = 10002;

        if (!Ulti.isNetworkAvailable(context)) {
            return 10001;
        }

        String url = ServicesManager.getInstance().UPDATE_READ_TASK_URL;

        // REQUEST BODY
        HttpClient client = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);

        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            multipartEntity.addPart(Constant.task_id,
                    new StringBody(String.valueOf(taskID)));
            multipartEntity.addPart(Constant.user_id,
                    new StringBody(String.valueOf(UserManager.getInstance().getCurrentUser().getUserId())));

            httppost.setEntity(multipartEntity);
            HttpResponse response = client.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            if (response != null) {

                String json = EntityUtils.toString(responseEntity);

                JSONObject j = new JSONObject(json);
                Log.i("LPWebService", "updateReadTask: " + json);

                error = Integer.parseInt(j.getString(Constant.error));
                if (error == 1000) {
                    error = 10;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Uploads a comment with its time log, status and optional first attachment. On success it
     * updates the comment in place and returns 10. A non-1000 server code gives 10002, and an
     * offline device gives 10001.
     */
    public static int postComment(Context context, TaskComment comment) {
        int error = 10002;

        if (!Ulti.isNetworkAvailable(context)) {
            return 10001;
        }

        try {
            // The activity URL is the default; it switches to the comment URL only when the
            // comment has an attachment.
            String url = ServicesManager.getInstance().POST_ACTIVITY_URL;

            // REQUEST BODY
            HttpClient client = new DefaultHttpClient();


            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            User u = UserManager.getInstance().getCurrentUser();

            // The user id is taken from the comment, while the name sent below is taken from the
            // current user.
            multipartEntity.addPart(Constant.user_id,
                    new StringBody(String.valueOf(comment.getUserID())));

            multipartEntity.addPart(Constant.name,
                    new StringBody(u.getName()));

            multipartEntity.addPart(Constant.task_id,
                    new StringBody(String.valueOf(comment.getTaskID())));

            // Empty or null text and a zero or negative time log are both sent as empty strings
            // rather than left out, so the form always carries these fields.
            if (comment.getCommentDescription() != null && comment.getCommentDescription().length() > 0) {
                multipartEntity.addPart(Constant.comment,
                        new StringBody(comment.getCommentDescription()));
            } else {
                multipartEntity.addPart(Constant.comment,
                        new StringBody(""));
            }

            if(comment.getTimeLog() > 0){
                multipartEntity.addPart(Constant.logged,
                        new StringBody(String.valueOf(comment.getTimeLog())));
            }else{
                multipartEntity.addPart(Constant.logged,
                        new StringBody(""));
            }

            multipartEntity.addPart(Constant.status,
                    new StringBody(String.valueOf(comment.getTaskStatus())));

            if (comment.getAttachments() != null && comment.getAttachments().size() != 0) {
                url = ServicesManager.getInstance().POST_COMMENT_URL;

                // Only the first attachment is uploaded. Its file is read from the task attachment
                // folder, decoded, and re-encoded as JPEG at quality 100 before being sent as the
                // picture part.
                Attachment a = comment.getAttachments().get(0);

                String path = Ulti.getTaskAttachmentFolder(context) + a.getFileName();

                Bitmap bitmap = BitmapFactory.decodeFile(path);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                ByteArrayBody fileAttach = new ByteArrayBody(bao.toByteArray(),
                        "image/jpeg", a.getFileName());

                multipartEntity.addPart(Constant.picture,
                        fileAttach);
            }

            // The request is built only here because the attachment check above can change the
            // URL.
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(multipartEntity);
            HttpResponse response = client.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            if (response != null) {

                String json = EntityUtils.toString(responseEntity);
                Log.i("LPWebService", "json: " + json);
                JSONObject j = new JSONObject(json);

                int e = j.getInt(Constant.error);
                if (e == 1000) {
                    // The server-assigned id is stored as the comment's new id and copied onto the
                    // first attachment; the existing commentID field is left unchanged.
                    long commentID = j.getLong(Constant.comment_id);
                    comment.setNewCommentID(commentID);

                    comment.setPost(true);
                    if (comment.getAttachments() != null && comment.getAttachments().size() != 0) {
                        Attachment a = comment.getAttachments().get(0);
                        a.setNewCommentID(comment.getNewCommentID());
                    }

                    error = 10;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return error;
    }


}
