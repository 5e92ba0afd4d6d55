/*
 * Part of the back-end stand-in (see BackendServer): messages, vehicles, mileage, violations,
 * tasks, fuel and fee records and dictionaries, all read from and written to the store, filtered
 * by the logged-in user. Rentals are in RentRoutes, organisations in OrgRoutes.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class DataRoutes {
	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static JsonObject listAnswer(String key, List<JsonObject> list) {
		JsonObject o = BackendServer.ok("");
		o.add(key, BackendServer.array(list));
		return o;
	}

	/** Rows changed at or after lastUpdateTime ("" gives all): times have whole seconds, and the app upserts by id. */
	static List<JsonObject> changedSince(List<JsonObject> rows, String lastUpdateTime) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : rows) {
			if (lastUpdateTime.isEmpty() || str(o, "update_time").compareTo(lastUpdateTime) >= 0) {
				list.add(o);
			}
		}
		return list;
	}

	static boolean overlaps(JsonObject task, String start, String end) {
		return !"1003".equals(str(task, "task_status")) && !"1004".equals(str(task, "task_status"))
				&& str(task, "task_begin_time").compareTo(end) < 0 && start.compareTo(str(task, "task_end_time")) < 0;
	}

	static boolean isMine(JsonObject task, JsonObject user) {
		return str(task, "creator").equals(str(user, "login_name"))
				|| str(task, "task_manager_id").equals(str(user, "person_id"));
	}

	static JsonObject contact(JsonObject user) {
		JsonObject c = new JsonObject();
		for (String k : new String[] {"user_id", "user_name", "login_id", "person_id", "user_mobile"}) {
			c.add(k, user.get(k));
		}
		c.addProperty("type", 0);
		return c;
	}

	static void register(final BackendServer s) {
		// ---- messages ----
		s.route("/message/nums", true, call -> {
			int n = 0;
			for (JsonObject m : s.where("messages", "login_name", call.login())) {
				n += "Y".equals(str(m, "is_read")) ? 0 : 1;
			}
			JsonObject o = BackendServer.ok("");
			o.addProperty("nums", String.valueOf(n));
			return o;
		});
		s.route("/message/list", true, call -> {
			List<JsonObject> mine = s.where("messages", "login_name", call.login());
			mine.sort(Comparator.comparing((JsonObject m) -> Integer.parseInt(str(m, "message_id"))).reversed());
			String last = call.p("last_message_id");
			int count = call.p("count").isEmpty() ? 10 : Integer.parseInt(call.p("count"));
			List<JsonObject> page = new ArrayList<>();
			int left = 0;
			for (JsonObject m : mine) {
				if (last.isEmpty() || Integer.parseInt(str(m, "message_id")) < Integer.parseInt(last)) {
					if (page.size() < count) {
						page.add(m);
					} else {
						left++;
					}
				}
			}
			JsonObject o = listAnswer("message_list", page);
			o.addProperty("is_finish", left == 0);
			return o;
		});
		s.route("/message/handle", true, call -> {
			JsonObject m = s.find("messages", "message_id", call.p("message_id"));
			if (m == null || !str(m, "login_name").equals(call.login())) {
				return BackendServer.error("600", "消息不存在");
			}
			m.addProperty("is_read", "Y");
			return BackendServer.ok("已读");
		});

		// ---- vehicles ----
		// the app empties its vehicle and task tables before saving these lists, so they are whole
		s.route("/vehicle/list", true, call -> listAnswer("vehicle_list", s.where("vehicles", "login_name", call.login())));
		s.route("/vehicle/can_use", true, call -> {
			List<JsonObject> free = new ArrayList<>();
			for (JsonObject v : s.where("vehicles", "is_used", "Y")) {
				boolean busy = false;
				for (JsonElement t : s.table("tasks")) {
					busy |= overlaps(t.getAsJsonObject(), call.p("start_time"), call.p("end_time"))
							&& Arrays.asList(str(t.getAsJsonObject(), "vehicle_ids").split(",")).contains(str(v, "vehicle_id"));
				}
				if (!busy) {
					free.add(v);
				}
			}
			return listAnswer("vehicle_list", free);
		});

		s.route("/vehicle/save", true, call -> {
			JsonObject v = call.p("vehicle_id").isEmpty() ? null : s.find("vehicles", "vehicle_id", call.p("vehicle_id"));
			if (call.p("vehicle_no").isEmpty()) {
				return BackendServer.error("600", "车牌号不能为空");
			}
			if (v == null) {
				v = new JsonObject();
				v.addProperty("vehicle_id", "v" + s.newId());
				v.addProperty("login_name", call.login());
				v.addProperty("is_used", "Y");
				v.addProperty("type", 0);
				s.table("vehicles").add(v);
			} else if (!str(v, "login_name").equals(call.login())) {
				return BackendServer.error("600", "车辆不存在");
			}
			for (String k : new String[] {"vehicle_no", "vehicle_seat", "vehicle_type", "gbos_relation_code"}) {
				v.addProperty(k, call.p(k));
			}
			v.addProperty("update_time", BackendServer.now());
			return BackendServer.ok("保存成功");
		});
		s.route("/mileage/save", true, call -> {
			JsonObject v = s.find("vehicles", "vehicle_id", call.p("vehicle_id"));
			if (v == null || !str(v, "login_name").equals(call.login())) {
				return BackendServer.error("600", "车辆不存在");
			}
			if (!call.p("mileage").matches("\\d+")) {
				return BackendServer.error("600", "里程须为整数");
			}
			JsonObject m = new JsonObject();
			m.addProperty("vehicle_id", call.p("vehicle_id"));
			m.addProperty("mileage_time", call.p("mileage_time"));
			m.addProperty("mileage", Integer.parseInt(call.p("mileage")));
			m.addProperty("login_name", call.login());
			s.table("mileages").add(m);
			return BackendServer.ok("保存成功");
		});
		s.route("/violation/list", true, call -> {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonElement e : s.table("violations")) {
				JsonObject v = s.find("vehicles", "vehicle_id", str(e.getAsJsonObject(), "vehicle_id"));
				if (v != null && str(v, "login_name").equals(call.login())) {
					mine.add(e.getAsJsonObject());
				}
			}
			return listAnswer("vehicle_violation", mine);
		});

		// ---- tasks ----
		s.route("/task/nums", true, call -> {
			int n = 0;
			for (JsonElement t : s.table("tasks")) {
				JsonObject task = t.getAsJsonObject();
				n += str(task, "task_manager_id").equals(str(call.user, "person_id")) && "1001".equals(str(task, "task_status")) ? 1 : 0;
			}
			JsonObject o = BackendServer.ok("");
			o.addProperty("nums", String.valueOf(n));
			return o;
		});
		s.route("/task/list", true, call -> {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonElement t : s.table("tasks")) {
				if (isMine(t.getAsJsonObject(), call.user)) {
					mine.add(withCanEdit(t.getAsJsonObject(), call.user));
				}
			}
			return listAnswer("task_list", mine);
		});
		s.route("/task/detail", true, call -> {
			JsonObject t = s.find("tasks", "task_id", call.p("task_id"));
			if (t == null || !isMine(t, call.user)) {
				return BackendServer.error("600", "任务不存在");
			}
			JsonObject o = BackendServer.ok("");
			o.add("task_detail", withCanEdit(t, call.user));
			return o;
		});
		s.route("/task/save", true, call -> {
			JsonObject t;
			if ("0".equals(call.p("task_id")) || call.p("task_id").isEmpty()) {
				t = new JsonObject();
				t.addProperty("task_id", s.newId());
				t.addProperty("task_status", "1001");
				t.addProperty("creator", call.login());
				s.table("tasks").add(t);
			} else {
				t = s.find("tasks", "task_id", call.p("task_id"));
				if (t == null || !"true".equals(str(withCanEdit(t, call.user), "can_edit"))) {
					return BackendServer.error("600", "该任务不能修改");
				}
			}
			JsonObject manager = s.find("users", "person_id", call.p("task_manager_id"));
			if (manager == null) {
				return BackendServer.error("600", "负责人不存在");
			}
			for (String k : new String[] {"task_title", "task_content", "task_begin_time", "task_end_time", "vehicle_ids", "fee"}) {
				t.addProperty(k, call.p(k));
			}
			t.addProperty("task_manager_id", manager.get("person_id").getAsInt());
			t.addProperty("task_manager", str(manager, "user_name"));
			StringBuilder nos = new StringBuilder();
			for (String id : call.p("vehicle_ids").split(",")) {
				JsonObject v = s.find("vehicles", "vehicle_id", id);
				nos.append(nos.length() > 0 ? "," : "").append(v == null ? id : str(v, "vehicle_no"));
			}
			t.addProperty("vehicle_nos", nos.toString());
			t.addProperty("update_time", taskTime());
			return BackendServer.ok("保存成功");
		});
		s.route("/task/confirm", true, call -> {
			JsonObject t = s.find("tasks", "task_id", call.p("task_id"));
			if (t == null || !str(t, "task_manager_id").equals(str(call.user, "person_id"))) {
				return BackendServer.error("600", "只有负责人可以处理该任务");
			}
			String op = call.p("operation_type");
			String status = str(t, "task_status");
			if ("1001".equals(op) && "1001".equals(status)) {
				t.addProperty("task_status", "1002");
			} else if ("1002".equals(op) && "1002".equals(status)) {
				t.addProperty("task_status", "1003");
			} else {
				return BackendServer.error("600", "任务状态不允许该操作");
			}
			t.addProperty("update_time", taskTime());
			return BackendServer.ok("操作成功");
		});
		s.route("/user/list", true, call -> {
			List<JsonObject> free = new ArrayList<>();
			for (JsonElement u : s.table("users")) {
				boolean busy = false;
				for (JsonElement t : s.table("tasks")) {
					busy |= overlaps(t.getAsJsonObject(), call.p("start_time"), call.p("end_time"))
							&& str(t.getAsJsonObject(), "task_manager_id").equals(str(u.getAsJsonObject(), "person_id"));
				}
				if (!busy) {
					free.add(contact(u.getAsJsonObject()));
				}
			}
			return listAnswer("person_list", free);
		});

		// ---- fuel and fee records ----
		records(s, "oil", "oils");
		records(s, "fee", "fees");
		s.route("/base/dic", true, call -> {
			JsonArray dic = s.store.getAsJsonObject("dics").getAsJsonArray(call.p("dic_code"));
			if (dic == null) {
				return BackendServer.error("600", "字典不存在");
			}
			JsonObject o = BackendServer.ok("");
			o.add("status_list", dic);
			return o;
		});
	}

	/** A task's update_time carries milliseconds: the task lists read "yyyy-MM-dd HH:mm:ss SSS". */
	static String taskTime() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new java.util.Date());
	}

	static JsonObject withCanEdit(JsonObject task, JsonObject user) {
		JsonObject t = task.deepCopy();
		t.addProperty("can_edit", String.valueOf(str(task, "creator").equals(str(user, "login_name"))
				&& "1001".equals(str(task, "task_status"))));
		return t;
	}

	/** list, detail, save and delete of the fuel ("oil") or fee records of the user's vehicles. */
	static void records(final BackendServer s, final String kind, final String table) {
		final String id = kind + "_id";
		s.route("/" + kind + "/list", true, call -> {
			JsonObject v = s.find("vehicles", "vehicle_id", call.p("vehicle_id"));
			if (v == null || !str(v, "login_name").equals(call.login())) {
				return BackendServer.error("600", "车辆不存在");
			}
			return listAnswer(kind + "_list", changedSince(s.where(table, "vehicle_id", call.p("vehicle_id")), call.p("last_update_time")));
		});
		s.route("/" + kind + "/detail", true, call -> {
			JsonObject r = s.find(table, id, call.p(id));
			if (r == null || !str(r, "login_name").equals(call.login())) {
				return BackendServer.error("600", "记录不存在");
			}
			JsonObject o = BackendServer.ok("");
			o.add(kind + "_detail", r);
			return o;
		});
		s.route("/" + kind + "/save", true, call -> {
			JsonObject v = s.find("vehicles", "vehicle_id", call.p("vehicle_id"));
			if (v == null || !str(v, "login_name").equals(call.login())) {
				return BackendServer.error("600", "车辆不存在");
			}
			JsonObject r;
			if ("0".equals(call.p(id))) {
				r = new JsonObject();
				r.addProperty(id, Integer.parseInt(s.newId()));
				r.addProperty("login_name", call.login());
				r.addProperty("is_used", "Y");
				s.table(table).add(r);
			} else {
				r = s.find(table, id, call.p(id));
				if (r == null || !str(r, "login_name").equals(call.login())) {
					return BackendServer.error("600", "记录不存在");
				}
			}
			for (String k : call.params.keySet()) {
				if (k.startsWith(kind + "_") && !k.equals(id) || k.equals("vehicle_id") || k.equals("station_name") || k.equals("remark")) {
					r.addProperty(k, call.p(k));
				}
			}
			r.addProperty("vehicle_no", str(v, "vehicle_no"));
			r.add("attachment_list", SessionRoutes.strings(call.p("attachment_ids")));
			if ("fee".equals(kind)) {
				r.addProperty("fee_money", Double.parseDouble(call.p("fee_money")));
				JsonObject type = null;
				for (JsonElement e : s.store.getAsJsonObject("dics").getAsJsonArray("FeeType")) {
					type = str(e.getAsJsonObject(), "item_code").equals(call.p("fee_type")) ? e.getAsJsonObject() : type;
				}
				r.addProperty("fee_type_string", type == null ? call.p("fee_type") : str(type, "item_name"));
			} else {
				double money = Double.parseDouble(call.p("oil_money"));
				double number = Double.parseDouble(call.p("oil_number"));
				r.addProperty("oil_mileage", (int) Double.parseDouble(call.p("oil_mileage")));
				r.addProperty("oil_price", Double.parseDouble(call.p("oil_price")));
				r.addProperty("oil_money", money);
				r.addProperty("oil_number", number);
			}
			r.addProperty("update_time", BackendServer.now());
			return BackendServer.ok("保存成功");
		});
		s.route("/" + kind + "/delete", true, call -> {
			JsonObject r = s.find(table, id, call.p(id));
			if (r == null || !str(r, "login_name").equals(call.login())) {
				return BackendServer.error("600", "记录不存在");
			}
			r.addProperty("is_used", "N");
			r.addProperty("update_time", BackendServer.now());
			return BackendServer.ok("删除成功");
		});
	}
}
