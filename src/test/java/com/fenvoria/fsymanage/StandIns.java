/*
 * Brings up a BackendServer and a GbosServer locally, writes their base URLs into the app's shared
 * preferences and initialises both web service classes from them; tests call start before each
 * case and stop after it. The await and settle methods then drive Robolectric's main looper by
 * hand, so answers posted from the server threads are delivered while a test waits.
 */
package com.fenvoria.fsymanage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvoria.vehiclemanager.webservice.GbosWebService;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.BackendServer;
import stub.GbosServer;

/** Starts the stand-in servers on 127.0.0.1 and points the app's settings at them. */
public class StandIns {
	public static BackendServer backend;
	public static GbosServer gbos;

	public static void start() throws Exception {
		backend = new BackendServer();
		backend.start();
		// GbosServer is handed the backend, so the backend is created and started first.
		gbos = new GbosServer(backend);
		gbos.start();
		Context app = RuntimeEnvironment.getApplication();
		// Both URLs go into one preferences file and are written with commit, which is
		// synchronous, so the init calls below already read them.
		app.getSharedPreferences(GbosWebService.SETTINGS_NAME, 0).edit()
				.putString(VehicleManagerWebService.PREF_BASE_URL_KEY, backend.baseUrl())
				.putString(GbosWebService.PREF_BASE_URL_KEY, gbos.baseUrl()).commit();
		VehicleManagerWebService.init(app);
		GbosWebService.init(app);
	}

	public static void stop() {
		backend.stop();
		gbos.stop();
	}

	/** Lets the screens' requests in flight finish. */
	public static void settle() {
		// A fixed 1.5 s of wall time, kept under await's 10 s limit, during which the looper keeps
		// running.
		long until = System.currentTimeMillis() + 1500;
		await(() -> System.currentTimeMillis() > until);
	}

	/** Runs the main looper until the condition holds (answers from the servers arrive there). */
	public static void await(BooleanSupplier done) {
		// The condition is checked before each idle pass, with a 10 ms sleep between passes to let
		// server threads post; past 10 s the test fails with an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more pass runs callbacks posted after the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
