/*
 * Stand-in for the LiveProject API server (MyApplication's base URL), which can't be had here.
 * It answers <base>api/live/rest?api_key=K&method=M and <base>api/live/service?...&method=Activity_PostComment
 * in the wire format of LPWebService, HBWebServices and CheckListServices, working on its own in-memory
 * state seeded from stubs/apiserver/seed.json, and serves the files it links to under <base>files/<name>.
 * Start from the project root: java -cp <android-all jar> stubs/apiserver/ApiServer.java [port, default 8080] [seed path]
 * (or ApiServer.start(0) in a test: a free port, fresh state; getUrl() is the base URL for -Dliveproject.server).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {
	public static final String DEFAULT_SEED = "stubs/apiserver/seed.json";

	// Page sizes, small so that the seed spans more than one page
	static final int PROJECTS_PER_PAGE = 1;
	static final int TASKS_PER_PAGE = 3;
	static final int ACTIVITIES_PER_PAGE = 5;

	// Codes of "error": 1000 success, the ones the app handles, and 1 / 2 for a bad call
	static final int OK = 1000;
	static final int BAD_CALL = 1;
	static final int NOT_FOUND = 2;
	static final int WRONG_LOGIN = 6;
	static final int UNKNOWN_EMAIL = 14;
	static final int WRONG_OLD_PASSWORD = 18;

	static final String[] TASK_STATUS = { "Unresolved", "Resolved", "Duplicated" };
	static final String[] BAG_STATUS = { "Never scanned", "In transit", "Checked in", "Tracked" };

	static final Comparator<JSONObject> NEWEST_FIRST = (a, b) -> {
		int byDate = b.optString("created_date").compareTo(a.optString("created_date"));
		return byDate != 0 ? byDate : Long.compare(b.optLong("id"), a.optLong("id"));
	};

	private final HttpServer server;
	private final JSONObject db;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** Starts on 127.0.0.1 (port 0 = a free port) with the state of the default seed file. */
	public static ApiServer start(int port) throws Exception {
		return start(port, DEFAULT_SEED);
	}

	public static ApiServer start(int port, String seedPath) throws Exception {
		return new ApiServer(port, seedPath);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ApiServer s = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
		System.out.println("API server stand-in running at " + s.getUrl());
		System.out.println("Point the app at it with -Dliveproject.server=" + s.getUrl());
	}

	private ApiServer(int port, String seedPath) throws Exception {
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		JSONObject seedFiles = db.optJSONObject("files");
		if (seedFiles != null) {
			Iterator<String> it = seedFiles.keys();
			while (it.hasNext()) {
				String name = it.next();
				JSONArray rgb = seedFiles.optJSONArray(name);
				files.put(name, rgb != null ? png(rgb.getInt(0), rgb.getInt(1), rgb.getInt(2))
						: seedFiles.getString(name).getBytes(StandardCharsets.UTF_8));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The base URL the app takes as its server, e.g. "http://127.0.0.1:8080/". */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** One call: its form fields / JSON body fields, uploaded files, and the base URL it came in on. */
	static class Call {
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> uploads = new HashMap<String, byte[]>();
		String base;

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}

		double num(String key, double fallback) {
			try {
				return Double.parseDouble(get(key));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				byte[] data;
				synchronized (this) {
					data = files.get(path.substring("/files/".length()));
				}
				send(ex, data == null ? 404 : 200, contentType(path), data == null ? "not found".getBytes() : data);
				return;
			}
			if (!path.equals("/api/live/rest") && !path.equals("/api/live/service")) {
				send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			Call c = new Call();
			c.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			parseForm(ex.getRequestURI().getRawQuery(), c.p);
			parseBody(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), c);
			JSONObject answer;
			synchronized (this) {
				answer = c.get("api_key").isEmpty() ? error(BAD_CALL, "api_key missing") : answer(c.get("method"), c);
			}
			send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	JSONObject answer(String method, Call c) throws JSONException {
		switch (method) {
		case "Users_login": return login(c);
		case "Users_resetPassword": return resetPassword(c);
		case "Users_changePassword": return changePassword(c);
		case "Users_getAllUsersOfCompany": return users(c);
		case "Users_registerDeviceAndroid": return registerDevice(c);
		case "Projects_getAllProjectsOfCompanyV2": return projects(c);
		case "Tasks_getAllTasksOfProjectV2": return tasks(c);
		case "Activity_getAllActivityOfTasksV3": return activities(c);
		case "Activity_PostActivity":
		case "Activity_PostComment": return postComment(c);
		case "Activity_readComment": return readComment(c);
		case "Checklist_getAllChecklistsByTaskIDV2": return checklists(c);
		case "Checklist_updateTodosByIDV2": return updateTodos(c);
		case "Activity_getAllBagByTaskId": return bagsOfTask(c);
		case "Activity_getAllBagByBagId": return bag(c);
		case "Activity_addHazibagActivity": return addBagActivity(c);
		default: return error(BAD_CALL, "unknown method " + method);
		}
	}

	// ---- Users

	JSONObject login(Call c) throws JSONException {
		JSONObject u = userByEmail(c.get("email"));
		if (u == null || !u.getString("password").equalsIgnoreCase(c.get("password"))) {
			return error(WRONG_LOGIN, "wrong e-mail or password");
		}
		return copy(ok(), u, "name", "email", "role", "created_date", "updated_date").put("user_id", u.getLong("id"))
				.put("company_id", u.getLong("company_id"));
	}

	JSONObject resetPassword(Call c) throws JSONException {
		JSONObject u = userByEmail(c.get("email"));
		if (u == null) {
			return error(UNKNOWN_EMAIL, "e-mail not known");
		}
		// The mail with the reset link is not sent: the request is recorded on the user and logged.
		u.put("reset_requested", now());
		System.out.println("ApiServer: password reset mail for " + u.getString("email"));
		return ok();
	}

	JSONObject changePassword(Call c) throws JSONException {
		JSONObject u = find("users", "id", c.get("userID"));
		if (u == null) {
			return error(NOT_FOUND, "unknown user");
		}
		// oldpassword comes as the stored md5, newpassword as typed
		if (!u.getString("password").equalsIgnoreCase(c.get("oldpassword"))) {
			return error(WRONG_OLD_PASSWORD, "wrong old password");
		}
		u.put("password", md5(c.get("newpassword"))).put("updated_date", now());
		return ok();
	}

	JSONObject users(Call c) throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject u : where("users", "company_id", c.get("company_id"))) {
			// password (md5) goes too: the app keeps it for the offline log in
			if (u.getString("updated_date").compareTo(c.get("lasttime")) >= 0) {
				result.put(copy(new JSONObject(), u, "id", "name", "email", "password", "role", "created_date", "updated_date"));
			}
		}
		return ok().put("result", result);
	}

	JSONObject registerDevice(Call c) throws JSONException {
		if (find("users", "id", c.get("user_id")) == null || c.get("device_id").isEmpty()) {
			return error(NOT_FOUND, "unknown user or no device id");
		}
		JSONArray devices = db.getJSONArray("devices");
		for (int i = devices.length() - 1; i >= 0; i--) {
			if (devices.getJSONObject(i).getString("device_id").equals(c.get("device_id"))) {
				devices.remove(i);
			}
		}
		// act 1 registers the device for the user's pushes, act 0 unregisters it
		if ((int) c.num("act", 0) == 1) {
			devices.put(new JSONObject().put("user_id", Long.parseLong(c.get("user_id"))).put("device_id", c.get("device_id"))
					.put("device_name", c.get("device_name")).put("created_date", now()));
		}
		return ok();
	}

	// ---- Projects, tasks, activities

	JSONObject projects(Call c) throws JSONException {
		JSONObject u = find("users", "id", c.get("userID"));
		if (u == null) {
			return error(NOT_FOUND, "unknown user");
		}
		List<JSONObject> list = where("projects", "company_id", u.getString("company_id"));
		int page = Math.max(1, (int) c.num("current_page", 1));
		JSONArray result = new JSONArray();
		for (JSONObject p : page(list, page, PROJECTS_PER_PAGE)) {
			// unread: the project's activities the user neither wrote nor read (Activity_readComment)
			int unread = 0;
			for (JSONObject a : activitiesOfProject(p.getString("id"))) {
				unread += contains(a.getJSONArray("read_by"), u.getLong("id")) ? 0 : 1;
			}
			result.put(copy(new JSONObject(), p, "id", "project_name", "description", "created_date", "updated_date")
					.put("action", 1).put("unread", unread).put("members", strings(p.getJSONArray("members"))));
		}
		return ok().put("totalPage", pages(list.size(), PROJECTS_PER_PAGE)).put("current_page", page).put("result", result);
	}

	JSONObject tasks(Call c) throws JSONException {
		if (find("projects", "id", c.get("project_id")) == null) {
			return error(NOT_FOUND, "unknown project");
		}
		// lasttime (GMT, kept by the app from its last fetch) asks only for the tasks changed since
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : where("tasks", "project_id", c.get("project_id"))) {
			if (t.getString("updated_date").compareTo(c.get("lasttime")) >= 0) {
				list.add(t);
			}
		}
		int page = Math.max(1, (int) c.num("current_page", 1));
		JSONArray result = new JSONArray();
		for (JSONObject t : page(list, page, TASKS_PER_PAGE)) {
			result.put(task(t, c.base + "files/"));
		}
		return ok().put("totalPage", pages(list.size(), TASKS_PER_PAGE)).put("current_page", page).put("result", result);
	}

	JSONObject task(JSONObject t, String filesUrl) throws JSONException {
		String id = t.getString("id");
		JSONArray attachments = new JSONArray();
		for (JSONObject a : where("attachments", "task_id", id)) {
			attachments.put(new JSONObject().put("id", a.getString("id")).put("fileName", a.getString("fileName"))
					.put("URL", filesUrl + a.getString("fileName")));
		}
		JSONArray comments = new JSONArray();
		for (JSONObject m : where("comments", "task_id", id)) {
			JSONArray path = new JSONArray();
			if (!m.getString("picture").isEmpty()) {
				path.put(m.getString("picture"));
			}
			comments.put(copy(new JSONObject(), m, "id", "task_id", "user_id", "comment", "logged", "status", "created_date", "updated_date")
					.put("name", find("users", "id", m.getString("user_id")).getString("name")).put("action", 1)
					.put("path", path).put("url", filesUrl));
		}
		return copy(new JSONObject(), t, "id", "summary", "description", "status", "timelogged", "due_date", "created_date", "updated_date")
				.put("action", 1).put("numberOfChecklists", where("checklists", "task_id", id).size())
				.put("numberOfHazibags", where("bags", "task_id", id).size()).put("assignees", strings(t.getJSONArray("assignees")))
				.put("attachments", attachments).put("comments", comments);
	}

	JSONObject activities(Call c) throws JSONException {
		if (find("projects", "id", c.get("project_id")) == null) {
			return error(NOT_FOUND, "unknown project");
		}
		// beginDate asks for all the newer ones, endDate for a page of the older ones; newest first
		String begin = c.get("beginDate"), end = c.get("endDate"), newEnd = begin.isEmpty() ? end : begin;
		List<JSONObject> list = activitiesOfProject(c.get("project_id"));
		list.sort(NEWEST_FIRST);
		JSONArray result = new JSONArray();
		for (JSONObject a : list) {
			String date = a.getString("created_date");
			boolean newer = !begin.isEmpty() && date.compareTo(begin) > 0;
			boolean older = begin.isEmpty() && (end.isEmpty() || date.compareTo(end) < 0) && result.length() < ACTIVITIES_PER_PAGE;
			if (newer || older) {
				result.put(copy(new JSONObject(), a, "id", "task_id", "user_id", "notification", "created_date"));
				newEnd = date;
			}
		}
		return ok().put("newEndDate", newEnd).put("result", result);
	}

	/** Activity_PostActivity, and Activity_PostComment with a picture: comment, logged minutes, status change. */
	JSONObject postComment(Call c) throws JSONException {
		JSONObject t = find("tasks", "id", c.get("task_id"));
		JSONObject u = find("users", "id", c.get("user_id"));
		if (t == null || u == null) {
			return error(NOT_FOUND, "unknown task or user");
		}
		long id = nextId(all("comments"));
		int logged = Math.max(0, (int) c.num("logged", 0));
		int status = (int) c.num("status", -1);
		boolean statusChanged = status >= 0 && status < TASK_STATUS.length && status != t.getInt("status");
		String picture = "";
		if (c.uploads.containsKey("picture")) {
			picture = c.get("picture").replaceAll("[^A-Za-z0-9._-]", "_");
			if (picture.isEmpty() || files.containsKey(picture)) {
				picture = id + "_" + picture;
			}
			files.put(picture, c.uploads.get("picture"));
		}
		String date = now();
		db.getJSONArray("comments").put(new JSONObject().put("id", id).put("task_id", t.getLong("id")).put("user_id", u.getLong("id"))
				.put("comment", c.get("comment")).put("logged", logged).put("status", statusChanged ? String.valueOf(status) : "")
				.put("picture", picture).put("created_date", date).put("updated_date", date));
		t.put("timelogged", t.getInt("timelogged") + logged);
		String note = u.getString("name") + " on \"" + t.getString("summary") + "\"";
		if (logged > 0) {
			note += ": logged " + logged / 60 + "h " + logged % 60 + "m";
		}
		if (statusChanged) {
			t.put("status", status);
			note += ", status " + TASK_STATUS[status];
		}
		note += (c.get("comment").isEmpty() ? "" : ": " + c.get("comment")) + (picture.isEmpty() ? "" : " (picture)");
		db.getJSONArray("activities").put(new JSONObject().put("id", nextId(all("activities"))).put("task_id", t.getLong("id"))
				.put("user_id", u.getLong("id")).put("notification", note).put("created_date", date)
				.put("read_by", new JSONArray().put(u.getLong("id"))));
		touch(t, date);
		return ok().put("comment_id", id);
	}

	JSONObject readComment(Call c) throws JSONException {
		JSONObject u = find("users", "id", c.get("user_id"));
		if (find("tasks", "id", c.get("task_id")) == null || u == null) {
			return error(NOT_FOUND, "unknown task or user");
		}
		for (JSONObject a : where("activities", "task_id", c.get("task_id"))) {
			if (!contains(a.getJSONArray("read_by"), u.getLong("id"))) {
				a.getJSONArray("read_by").put(u.getLong("id"));
			}
		}
		return ok();
	}

	// ---- Checklists

	JSONObject checklists(Call c) throws JSONException {
		if (find("tasks", "id", c.get("task_id")) == null) {
			return error(NOT_FOUND, "unknown task");
		}
		return ok().put("result", new JSONArray(where("checklists", "task_id", c.get("task_id")).toString()));
	}

	JSONObject updateTodos(Call c) throws JSONException {
		JSONObject t = find("tasks", "id", c.get("task_id"));
		if (t == null || find("users", "id", c.get("user_id")) == null) {
			return error(NOT_FOUND, "unknown task or user");
		}
		JSONArray request = new JSONArray(c.get("request").isEmpty() ? "[]" : c.get("request"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		// every item must be in a checklist (group_id) of the task before any is changed
		for (int i = 0; i < request.length(); i++) {
			JSONObject r = request.getJSONObject(i);
			JSONObject list = find("checklists", "checklistID", r.optString("group_id"));
			JSONObject item = list == null || !list.getString("task_id").equals(t.getString("id")) ? null
					: find(list.getJSONArray("items"), "itemID", r.optString("itemID"));
			if (item == null) {
				return error(NOT_FOUND, "unknown checklist item " + r.optString("itemID"));
			}
			items.add(item);
		}
		String date = now();
		for (int i = 0; i < items.size(); i++) {
			JSONObject r = request.getJSONObject(i);
			items.get(i).put("status", r.getInt("status")).put("item_content", r.optString("item_content"));
			find("checklists", "checklistID", r.optString("group_id")).put("updated_date", date);
		}
		touch(t, date);
		return ok();
	}

	// ---- Bags (AppId 1)

	JSONObject bagsOfTask(Call c) throws JSONException {
		if (find("tasks", "id", c.get("taskID")) == null) {
			return error(NOT_FOUND, "unknown task");
		}
		JSONArray result = new JSONArray();
		for (JSONObject b : where("bags", "task_id", c.get("taskID"))) {
			result.put(copy(new JSONObject(), b, "bagUDID", "name", "status", "task_id", "last_updated_date"));
		}
		return ok().put("result", result);
	}

	/** A bag never scanned is answered with current_status 0 and no activities. */
	JSONObject bag(Call c) throws JSONException {
		JSONObject b = find("bags", "bagUDID", c.get("bagUDID"));
		JSONObject result = new JSONObject().put("bagUDID", c.get("bagUDID"));
		if (b == null) {
			return ok().put("result", result.put("name", "").put("current_status", 0).put("activities", new JSONArray()));
		}
		List<JSONObject> acts = all(b.getJSONArray("activities"));
		acts.sort(NEWEST_FIRST);
		return ok().put("result", copy(result, b, "name", "task_id", "last_updated_date").put("current_status", b.getInt("status"))
				.put("activities", new JSONArray(acts.toString())));
	}

	/** Status 1 registers a new bag for a task; 2 (transfer point) and 3 (final) move a bag in 1 or 2 on. */
	JSONObject addBagActivity(Call c) throws JSONException {
		JSONObject u = find("users", "id", c.get("user_id"));
		JSONObject b = find("bags", "bagUDID", c.get("bagUDID"));
		int status = (int) c.num("status", -1);
		if (u == null || c.get("bagUDID").isEmpty()) {
			return error(NOT_FOUND, "unknown user or no bag id");
		}
		if (b == null) {
			JSONObject t = find("tasks", "id", c.get("task_id"));
			if (status != 1 || t == null) {
				return error(NOT_FOUND, "a new bag needs status 1 and a known task");
			}
			b = new JSONObject().put("bagUDID", c.get("bagUDID")).put("name", c.get("name").isEmpty() ? c.get("bagUDID") : c.get("name"))
					.put("task_id", t.getLong("id")).put("size", (int) c.num("size", 1)).put("activities", new JSONArray());
			db.getJSONArray("bags").put(b);
		} else if (status < 2 || status > 3 || b.getInt("status") < 1 || b.getInt("status") > 2) {
			return error(NOT_FOUND, "bag " + b.getString("bagUDID") + " can't go from " + b.getInt("status") + " to " + status);
		}
		long id = 0;
		for (JSONObject other : all("bags")) {
			id = Math.max(id, nextId(all(other.getJSONArray("activities"))));
		}
		String date = now(), note = u.getString("name") + ": " + b.getString("name") + " " + BAG_STATUS[status];
		b.put("status", status).put("last_updated_date", date);
		b.getJSONArray("activities").put(new JSONObject().put("id", id).put("latitude", c.num("latitude", 0))
				.put("longitude", c.num("longitude", 0)).put("notification", note).put("created_date", date));
		touch(find("tasks", "id", b.getString("task_id")), date);
		return ok().put("message", note);
	}

	// ---- State helpers

	/** A change to a task updates it and its project, so the app's incremental fetches see it. */
	void touch(JSONObject task, String date) throws JSONException {
		task.put("updated_date", date);
		find("projects", "id", task.getString("project_id")).put("updated_date", date);
	}

	List<JSONObject> activitiesOfProject(String projectID) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : all("activities")) {
			if (find("tasks", "id", a.getString("task_id")).getString("project_id").equals(projectID)) {
				list.add(a);
			}
		}
		return list;
	}

	JSONObject userByEmail(String email) throws JSONException {
		for (JSONObject u : all("users")) {
			if (u.getString("email").equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	List<JSONObject> all(String table) throws JSONException {
		return all(db.getJSONArray(table));
	}

	static List<JSONObject> all(JSONArray arr) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++) {
			list.add(arr.getJSONObject(i));
		}
		return list;
	}

	JSONObject find(String table, String key, String value) throws JSONException {
		return find(db.getJSONArray(table), key, value);
	}

	static JSONObject find(JSONArray arr, String key, String value) throws JSONException {
		for (JSONObject o : all(arr)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	List<JSONObject> where(String table, String key, String value) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : all(table)) {
			if (o.optString(key).equals(value)) {
				list.add(o);
			}
		}
		return list;
	}

	/** Copies the given fields, as stored, into an answer object. */
	static JSONObject copy(JSONObject to, JSONObject from, String... keys) throws JSONException {
		for (String key : keys) {
			to.put(key, from.get(key));
		}
		return to;
	}

	static long nextId(List<JSONObject> list) {
		long max = 0;
		for (JSONObject o : list) {
			max = Math.max(max, o.optLong("id"));
		}
		return max + 1;
	}

	static boolean contains(JSONArray arr, long value) {
		for (int i = 0; i < arr.length(); i++) {
			if (arr.optLong(i) == value) {
				return true;
			}
		}
		return false;
	}

	/** Ids in member / assignee lists go as strings, which the app joins into "1,2". */
	static JSONArray strings(JSONArray arr) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < arr.length(); i++) {
			out.put(arr.optString(i));
		}
		return out;
	}

	static List<JSONObject> page(List<JSONObject> list, int page, int size) {
		int from = Math.min(list.size(), (page - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	static int pages(int n, int size) {
		return Math.max(1, (n + size - 1) / size);
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("error", OK);
	}

	static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("error", code).put("message", message);
	}

	/** Now in GMT, in the app's wire pattern. */
	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP plumbing

	static void parseForm(String form, Map<String, String> p) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Multipart form (the app's MultipartEntity), a JSON object body (StringEntity) or a url-encoded form. */
	static void parseBody(String type, byte[] body, Call c) throws IOException, JSONException {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && m.find()) {
			byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2;
				int next = indexOf(body, delim, start);
				if (next < 0 || body[start - 2] == '-') {
					break;
				}
				int split = indexOf(body, "\r\n\r\n".getBytes(), start);
				String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
				Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				byte[] value = Arrays.copyOfRange(body, split + 4, next - 2);
				if (name.find()) {
					if (file.find()) {
						c.p.put(name.group(1), file.group(1));
						c.uploads.put(name.group(1), value);
					} else {
						c.p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		} else if (text.startsWith("{")) {
			JSONObject json = new JSONObject(text);
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String key = it.next();
				c.p.put(key, String.valueOf(json.get(key)));
			}
		} else {
			parseForm(text, c.p);
		}
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
		return "application/octet-stream";
	}

	/** A 16x16 PNG of one colour, written without java.awt. */
	static byte[] png(int r, int g, int b) throws IOException {
		int size = 16;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < size; y++) {
			z.write(0);
			for (int x = 0; x < size; x++) {
				z.write(r);
				z.write(g);
				z.write(b);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(size);
		d.writeInt(size);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
