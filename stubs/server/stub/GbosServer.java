/*
 * Stand-in for the GPS platform behind GbosWebService (its token, monitor-info and history
 * requests), for runs and tests on this machine. Each car of stubs/data/backend-seed.json ("gps")
 * drives round a circle about its base point at its own speed, so positions and tracks are computed
 * from that for the car ids and times asked. Code 1 is success, 1503 a missing or unknown token.
 * Not the real platform.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GbosServer {
	private static final long STEP_MS = 5 * 60 * 1000L;
	private final JsonArray cars;
	private final Set<String> tokens = new HashSet<>();
	private HttpServer server;

	public GbosServer(BackendServer backend) {
		cars = backend.table("gps");
	}

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		JsonObject out = new JsonObject();
		try {
			if (path.endsWith("/api/token")) {
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				out.addProperty("code", 1);
				out.addProperty("accessToken", token);
			} else if (!tokens.contains(q.get("token"))) {
				out.addProperty("code", 1503);
				out.addProperty("msg", "token无效");
			} else if (path.endsWith("/getMonotorInfo")) {
				JsonArray data = new JsonArray();
				long now = System.currentTimeMillis();
				for (String id : q.getOrDefault("car_ids", "").split(",")) {
					JsonObject car = car(id);
					if (car != null) {
						data.add(position(car, now));
					}
				}
				out.addProperty("code", 1);
				out.add("data", data);
			} else if (path.endsWith("/getHistoryInfo")) {
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
				long from = f.parse(q.get("fromTime")).getTime();
				long to = Math.min(f.parse(q.get("totime")).getTime(), System.currentTimeMillis());
				JsonArray data = new JsonArray();
				JsonObject car = car(q.getOrDefault("car_ids", ""));
				for (long t = from; car != null && t <= to; t += STEP_MS) {
					data.add(position(car, t));
				}
				out.addProperty("code", 1);
				out.add("data", data);
			} else {
				out.addProperty("code", 404);
				out.addProperty("msg", "未知接口");
			}
		} catch (Exception e) {
			out.addProperty("code", 500);
			out.addProperty("msg", String.valueOf(e));
		}
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private JsonObject car(String id) {
		for (JsonElement e : cars) {
			if (e.getAsJsonObject().get("carId").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Where the car is at time t: on a circle of radius_km about its base, speed_kmh along it. */
	static JsonObject position(JsonObject car, long t) {
		double speed = car.get("speed_kmh").getAsDouble();
		double radius = car.get("radius_km").getAsDouble();
		double hours = (t % (24 * 3600 * 1000L)) / 3600000.0;
		double angle = radius > 0 ? speed * hours / radius : 0;
		double lat = car.get("lat").getAsDouble() + radius * Math.sin(angle) / 111.0;
		double lng = car.get("lng").getAsDouble()
				+ radius * Math.cos(angle) / (111.0 * Math.cos(Math.toRadians(car.get("lat").getAsDouble())));
		JsonObject p = new JsonObject();
		p.add("carId", car.get("carId"));
		p.add("carNo", car.get("carNo"));
		p.add("status", car.get("status"));
		p.add("statusText", car.get("statusText"));
		p.addProperty("lat", String.format("%.6f", lat));
		p.addProperty("lng", String.format("%.6f", lng));
		p.addProperty("gpsSpeed", String.valueOf(speed));
		p.addProperty("dayMileage", String.format("%.1f", speed * hours));
		p.addProperty("tick", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)));
		return p;
	}
}
