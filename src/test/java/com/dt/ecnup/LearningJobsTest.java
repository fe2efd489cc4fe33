/*
 * Drives the app's learning screens end to end under Robolectric against the StubServer that
 * StandIn provides. Each test registers and logs in a learner through the app's own controllers,
 * opens MainActivity with open(), then clicks, scrolls, pulls and searches while StandIn.waitFor
 * holds until the server's reply shows on screen. Server counters (plays, favourites, likes) are
 * read before and after an action, so checks stay relative on the shared SRV. The static helpers
 * at the end do the screen plumbing: list rows offset past headers, results handed between
 * activities, and network or timing trouble injected by offline() and slow().
 */
package com.dt.ecnup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dt.ecnup.activity.CollectionListActivity;
import com.dt.ecnup.activity.HistoryListActivity;
import com.dt.ecnup.activity.LoginActivity;
import com.dt.ecnup.activity.MainActivity;
import com.dt.ecnup.activity.MediaPlayerActivity;
import com.dt.ecnup.activity.MovieInfoActivity;
import com.dt.ecnup.activity.R;
import com.dt.ecnup.activity.ShaixuanActivity;
import com.dt.ecnup.controllers.CustomerSetFavController;
import com.dt.ecnup.controllers.LoginController;
import com.dt.ecnup.controllers.RegisterController;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.utils.PlayReportHandler;
import com.dt.ecnup.utils.SP_AppStatus;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The learning jobs, each driven from its screens against the stand-in: hot list and search,
 * filter, video details, play, favourites list, achievements and history.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningJobsTest {

	/**
	 * Shared by every test and helper for the base URL and the per-video counters; tests compare
	 * counts before and after rather than assuming fresh values.
	 */
	static final StubServer SRV = StandIn.server();

	@Before
	public void setUp() {
		// Runs before each test so one test's stored app state does not carry into the next.
		StandIn.setUp();
	}

	@Test
	public void hotListFollowsGradeKeywordPagingAndPull() throws Exception {
		// The learner's grade decides which videos the hot list shows, so each test registers with
		// the grade its checks assume.
		login(register(7));
		Activity main = open().get();
		// The PullToRefreshListView wraps a plain ListView; rows and items are read from that
		// inner view.
		ListView list = list(main, R.id.list_buser);
		// grade 7 has 22 videos: a first page of 20
		StandIn.waitFor(() -> rows(list) == 20);
		for (int i = 0; i < 20; i++) {
			// Only grade 7 rows arrive, so the hot list is filtered by the logged-in learner's
			// grade.
			assertEquals(7, entity(list, i).getGradeNumber());
		}
		// Position 1 is the first data row because shown() counts the header while entity() skips
		// it.
		View first = shown(list, 1);
		assertEquals(entity(list, 0).getTitle(), ((TextView) first.findViewById(R.id.txt_title)).getText());
		// the stand-in's 48 px icon replaces the loading picture
		ImageView thumb = (ImageView) first.findViewById(R.id.icon_thumnil);
		StandIn.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 48);
		// Reaching the end asks for the second page, which adds the remaining 2 videos: 20 + 2 =
		// 22.
		scroll(list, 1);
		StandIn.waitFor(() -> rows(list) == 22);
		// The pull gesture only refreshes from the top, so the list is scrolled back up first; the
		// refresh replaces both pages with the first page alone.
		scroll(list, -1);
		pull(main.findViewById(R.id.list_buser));
		StandIn.waitFor(() -> rows(list) == 20);

		search(main, "方程");
		// Four titles contain the keyword; the loop below checks each of them.
		StandIn.waitFor(() -> rows(list) == 4);
		for (int i = 0; i < 4; i++) {
			assertTrue(entity(list, i).getTitle().contains("方程"));
		}
		// A keyword with no match empties the list and shows the no-result label.
		search(main, "没有这个视频");
		StandIn.waitFor(() -> rows(list) == 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.txt_sea_nolist).getVisibility());
		// Clearing the search returns to the first hot-list page and hides the label again.
		main.findViewById(R.id.clear_layout).performClick();
		StandIn.waitFor(() -> rows(list) == 20);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.txt_sea_nolist).getVisibility());
	}

	@Test
	public void filterNarrowsToChosenGradesAndKnowledgeAndAllClearsIt() throws Exception {
		login(register(7));
		Activity main = open().get();
		ListView list = list(main, R.id.list_buser);
		StandIn.waitFor(() -> rows(list) == 20);

		Activity filter = openFilter(main);
		ListView choices = (ListView) filter.findViewById(R.id.list_switch);
		// The root rows show the registered grade and "全部" for the subject before anything is
		// chosen.
		assertEquals("七年级", chosen(choices, 0));
		assertEquals("全部", chosen(choices, 1));
		// Tapping a root row turns the same ListView into that level's choices; comm_btn_left goes
		// back to the root rows, whose summaries chosen() reads.
		tap(choices, 0);
		// "全部" and the stand-in's ten grades
		assertEquals(11, choices.getCount());
		tap(choices, 8);
		tap(choices, 9);
		filter.findViewById(R.id.comm_btn_left).performClick();
		tap(choices, 1);
		assertEquals(11, choices.getCount());
		tap(choices, 4);
		filter.findViewById(R.id.comm_btn_left).performClick();
		assertEquals("八年级", chosen(choices, 0));
		assertEquals("几何图形", chosen(choices, 1));
		submit(main, filter);
		StandIn.waitFor(() -> rows(list) == 2);
		// Two videos match; summing their ids checks which they are without depending on their
		// order.
		assertEquals(253, entity(list, 0).getQrId() + entity(list, 1).getQrId());

		// no view holds the focus (the search field lost it): the filter still opens
		shadowOf(main).setCurrentFocus(null);
		filter = openFilter(main);
		choices = (ListView) filter.findViewById(R.id.list_switch);
		assertEquals("八年级", chosen(choices, 0));
		// On the root rows the right button reads "全部", and clicking it resets both summaries.
		assertEquals("全部", text(filter, R.id.comm_btn_right));
		filter.findViewById(R.id.comm_btn_right).performClick();
		assertEquals("全部", chosen(choices, 0));
		assertEquals("全部", chosen(choices, 1));
		submit(main, filter);
		StandIn.waitFor(() -> rows(list) == 20);
		scroll(list, 1);
		// With the filter cleared, the second page brings 10 more rows (20 + 10 = 30), so the
		// unfiltered list spans more videos than grade 7 alone.
		StandIn.waitFor(() -> rows(list) == 30);
	}

	@Test
	public void hotListAsksAgainForAFailedPageAndDropsAPageOvertakenByASearch() throws Exception {
		login(register(7));
		Activity main = open().get();
		ListView list = list(main, R.id.list_buser);
		StandIn.waitFor(() -> rows(list) == 20);
		// The next-page request fails while offline; scrolling up and back down asks for it again,
		// and 22 rows shows the page is added once.
		offline(() -> scroll(list, 1));
		scroll(list, -1);
		scroll(list, 1);
		StandIn.waitFor(() -> rows(list) == 22);

		scroll(list, -1);
		pull(main.findViewById(R.id.list_buser));
		StandIn.waitFor(() -> rows(list) == 20);
		// The next-page request is held on a slow line while a search finishes; the late page
		// reaches the screen afterwards but the list keeps the 4 search rows.
		slow(() -> scroll(list, 1), () -> {
			search(main, "方程");
			StandIn.waitFor(() -> rows(list) == 4);
		});
		assertEquals(4, rows(list));
	}

	@Test
	public void detailsToggleFavouriteAndLikeAndOpenRelatedItems() throws Exception {
		login(register(8));
		Activity main = open().get();
		Activity info = details(main, "全等三角形");
		assertEquals("八年级数学上册 | 八年级数学", text(info, R.id.text_info));
		// The play count shown comes from the server's count for video 126.
		assertEquals(String.valueOf(SRV.playCount(126)), text(info, R.id.text_playcount));
		ListView links = (ListView) info.findViewById(R.id.list_switch);
		// same book (127) or same knowledge point (111-113)
		assertEquals(4, links.getCount());

		// Both counts are captured first because earlier tests may already have changed them on
		// the shared server.
		int favs = SRV.favCount(126), likes = SRV.peakCount(126);
		assertEquals(String.valueOf(favs), text(info, R.id.text_favcount));
		// The first click adds a favourite and the second removes it; screen and server must agree
		// after each.
		info.findViewById(R.id.layout_fav).performClick();
		StandIn.waitFor(() -> text(info, R.id.text_favcount).equals(String.valueOf(favs + 1)));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(favs + 1, SRV.favCount(126));
		info.findViewById(R.id.layout_fav).performClick();
		StandIn.waitFor(() -> text(info, R.id.text_favcount).equals(String.valueOf(favs)));
		assertEquals(favs, SRV.favCount(126));

		// Likes toggle the same way as favourites: one click up, the next back down.
		info.findViewById(R.id.layout_peak).performClick();
		StandIn.waitFor(() -> text(info, R.id.text_peakcount).equals(String.valueOf(likes + 1)));
		assertEquals(likes + 1, SRV.peakCount(126));
		info.findViewById(R.id.layout_peak).performClick();
		StandIn.waitFor(() -> text(info, R.id.text_peakcount).equals(String.valueOf(likes)));
		assertEquals(likes, SRV.peakCount(126));

		// Tapping a related item reloads the same details screen in place, so the same activity's
		// title and info change.
		tap(links, 0);
		StandIn.waitFor(() -> text(info, R.id.text_title).equals("直线、射线、线段"));
		assertEquals("七年级数学上册 | 七年级数学", text(info, R.id.text_info));
	}

	@Test
	public void playReportsOnLeavingAndShowsInCountsHistoryAndAchievements() throws Exception {
		login(register(7));
		ActivityController<MainActivity> mc = open();
		Activity main = mc.get();
		Activity info = details(main, "数轴");
		int plays = SRV.playCount(102);
		info.findViewById(R.id.info_gotoplay).performClick();
		// The details screen only requests the player; the test reads that intent and builds the
		// player from it itself.
		Intent intent = shadowOf(info).getNextStartedActivity();
		String video = ((ListEntity) intent.getSerializableExtra("listinfo")).getDownloadUrl();
		assertTrue(video.startsWith(SRV.baseUrl()));
		// the device knows the video as one minute long, ready half a second after it asks
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 500));
		ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
		// Two seconds is past the 500 ms preparation, so the one-minute duration is already shown
		// as 00:01:00.
		play(2);
		assertEquals("00:01:00", text(player.get(), R.id.movie_txtduration));
		// a short visit elsewhere is not reported yet
		player.pause();
		play(1);
		// After a one-second pause nothing has been reported, so the count is unchanged.
		assertEquals(plays, SRV.playCount(102));
		player.resume();
		play(5);
		player.get().findViewById(R.id.movie_btn_back).performClick();
		assertTrue(player.get().isFinishing());
		// The report goes out as the player closes, and the server count rises by exactly one.
		player.pause().stop().destroy();
		StandIn.waitFor(() -> SRV.playCount(102) == plays + 1);

		Activity ach = mine(main, R.id.layout_achievement);
		// Seven seconds were played, and the pattern accepts 6 to 19 seconds because play()
		// advances the looper clock and the wall clock separately.
		StandIn.waitFor(() -> text(ach, R.id.time_info).matches("00:00'(0[6-9]|1\\d)''"));
		assertEquals("数学", ((TextView) row((ListView) ach.findViewById(R.id.list_count), 0).findViewById(R.id.count_subject)).getText());
		ach.findViewById(R.id.layout_chart).performClick();
		Activity history = StandIn.next(ach);
		ListView hl = list(history, R.id.list_history);
		StandIn.waitFor(() -> rows(hl) == 1);
		assertEquals("数轴", entity(hl, 0).getTitle());
		// Position 1 is the first history row, which opens the details again with the count now
		// one higher.
		tap(hl, 1);
		Activity again = StandIn.next(history);
		StandIn.waitFor(() -> text(again, R.id.text_title).equals("数轴"));
		assertEquals(String.valueOf(plays + 1), text(again, R.id.text_playcount));
	}

	@Test
	public void favouritesListPagesOpensDetailsAndDropsAnUnfavourite() throws Exception {
		login(register(9));
		ActivityController<MainActivity> mc = open();
		// Favourites 101 to 121 in order, 21 of them, so the newest, 121, heads the list and one
		// spills onto the second page.
		for (int qr = 101; qr <= 121; qr++) {
			favourite(qr);
		}
		Activity main = mc.get();
		Activity coll = mine(main, R.id.layout_collection);
		assertTrue(coll instanceof CollectionListActivity);
		ListView list = list(coll, R.id.list_collection);
		StandIn.waitFor(() -> rows(list) == 20);
		assertEquals(121, entity(list, 0).getQrId());
		scroll(list, 1);
		StandIn.waitFor(() -> rows(list) == 21);
		assertEquals(101, entity(list, 20).getQrId());

		scroll(list, -1);
		// Position 2 is the second data row, video 120, whose favourite is then removed.
		tap(list, 2);
		Activity info = StandIn.next(coll);
		StandIn.waitFor(() -> text(info, R.id.text_title).equals("古诗词四首"));
		int favs = SRV.favCount(120);
		info.findViewById(R.id.layout_fav).performClick();
		StandIn.waitFor(() -> text(info, R.id.text_favcount).equals(String.valueOf(favs - 1)));
		assertEquals(favs - 1, SRV.favCount(120));
		// Leaving the details and handing its result back makes the list reload: 20 rows remain
		// and 119 now follows 121.
		info.findViewById(R.id.comm_btn_left).performClick();
		back(coll, info);
		StandIn.waitFor(() -> rows(list) == 20 && entity(list, 1).getQrId() == 119);
	}

	@Test
	public void achievementsAskToLogInThenShowTimeRankSubjectsAndChart() throws Exception {
		String name = register(5);
		// a classmate who has not studied yet
		register(5);
		// signed out again, as the app's log-out does
		SP_AppStatus.clearForLogout();
		ActivityController<MainActivity> mc = open();
		Activity main = mc.get();
		// The achievements panel shows the not-logged-in layout while signed out, and its button
		// opens LoginActivity.
		main.findViewById(R.id.topright_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_chart_nologon).getVisibility());
		main.findViewById(R.id.btn_gotologon).performClick();
		Activity login = StandIn.next(main);
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.text_login_username)).setText(name);
		((EditText) login.findViewById(R.id.text_login_password)).setText("pw123456");
		login.findViewById(R.id.btn_login_submit).performClick();
		// Login finishes its screen once the server accepts the name and password set when
		// registering.
		StandIn.waitFor(login::isFinishing);

		// 100 + 50 = 150 seconds, shown as 00:02'30'' after the pause and resume make the screen
		// ask again.
		report(101, 100);
		report(114, 50);
		mc.pause().resume();
		StandIn.waitFor(() -> text(main, R.id.time_info).equals("00:02'30''"));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_chart_nologon).getVisibility());
		// at least the classmate has less time
		assertTrue(text(main, R.id.rank_rankpercentage).matches("你击败了同年级\\d+%的小伙伴"));
		// Row 1 is the second subject row; video 114 gave one play under "英语".
		View english = row((ListView) main.findViewById(R.id.list_count), 1);
		assertEquals("1", ((TextView) english.findViewById(R.id.count_number)).getText());
		assertEquals("英语", ((TextView) english.findViewById(R.id.count_subject)).getText());
		GraphicalView chart = (GraphicalView) ((android.view.ViewGroup) main.findViewById(R.id.layout_chart)).getChildAt(0);
		// The chart has seven points, and the last, index 6, holds today's 150 seconds; its end
		// date is today as MM-dd.
		assertEquals(7, chart.getDataset().getSeriesAt(0).getItemCount());
		assertEquals(150.0, chart.getDataset().getSeriesAt(0).getY(6), 0);
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")), text(main, R.id.txt_chart_enddate));

		main.findViewById(R.id.layout_chart).performClick();
		Intent history = shadowOf(main).getNextStartedActivity();
		assertEquals(HistoryListActivity.class.getName(), history.getComponent().getClassName());
		// Clicking the chart passes the displayed study time to the history screen as an extra.
		assertEquals("00:02'30''", history.getStringExtra("study_time"));
	}

	@Test
	public void historyListsPlaysNewestFirstPagesAndOpensDetails() throws Exception {
		login(register(6));
		ActivityController<MainActivity> mc = open();
		for (int qr = 101; qr <= 121; qr++) {
			// 21 plays of 10 seconds each make 210 seconds, shown as 00:03'30''.
			report(qr, 10);
		}
		Activity main = mc.get();
		Activity ach = mine(main, R.id.layout_achievement);
		StandIn.waitFor(() -> text(ach, R.id.time_info).equals("00:03'30''"));
		ach.findViewById(R.id.layout_chart).performClick();
		Activity history = StandIn.next(ach);
		assertEquals("00:03'30''", text(history, R.id.txt_his_time));
		ListView list = list(history, R.id.list_history);
		StandIn.waitFor(() -> rows(list) == 20);
		assertEquals(121, entity(list, 0).getQrId());
		TextView first = (TextView) shown(list, 1).findViewById(R.id.txt_his_info);
		// Each history row joins the title, book and subject with " | ".
		assertEquals("记叙文的阅读方法 | 七年级语文上册 | 七年级语文", first.getText());
		scroll(list, 1);
		StandIn.waitFor(() -> rows(list) == 21);
		assertEquals(101, entity(list, 20).getQrId());
		scroll(list, -1);
		pull(history.findViewById(R.id.list_history));
		StandIn.waitFor(() -> rows(list) == 20);
		// Position 2 is again video 120, so its title must appear on the details screen.
		tap(list, 2);
		Activity info = StandIn.next(history);
		assertTrue(info instanceof MovieInfoActivity);
		StandIn.waitFor(() -> text(info, R.id.text_title).equals("古诗词四首"));
	}

	@Test
	public void favouritesAndHistoryAskAgainForAPageThatFailedOrWasCutByATurn() throws Exception {
		login(register(9));
		open();
		for (int qr = 101; qr <= 121; qr++) {
			favourite(qr);
			report(qr, 10);
		}
		// Parallel arrays: ids[i] is the list inside screens[i], so one loop runs the same checks
		// on both screens.
		int[] ids = { R.id.list_collection, R.id.list_history };
		ActivityController<?>[] screens = { Robolectric.buildActivity(CollectionListActivity.class).setup(),
				Robolectric.buildActivity(HistoryListActivity.class).setup() };
		for (int i = 0; i < 2; i++) {
			ActivityController<?> screen = screens[i];
			int id = ids[i];
			StandIn.waitFor(() -> rows(list(screen.get(), id)) == 20);
			// the phone is turned while the next page is on its way
			slow(() -> scroll(list(screen.get(), id), 1), screen::recreate);
			ListView list = list(screen.get(), id);
			scroll(list, 1);
			StandIn.waitFor(() -> rows(list) == 21);
			scroll(list, -1);
			pull(screen.get().findViewById(id));
			StandIn.waitFor(() -> rows(list) == 20);
			// A page that failed offline is asked for again after scrolling up and down, and the
			// 21st row is still the oldest, 101.
			offline(() -> scroll(list, 1));
			scroll(list, -1);
			scroll(list, 1);
			StandIn.waitFor(() -> rows(list) == 21);
			assertEquals(101, entity(list, 20).getQrId());
		}
	}

	@Test
	public void playerStopsAtAPlaybackError() throws Exception {
		ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(60000, 500);
		// the line to the video drops a second into it
		video.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
		Activity player = player(video).get();
		play(3);
		assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.img_loading).getVisibility());
	}

	@Test
	public void playerOutlivesItsSurfaceAndAQueuedTick() throws Exception {
		// a phone's player refuses calls once released
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		ActivityController<MediaPlayerActivity> player = player(new ShadowMediaPlayer.MediaInfo(60000, 500));
		play(2);
		// the screen's surface goes in the background and comes back with the screen
		SurfaceView view = (SurfaceView) player.get().findViewById(R.id.surfaceview);
		Set<SurfaceHolder.Callback> surface = shadowOf(view).getFakeSurfaceHolder().getCallbacks();
		// The surface callbacks are fired by hand around the lifecycle calls, as the system does
		// when the screen goes to the background and back.
		surface.forEach(c -> c.surfaceDestroyed(view.getHolder()));
		player.pause().stop().restart().resume();
		surface.forEach(c -> c.surfaceCreated(view.getHolder()));
		player.get().findViewById(R.id.layout_mediaplayer).performClick();
		player.get().findViewById(R.id.movie_btnfullscreen).performClick();
		// The fullscreen button turns the screen to landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
		// a progress tick is still queued when the screen closes
		Thread.sleep(1200);
		player.get().findViewById(R.id.movie_btn_back).performClick();
		// Destroying the screen and then running the looper drains any tick still queued; the test
		// passes only if none of it throws.
		player.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- helpers (the rules test uses them too) ----

	/** A new customer of that grade, registered through the app; returns the name. */
	static String register(int grade) throws Exception {
		// nanoTime makes each name unique, so repeated registrations on the shared server do not
		// collide.
		String name = "learner" + System.nanoTime();
		// A one-slot array lets the callback store its result where the waiting lambda can read
		// it.
		Object[] done = new Object[1];
		// The same password is used by login() and the login-screen test.
		new RegisterController().sendRegister(callback(done), name, "pw123456", "实验中学", String.valueOf(grade));
		StandIn.waitFor(() -> done[0] != null);
		return name;
	}

	static void login(String name) throws Exception {
		Object[] done = new Object[1];
		new LoginController().sendLogin(callback(done), name, "pw123456");
		StandIn.waitFor(() -> done[0] != null);
	}

	static <T> BaseController.CommonUpdateViewAsyncCallback<T> callback(Object[] done) {
		return new BaseController.CommonUpdateViewAsyncCallback<T>() {
			public void onPostExecute(T result) {
				done[0] = result;
			}

			public void onException(IException ie) {
				// Any error result from the controller fails the test with the exception as cause.
				throw new AssertionError(ie);
			}
		};
	}

	/** The main screen after a first launch (whose registration gives the check-code URL). */
	static ActivityController<MainActivity> open() throws Exception {
		// a phone used with a finger is in touch mode
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		// Marking the guide as seen makes StandIn.launch go past the guide, which a first run
		// would show.
		SP_AppStatus.setGuided(true);
		StandIn.launch();
		// Waiting for the check-code URL means the device registration has finished before
		// MainActivity starts.
		StandIn.waitFor(() -> SP_AppStatus.getCheckCodeUrl().startsWith(SRV.baseUrl()));
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		// a phone focuses the first focusable view; Robolectric's activity is told
		shadowOf(mc.get()).setCurrentFocus(mc.get().getWindow().getCurrentFocus());
		return mc;
	}

	/** Types a keyword (null: keeps the field) and presses Enter. */
	static void search(Activity main, String keyword) {
		EditText field = (EditText) main.findViewById(R.id.edt_search);
		field.requestFocus();
		// Robolectric does not track focus from requestFocus alone, so the activity is told the
		// search field holds it.
		shadowOf(main).setCurrentFocus(field);
		if (keyword != null) {
			field.setText(keyword);
		}
		// Only a key-down of Enter is sent; the search runs from that event.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Searches the title and opens its details from the hot list. */
	static Activity details(Activity main, String title) throws Exception {
		ListView list = list(main, R.id.list_buser);
		// The first hot-list page is shown before searching, then exactly one match is expected
		// and position 1 opens it.
		StandIn.waitFor(() -> rows(list) > 0);
		search(main, title);
		StandIn.waitFor(() -> rows(list) == 1);
		tap(list, 1);
		Activity info = StandIn.next(main);
		StandIn.waitFor(() -> text(info, R.id.text_title).equals(title));
		return info;
	}

	/** Opens an entry of the Mine tab. */
	static Activity mine(Activity main, int entry) {
		main.findViewById(R.id.bottom_btn_3).performClick();
		// Idling lets the Mine tab's views appear before the entry is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(entry).performClick();
		return StandIn.next(main);
	}

	static Activity openFilter(Activity main) throws Exception {
		main.findViewById(R.id.btn_shaixuan).performClick();
		// The filter screen is requested from a later step of the click, so the test waits until a
		// started activity is queued.
		StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity filter = StandIn.next(main);
		assertTrue(filter instanceof ShaixuanActivity);
		return filter;
	}

	static void submit(Activity main, Activity filter) {
		filter.findViewById(R.id.btn_submit).performClick();
		back(main, filter);
	}

	/** Hands the result of a finished screen back to the one that started it. */
	static void back(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		// Passing the finished screen's own intent lets Robolectric find the request code it was
		// started with.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The summary a filter root row shows beside 年级 (0) or 学科 (1). */
	static String chosen(ListView choices, int row) {
		// A null convertView makes the adapter build a fresh row, so this works for rows not on
		// screen.
		return ((TextView) choices.getAdapter().getView(row, null, choices).findViewById(R.id.txt_choseninfo)).getText().toString();
	}

	static void favourite(int qr) throws Exception {
		int favs = SRV.favCount(qr);
		// Both string arguments are empty; only the video id is set, and the wait checks the
		// server's favourite count rose by one.
		new CustomerSetFavController().sendSetFav(callback(new Object[1]), "", "", String.valueOf(qr));
		StandIn.waitFor(() -> SRV.favCount(qr) == favs + 1);
	}

	/** A play of that video reported as the player does. */
	static void report(int qr, int seconds) throws Exception {
		int plays = SRV.playCount(qr);
		ListEntity e = new ListEntity();
		e.setQrId(qr);
		// Only the id, resource and book fields are set before the report; the wait confirms the
		// server counted one more play.
		e.setResourceId("R" + qr);
		e.setBookId("");
		new PlayReportHandler().reportPlayTimeCount(2, e, seconds);
		StandIn.waitFor(() -> SRV.playCount(qr) == plays + 1);
	}

	/** The player on a video of the stand-in that the device knows as given. */
	static ActivityController<MediaPlayerActivity> player(ShadowMediaPlayer.MediaInfo video) {
		ListEntity e = new ListEntity();
		// A file URL on SRV for video 102, so the player's network address points at the server's
		// files.
		e.setDownloadUrl(SRV.baseUrl() + "files/102.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e.getDownloadUrl()), video);
		return Robolectric.buildActivity(MediaPlayerActivity.class, new Intent().putExtra("listinfo", e)).setup();
	}

	/**
	 * Unlike Runnable, a Step may throw checked exceptions, so steps can call helpers such as
	 * StandIn.waitFor.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** Does that with the phone's network gone, until the screen says so. */
	static void offline(Step step) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the app shows its not-connected toast; the old toast is reset
		// first so a stale one cannot satisfy the wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		step.run();
		StandIn.waitFor(() -> "网络未连接,请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		// The saved network is put back so later steps reach the server again.
		shadowOf(cm).setActiveNetworkInfo(network);
	}

	/** Does the first step over a slow line whose reply comes only after the second step. */
	static void slow(Step step, Step meanwhile) throws Exception {
		// asked: the request reached the slow line; go: let it proceed; answered: the reply has
		// been sent.
		CountDownLatch asked = new CountDownLatch(1), go = new CountDownLatch(1), answered = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, read back for the URL below.
		HttpServer line = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		line.createContext("/", x -> {
			asked.countDown();
			try {
				go.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] reply;
			// The request path is resolved against SRV's base URL and its reply passed through
			// unchanged.
			try (InputStream in = new URL(new URL(SRV.baseUrl()), x.getRequestURI().toString()).openStream()) {
				reply = in.readAllBytes();
			}
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
			answered.countDown();
		});
		line.start();
		// Only requests made during the first step go to the slow line; the URL is reset before
		// the second step runs.
		SP_AppStatus.setTestConfigUrl("http://127.0.0.1:" + line.getAddress().getPort() + "/mvp/");
		step.run();
		StandIn.waitFor(() -> asked.getCount() == 0);
		SP_AppStatus.setTestConfigUrl(SRV.baseUrl());
		meanwhile.run();
		go.countDown();
		// The reply is fully sent before the line stops, then the pause and idle let the callback
		// reach the screen.
		answered.await();
		line.stop(0);
		// the late reply reaches the screen
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the player run for that many seconds, on the device's clock and the timer's. */
	static void play(int seconds) throws Exception {
		// Ten 100 ms steps a second, each advancing both the looper's clock and the real clock, so
		// timers on either move by the same amount.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static int rows(ListView list) {
		// Header and footer views are counted by the adapter, so they are subtracted to leave data
		// rows only.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static ListEntity entity(ListView list, int row) {
		// Row 0 is the first data item, found past the headers.
		return (ListEntity) list.getAdapter().getItem(row + list.getHeaderViewsCount());
	}

	/** The row at that position as the list draws it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The row on screen at that position (headers counted). */
	static View shown(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Child views are indexed from the first visible position, so the position is shifted by
		// it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the item at that list position (headers counted). */
	static void tap(ListView list, int position) {
		list.performItemClick(shown(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list by hand to its end (1) or top (-1). */
	static void scroll(ListView list, int dir) {
		for (int i = 0; i < 40; i++) {
			// Forty half-height steps, each followed by idling so scroll listeners can react and
			// load pages; dir's sign picks up or down.
			list.scrollListBy(dir * list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// All events share one down time; the finger moves from 100 to 500 in 20 px steps before
		// it lifts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 500; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
	}
}
