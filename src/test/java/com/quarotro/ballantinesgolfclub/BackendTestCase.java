package com.quarotro.ballantinesgolfclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.location.LocationService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.ui.registration.SignActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the backend stand-in for each test and waits on the app's answers through the main looper. */
public abstract class BackendTestCase {

	/** A seeded member of the backend stand-in (stubs/server/data/seed.json). */
	protected static final String MEMBER_EMAIL = "member@example.com";
	protected static final String MEMBER_PASSWORD = "golf1234";
	/** Near the seeded venues. */
	protected static final double LATITUDE = 31.2304;
	protected static final double LONGITUDE = 121.4737;

	protected BackendServer server;
	private ServiceController<LocationService> locationService;

	@Before
	public void startBackend() throws Exception {
		// The default EventBus outlives each test's application; screens of an earlier test must not hear this one's events.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		server = BackendServer.start(context().getString(R.string.host));
	}

	@After
	public void stopBackend() {
		if (locationService != null) {
			locationService.destroy();
		}
		server.stop();
	}

	/**
	 * Signs in through the sign-in screen as a member would and returns the screen it opens
	 * (the tutorial the first time, else the dashboard).
	 */
	protected Intent signIn(String email, String password) throws Exception {
		Intent intent = new Intent(context(), SignActivity.class).putExtra("action_type", 20);
		ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class, intent).setup();
		final Activity sign = controller.get();
		((EditText) sign.findViewById(R.id.email_login)).setText(email);
		((EditText) sign.findViewById(R.id.password_login)).setText(password);
		sign.findViewById(R.id.button_signin).performClick();
		waitUntil("the screen after sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(sign).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(sign).getNextStartedActivity();
		controller.pause().stop().destroy();
		return next;
	}

	/**
	 * Feeds a GPS fix to the location stand-in through the location service that sign-in started
	 * (created here as Android would), and waits for the fix to reach AppController.
	 */
	protected void feedLocation(double latitude, double longitude) throws Exception {
		if (locationService == null) {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (started == null) {
				started = new Intent(context(), LocationService.class).putExtra(LocationService.ARG_SUPPORT_GEOFENCE, true);
			}
			locationService = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
		}
		simulateFix(latitude, longitude);
		final double expected = latitude;
		waitUntil("the location fix", new Callable<Boolean>() {
			public Boolean call() {
				return AppController.getInstance().getAMapLocation() != null
						&& AppController.getInstance().getAMapLocation().getLatitude() == expected;
			}
		});
	}

	/** A GPS fix from the platform's location manager (it passes fixes at least 15 s and 10 m apart). */
	protected static void simulateFix(double latitude, double longitude) {
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(fix);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (Volley answers arrive there). */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The texts of the shown TextViews under root, in order. */
	protected static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Like waitUntil, but moves the clock on too, so frames, layouts and delayed work run. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Calls the backend as another client would (e.g. the member's other phone), through the app's host. */
	protected static String call(String method, String path, String token, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(context().getString(R.string.host) + path).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("Authorization", "token " + token);
		}
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertTrue(path + " answered " + connection.getResponseCode(), connection.getResponseCode() < 400);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	protected interface DataChange {
		void apply(Path data) throws Exception;
	}

	/** Restarts the backend stand-in on a copy of its data folder, changed for this test. */
	protected void restartBackendWith(DataChange change) throws Exception {
		final Path from = Paths.get("stubs/server/data");
		final Path to = Files.createTempDirectory("backend-data");
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
		change.apply(to);
		server.stop();
		System.setProperty("backend.data", to.toString());
		try {
			server = BackendServer.start(context().getString(R.string.host));
		} finally {
			System.clearProperty("backend.data");
		}
	}

	/** Restarts the backend stand-in with copies of a seeded list's last item, numbered on from its id, field set to "Prize <id>". */
	protected void restartBackendWithCopies(final String list, final int copies, final String field) throws Exception {
		restartBackendWith(new DataChange() {
			public void apply(Path data) throws Exception {
				Path seedFile = data.resolve("seed.json");
				JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
				JsonArray items = seed.getAsJsonArray(list);
				JsonObject last = items.get(items.size() - 1).getAsJsonObject();
				int lastId = last.get("id").getAsInt();
				for (int id = lastId + 1; id <= lastId + copies; id++) {
					JsonObject item = last.deepCopy();
					item.addProperty("id", id);
					item.addProperty(field, "Prize " + id);
					items.add(item);
				}
				Files.write(seedFile, seed.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/**
	 * Scrolls a paged list to its end while the session has expired, so its next page fails, then
	 * from the top to the end again with the session back, and waits until the list holds count rows.
	 */
	protected static void failNextPageThenScrollAgain(final RecyclerView list, final int count) throws Exception {
		String token = SharedPreferenceUtils.getActiveTokenSession(context());
		SharedPreferenceUtils.setActiveTokenSession(context(), "expired");
		list.fling(0, 20000);
		// Its error message, not the loading dialog (an AlertDialog too).
		await("the failed page", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		SharedPreferenceUtils.setActiveTokenSession(context(), token);
		list.scrollToPosition(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.fling(0, 20000);
		await("the page asked for again", () -> list.getAdapter().getItemCount() == count);
	}

	/** Holds the AsyncTask executor, where tasks run one after another, until the latch returned is counted down. */
	protected static CountDownLatch holdAsyncTasks() {
		final CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					held.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		return held;
	}
}
