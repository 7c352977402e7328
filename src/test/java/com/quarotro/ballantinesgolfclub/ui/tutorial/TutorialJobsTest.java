/*
 * Exercises TutorialActivity against the test backend under Robolectric: entry after a first
 * sign-in, entry from the dashboard's help menu, stepping forward and back, the "maybe later"
 * link, and leaving while background loads run. Before each test, a HandlerFailures subscriber is
 * registered on the default EventBus, so handler exceptions, which EventBus only posts as
 * SubscriberExceptionEvent, can be asserted empty. next and back each settle the main looper for
 * the 300 ms page delay, and loadsDone drains the AsyncTask serial executor. memberYards reads
 * total_yards from the backend to check whether completion was reported.
 */
package com.quarotro.ballantinesgolfclub.ui.tutorial;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial after the first sign-in and from the dashboard's help entry. */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobsTest extends BackendTestCase {

	/** The seeded member's yards before the tutorial action (50 yards) is awarded. */
	private static final int MEMBER_YARDS = 265;

	/** Exceptions thrown in the tutorial's EventBus handlers (EventBus only logs them). */
	public static class HandlerFailures {
		/**
		 * Collects the exceptions delivered to onEvent so that tests can assert the list stays
		 * empty.
		 */
		public final List<Throwable> thrown = new ArrayList<>();

		/**
		 * The default EventBus delivers SubscriberExceptionEvent to a public onEvent method taking
		 * that type.
		 */
		public void onEvent(SubscriberExceptionEvent event) {
			thrown.add(event.throwable);
		}
	}

	private HandlerFailures failures;

	@Before
	public void catchHandlerFailures() throws Exception {
		// A new collector is created for each test, so failures from one test never appear in
		// another.
		failures = new HandlerFailures();
		EventBus.getDefault().register(failures);
	}

	@Test
	public void firstRunTutorialWalksItsStepsAndStartOpensTheDashboard() throws Exception {
		Intent intent = signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
		// Without the seen flag, a first sign-in leads to the tutorial rather than the dashboard.
		assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		// Shows the seeded member's name and badge on the first page.
		assertEquals("Welcome, Wei", text(tutorial, R.id.text_title_tutorial_name));
		assertEquals("WZ", text(tutorial, R.id.badge_name_tutorial));

		tutorial.findViewById(R.id.button_show).performClick();
		settle();
		assertEquals(tutorial.getString(R.string.tutorial_text1), text(tutorial, R.id.action_bubble_tutorial_text));
		// Steps 2 to 4 are passed without checks; the notification is only checked around step 5.
		for (int step = 2; step <= 4; step++) {
			next(tutorial);
		}
		// No notification is posted before step 5.
		assertNull(tutorialNotification());
		next(tutorial);
		assertEquals(tutorial.getString(R.string.tutorial_text5), text(tutorial, R.id.action_bubble_tutorial_text));
		// Step 5 posts the notification, and step 6 removes it again.
		assertNotNull(tutorialNotification());
		next(tutorial);
		assertNull(tutorialNotification());
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tutorial_more_fragment).getVisibility());
		next(tutorial);
		next(tutorial);
		assertTrue(failures.thrown.toString(), failures.thrown.isEmpty());

		tutorial.findViewById(R.id.button_start).performClick();
		Intent dashboard = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
		// Starting from the first-run tutorial opens the dashboard with start_login set to true.
		assertTrue(dashboard.getBooleanExtra("start_login", false));
		assertTrue(tutorial.isFinishing());
		// The seen flag is set only when the tutorial ends, here through its start button.
		assertTrue(SharedPreferenceUtils.isFirstTimeTutorial(context()));
		// The completion award is sent in the background, so the test polls until the yards reach
		// 265 + 50 = 315.
		waitUntil("the tutorial action", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return memberYards() == MEMBER_YARDS + 50;
			}
		});
	}

	@Test
	public void helpMenuOpensTheTutorialWithTheMenuTextsAndReturnsToTheDashboard() throws Exception {
		// Marks the tutorial as seen, so sign-in goes to the dashboard and the tutorial is reached
		// through its help menu.
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
				signIn(MEMBER_EMAIL, MEMBER_PASSWORD)).setup().get();
		dashboard.findViewById(R.id.help_tutorial_menu).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());

		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		// Opened from the menu, the first page shows the enter_tutorial label and hides its
		// first-page text.
		assertEquals(tutorial.getString(R.string.enter_tutorial), text(tutorial, R.id.button_show_tutorial));
		assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.text_first_page_tutorial_text).getVisibility());
		tutorial.findViewById(R.id.button_show).performClick();
		settle();
		for (int step = 2; step <= 8; step++) {
			next(tutorial);
		}
		assertEquals(tutorial.getString(R.string.induction_completed), text(tutorial, R.id.text_last_tutorial));
		assertEquals(tutorial.getString(R.string.get_exploring), text(tutorial, R.id.button_start_tutorial));

		tutorial.findViewById(R.id.button_start).performClick();
		assertTrue(tutorial.isFinishing());
		// From the menu, the start button finishes the tutorial with RESULT_OK and starts nothing,
		// returning to the dashboard.
		assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
		assertNull(shadowOf(tutorial).getNextStartedActivity());
		// Seen before: it is not reported as completed again.
		idleFor(500);
		// After 500 ms the yards are still 265, so no completion was reported.
		assertEquals(MEMBER_YARDS, memberYards());
	}

	@Test
	public void stepsWalkBackAndForthWithinTheirBoundsAndTheSeenFlagWaitsForTheEnd() throws Exception {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
				signIn(MEMBER_EMAIL, MEMBER_PASSWORD)).setup().get();
		// Back on the first page neither finishes the tutorial nor hides its show button.
		tutorial.onBackPressed();
		settle();
		assertFalse(tutorial.isFinishing());
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.button_show).getVisibility());

		tutorial.findViewById(R.id.button_show).performClick();
		settle();
		for (int step = 2; step <= 8; step++) {
			next(tutorial);
		}
		// The last page is showing, yet only its start button ends the tutorial; its popup (and
		// so the next button) is gone.
		assertFalse(SharedPreferenceUtils.isFirstTimeTutorial(context()));
		assertEquals(View.GONE, tutorial.findViewById(R.id.pop_up_tutorial).getVisibility());

		// Back from the last page returns to step 7 and brings back its popup.
		back(tutorial);
		assertEquals(tutorial.getString(R.string.tutorial_text7), text(tutorial, R.id.action_bubble_tutorial_text));
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.pop_up_tutorial).getVisibility());
		// Three more steps back lead to step 4, where no notification is showing.
		for (int step = 6; step >= 4; step--) {
			back(tutorial);
		}
		assertEquals(tutorial.getString(R.string.tutorial_text4), text(tutorial, R.id.action_bubble_tutorial_text));
		assertNull(tutorialNotification());
		// Walking forward to step 8 again still leaves the tutorial open and the seen flag
		// unchanged.
		for (int step = 5; step <= 8; step++) {
			next(tutorial);
		}
		assertEquals(View.GONE, tutorial.findViewById(R.id.pop_up_tutorial).getVisibility());
		assertTrue(failures.thrown.toString(), failures.thrown.isEmpty());
		assertFalse(tutorial.isFinishing());
	}

	@Test
	public void maybeLaterEndsTheTutorialAsSeenWithoutCompletingIt() throws Exception {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
				signIn(MEMBER_EMAIL, MEMBER_PASSWORD)).setup().get();
		// "Maybe later" opens the dashboard as the start button would, but the seen flag is set
		// without reporting completion.
		tutorial.findViewById(R.id.link_later).performClick();

		Intent dashboard = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
		assertTrue(dashboard.getBooleanExtra("start_login", false));
		assertTrue(SharedPreferenceUtils.isFirstTimeTutorial(context()));
		idleFor(500);
		// The yards stay at 265 because nothing was reported.
		assertEquals(MEMBER_YARDS, memberYards());
	}

	@Test
	public void feedbackPageResumedAgainKeepsOneSetOfRings() throws Exception {
		ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class,
				signIn(MEMBER_EMAIL, MEMBER_PASSWORD)).setup();
		TutorialActivity tutorial = controller.get();
		tutorial.findViewById(R.id.button_show).performClick();
		settle();
		for (int step = 2; step <= 5; step++) {
			next(tutorial);
		}
		// Ring loads run on the AsyncTask executor, so they are drained before and after the pause
		// and resume.
		loadsDone();
		controller.pause().resume();
		loadsDone();
		// The yards text and the five rings.
		assertEquals(6, ((ViewGroup) tutorial.findViewById(R.id.container_feedback_images)).getChildCount());
	}

	@Test
	public void tutorialLeftWhileTheRingsLoadEndsQuietly() throws Exception {
		ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class,
				signIn(MEMBER_EMAIL, MEMBER_PASSWORD)).setup();
		controller.get().findViewById(R.id.button_show).performClick();
		settle();
		next(controller.get());
		// The latch blocks the serial executor, so every task queued after this one waits behind
		// it.
		final CountDownLatch leave = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				leave.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		// Step 3 builds the feedback page next to it, whose rings start loading behind the latch.
		next(controller.get());
		// The activity is destroyed while its ring loads are still blocked.
		controller.pause().stop().destroy();
		// Releasing the latch lets the loads finish after destroy; the test passes if no exception
		// reaches the test thread.
		leave.countDown();
		loadsDone();
	}

	// ---- helpers

	private static void next(Activity tutorial) {
		tutorial.findViewById(R.id.button_next_tutorial).performClick();
		settle();
	}

	private static void back(Activity tutorial) {
		tutorial.onBackPressed();
		settle();
	}

	/** The page update comes 300 ms after a step; the feedback animations load in the background. */
	private static void settle() {
		// Advances the main looper's clock by the 300 ms the page update waits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		try {
			// settle declares no checked exceptions, so the InterruptedException from idleFor is
			// rethrown unchecked.
			idleFor(100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the loads queued on the AsyncTask executor, then runs what they posted back. */
	private static void loadsDone() throws Exception {
		// SERIAL_EXECUTOR runs tasks in order, so countDown runs only after every load queued
		// before it.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Fails the test if the queue is not drained within 15 seconds.
		assertTrue(done.await(15, TimeUnit.SECONDS));
		// Runs on the main thread whatever the finished loads posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static android.app.Notification tutorialNotification() {
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks up notification 602 through the shadow, which returns null when no notification
		// with that id is posted.
		return shadowOf(manager).getNotification(602);
	}

	/** The member's yards as the backend counts them. */
	private static int memberYards() throws Exception {
		// The backend host comes from the app's host string resource.
		URL url = new URL(context().getString(R.string.host) + "/mobile-api/user-actions");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("Authorization", "token " + SharedPreferenceUtils.getActiveTokenSession(context()));
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes Scanner return the whole body as a single token.
			return new JSONObject(scanner.useDelimiter("\\A").next()).getInt("total_yards");
		} finally {
			connection.disconnect();
		}
	}
}
