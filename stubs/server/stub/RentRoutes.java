/*
 * Part of the back-end stand-in (see BackendServer): rental requests and their approval flow, and
 * the cancellation of a rental. A rent holds its approvers by level ("approvers"), an optional
 * signer that "add a signer" (1003) puts after the current level, its state ("status": 1001
 * pending, 1002 agreed, 1003 rejected; "cancel_status": "" none, 1001 pending, 1002 agreed, 1003
 * rejected) and its history.
 */
package stub;

import static stub.DataRoutes.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class RentRoutes {
	/** The level ("1", "2", ...) at which the user is to decide now, or "0". */
	static String levelOf(JsonObject rent, JsonObject user) {
		if (!"1001".equals(str(rent, "status"))) {
			return "0";
		}
		int level = rent.get("cur_level").getAsInt();
		JsonArray approvers = rent.getAsJsonArray("approvers");
		return level <= approvers.size() && approvers.get(level - 1).getAsString().equals(str(user, "login_name"))
				? String.valueOf(level) : "0";
	}

	static boolean canCancel(JsonObject rent, JsonObject user) {
		return "1001".equals(str(rent, "cancel_status"))
				&& rent.getAsJsonArray("approvers").get(0).getAsString().equals(str(user, "login_name"));
	}

	static JsonObject titleValue(String title, String value, String time) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("value", value);
		o.addProperty("time", time);
		return o;
	}

	static void register(final BackendServer s) {
		s.route("/rent/can_approve", true, call -> {
			JsonObject rent = s.find("rents", "vr_id", call.p("vr_id"));
			if (rent == null) {
				return BackendServer.error("600", "用车申请不存在");
			}
			JsonObject o = BackendServer.ok("");
			if ("1008".equals(call.p("message_type"))) {
				o.addProperty("can_edit", canCancel(rent, call.user));
				o.addProperty("can_sign", false);
			} else {
				String level = levelOf(rent, call.user);
				o.addProperty("can_edit", !"0".equals(level));
				o.addProperty("can_sign", "1".equals(level) && !str(rent, "signer").isEmpty());
			}
			return o;
		});
		s.route("/rent/approve_detail", true, call -> {
			JsonObject rent = s.find("rents", "vr_id", call.p("vr_id"));
			if (rent == null) {
				return BackendServer.error("600", "用车申请不存在");
			}
			JsonObject o = BackendServer.ok("");
			for (String k : rent.keySet()) {
				o.add(k, rent.get(k));
			}
			o.addProperty("cur_flow_level", levelOf(rent, call.user));
			// the rent type is stored as its code and answered as its name
			for (JsonElement e : s.store.getAsJsonObject("dics").getAsJsonArray("RentType")) {
				if (str(e.getAsJsonObject(), "item_code").equals(str(rent, "rent_type"))) {
					o.addProperty("rent_type", str(e.getAsJsonObject(), "item_name"));
				}
			}
			if (!o.has("apply_approve")) {
				o.add("apply_approve", new JsonArray());
			}
			if (!o.has("cancel_approve")) {
				o.add("cancel_approve", new JsonArray());
			}
			return o;
		});
		s.route("/rent/approve", true, call -> {
			JsonObject rent = s.find("rents", "vr_id", call.p("vr_id"));
			if (rent == null || "0".equals(levelOf(rent, call.user))) {
				return BackendServer.error("600", "该信息已处理！");
			}
			String action = call.p("action");
			int level = rent.get("cur_level").getAsInt();
			if ("1".equals(levelOf(rent, call.user)) && !"1002".equals(action)) {
				for (String k : new String[] {"vehicle_id", "vehicle_no", "vehicle_seat", "fee", "rent_type", "rent_company_name", "is_own"}) {
					rent.addProperty(k, call.p(k));
				}
				rent.addProperty("vehicle_type_id", call.p("vehicle_type"));
				rent.addProperty("person_id", call.p("driver_id"));
				rent.addProperty("user_name", call.p("driver_name"));
				rent.addProperty("user_mobile", call.p("driver_mobile"));
			}
			if ("1001".equals(action)) {
				rent.addProperty("cur_level", level + 1);
				if (level + 1 > rent.getAsJsonArray("approvers").size()) {
					rent.addProperty("status", "1002");
				}
			} else if ("1002".equals(action)) {
				rent.addProperty("status", "1003");
			} else if ("1003".equals(action) && !str(rent, "signer").isEmpty()) {
				JsonArray approvers = new JsonArray();
				for (int i = 0; i < rent.getAsJsonArray("approvers").size(); i++) {
					approvers.add(rent.getAsJsonArray("approvers").get(i));
					if (i == level - 1) {
						approvers.add(rent.get("signer"));
					}
				}
				rent.add("approvers", approvers);
				rent.addProperty("signer", "");
				rent.addProperty("cur_level", level + 1);
			} else {
				return BackendServer.error("600", "不支持的操作");
			}
			rent.getAsJsonArray("approve_detail").add(titleValue(str(call.user, "user_name"), call.p("approval_opinion"), BackendServer.now()));
			return BackendServer.ok("提交成功");
		});
		s.route("/rent/detail", true, call -> {
			JsonObject rent = s.find("rents", "vr_id", call.p("vr_id"));
			if (rent == null) {
				return BackendServer.error("600", "用车申请不存在");
			}
			JsonArray groups = new JsonArray();
			JsonObject info = new JsonObject();
			info.addProperty("title", "用车信息");
			JsonArray values = new JsonArray();
			values.add(titleValue("申请人", str(rent, "send_user"), ""));
			values.add(titleValue("车牌号", str(rent, "vehicle_no"), ""));
			values.add(titleValue("司机", str(rent, "user_name"), ""));
			values.add(titleValue("上车时间", str(rent, "get_on_time"), ""));
			values.add(titleValue("结束时间", str(rent, "end_time"), ""));
			info.add("value", values);
			groups.add(info);
			JsonObject history = new JsonObject();
			history.addProperty("title", "审批记录");
			history.add("value", rent.getAsJsonArray("approve_detail"));
			groups.add(history);
			if (rent.getAsJsonArray("cancel_approve").size() > 0) {
				JsonObject cancel = new JsonObject();
				cancel.addProperty("title", "取消记录");
				cancel.add("value", rent.getAsJsonArray("cancel_approve"));
				groups.add(cancel);
			}
			JsonObject o = BackendServer.ok("");
			o.add("rent_detail", groups);
			o.addProperty("can_cancel", canCancel(rent, call.user));
			return o;
		});
		s.route("/rent/approve_cancel", true, call -> {
			JsonObject rent = s.find("rents", "vr_id", call.p("vr_id"));
			if (rent == null || !canCancel(rent, call.user)) {
				return BackendServer.error("600", "该信息已处理！");
			}
			if ("1001".equals(call.p("action"))) {
				rent.addProperty("cancel_status", "1002");
				rent.addProperty("status", "1004");
			} else {
				rent.addProperty("cancel_status", "1003");
			}
			rent.getAsJsonArray("cancel_approve").add(titleValue(str(call.user, "user_name"), call.p("approval_opinion"), BackendServer.now()));
			return BackendServer.ok("提交成功");
		});
	}
}
