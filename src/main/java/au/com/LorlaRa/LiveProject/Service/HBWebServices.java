/*
 * Static helpers that call the server's bag endpoints by HTTP POST with multipart form fields,
 * parse the JSON reply and turn it into an int result code. Each call checks the network through
 * Ulti first and returns 10001 when it is down. Otherwise the result starts at 10002, which
 * survives only if an exception is thrown before the reply's error field is read. All but
 * getStatusBagActivities map a server value of 1000 to 10; getStatusBagActivities returns the
 * server value unchanged and stores the bag's state in HBScanWorkFlowManager. Endpoint URLs come
 * from the ServicesManager singleton, so initServicesUrl must have run first.
 */
package au.com.LorlaRa.LiveProject.Service;

import android.content.Context;
import android.util.Log;

import au.com.LorlaRa.LiveProject.Controller.HBScanWorkFlowManager;
import au.com.LorlaRa.LiveProject.Database.BagActivityAdapter;
import au.com.LorlaRa.LiveProject.Database.BagAdapter;
import au.com.LorlaRa.LiveProject.Manager.UserManager;
import au.com.LorlaRa.LiveProject.Object.Bag;
import au.com.LorlaRa.LiveProject.Object.BagActivity;
import au.com.LorlaRa.LiveProject.Object.Task;
import au.com.LorlaRa.LiveProject.Object.User;
import au.com.LorlaRa.LiveProject.Util.Constant;
import au.com.LorlaRa.LiveProject.Util.DateHelper;
import au.com.LorlaRa.LiveProject.Util.Ulti;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HBWebServices {

	public static ArrayList<Task> arrayTasks;

	/**
	 * Delegates to getBags with the task's ID and passes its code back unchanged; a null
	 * currentTask throws here, before any network work.
	 */
	public static int getAllBags(Context context, Task currentTask) {
		long taskID = currentTask.getTaskID();
		int rs = HBWebServices.getBags(context, taskID);
		if (rs == 10) {
			// implement add data
		}
		return rs;
	}

	/**
	 * Posts the task ID as the taskID form field to GET_BAGS_URL. For example, a reply whose error
	 * is "1000" and whose result holds three entries builds three Bags and returns 10; any other
	 * error value is returned as is.
	 */
	public static int getBags(Context context, long taskId) {
		String url;
		int error = 10002;

		if (!Ulti.isNetworkAvailable(context)) {
			error = 10001;
		} else {

			url = ServicesManager.getInstance().GET_BAGS_URL;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				reqEntity.addPart("taskID",
						new StringBody(String.valueOf(taskId)));

				postRequest.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postRequest);
				HttpEntity responseEntity = response.getEntity();
				if (response != null) {
					String result = EntityUtils.toString(responseEntity);
					JSONObject json = new JSONObject(result);
					Log.i("LPWebService", "getBags: " + result);
					// The error field is read as a string and then parsed, so a non-numeric value
					// throws NumberFormatException, which is caught below, and the method returns
					// 10002.
					error = Integer.parseInt((json.getString(Constant.error)));
					if (error == 1000) {
						ArrayList<Bag> arrayBags = new ArrayList<Bag>();
						JSONArray bagsJsonArray = json
								.getJSONArray(Constant.result);
						Bag bag;

						// Each entry must carry bagUDID, last_updated_date and status. A missing
						// key throws JSONException, which ends the loop and leaves error at 1000
						// as the return value.
						for (int i = 0; i < bagsJsonArray.length(); i++) {
							JSONObject bagsJsonObject = bagsJsonArray
									.getJSONObject(i);
							bag = new Bag();
							bag.setUDID(bagsJsonObject.getString("bagUDID"));
							bag.setLast_updated_date(DateHelper
									.getMyDateFromString(bagsJsonObject
											.getString("last_updated_date")));
							bag.setStatus(bagsJsonObject.getInt("status"));
							arrayBags.add(bag);
						}
						return 10;
					}
				}

			} catch (Exception e) {
				// Failures are only printed; the caller learns of them only through the code left
				// in error.
				e.printStackTrace();
			}
		}

		return error;
	}

	/**
	 * Looks up one bag by its UDID at GET_BAG_ACTIVITY_URL and returns the server's error value
	 * itself, 1000 on success, rather than 10.
	 */
	public static int getStatusBagActivities(Context context, String bagUID) {
		String url;
		int rs = 10002;

		if (!Ulti.isNetworkAvailable(context)) {
			rs = 10001;
		} else {

			url = ServicesManager.getInstance().GET_BAG_ACTIVITY_URL;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// When the network is up, bagStatus is reset before the request, so a failure or a
			// non-1000 reply leaves 0 rather than the previous bag's status.
			// currentBagNameCheckingStatus is not reset and keeps its last value in that case.
			HBScanWorkFlowManager.getInstance().bagStatus = 0;

			try {
				reqEntity.addPart("bagUDID", new StringBody(bagUID));
				postRequest.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postRequest);
				HttpEntity responseEntity = response.getEntity();
				if (response != null) {
					String result = EntityUtils.toString(responseEntity);
					JSONObject json = new JSONObject(result);
					rs = Integer.parseInt(json.getString(Constant.error));
					Log.d("vu_debug", String.valueOf(rs));
					if (rs == 1000) {
						JSONObject bagInfoJsonObject = json
								.getJSONObject(Constant.result);
						// current_status arrives as a string and is parsed after the name is
						// stored. A non-numeric status therefore leaves the new name set,
						// bagStatus at 0 and the return value at 1000.
						String currentStatus = bagInfoJsonObject
								.getString("current_status");
						HBScanWorkFlowManager.getInstance().currentBagNameCheckingStatus = bagInfoJsonObject
								.getString("name");
						HBScanWorkFlowManager.getInstance().bagStatus = Integer
								.parseInt(currentStatus);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return rs;
	}

	/**
	 * Fetches one bag's activity history from the same endpoint as getStatusBagActivities, saves
	 * each activity locally through insertOrUpdateBagActivity, and returns 10 on a server 1000.
	 */
	public static int getAllBagActivities(Context context, String bagUID) {
		String url;
		int error = 10002;

		if (!Ulti.isNetworkAvailable(context)) {
			error = 10001;
		} else {

			url = ServicesManager.getInstance().GET_BAG_ACTIVITY_URL;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				reqEntity.addPart("bagUDID", new StringBody(bagUID));

				postRequest.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postRequest);
				HttpEntity responseEntity = response.getEntity();
				if (response != null) {
					String result = EntityUtils.toString(responseEntity);
					JSONObject json = new JSONObject(result);
					error = Integer.parseInt((json.getString(Constant.error)));
					if (error == 1000) {
						ArrayList<BagActivity> arrayBagActivities = new ArrayList<BagActivity>();
						JSONObject bagInfoJsonObject = json
								.getJSONObject(Constant.result);
						JSONArray bagActivitiesJsonArray = bagInfoJsonObject
								.getJSONArray("activities");
						BagActivity bagActivity;
						// Every activity is stamped with the bagUDID of the enclosing result
						// object, not of the entry itself. An entry missing created_date, id,
						// latitude, longitude or notification throws and aborts the whole batch.
						for (int i = 0; i < bagActivitiesJsonArray.length(); i++) {

							JSONObject bagActivitiesJsonObject = bagActivitiesJsonArray
									.getJSONObject(i);
							bagActivity = new BagActivity();

							bagActivity
									.setCreated_date(DateHelper
											.getMyDateFromString(bagActivitiesJsonObject
													.getString("created_date")));
							bagActivity.setId(bagActivitiesJsonObject
									.getLong("id"));
							bagActivity.setLatitude(bagActivitiesJsonObject
									.getDouble("latitude"));
							bagActivity.setLongitude(bagActivitiesJsonObject
									.getDouble("longitude"));
							bagActivity.setNofication(bagActivitiesJsonObject
									.getString("notification"));
							bagActivity.setBagUDID(bagInfoJsonObject
									.getString("bagUDID"));
							Log.i("HBWebService",
									"from server: " + bagActivity.toString());
							arrayBagActivities.add(bagActivity);
						}
						// Saving starts only after every entry has parsed, so a parse failure
						// saves nothing. A throw from the adapter partway through keeps the
						// activities already saved and returns 1000.
						for (BagActivity bagAc : arrayBagActivities) {
							BagActivityAdapter.getInstance(context)
									.insertOrUpdateBagActivity(bagAc);
						}
						return 10;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return error;

	}

	/**
	 * Sends the same request as getBags, but also reads each bag's name and saves every bag under
	 * taskID through insertOrUpdateBag, returning 10 once all of them are saved.
	 */
	public static int getAllBagByTaskID(Context context, long taskID) {
		String url;
		int error = 10002;

		if (!Ulti.isNetworkAvailable(context)) {
			error = 10001;
		} else {

			url = ServicesManager.getInstance().GET_BAGS_URL;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				reqEntity
						.addPart("taskID", new StringBody(String.valueOf(taskID)));

				postRequest.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postRequest);
				HttpEntity responseEntity = response.getEntity();
				if (response != null) {
					String result = EntityUtils.toString(responseEntity);
					JSONObject json = new JSONObject(result);
					error = Integer.parseInt((json.getString(Constant.error)));
					if (error == 1000) {
						ArrayList<Bag> arrayBags = new ArrayList<Bag>();
						JSONArray bagJsonArray = json.getJSONArray("result");
						Bag bag;
						for (int i = 0; i < bagJsonArray.length(); i++) {

							JSONObject bagJsonObject = bagJsonArray
									.getJSONObject(i);
							bag = new Bag();

							bag.setUDID(bagJsonObject.getString("bagUDID"));
							bag.setStatus(bagJsonObject.getInt("status"));
							bag.setLast_updated_date(DateHelper
									.getMyDateFromString(bagJsonObject
											.getString("last_updated_date")));
							bag.setBagName(bagJsonObject.getString("name"));
							arrayBags.add(bag);

						}
						// The ordering is the same as in getAllBagActivities: a parse failure
						// saves no bags, and an adapter failure partway through keeps earlier bags
						// and returns 1000.
						for (Bag mBag : arrayBags) {
							BagAdapter.getInstance(context).insertOrUpdateBag(
									mBag, taskID);
							Log.i("HBWebService", "mBag " + mBag.toString());
						}
						return 10;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return error;

	}

	/**
	 * Sends one scan to POST_BAG_URL with these form fields: the current user's ID, taskID, the
	 * activity's bagUDID and coordinates, the given status and bagName, and a fixed size of 1. Any
	 * server value other than 1000 is returned as is.
	 */
	public static int postBagActivities(Context context, long taskID,
			BagActivity bagActivity, int status, String bagName) {
		String url;
		int error = 10002;

		if (!Ulti.isNetworkAvailable(context)) {
			error = 10001;
		} else {

			url = ServicesManager.getInstance().POST_BAG_URL;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				// A null current user throws inside the try, so nothing is sent and the method
				// returns 10002.
				User user = UserManager.getInstance().getCurrentUser();
				reqEntity.addPart("user_id",
						new StringBody(String.valueOf(user.getUserId())));
				reqEntity.addPart("task_id",
						new StringBody(String.valueOf(taskID)));
				reqEntity.addPart("bagUDID",
						new StringBody(bagActivity.getBagUDID()));
				reqEntity.addPart("longitude", new StringBody(String
						.valueOf(bagActivity.getLongitude())));
				reqEntity.addPart("latitude", new StringBody(String
						.valueOf(bagActivity.getLatitude())));
				reqEntity.addPart("status",
						new StringBody(String.valueOf(status)));
				reqEntity.addPart("size", new StringBody(String.valueOf(1)));
				reqEntity.addPart("name", new StringBody(bagName));

				postRequest.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postRequest);
				HttpEntity responseEntity = response.getEntity();
				if (response != null) {
					String result = EntityUtils.toString(responseEntity);
					JSONObject json = new JSONObject(result);
					// Unlike the other methods, this reads error with getInt, which accepts both a
					// JSON number and a numeric string.
					error = json.getInt(Constant.error);
					Log.i("LPWebService", "postBag: " + error);
					if (error == 1000) {
						// A 1000 reply must also carry message. If it is missing, getString throws
						// and the method returns 1000 instead of 10.
						String message = json.getString("message");

						Log.i("LPWebService", "postBag: " + result
								+ " message" + message);
						// 10 only for the server's 1000, so a refused post does not show the
						// success dialog.
						error = 10;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return error;
	}
}
