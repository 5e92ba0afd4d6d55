/*
 * Part of the back-end stand-in (see BackendServer): login, password, logo and attachments.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class SessionRoutes {
	static void register(final BackendServer s) {
		s.route("/login", false, call -> {
			JsonObject user = s.find("users", "login_name", call.p("login_name"));
			if (user == null || !user.get("password").getAsString().equals(call.p("password"))) {
				return BackendServer.error("600", "用户名或密码错误");
			}
			JsonObject o = BackendServer.ok("登录成功");
			o.addProperty("access_token", s.issueToken(call.p("login_name")));
			o.add("user_type", user.get("user_type"));
			o.add("function_list", user.get("function_list"));
			return o;
		});
		s.route("/user/change_password", true, call -> {
			if (!BackendServer.md5(call.p("old_password")).equals(call.user.get("password").getAsString())) {
				return BackendServer.error("600", "原密码错误");
			}
			if (call.p("new_password").isEmpty() || !call.p("new_password").equals(call.p("confirm_password"))) {
				return BackendServer.error("600", "两次输入的新密码不一致");
			}
			call.user.addProperty("password", BackendServer.md5(call.p("new_password")));
			return BackendServer.ok("密码修改成功");
		});
		s.route("/user/find_password", false, call -> {
			JsonObject user = s.find("users", "login_name", call.p("login_name"));
			if (user == null) {
				return BackendServer.error("600", "用户不存在");
			}
			String mobile = user.get("user_mobile").getAsString();
			return BackendServer.ok("新密码已发送到手机 " + mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
		});
		s.route("/base/logo", false, call -> {
			JsonObject logo = s.store.getAsJsonObject("logo");
			if (logo == null) {
				return BackendServer.error("600", "没有logo");
			}
			JsonObject o = BackendServer.ok("");
			o.add("attachment_id", logo.get("attachment_id"));
			o.add("title", logo.get("title"));
			return o;
		});
		s.route("/attachment/upload", true, call -> {
			if (call.p("content").isEmpty()) {
				return BackendServer.error("600", "附件为空");
			}
			String id = s.newId();
			s.store.getAsJsonObject("attachments").addProperty(id, call.p("content"));
			JsonObject o = BackendServer.ok("上传成功");
			o.addProperty("attachment_id", id);
			return o;
		});
	}

	static JsonArray strings(String csv) {
		JsonArray a = new JsonArray();
		for (String v : csv.split(",")) {
			if (!v.isEmpty()) {
				a.add(v);
			}
		}
		return a;
	}
}
