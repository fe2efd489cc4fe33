/*
 * Robolectric tests that drive the details, filter and achievement screens against the StandIn
 * server, reusing LearningJobsTest's helpers for opening screens, signing in, registering and
 * reading list rows. Each test polls with StandIn.waitFor until a reply shows on screen, then
 * compares views with server-side counts such as SRV.favCount. The details cases build
 * MovieInfoActivity straight from an intent through itemWith, so any play URL can be tried without
 * scanning a code.
 */
package com.dt.ecnup;

import static com.dt.ecnup.LearningJobsTest.SRV;
import static com.dt.ecnup.LearningJobsTest.chosen;
import static com.dt.ecnup.LearningJobsTest.details;
import static com.dt.ecnup.LearningJobsTest.entity;
import static com.dt.ecnup.LearningJobsTest.list;
import static com.dt.ecnup.LearningJobsTest.login;
import static com.dt.ecnup.LearningJobsTest.open;
import static com.dt.ecnup.LearningJobsTest.openFilter;
import static com.dt.ecnup.LearningJobsTest.register;
import static com.dt.ecnup.LearningJobsTest.report;
import static com.dt.ecnup.LearningJobsTest.rows;
import static com.dt.ecnup.LearningJobsTest.slow;
import static com.dt.ecnup.LearningJobsTest.submit;
import static com.dt.ecnup.LearningJobsTest.tap;
import static com.dt.ecnup.LearningJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dt.ecnup.activity.AchievementActivity;
import com.dt.ecnup.activity.MovieInfoActivity;
import com.dt.ecnup.activity.R;
import com.dt.ecnup.models.ListEntity;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the learning jobs rest on: which play URLs the details screen asks about, who may
 * favourite, how the filter picks, and how the rank among same-grade users is computed.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningRulesTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test begins from whatever StandIn.setUp establishes
		// rather than from what an earlier test left.
		StandIn.setUp();
	}

	@Test
	public void detailsRefuseForeignAndUnknownUrlsAndAnonymousFavourites() throws Exception {
		// The main screen is opened first because details(main, ...) later needs it to reach a
		// list item.
		Activity main = open().get();
		// outside the check-code URL nothing is asked
		Activity foreign = itemWith("http://v.elsewhere.example/mvp/play.do?qr=101").get();
		// A URL outside the check-code prefix is refused on the screen itself: the error text
		// shows and the info layout stays hidden.
		assertEquals(View.VISIBLE, foreign.findViewById(R.id.txt_url_error).getVisibility());
		assertEquals(View.INVISIBLE, foreign.findViewById(R.id.layout_moiveinfo).getVisibility());
		// inside it, the stand-in knows no such video
		Activity unknown = itemWith(SRV.baseUrl() + "play.do?qr=999").get();
		// The toast comes with the server's reply, so the test polls for it before reading the
		// error view.
		StandIn.waitFor(() -> "无效的二维码地址".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.txt_url_error).getVisibility());

		// logged out, the stand-in refuses a favourite and nothing moves
		Activity info = details(main, "数轴");
		// Reading the count before the click lets both the shown text and the server total be
		// checked as unchanged afterwards.
		int favs = SRV.favCount(102);
		info.findViewById(R.id.layout_fav).performClick();
		StandIn.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(favs), text(info, R.id.text_favcount));
		assertEquals(favs, SRV.favCount(102));
	}

	@Test
	public void detailsTurnedBeforeTheirInfoCameAskAgainOrStillRefuse() throws Exception {
		open();
		// A one-element array lets the first lambda hand its controller to the second, since a
		// lambda cannot assign a local variable.
		ActivityController<?>[] known = new ActivityController<?>[1];
		slow(() -> known[0] = itemWith(SRV.baseUrl() + "play.do?qr=102"), () -> {
			// The screen is recreated while its info may still be on the way; the wait passes only
			// once the new screen shows the title 数轴 for qr=102.
			known[0].recreate();
			StandIn.waitFor(() -> text(known[0].get(), R.id.text_title).equals("数轴"));
		});
		// A recreated foreign-URL screen must still show the URL error rather than a filled info
		// layout.
		Activity foreign = itemWith("http://v.elsewhere.example/mvp/play.do?qr=101").recreate().get();
		assertEquals(View.VISIBLE, foreign.findViewById(R.id.txt_url_error).getVisibility());
		assertEquals(View.INVISIBLE, foreign.findViewById(R.id.layout_moiveinfo).getVisibility());
	}

	@Test
	public void filterTakesSeveralGradesButOneKnowledgePoint() throws Exception {
		login(register(7));
		Activity main = open().get();
		ListView list = list(main, R.id.list_buser);
		// All 20 rows must be loaded before filtering, so the later count of 2 reflects the filter
		// and not a partial first load.
		StandIn.waitFor(() -> rows(list) == 20);
		Activity filter = openFilter(main);
		ListView choices = (ListView) filter.findViewById(R.id.list_switch);
		tap(choices, 0);
		// unticking the only grade falls back to 全部
		tap(choices, 8);
		// Each pass taps list rows and then comm_btn_left, after which chosen reads the summary
		// shown in row 0 or row 1.
		filter.findViewById(R.id.comm_btn_left).performClick();
		assertEquals("全部", chosen(choices, 0));
		tap(choices, 0);
		tap(choices, 9);
		tap(choices, 10);
		filter.findViewById(R.id.comm_btn_left).performClick();
		assertEquals("多年级", chosen(choices, 0));
		tap(choices, 1);
		tap(choices, 3);
		tap(choices, 10);
		filter.findViewById(R.id.comm_btn_left).performClick();
		assertEquals("化学反应", chosen(choices, 1));
		// Submitting hands the chosen grades and knowledge point back to main, whose list then
		// reloads.
		submit(main, filter);
		// grades 8 and 9, 化学反应 only
		StandIn.waitFor(() -> rows(list) == 2);
		// Summing the two qrIds checks both rows at once without depending on their order.
		assertEquals(257, entity(list, 0).getQrId() + entity(list, 1).getQrId());
	}

	@Test
	public void rankCountsSameGradeUsersWithLessStudyTime() throws Exception {
		// Both users are registered with the same argument, so they share a grade; only busy
		// reports study, through report(103, 120).
		String busy = register(2), idle = register(2);
		login(busy);
		report(103, 120);
		login(idle);
		Activity none = Robolectric.buildActivity(AchievementActivity.class).setup().get();
		// A child in layout_chart is the sign used here that the achievement reply has been drawn.
		StandIn.waitFor(() -> ((ViewGroup) none.findViewById(R.id.layout_chart)).getChildCount() > 0);
		// Zero study time is formatted as 00:00'00''.
		assertEquals("00:00'00''", text(none, R.id.time_info));
		// a same-grade user studied more, and nobody less than nothing
		assertEquals("你击败了同年级--%的小伙伴", text(none, R.id.rank_rankpercentage));
		assertEquals("同学您还需努力", text(none, R.id.rank_info));
		// With no time studied the first star is the empty one, checked through the resource id
		// its drawable was built from.
		assertEquals(R.drawable.icon_star_null, shadowOf(((ImageView) none.findViewById(R.id.icon_star1)).getDrawable()).getCreatedFromResId());
		// a week without study keeps a fixed scale
		GraphicalView chart = (GraphicalView) ((ViewGroup) none.findViewById(R.id.layout_chart)).getChildAt(0);
		// A y maximum of 14.0 with a 0 value at index 6 of the first series.
		assertEquals(14.0, chart.getRenderer().getYAxisMax(), 0);
		assertEquals(0.0, chart.getDataset().getSeriesAt(0).getY(6), 0);
	}

	/** The details screen opened on an item with that play URL. */
	private static ActivityController<MovieInfoActivity> itemWith(String playUrl) {
		// The entity carries only the play URL; the intent also sets source to 2, and both extras
		// are what the details screen is given.
		ListEntity e = new ListEntity();
		e.setPlayUrl(playUrl);
		Intent intent = new Intent().putExtra("source", 2).putExtra("list_entity", e);
		// Robolectric's setup drives create, start, resume and visible, so the screen is live when
		// the controller is returned.
		return Robolectric.buildActivity(MovieInfoActivity.class, intent).setup();
	}
}
