/*
 * Part of the back-end stand-in (see BackendServer): organisations. An org holds each member's
 * state by login name ("members": 1001 invited, 1002 joined, 1003 applying) and the ids of the
 * vehicles it has blocked.
 */
package stub;

import static stub.DataRoutes.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class OrgRoutes {
	static void register(final BackendServer s) {
		s.route("/org/list", true, call -> {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonElement e : s.table("orgs")) {
				JsonObject org = e.getAsJsonObject();
				JsonObject members = org.getAsJsonObject("members");
				if (members.has(call.login())) {
					JsonObject o = new JsonObject();
					o.add("org_id", org.get("org_id"));
					o.add("org_name", org.get("org_name"));
					o.add("status", members.get(call.login()));
					mine.add(o);
				}
			}
			return DataRoutes.listAnswer("org_list", mine);
		});
		s.route("/org/apply_create", true, call -> {
			if (call.p("org_name").isEmpty() || s.find("orgs", "org_name", call.p("org_name")) != null) {
				return BackendServer.error("600", "组织名称为空或已存在");
			}
			JsonObject org = new JsonObject();
			org.addProperty("org_id", s.newId());
			org.addProperty("org_name", call.p("org_name"));
			JsonObject members = new JsonObject();
			members.addProperty(call.login(), "1003");
			org.add("members", members);
			org.add("blocked_vehicles", new JsonArray());
			s.table("orgs").add(org);
			return BackendServer.ok("申请已提交");
		});
		s.route("/org/apply_join", true, call -> {
			JsonObject org = s.find("orgs", "org_name", call.p("org_name"));
			if (org == null) {
				return BackendServer.error("600", "组织不存在");
			}
			if (org.getAsJsonObject("members").has(call.login())) {
				return BackendServer.error("600", "已经申请或加入该组织");
			}
			org.getAsJsonObject("members").addProperty(call.login(), "1003");
			return BackendServer.ok("申请已提交");
		});
		s.route("/org/cancel_apply", true, call -> {
			JsonObject org = s.find("orgs", "org_id", call.p("org_id"));
			if (org == null || !"1003".equals(str(org.getAsJsonObject("members"), call.login()))) {
				return BackendServer.error("600", "没有该申请");
			}
			org.getAsJsonObject("members").remove(call.login());
			if (org.getAsJsonObject("members").size() == 0) {
				s.table("orgs").remove(org);
			}
			return BackendServer.ok("已取消申请");
		});
		s.route("/org/close_vehicle", true, call -> {
			JsonObject org = s.find("orgs", "org_id", call.p("org_id"));
			if (org == null || !"1002".equals(str(org.getAsJsonObject("members"), call.login()))) {
				return BackendServer.error("600", "不是该组织成员");
			}
			JsonArray blocked = org.getAsJsonArray("blocked_vehicles");
			JsonElement id = new com.google.gson.JsonPrimitive(call.p("vehicle_id"));
			blocked.remove(id);
			if ("1001".equals(call.p("operation_type"))) {
				blocked.add(id);
			}
			return BackendServer.ok("操作成功");
		});
		s.route("/org/contacts", true, call -> {
			JsonObject org = s.find("orgs", "org_id", call.p("org_id"));
			if (org == null || !"1002".equals(str(org.getAsJsonObject("members"), call.login()))) {
				return BackendServer.error("600", "不是该组织成员");
			}
			List<JsonObject> people = new ArrayList<>();
			for (String login : org.getAsJsonObject("members").keySet()) {
				if ("1002".equals(str(org.getAsJsonObject("members"), login))) {
					people.add(DataRoutes.contact(s.find("users", "login_name", login)));
				}
			}
			return DataRoutes.listAnswer("person_list", people);
		});
	}
}
