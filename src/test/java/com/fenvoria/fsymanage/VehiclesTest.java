/*
 * Drives the vehicles tab of the main screen under Robolectric, with StandIns started before each
 * test and stopped after, and checks the vehicle list, the monitoring map and the track screen.
 * Static helpers carry the shared steps: vehicleTab logs in, switches to the tab and waits for the
 * list, row builds one row through the adapter, started and open take the intent a click queued
 * and build the activity it names, and markers, marker, icon and tap read and touch the map. Tests
 * use them in that order: a page first, then a click, then open on what the click started.
 */
package com.fenvoria.fsymanage;

import static com.fenvoria.fsymanage.StandIns.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.fenvoria.vehiclemanager.bean.CarPosition;
import com.fenvoria.vehiclemanager.map.GpsCorrect;
import com.fenvoria.vehiclemanager.webservice.BaseListener;
import com.fenvoria.vehiclemanager.webservice.GbosWebService;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** J9 vehicle list, J10 map monitor, J11 track history: from the vehicles tab, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {
	@Before
	public void setUp() throws Exception {
		// Toast history is cleared after the start, so checks on the latest toast only see toasts
		// from this test.
		StandIns.start();
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** The vehicles tab of the main screen, once its list came from the back end. */
	static View vehicleTab(String user, int rows) {
		// A fresh MainTabActivity is built for each call, so pages from earlier calls are not
		// reused.
		StartAndSessionTest.login(user);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_fuel).performClick();
		// The condition holds at once, so this call is made only for what await does before its
		// first check, not to wait on any state.
		await(() -> true);
		ViewGroup content = main.findViewById(R.id.tab_content);
		View page = null;
		// Keeps the last visible child of the tab content; with one visible page that is the
		// clicked tab's page, and with none, page stays null and the lookup below throws
		// NullPointerException.
		for (int i = 0; i < content.getChildCount(); i++) {
			page = content.getChildAt(i).getVisibility() == View.VISIBLE ? content.getChildAt(i) : page;
		}
		ListView list = page.findViewById(R.id.lv_list);
		// Returns only when the count is exactly rows, so a list that loads more or fewer vehicles
		// keeps the wait going.
		await(() -> list.getCount() == rows);
		return page;
	}

	static View row(View page, int position) {
		ListView list = page.findViewById(R.id.lv_list);
		// Passing no convertView makes the adapter build a new row from its current data,
		// independent of what is laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static Intent started(View v) {
		// Robolectric queues intents instead of launching them; this removes and returns the next
		// one, so a second call gives the intent after it, or null.
		return shadowOf((Activity) v.getContext()).getNextStartedActivity();
	}

	/** Opens what the click started and waits for the GPS platform's answer. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails early if the click started a different screen than the caller expects.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		// Returns once the GPS answer shows: either a toast appeared (success or no track) or at
		// least one marker was drawn.
		await(() -> ShadowToast.getTextOfLatestToast() != null || !markers(a).isEmpty());
		return a;
	}

	static List<Marker> markers(Activity a) {
		// Only markers inside the visible map area are returned, so a car panned or zoomed out of
		// view is not counted.
		return ((MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers();
	}

	static Marker marker(Activity a, String title) {
		for (Marker m : markers(a)) {
			// Titles begin with the car id, then a comma and the plate, so both "C1001" and
			// "C1001,京A12345" match by prefix; the first match wins.
			if (m.getTitle().startsWith(title)) {
				return m;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	static String icon(Marker m) {
		// The shadow bitmap's description names the resource it came from, so callers check the
		// colour by substring, such as ic_green_car.
		return shadowOf(m.getIcons().get(0).getBitmap()).getDescription();
	}

	/** A finger taps the map where the marker is. */
	static void tap(Activity a, Marker m) {
		MapView map = a.findViewById(R.id.map);
		// Turns the marker's map position into pixels on the map view, so the touch lands where
		// the marker is drawn.
		Point p = map.getMap().getProjection().toScreenLocation(m.getPosition());
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Lets half a second of main-looper time pass, so the info window or regrouping the tap
		// causes is done before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static LatLng corrected(double lat, double lng) {
		double[] latlng = new double[2];
		// Index 0 receives the shifted latitude and index 1 the longitude; screens draw these
		// shifted coordinates, so tests compare against them, not the raw ones.
		GpsCorrect.transform(lat, lng, latlng);
		return new LatLng(latlng[0], latlng[1]);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void vehicleListShowsTheVehiclesInUseWithGpsButtonsAndRefreshesOnPull() {
		View page = vehicleTab("zhangsan", 3);
		String[] plates = {"京A12345", "京B23456", "京C34567"};
		// Visibility of the status text and both buttons per row: the first two rows show them,
		// the third hides them.
		int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE};
		for (int i = 0; i < 3; i++) {
			assertEquals(plates[i], text(row(page, i), R.id.tv_vehicle_number));
			for (int id : new int[] {R.id.tvt_vehicle_statu, R.id.btn_monitor, R.id.btn_history}) {
				assertEquals(shown[i], row(page, i).findViewById(id).getVisibility());
			}
		}

		// a vehicle added elsewhere shows after a pull
		boolean[] saved = {false};
		// Saved directly on the back end, not through the screen, so only a refresh can bring it
		// into the list.
		VehicleManagerWebService.saveVehicle("", "京F00001", "5", "轿车", "C1003", new BaseListener() {
			public void onSuccess(String code, String msg) {
				saved[0] = true;
			}

			public void onError(String code, String msg) {
				throw new AssertionError(msg);
			}

			public void onTokenExpired() {
				throw new AssertionError("token expired");
			}
		});
		await(() -> saved[0]);
		ListView list = page.findViewById(R.id.lv_list);
		View decor = list.getRootView();
		// The hierarchy has no real layout yet; measuring and laying out the root at its own size
		// gives the pull view bounds, so the touches below fall inside it.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		View pull = page.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// Down at y 50, ten moves of 40 px up to y 450, then up there: a 400 px drag downward that
		// the refresh view takes as a pull.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 50 + i * 40, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 450, 0));
		// A second of looper time for the release and the refresh it starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Four rows: the three earlier vehicles plus the new one, which comes last.
		await(() -> list.getCount() == 4);
		assertEquals("京F00001", text(row(page, 3), R.id.tv_vehicle_number));
		assertEquals(View.VISIBLE, row(page, 3).findViewById(R.id.btn_monitor).getVisibility());
	}

	@Test
	public void monitorShowsEachCarByStatusWithItsInfoWindowAndRefreshes() {
		View page = vehicleTab("zhangsan", 3);
		page.findViewById(R.id.btn_bar_monitor_vehicle).performClick();
		// The bar button starts the map for all cars; open returns after the toast or the first
		// marker.
		VehicleMonitoringMapActivity all = open(VehicleMonitoringMapActivity.class, started(page));
		assertEquals("数据更新成功", ShadowToast.getTextOfLatestToast());
		// Two markers, with C1001 drawn green and C1002 red.
		assertEquals(2, markers(all).size());
		assertTrue(icon(marker(all, "C1001,京A12345")).contains("ic_green_car"));
		Marker parked = marker(all, "C1002,京B23456");
		assertTrue(icon(parked).contains("ic_red_car"));
		// the platform's GPS position, shifted onto the map's coordinates
		assertEquals(corrected(39.915, 116.404).latitude, parked.getPosition().latitude, 1e-6);
		assertEquals(corrected(39.915, 116.404).longitude, parked.getPosition().longitude, 1e-6);

		// The tap opens C1001's info window inside the map view, so its fields are looked up under
		// the map.
		tap(all, marker(all, "C1001"));
		View map = all.findViewById(R.id.map);
		assertEquals("京A12345", text(map, R.id.title));
		assertEquals("40.0", text(map, R.id.speed_value));
		assertEquals("行驶", text(map, R.id.status_value));
		// Mileage is only checked for digits with one decimal, and the report time for today's
		// date, since both follow live platform data.
		assertTrue(text(map, R.id.mileage_value).matches("\\d+\\.\\d"));
		assertTrue(text(map, R.id.report_time_value).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		map.findViewById(R.id.trace).performClick();
		// The info window's trace button starts the track screen with the tapped car's id.
		assertEquals("C1001", shadowOf(all).getNextStartedActivity().getStringExtra("car_id"));

		// Cleared so the await waits for the refresh's own success toast and not the one left from
		// opening.
		ShadowToast.reset();
		all.findViewById(R.id.refresh).performClick();
		await(() -> "数据更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, markers(all).size());

		// a row's monitor button asks for its own car only
		row(page, 1).findViewById(R.id.btn_monitor).performClick();
		Intent one = started(page);
		// car_ids carries only the clicked row's car, so the opened map draws one marker.
		assertArrayEquals(new String[] {"C1002"}, one.getStringArrayExtra("car_ids"));
		// Cleared so open waits for this screen's own answer rather than seeing the earlier toast.
		ShadowToast.reset();
		VehicleMonitoringMapActivity single = open(VehicleMonitoringMapActivity.class, one);
		assertEquals(1, markers(single).size());
		assertTrue(icon(marker(single, "C1002")).contains("ic_red_car"));
	}

	@Test
	public void nearCarsShowAsOneGroupThatATapSpreads() {
		// The map is started directly with three car ids, without going through the tab.
		StartAndSessionTest.login("zhangsan");
		// C1003 and C1004 stand about 300 m apart, C1002 some 12 km away
		Intent intent = new Intent().setClassName("com.fenvoria.fsymanage", VehicleMonitoringMapActivity.class.getName())
				.putExtra("car_ids", new String[] {"C1002", "C1003", "C1004"});
		VehicleMonitoringMapActivity map = open(VehicleMonitoringMapActivity.class, intent);
		// Three cars, two markers: the near pair is drawn as one marker titled Cluster whose
		// object holds the two members.
		assertEquals(2, markers(map).size());
		Marker group = marker(map, "Cluster");
		assertEquals(2, ((List<?>) group.getObject()).size());

		// After the tap, every marker still on screen is gray and both members are among them,
		// drawn apart.
		tap(map, group);
		List<String> titles = new ArrayList<>();
		for (Marker m : markers(map)) {
			titles.add(m.getTitle());
			assertTrue(icon(m).contains("ic_gray_car"));
		}
		assertTrue(titles.contains("C1003,京D45678") && titles.contains("C1004,京H67890"));

		// the map's own zoom-out button, pressed until the far car is in view: it is drawn again
		View zoomOut = ((ViewGroup) ((ViewGroup) ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0)).getChildAt(5)).getChildAt(1);
		// Six presses, each followed by a second of looper time for the camera change to finish.
		for (int i = 0; i < 6; i++) {
			zoomOut.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		// marker throws when no title matches, so this line is the check that the far car is drawn
		// again.
		marker(map, "C1002");
	}

	@Test
	public void aReLoginThatOutlivesTheTabOrASyncThatFailsLeavesTheListAsItWas() {
		StartAndSessionTest.login("zhangsan");
		// Two runs on fresh MainTabActivity instances under the same login: the first with expired
		// tokens, the second with the back end stopped.
		for (int run = 0; run < 2; run++) {
			ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
			c.get().findViewById(R.id.tab_rb_fuel).performClick();
			await(() -> true);
			// Takes the second child of the tab content directly, where vehicleTab searches for
			// the visible one.
			ListView list = ((ViewGroup) c.get().findViewById(R.id.tab_content)).getChildAt(1).findViewById(R.id.lv_list);
			await(() -> list.getCount() == 3);
			if (run == 0) {
				// the token has run out: the screen comes back and is left before the answers do
				StandIns.backend.expireTokens();
				// The activity is paused, resumed, paused again, stopped and destroyed before
				// settle lets the pending answers arrive.
				c.pause().resume().pause().stop().destroy();
				StandIns.settle();
				// The latest toast is still the login message, so nothing that answered after
				// destroy showed another toast.
				assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
			} else {
				// back on the screen, the sync fails: the list keeps the vehicles in use, without 京E56789
				StandIns.backend.stop();
				// Pause then resume brings the screen back, which starts a sync against the
				// stopped back end.
				c.pause().resume();
				StandIns.settle();
				// The adapter still holds the three rows it had before the failed sync.
				assertEquals(3, list.getAdapter().getCount());
			}
		}
	}

	@Test
	public void traceDrawsTodaysTrackFromStartToEndOrSaysThereIsNone() {
		View page = vehicleTab("zhangsan", 3);
		row(page, 0).findViewById(R.id.btn_history).performClick();
		VehicleMonitoringTraceActivity trace = open(VehicleMonitoringTraceActivity.class, started(page));
		// Two markers, one at each end of the track.
		await(() -> markers(trace).size() == 2);

		// the platform's points for today so far: the line runs from the first to the last
		List<List<CarPosition>> track = new ArrayList<>();
		Date now = new Date();
		// Asks the platform directly for today's points from midnight to now, to compare with the
		// markers.
		GbosWebService.queryCarHistoryTrack("C1001", new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(now),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now), new GbosWebService.QueryCarHistoryTrackListener() {
			public void onSuccess(List<CarPosition> points) {
				track.add(points);
			}

			public void onError(String code, String msg) {
				throw new AssertionError(msg);
			}
		});
		await(() -> !track.isEmpty());
		List<LatLng> points = new ArrayList<>();
		for (CarPosition p : track.get(0)) {
			// Each point is shifted the same way the screen shifts its markers.
			points.add(corrected(Double.parseDouble(p.getLat()), Double.parseDouble(p.getLng())));
		}
		assertEquals(points.get(0), marker(trace, "起点").getPosition());
		// (a five-minute point may have come since the screen asked)
		int end = points.indexOf(marker(trace, "终点").getPosition());
		// The end marker may sit on the last or the second-to-last point; indexOf returns -1 if it
		// is on neither, which fails.
		assertTrue(end >= points.size() - 2);

		// a car the platform has no points for
		ShadowToast.reset();
		Intent none = new Intent().setClassName("com.fenvoria.fsymanage", VehicleMonitoringTraceActivity.class.getName())
				.putExtra("car_id", "C9999");
		VehicleMonitoringTraceActivity empty = open(VehicleMonitoringTraceActivity.class, none);
		// A car with no points gets the no-track toast and no markers at all.
		assertEquals("该时段没有轨迹", ShadowToast.getTextOfLatestToast());
		assertEquals(0, markers(empty).size());
	}
}
