/*
 * Fetches a task's checklists with their items from the server and posts item changes back; each
 * HTTP call blocks the calling thread. getChecklist clears and refills arrChecklist, which the
 * caller reads after a success code. Both request methods turn the server's error value 1000 into
 * 10 and return 10001 when Ulti.isNetworkAvailable reports no network. The nested classes hold the
 * JSON keys used to read the response.
 */
package au.com.LorlaRa.LiveProject.Service;

import android.app.Activity;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Manager.UserManager;
import au.com.LorlaRa.LiveProject.Object.CheckList;
import au.com.LorlaRa.LiveProject.Object.CheckListDetail;
import au.com.LorlaRa.LiveProject.Util.Constant;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckListServices {
	/**
	 * The list is cleared at the start of every networked getChecklist call, so after an exception
	 * it holds only the checklists parsed before the failure.
	 */
	public ArrayList<CheckList> arrChecklist;
	int currentPage = 1;
	int totalPage = 0;
	Activity activity;

	public CheckListServices(Activity activity) {
		this.activity = activity;
		arrChecklist = new ArrayList<CheckList>();
	}

	/**
	 * currentPage is passed along, but the request carries only task_id.
	 */
	public int getAllCheckList(long taskID) {
		return getChecklist(taskID, currentPage);
	}

	// Returns 10 on success, 10001 without network, 10002 on failure,
	// or the server's error code otherwise.
	public int getChecklist(long task_id, int page) {
		int result = 10002;
		if (Ulti.isNetworkAvailable(activity)) {
			final String CHECKLIST_URL = ServicesManager.getInstance().GET_CHECKLIST_AND_DETAIL_URL;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(CHECKLIST_URL);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			arrChecklist.clear();
			try {
				reqEntity.addPart(Constant.task_id, new StringBody(String
						.valueOf(task_id)));
				httppost.setEntity(reqEntity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				if (response != null) {
					String jsonResult = EntityUtils.toString(resEntity);
					JSONObject res = new JSONObject(jsonResult);
					Ulti.log("task id: " + task_id);
					Ulti.log("get checklist services result: " + jsonResult);
					// The error field is read as a string and parsed; a non-numeric value throws,
					// leaving result at 10002. Any code other than 1000 is returned unchanged.
					result = Integer.parseInt(res.getString(Constant.error));
					if (result == 1000) {

						JSONArray jArray = res.getJSONArray(Constant.result);
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							CheckList checklist = new CheckList();
							checklist.id = obj
									.getLong(ChecklistParam.id);
							checklist.description = obj
									.getString(ChecklistParam.description);
							checklist.task_id = obj
									.getLong(ChecklistParam.task_id);

							JSONArray arrayChecklistDetail = obj
									.getJSONArray(ChecklistParam.items);

							for (int j = 0; j < arrayChecklistDetail.length(); j++) {
								JSONObject checklistDetail = arrayChecklistDetail
										.getJSONObject(j);
								CheckListDetail cd = new CheckListDetail();
								cd.id = checklistDetail
										.getLong(ChecklistDetailsParam.id);
								// An item's checklist_id comes from its parent checklist, not from
								// the item's own JSON.
								cd.checklist_id = checklist.id;
								cd.description = checklistDetail
										.getString(ChecklistDetailsParam.description);
								cd.status = checklistDetail
										.getInt(ChecklistDetailsParam.status);
								cd.checklist_type = checklistDetail
										.getInt(ChecklistDetailsParam.type);
								cd.checklist_content = checklistDetail
										.getString(ChecklistDetailsParam.content);
								checklist.items.add(cd);
							}

							arrChecklist.add(checklist);
						}

						result = 10;
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			result = 10001;
		}
		return result;
	}

	/**
	 * The body is JSON built by hand with String.format. Text fields go through escapeJava, which
	 * escapes quotes, backslashes and non-ASCII characters, while IDs, status and type are
	 * inserted as bare numbers. For example, an item with id 5, name "Buy", status 1, group 2,
	 * type 0 and empty content gives [{"itemID":5,"itemName":"Buy","status":1,"group_id": 2,
	 * "item_type": 0, "item_content": ""}]. An empty list gives "[]".
	 */
	public int updateCheckListDetail(ArrayList<CheckListDetail> ck, long task_id) {
		int result = 10002;
		if (Ulti.isNetworkAvailable(activity)) {
			final String UPDATE_CHECKLIST_URL = ServicesManager.getInstance().UPDATE_TODO_STATUS;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(UPDATE_CHECKLIST_URL);

			try {
				String data = "";
				String jsonToDoFormat = "{\"itemID\":%s,\"itemName\":\"%s\",\"status\":%s,\"group_id\": %s, \"item_type\": %s, \"item_content\": \"%s\"}";

				data = data + "[";
				for (int i = 0; i < ck.size(); i++) {
					CheckListDetail ckd = ck.get(i);

					data = data
							+ String.format(jsonToDoFormat, ckd.id,
									StringEscapeUtils.escapeJava(ckd.description), ckd.status,
									ckd.checklist_id, ckd.checklist_type,
									StringEscapeUtils.escapeJava(ckd.checklist_content));

					// A comma goes between items but not after the last one.
					if (i < ck.size() - 1)
						data += ",";

				}
				data = data + "]";

				// The item array is placed unquoted after "request", so it is sent as a nested
				// JSON array, not a string.
				jsonToDoFormat = "{\"user_id\":%s,\"user_name\":\"%s\", \"request\":%s,\"task_id\":%s}";
				Object temp[] = { UserManager.getInstance().getCurrentUser()
						.getUserId(), StringEscapeUtils.escapeJava(UserManager.getInstance().getCurrentUser()
						.getName()), data, task_id };

				String jsonString = String.format(jsonToDoFormat, temp);

				Log.d("LIVEPROJECT_DEBUG", jsonString);
				StringEntity strEntity = new StringEntity(jsonString);
				httppost.setEntity(strEntity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				if (response != null) {
					String jsonResult = EntityUtils.toString(resEntity);
					JSONObject res = new JSONObject(jsonResult);
					Log.i("LIVEPROJECT_DEBUG", "update checklist services : " + jsonResult);
					result = Integer.parseInt(res.getString(Constant.error));
					if (result == 1000) {
						result = 10;
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			result = 10001;
		}
		return result;
	}

	/**
	 * Keys read from each checklist object in the response's result array.
	 */
	class ChecklistParam {
		public static final String id = "checklistID";
		public static final String description = "name";
		public static final String updated_date = "updated_date";
		public static final String task_id = "task_id";
		public static final String items = "items";

	}

	/**
	 * Keys read from each entry of a checklist's items array.
	 */
	class ChecklistDetailsParam {
		public static final String id = "itemID";
		public static final String description = "name";
		public static final String type = "type";
		public static final String content = "item_content";
		public static final String status = "status";

	}

}
