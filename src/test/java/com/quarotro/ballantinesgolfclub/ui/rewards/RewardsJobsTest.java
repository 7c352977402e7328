/*
 * Tests the member's rewards end to end under Robolectric: each test signs in, opens the
 * dashboard's rewards page and acts on its Available and Collected lists as a member would. The
 * rewards page is the fragment tagged RewardsFragment, and both lists are child fragments found
 * through its child fragment manager; rows are reached by scrolling the RecyclerView and reading
 * the bound holder. Redeem, report, viewer and player screens are built separately from the
 * intents the dashboard starts, and their results are handed back with receiveResult. Waits poll
 * with waitUntil because loading, downloads and redemptions finish asynchronously. The last tests
 * bind RewardsAdapter directly to Reward objects parsed from JSON, with no delegate, to check each
 * row state and what a reused row keeps from its previous binding.
 */
package com.quarotro.ballantinesgolfclub.ui.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.quarotro.ballantinesgolfclub.BackendTestCase;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.list.RewardsAdapter;
import com.quarotro.ballantinesgolfclub.model.Reward;
import com.quarotro.ballantinesgolfclub.receivers.NotificationReceiver;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.ui.membership_details.MemberDetailsActivity;
import com.quarotro.ballantinesgolfclub.ui.menu.TermsConditionsActivity;
import com.quarotro.ballantinesgolfclub.ui.player.VideoPlayerActivity;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's rewards, from the dashboard's drawer through redeeming, viewing and reporting. */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest extends BackendTestCase {

	// Rows of the seeded rewards, cheapest first: the member's 265 yards unlock the first three.
	private static final int IMAGE = 0, VIDEO = 1, CAP = 2, BAG = 3;

	@Test
	public void push604OpensRewardsWithAvailableAndCollectedTabs() throws Exception {
		DashboardActivity dashboard = dashboard(signIn());
		// The push notification's tap, while the dashboard is shown.
		context().sendBroadcast(new Intent(context(), NotificationReceiver.class).putExtra("key_push_notifications", 604));
		// Four rows are the four seeded rewards.
		waitForRewards(dashboard, 4);
		View rewards = dashboard.getSupportFragmentManager().findFragmentByTag("RewardsFragment").getView();
		// The tab strip must show exactly these two titles, in this order.
		List<String> tabs = visibleTexts(rewards.findViewById(R.id.pagerstrip_rewards));
		assertEquals("[Available, Collected]", tabs.toString());
		assertNotNull(collected(dashboard).getView());
	}

	@Test
	public void availableRewardsShowTheIntroAndRefreshFromTheServer() throws Exception {
		DashboardActivity dashboard = openRewards();
		AvailableRewardsFragment available = available(dashboard);
		assertEquals(View.VISIBLE, available.getView().findViewById(R.id.intro_available).getVisibility());
		// Opening the rewards counts one visit in rewards_times_checked, which reads 0 before.
		assertEquals(1, SharedPreferenceUtils.getIntFromSharedPreference(context(), "rewards_times_checked", 0));

		// Redeeming reward id 1 through the API, outside the app, changes the server's list
		// without the fragment knowing; onRefresh must fetch it again.
		redeemInAnotherSession(1);
		available.onRefresh();
		// Two seconds of looper time let the refresh's posted work run before polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The list drops from four rows to three, and the wallpaper that was first gives way to
		// the video.
		waitUntil("the refreshed list", () -> list(available).getAdapter().getItemCount() == 3);
		assertEquals("Swing lesson video", title(list(available), 0));
	}

	@Test
	public void introIsHiddenAfterTheFirstVisits() throws Exception {
		// Starting the visit count at the times_to_hide_intro value hides the intro on the next
		// visit.
		SharedPreferenceUtils.saveToSharedPreference(context(), "rewards_times_checked",
				context().getResources().getInteger(R.integer.times_to_hide_intro));
		DashboardActivity dashboard = openRewards();
		assertEquals(View.GONE, available(dashboard).getView().findViewById(R.id.intro_available).getVisibility());
	}

	@Test
	public void rewardsAreUnlockedByTheMembersYards() throws Exception {
		DashboardActivity dashboard = openRewards();
		AvailableRewardsFragment available = available(dashboard);
		// With the member's 265 yards, the first three rewards show their collect button and the
		// bag stays locked with the keep-playing text.
		assertEquals("265 yards", text(available.getView(), R.id.av_rewards_num_yards));
		RecyclerView list = list(available);
		for (int position : new int[]{IMAGE, VIDEO, CAP}) {
			View row = row(list, position);
			assertEquals(View.VISIBLE, row.findViewById(R.id.collect_reward_button).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.reward_blocked).getVisibility());
		}
		View bag = row(list, BAG);
		assertEquals(View.GONE, bag.findViewById(R.id.collect_reward_button).getVisibility());
		assertEquals(View.VISIBLE, bag.findViewById(R.id.reward_blocked).getVisibility());
		assertTrue(visibleTexts(bag).contains(context().getString(R.string.keep_playing_blocked)));
	}

	/** The locked-rewards heading is back when its row is bound again. */
	@Test
	public void lockedHeadingStaysWhenItsRowIsBoundAgain() throws Exception {
		RecyclerView list = list(available(openRewards()));
		// Binds the bag row once; notifyDataSetChanged followed by idle binds it again, and the
		// heading must still show.
		row(list, BAG);
		list.getAdapter().notifyDataSetChanged();
		idle();
		assertTrue(visibleTexts(row(list, BAG)).contains(context().getString(R.string.keep_playing_blocked)));
	}

	@Test
	public void nextPageIsAppendedToTheFirst() throws Exception {
		// After this restart the server holds 14 rewards, as the last assertion shows; pages hold
		// 10, so the first load fills 10 rows.
		restartBackendWithCopies("rewards", 10, "title");
		DashboardActivity dashboard = openRewards();
		final RecyclerView list = list(available(dashboard));
		assertEquals(10, list.getAdapter().getItemCount());
		// The fling scrolls to the end, which asks for the next page; its four rows are added
		// after the first ten instead of replacing them.
		list.fling(0, 20000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil("the second page", () -> list.getAdapter().getItemCount() == 14);
		assertEquals("Club wallpaper", title(list, 0));
		assertEquals("Prize 14", title(list, 13));
	}

	/** A next page that failed is the one asked for again (as in the collected list). */
	@Test
	public void failedNextPageIsAskedForAgain() throws Exception {
		restartBackendWithCopies("rewards", 10, "title");
		RecyclerView list = list(available(openRewards()));
		failNextPageThenScrollAgain(list, 14);
	}

	@Test
	public void physicalRewardIsRedeemedThroughTheAddressForm() throws Exception {
		DashboardActivity dashboard = openRewards();
		AvailableRewardsFragment available = available(dashboard);
		// The cap's button opens RedeemRewardActivity for a result instead of redeeming at once.
		row(list(available), CAP).findViewById(R.id.collect_reward_button).performClick();
		ShadowActivity.IntentForResult form = shadowOf(dashboard).getNextStartedActivityForResult();
		// The form is built from the started intent, and its result is handed to the dashboard
		// with receiveResult below.
		RedeemRewardActivity redeem = build(RedeemRewardActivity.class, form.intent);

		// An empty address fails locally with mandatory_fields.
		redeem.findViewById(R.id.redeem_button).performClick();
		assertEquals(context().getString(R.string.mandatory_fields), latestMessage());
		dismissLatestDialog();
		redeem.findViewById(R.id.link_terms_redeem).performClick();
		assertEquals(TermsConditionsActivity.class.getName(), shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());

		fillAddress(redeem);
		redeem.findViewById(R.id.redeem_button).performClick();
		// result waits for the form to finish and checks for RESULT_OK.
		Intent result = result(redeem, Activity.RESULT_OK);
		shadowOf(dashboard).receiveResult(form.intent, Activity.RESULT_OK, result);
		idle();

		// The cap's row shows the after-collection message, and the collected list fills in
		// asynchronously with the cap.
		assertTrue(visibleTexts(row(list(available), CAP)).contains(context().getString(R.string.messages_after_reward_collection)));
		RecyclerView collected = list(collected(dashboard));
		waitUntil("the collected cap", () -> collected.getAdapter().getItemCount() == 1);
		assertEquals("Club cap", title(collected, 0));

		// The same form again is filled from the last address, and the server refuses a second redemption.
		RedeemRewardActivity again = build(RedeemRewardActivity.class, form.intent);
		assertEquals("1 Bund Road", ((EditText) again.findViewById(R.id.address_one_redeem)).getText().toString());
		again.findViewById(R.id.redeem_button).performClick();
		// The second redemption ends with RESULT_CANCELED, and the server's refusal stays on
		// screen after the result is delivered.
		shadowOf(dashboard).receiveResult(form.intent, Activity.RESULT_CANCELED, result(again, Activity.RESULT_CANCELED));
		assertEquals(context().getString(R.string.reward_already_redeemed), latestMessage());
	}

	@Test
	public void redeemErrorsForTooFewYardsAndTheDailyLimitAreShown() throws Exception {
		DashboardActivity dashboard = openRewards();
		// The bag's collect button is hidden; the form opens as the list would open it.
		dashboard.gotoReedemFormReward(BAG, "4", "Tour golf bag", 0);
		// The form is opened with the bag's position; with 265 yards the server answers
		// reward_not_available and the form ends cancelled.
		ShadowActivity.IntentForResult form = shadowOf(dashboard).getNextStartedActivityForResult();
		RedeemRewardActivity redeem = build(RedeemRewardActivity.class, form.intent);
		fillAddress(redeem);
		redeem.findViewById(R.id.redeem_button).performClick();
		shadowOf(dashboard).receiveResult(form.intent, Activity.RESULT_CANCELED, result(redeem, Activity.RESULT_CANCELED));
		assertEquals(context().getString(R.string.reward_not_available), latestMessage());
		dismissLatestDialog();

		AvailableRewardsFragment available = available(dashboard);
		// Once the image is redeemed, collecting the video is refused with
		// cannot_redeem_reward_next_hours. The collected list keeps one entry, and the video is
		// never downloaded to Movies.
		redeemDigital(dashboard, IMAGE);
		row(list(available), VIDEO).findViewById(R.id.collect_reward_button).performClick();
		waitUntil("the daily limit", () -> context().getString(R.string.cannot_redeem_reward_next_hours).equals(latestMessage()));
		// Half a second more lets any late append or download show before the checks.
		idleFor(500);
		assertEquals(1, list(collected(dashboard)).getAdapter().getItemCount());
		assertFalse(movie("swing_lesson.mp4").exists());
	}

	@Test
	public void imageRewardIsRedeemedViewedAndDownloaded() throws Exception {
		DashboardActivity dashboard = openRewards();
		redeemDigital(dashboard, IMAGE);
		View row = row(list(available(dashboard)), IMAGE);
		// A redeemed digital reward's button turns to view_prizes, and clicking it opens the
		// viewer instead of redeeming.
		assertEquals(context().getString(R.string.view_prizes), text(row, R.id.collect_reward_button_text));
		row.findViewById(R.id.collect_reward_button).performClick();
		Intent view = shadowOf(dashboard).getNextStartedActivity();
		// The image URL is the host string followed by the reward's file path.
		assertEquals(context().getString(R.string.host) + "/rewards/wallpaper.png", view.getStringExtra("image_url"));

		ImageViewerrActivity viewer = build(ImageViewerrActivity.class, view);
		viewer.findViewById(R.id.action_download).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.download_on_data), shadowOf(confirm).getMessage().toString());
		// Confirming download_on_data saves the file in Pictures under the app's name, with .jpg
		// added to the file name. File.length is 0 while the file is missing, so the wait ends
		// once it has content.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context().getString(R.string.app_name) + "/club_wallpaper.png.jpg");
		waitUntil("the downloaded picture", () -> picture.length() > 0);
	}

	@Test
	public void videoRewardIsDownloadedToMoviesThenPlayed() throws Exception {
		DashboardActivity dashboard = openRewards();
		final RecyclerView list = list(available(dashboard));
		// For a video, collecting redeems and downloads it; the button reads view_prizes once the
		// file is in Movies under the app's name.
		row(list, VIDEO).findViewById(R.id.collect_reward_button).performClick();
		waitUntil("the downloaded video", () -> context().getString(R.string.view_prizes).equals(text(row(list, VIDEO), R.id.collect_reward_button_text)));
		assertTrue(movie("swing_lesson.mp4").length() > 0);
		RecyclerView collected = list(collected(dashboard));
		waitUntil("the collected video", () -> collected.getAdapter().getItemCount() == 1);

		// A second click plays the downloaded file: the player's VideoView path is the local file,
		// not a URL.
		row(list, VIDEO).findViewById(R.id.collect_reward_button).performClick();
		Intent play = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		VideoPlayerActivity player = build(VideoPlayerActivity.class, play);
		assertEquals(movie("swing_lesson.mp4").getAbsolutePath(),
				shadowOf((VideoView) player.findViewById(R.id.player)).getVideoPath());
	}

	/** The list refreshed while the video downloads; the video is what gets collected. */
	@Test
	public void refreshDuringAVideoDownloadCollectsTheVideo() throws Exception {
		DashboardActivity dashboard = openRewards();
		AvailableRewardsFragment available = available(dashboard);
		// The downloaded file is stored on the AsyncTask executor, held until the refresh.
		CountDownLatch held = holdAsyncTasks();
		try {
			row(list(available), VIDEO).findViewById(R.id.collect_reward_button).performClick();
			// Waits until the fragment reports the download in progress before starting the
			// refresh.
			waitUntil("the download", available::isDownloadingReward);
			// The first page is fetched with the session's token, parsed with Gson and handed to
			// the fragment's success callback, as a refresh answer would be.
			String page = call("GET", "/mobile-api/rewards/all?limit=10&offset=0", SharedPreferenceUtils.getActiveTokenSession(context()), null);
			Reward[] rewards = new Gson().fromJson(JsonParser.parseString(page).getAsJsonObject().get("rewards"), Reward[].class);
			available.onGetAvailablesRewardSuccess(new ArrayList<>(Arrays.asList(rewards)), true, 115);
		} finally {
			held.countDown();
		}
		RecyclerView collected = list(collected(dashboard));
		waitUntil("the collected video", () -> collected.getAdapter().getItemCount() == 1);
		assertEquals("Swing lesson video", title(collected, 0));
	}

	/** A redeem form opened without the reward's type or position is rotated. */
	@Test
	public void redeemFormWithoutTypeOrPositionIsRecreated() {
		// Only rewardId is passed; setup followed by recreate must still bring the form up with
		// the collect_this_reward title.
		RedeemRewardActivity redeem = Robolectric.buildActivity(RedeemRewardActivity.class,
				new Intent(context(), RedeemRewardActivity.class).putExtra("rewardId", "3")).setup().recreate().get();
		assertEquals(context().getString(R.string.collect_this_reward), text(redeem.getWindow().getDecorView(), R.id.venue_title_actionbar));
	}

	@Test
	public void collectedRewardsAreAppendedLiveReloadedAndViewed() throws Exception {
		DashboardActivity dashboard = openRewards();
		redeemDigital(dashboard, IMAGE);
		CollectedRewardsFragment collected = collected(dashboard);
		final RecyclerView list = list(collected);
		// The redeemed image joins the collected list without a reload.
		waitUntil("the live append", () -> list.getAdapter().getItemCount() == 1);

		// A refresh replaces the list with the server's page, so the count stays at one instead of
		// doubling.
		collected.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		idleFor(1000);
		assertEquals(1, list.getAdapter().getItemCount());
		View row = row(list, 0);
		assertEquals("Club wallpaper", text(row, R.id.item_name_reward));
		row.findViewById(R.id.collect_reward_button).performClick();
		assertEquals(ImageViewerrActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rewardProblemIsReportedByResendingTheEmail() throws Exception {
		DashboardActivity dashboard = openRewards();
		redeemDigital(dashboard, IMAGE);
		final RecyclerView list = list(collected(dashboard));
		waitUntil("the collected reward", () -> list.getAdapter().getItemCount() == 1);
		// The report button on a collected row opens ReportRewardActivity, which shows the reward
		// title and the member's email.
		row(list, 0).findViewById(R.id.report_reward).performClick();
		Intent report = shadowOf(dashboard).getNextStartedActivity();

		ReportRewardActivity direct = build(ReportRewardActivity.class, report);
		assertEquals("Club wallpaper", text(direct.getWindow().getDecorView(), R.id.report_reward_title));
		assertEquals(MEMBER_EMAIL, text(direct.getWindow().getDecorView(), R.id.report_reward_email));
		// email_changed_button sends the report at once; the confirmation is
		// report_reward_message.
		direct.findViewById(R.id.email_changed_button).performClick();
		waitUntil("the confirmation", () -> context().getString(R.string.report_reward_message).equals(latestMessage()));

		// A second report screen from the same intent takes the other path: resend_email_button
		// opens the member's details for a result.
		ReportRewardActivity afterEdit = build(ReportRewardActivity.class, report);
		afterEdit.findViewById(R.id.resend_email_button).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(afterEdit).getNextStartedActivityForResult();
		final MemberDetailsActivity details = build(MemberDetailsActivity.class, edit.intent);
		// The details load asynchronously, and the email field is filled once they arrive.
		waitUntil("the member's details", () -> MEMBER_EMAIL.equals(((EditText) details.findViewById(R.id.email_registration)).getText().toString()));
		details.findViewById(R.id.save_profile_button).performClick();
		Intent saved = result(details, Activity.RESULT_OK);
		// Clearing the recorded dialogs makes the next wait see only a confirmation shown after
		// the edit, not the earlier one.
		ShadowAlertDialog.reset();
		shadowOf(afterEdit).receiveResult(edit.intent, Activity.RESULT_OK, saved);
		waitUntil("the confirmation after the edit", () -> context().getString(R.string.report_reward_message).equals(latestMessage()));
	}

	@Test
	public void failedDownloadLetsLaterCollectionsThrough() throws Exception {
		// Removing the video file from the backend's data makes its download fail after the
		// redemption succeeds.
		restartBackendWith(new DataChange() {
			public void apply(Path data) throws Exception {
				Files.delete(data.resolve("files/rewards/swing_lesson.mp4"));
			}
		});
		DashboardActivity dashboard = openRewards();
		final AvailableRewardsFragment available = available(dashboard);
		row(list(available), VIDEO).findViewById(R.id.collect_reward_button).performClick();
		idle();
		// Waits for the redemption's loading dialog to close, then for the fragment to leave its
		// downloading state.
		waitUntil("the redeemed video", () -> !loadingShown());
		waitUntil("the failed download", () -> !available.isDownloadingReward());
		// The cap's form gives back what a successful redemption gives (the server itself allows one a day).
		row(list(available), CAP).findViewById(R.id.collect_reward_button).performClick();
		// The result is supplied by hand with the cap's position and an email; the cap row must
		// still take it, which shows the failed download left nothing blocking.
		Intent form = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		shadowOf(dashboard).receiveResult(form, Activity.RESULT_OK,
				new Intent().putExtra("position", CAP).putExtra("email_confirmation", MEMBER_EMAIL));
		idle();
		assertTrue(visibleTexts(row(list(available), CAP)).contains(context().getString(R.string.messages_after_reward_collection)));
	}

	@Test
	public void listErrorDismissesTheLoadingDialog() throws Exception {
		DashboardActivity dashboard = dashboard(signIn());
		// An unknown token makes the list request fail; once the error message shows, no loading
		// dialog may remain.
		SharedPreferenceUtils.setActiveTokenSession(context(), "expired");
		dashboard.findViewById(R.id.member_rewards_menu).performClick();
		waitUntil("the error message", () -> latestMessage() != null);
		idle();
		assertFalse(loadingShown());
	}

	/** A reward row in its available, locked, collected and downloading states. */
	@Test
	public void rewardRowShowsItsState() throws Exception {
		RewardsAdapter adapter = rowStates();
		// All binds share one parent, but each bind makes a fresh holder, so nothing carries over
		// between rows.
		FrameLayout parent = new FrameLayout(context());

		// Row 0 is available, not collected, reward type 1: its button offers
		// download_this_reward, and its yards come from yards_required, 150.
		View available = bind(adapter, parent, 0);
		assertEquals(context().getString(R.string.download_this_reward), text(available, R.id.collect_reward_button_text));
		assertEquals("150 yards", text(available, R.id.reward_num_yards));
		assertEquals(View.GONE, available.findViewById(R.id.reward_blocked).getVisibility());

		// Row 1 has available false, so it is locked: the button is hidden and the lock text
		// shown.
		View locked = bind(adapter, parent, 1);
		assertEquals(View.VISIBLE, locked.findViewById(R.id.reward_blocked).getVisibility());
		assertEquals(View.GONE, locked.findViewById(R.id.collect_reward_button).getVisibility());
		assertEquals(context().getString(R.string.keep_playing_blocked), ((TextView) locked.findViewById(R.id.beginning)).getText().toString());

		// Row 2 is collected, with reward type 0.
		View collected = bind(adapter, parent, 2);
		assertEquals(View.VISIBLE, collected.findViewById(R.id.item_collected_succesful_reward).getVisibility());
		assertEquals(View.GONE, collected.findViewById(R.id.collect_reward_button).getVisibility());

		// Row 3 is collected and downloading at 40, which the progress bar shows.
		View loading = bind(adapter, parent, 3);
		assertEquals(context().getString(R.string.downloading_prizes), text(loading, R.id.collect_reward_button_text));
		assertEquals(40, ((ProgressBar) loading.findViewById(R.id.progressBar_button)).getProgress());
	}

	/** A downloaded video's info opened and closed again. */
	@Test
	public void closingADownloadedRewardsInfoKeepsItsViewButton() {
		Reward video = reward(true, true, 1, 0);
		// With the download marked finished, closing the info panel must bring back the collect
		// button and not the collected banner.
		video.setFinishdownloaded(true);
		View row = bind(new RewardsAdapter(context(), new ArrayList<>(Arrays.asList(video)), null, true, 0), new FrameLayout(context()), 0);
		row.findViewById(R.id.reward_button_info).performClick();
		row.findViewById(R.id.reward_button_close_info).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.collect_reward_button).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.item_collected_succesful_reward).getVisibility());
	}

	/** A downloading row's button, recycled from an available row, opens nothing. */
	@Test
	public void downloadingRowDropsTheRecycledButtonsListener() {
		// The list has no delegate: a listener left from the available row would call it.
		rebind(rowStates(), 0, 3).findViewById(R.id.collect_reward_button).performClick();
	}

	/** An available row recycled from a downloading one. */
	@Test
	public void availableRowHidesTheRecycledProgress() {
		// Bound as downloading first, then as available: the progress bar from the first bind must
		// be hidden again.
		assertEquals(View.GONE, rebind(rowStates(), 3, 0).findViewById(R.id.progressBar_button).getVisibility());
	}

	/** A collected picture's row recycled from a locked one. */
	@Test
	public void collectedPictureRowHidesTheRecycledLockedYards() {
		// A locked row first, then row 4 (reward type 1, digital type 1, collected): the locked
		// yards text must not carry over.
		assertEquals(View.GONE, rebind(rowStates(), 1, 4).findViewById(R.id.reward_num_yards_locked_text).getVisibility());
	}

	// ---- helpers

	private Intent signIn() throws Exception {
		SharedPreferenceUtils.setFirstTimeTutorial(context(), true);
		return signIn(MEMBER_EMAIL, MEMBER_PASSWORD);
	}

	private DashboardActivity dashboard(Intent intent) {
		return build(DashboardActivity.class, intent);
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private DashboardActivity openRewards() throws Exception {
		DashboardActivity dashboard = dashboard(signIn());
		dashboard.findViewById(R.id.member_rewards_menu).performClick();
		waitForRewards(dashboard, 4);
		// The collected page loads on its own, and its first answer replaces what its list holds.
		waitUntil("the collected rewards", () -> collected(dashboard) != null && collectedAnswered(collected(dashboard)));
		return dashboard;
	}

	/** Its first page has come back (endOfList is set by each answer shorter than a page). */
	private static boolean collectedAnswered(CollectedRewardsFragment collected) throws Exception {
		// Reads the private endOfList field by reflection, so renaming that field breaks this
		// helper with NoSuchFieldException.
		Field endOfList = CollectedRewardsFragment.class.getDeclaredField("endOfList");
		endOfList.setAccessible(true);
		return endOfList.getBoolean(collected);
	}

	private void waitForRewards(final DashboardActivity dashboard, final int count) throws Exception {
		// Any link may be null while the fragments attach, so each is checked before the row
		// count, which is a minimum.
		waitUntil("the available rewards", () -> dashboard.getSupportFragmentManager().findFragmentByTag("RewardsFragment") != null
				&& available(dashboard) != null && available(dashboard).getView() != null
				&& list(available(dashboard)).getAdapter().getItemCount() >= count);
	}

	/** Redeems a digital reward from its row and waits until the row shows it collected. */
	private void redeemDigital(DashboardActivity dashboard, final int position) throws Exception {
		final RecyclerView list = list(available(dashboard));
		row(list, position).findViewById(R.id.collect_reward_button).performClick();
		waitUntil("the redeemed reward", () -> context().getString(R.string.view_prizes).equals(text(row(list, position), R.id.collect_reward_button_text)));
	}

	/** Another session of the member redeems a reward, as a second phone would. */
	private void redeemInAnotherSession(int rewardId) throws Exception {
		// Redeems straight through the API with the app's current token, so the app itself sees
		// nothing of it; a status other than 200 fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				context().getString(R.string.host) + "/mobile-api/rewards/redeem").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Authorization", "token " + SharedPreferenceUtils.getActiveTokenSession(context()));
		connection.getOutputStream().write(("reward_id=" + rewardId + "&terms=1").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, connection.getResponseCode());
	}

	private static Fragment page(DashboardActivity dashboard, Class<?> type) {
		Fragment rewards = dashboard.getSupportFragmentManager().findFragmentByTag("RewardsFragment");
		// Null until the rewards page exists and has child fragments, so callers can poll on it.
		if (rewards == null || rewards.getChildFragmentManager().getFragments() == null) {
			return null;
		}
		// Returns the first child fragment of the requested class.
		for (Fragment fragment : rewards.getChildFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		return null;
	}

	private static AvailableRewardsFragment available(DashboardActivity dashboard) {
		return (AvailableRewardsFragment) page(dashboard, AvailableRewardsFragment.class);
	}

	private static CollectedRewardsFragment collected(DashboardActivity dashboard) {
		return (CollectedRewardsFragment) page(dashboard, CollectedRewardsFragment.class);
	}

	private static RecyclerView list(Fragment page) {
		return (RecyclerView) page.getView().findViewById(R.id.list_rewards);
	}

	/** The row view at a position, scrolled into view. */
	private static View row(RecyclerView list, int position) {
		// Scrolling and then idling lets the RecyclerView lay out the row;
		// findViewHolderForAdapterPosition returns null for a row not laid out, which would fail
		// on itemView.
		list.scrollToPosition(position);
		idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String title(RecyclerView list, int position) {
		return text(row(list, position), R.id.item_name_reward);
	}

	private static void fillAddress(Activity redeem) {
		((EditText) redeem.findViewById(R.id.address_one_redeem)).setText("1 Bund Road");
		((EditText) redeem.findViewById(R.id.address_town_redeem)).setText("Shanghai");
		((EditText) redeem.findViewById(R.id.address_postcode_redeem)).setText("200000");
		((EditText) redeem.findViewById(R.id.phone_redeem)).setText("+8613800000000");
		((EditText) redeem.findViewById(R.id.country_redeem)).setText("China");
	}

	private static void idle() {
		// Advances the main looper by 100 ms, running what is posted in that time; network replies
		// are waited for separately with waitUntil.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits for the activity to finish and returns its result, checking the code. */
	private static Intent result(final Activity activity, int code) throws Exception {
		// The activity counts as finishing once it calls finish; its result code and intent are
		// then read from its shadow.
		waitUntil("the result", activity::isFinishing);
		assertEquals(code, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	private static boolean loadingShown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The loading dialog is an AlertDialog too.
		return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void dismissLatestDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
	}

	private static File movie(String name) {
		// The path a downloaded video is checked at: Movies, then the app's name, then the file
		// name.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				context().getString(R.string.app_name) + "/" + name);
	}

	private static Reward reward(boolean available, boolean collected, int rewardType, int digitalType) {
		// Builds a Reward from JSON with the title Prize and 150 yards required; fields absent
		// from the JSON keep whatever Reward gives them.
		return new Gson().fromJson("{\"title\":\"Prize\",\"yards_required\":150,\"available\":" + available
				+ ",\"collected\":" + collected + ",\"reward_type\":" + rewardType + ",\"digital_type\":" + digitalType + "}", Reward.class);
	}

	/** Rows available, locked, collected, downloading (40%) and a collected picture, with no delegate. */
	private static RewardsAdapter rowStates() {
		// A collected reward with the downloading flag and progress 40 is how row 3 shows a
		// download under way.
		Reward downloading = reward(true, true, 1, 0);
		downloading.setDownloading(true);
		downloading.setProgress(40);
		return new RewardsAdapter(context(), new ArrayList<>(Arrays.asList(reward(true, false, 1, 0), reward(false, false, 0, 0),
				reward(true, true, 0, 0), downloading, reward(true, true, 1, 1))), null, true, 0);
	}

	/** A row bound to one position, then recycled for another. */
	private static View rebind(RewardsAdapter adapter, int first, int then) {
		// One holder bound twice, as a RecyclerView reuses a row, so anything the first bind set
		// must be undone by the second.
		RewardsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context()), 0);
		adapter.onBindViewHolder(holder, first);
		adapter.onBindViewHolder(holder, then);
		return holder.itemView;
	}

	private static View bind(RewardsAdapter adapter, FrameLayout parent, int position) {
		RewardsAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
		adapter.onBindViewHolder(holder, position);
		return holder.itemView;
	}
}
