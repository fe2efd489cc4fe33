/*
 * Robolectric tests that drive the app's share flow from its launch screen to the report it sends
 * back, against the in-process StubServer and the SDK classes of WeChat, Sina Weibo and Tencent.
 * setUp starts the app through StandIn and keeps the first hot video, whose QR id and play URL key
 * every share count the tests read. The helpers open whatever screen was started last, deliver a
 * platform's reply the way the system would, and tap a share button then a chooser row. Each test
 * checks the request the SDK recorded, the toast, the share count on screen and the share the
 * server recorded. The SDKs keep their last request in static fields, so the tests compare objects
 * before and after with assertSame to prove nothing new was sent.
 */
package com.dt.ecnup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dt.ecnup.activity.*;
import com.dt.ecnup.activity.wxapi.WXEntryActivity;
import com.dt.ecnup.controllers.SocialReportShareController;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.request.SocialReportShareRequest;
import com.dt.ecnup.utils.SP_AppStatus;
import com.dt.ecnup.utils.ShareDataKeeper;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.t.Weibo;
import com.tencent.tauth.Tencent;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The sharing jobs: the five platforms from the video screen and the scan page, the report on
 * return, and the editable Sina and Tencent Weibo screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	/**
	 * The screen LaunchActivity leads to; openMovie clicks its hot-video list.
	 */
	private Activity main;
	/**
	 * The first data row of the hot list; its QR id and play URL are what each share report is
	 * checked against.
	 */
	private ListEntity entity;
	/**
	 * Null until openMovie runs; the share tests pause and resume it to move it behind and in
	 * front of the chooser.
	 */
	private ActivityController<MovieInfoActivity> movie;

	/** The main screen after the start (term_logon gives the play pages' URL), its first hot video. */
	@Before
	public void setUp() throws Exception {
		StandIn.setUp();
		// These go after StandIn.setUp because that clears all of SP_AppStatus, which would wipe
		// them.
		SP_AppStatus.setGuided(true);
		SP_AppStatus.setDeviceId(StandIn.IMEI);
		main = StandIn.launch();
		// The check-code URL only points at the server after the start request has been answered,
		// so this waits for that answer.
		StandIn.waitFor(() -> SP_AppStatus.getCheckCodeUrl().startsWith(StandIn.server().baseUrl()));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_buser)).getRefreshableView();
		// The adapter counts header and footer rows too, so with one of each the count must pass 2
		// before a data row exists.
		StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The first data row sits right after the headers, at position getHeaderViewsCount().
		entity = (ListEntity) list.getAdapter().getItem(list.getHeaderViewsCount());
	}

	/** Opens the hot video's info screen and waits for its data. */
	private void openMovie() throws Exception {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_buser)).getRefreshableView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		movie = open(main);
		// The info layout turns visible once the video's data has loaded, so the share count can
		// be read after this.
		StandIn.waitFor(() -> movie.get().findViewById(R.id.layout_moiveinfo).getVisibility() == View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call takes one start; a
		// null means the click started nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the new screen is in the foreground when this
		// returns.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** A platform app's reply to an activity, as the system hands it: to the running one when its launch mode keeps one. */
	private static Activity reply(ActivityController<? extends Activity> running, Intent reply) throws Exception {
		Activity a = running.get();
		// A launch mode other than standard keeps the running instance, so the reply arrives
		// through onNewIntent on that same object; otherwise a fresh instance of the same class
		// gets the reply.
		if (a.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
			running.newIntent(reply);
			return a;
		}
		return Robolectric.buildActivity(a.getClass(), reply.setComponent(a.getComponentName())).setup().get();
	}

	/** WeChat's reply: it starts the app's WXEntryActivity. */
	private static Activity wechatReply(int errCode) {
		Intent resp = WXAPIFactory.respIntent(errCode, null);
		// The reply is addressed to WXEntryActivity and that activity is built directly, as the
		// system would start it; callers check that it finished after handling the result.
		resp.setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName());
		return Robolectric.buildActivity(WXEntryActivity.class, resp).setup().get();
	}

	/** Taps the screen's share button and clicks the chooser's row; the screen goes to the back. */
	private ActivityController<ShareChooseActivity> choose(ActivityController<? extends Activity> screen, int button, int row) throws Exception {
		// Cleared so a toast from an earlier round is not read as this round's result.
		ShadowToast.reset();
		screen.get().findViewById(button).performClick();
		// The chooser now covers the screen; the report only shows on it after the caller resumes
		// it.
		screen.pause();
		ActivityController<ShareChooseActivity> chooser = open(screen.get());
		ListView rows = (ListView) chooser.get().findViewById(R.id.list_sharechoose);
		// Row 0 is the "分享到" header; rows 1 to 5 are the platforms in the order the video test
		// checks.
		rows.performItemClick(rows.getChildAt(row), row, row);
		// Runs the work the click posted, such as the SDK call or the next screen's start.
		shadowOf(Looper.getMainLooper()).idle();
		return chooser;
	}

	private String content() {
		// Built the same way as the app's share text; for example grade "初一", subject "数学" and
		// book "代数" give "初一数学《代数》,名师视频讲解,让你听的更明白。".
		return entity.getGrade() + entity.getSubject() + "《" + entity.getBookName() + "》,名师视频讲解,让你听的更明白。";
	}

	private static JSONObject lastShare() {
		List<JSONObject> all = StandIn.server().shares();
		// Throws if the server has recorded no share yet.
		return all.get(all.size() - 1);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareFromVideoScreenToEachPlatformIsReported() throws Exception {
		openMovie();
		// The app appends "&isr=4" to the play URL for every platform, and both the message and
		// the report carry it.
		String url = entity.getPlayUrl() + "&isr=4";
		int qr = entity.getQrId(), before = StandIn.server().shareCount(qr);
		TextView count = (TextView) movie.get().findViewById(R.id.text_sharecount);
		assertEquals(String.valueOf(before), count.getText().toString());
		// Indexed by row - 1; rows 1 and 2 are both WeChat (timeline and friend), so "weixin"
		// appears twice.
		String[] ids = {"weixin", "weixin", "sinaweibo", "tencentweibo", "qzone"};
		String[] names = {"微信", "微信", "新浪微博", "腾讯微博", "QQ空间"};
		// Every round adds one share, so after row n the count should be before + n.
		for (int row = 1; row <= 5; row++) {
			ActivityController<ShareChooseActivity> chooser = choose(movie, R.id.layout_share, row);
			ListView rows = (ListView) chooser.get().findViewById(R.id.list_sharechoose);
			String[] shown = {"分享到", "微信朋友圈", "微信好友", "新浪微博", "腾讯微博", "QQ空间"};
			for (int i = 0; i < shown.length; i++) {
				assertEquals(shown[i], ((TextView) rows.getChildAt(i).findViewById(R.id.txt_sharechoose)).getText());
			}
			if (row <= 2) {
				SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
				// Row 1 goes to the timeline, where the text is the title; row 2 goes to a chat,
				// where it is the description.
				assertEquals(row == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession, req.scene);
				assertEquals(content(), row == 1 ? req.message.title : req.message.description);
				assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
				assertTrue(chooser.get().isFinishing());
				// back on the video screen before WeChat answers: nothing to report yet
				movie.resume();
				// Earlier rounds have been reported, but this one has not: WeChat has not answered
				// yet.
				assertEquals(String.valueOf(before + row - 1), count.getText().toString());
				movie.pause();
				assertTrue(wechatReply(BaseResp.ErrCode.ERR_OK).isFinishing());
			} else if (row == 3) {
				SendMultiMessageToWeiboRequest req = (SendMultiMessageToWeiboRequest) WeiboShareSDK.getLastRequest();
				assertEquals(content() + url, req.multiMessage.textObject.text);
				assertNotNull(req.multiMessage.imageObject);
				// Sina's answer goes to the chooser, the screen that sent the request, which then
				// finishes.
				assertTrue(reply(chooser, WeiboShareSDK.responseIntent(0, null)).isFinishing());
			} else if (row == 4) {
				assertTrue(chooser.get().isFinishing());
				QQWeiboShareActivity tw = (QQWeiboShareActivity) open(chooser.get()).get();
				TextView text = (TextView) tw.findViewById(R.id.info_share);
				assertEquals(content(), text.getText().toString());
				// The trailing space is trimmed before the URL is appended, as the next check
				// shows.
				text.setText("好视频 ");
				tw.findViewById(R.id.btn_send).performClick(); // signs in to QQ first, then posts
				StandIn.waitFor(tw::isFinishing);
				assertEquals("好视频" + url, Weibo.getLastText());
			} else {
				// For QQ Zone the chooser closes by itself once the Tencent call returns.
				StandIn.waitFor(chooser.get()::isFinishing);
				Bundle p = Tencent.getLastShareParams();
				assertEquals(content(), p.getString("summary"));
				assertEquals(url, p.getString("targetUrl"));
			}
			movie.resume();
			final String done = names[row - 1] + "分享成功";
			// The success toast and the count update only appear once the video screen is back in
			// front.
			StandIn.waitFor(() -> done.equals(toast()));
			assertEquals(String.valueOf(before + row), count.getText().toString());
			assertEquals(before + row, StandIn.server().shareCount(qr));
			JSONObject share = lastShare();
			assertEquals(ids[row - 1], share.getString("socialplatform"));
			assertEquals(url, share.getString("sShareURL"));
			// No user has logged in during this test, so the report carries no customer id.
			assertTrue(share.isNull("sCustomerId"));
		}
	}

	@Test
	public void shareFromScanPageIsReportedForTheUser() throws Exception {
		// With a login the report carries the user's customer id, checked at the end.
		StandIn.login("student", "123456");
		// The scanner passes on only the play URL, so the page has neither a QR id nor a title of
		// its own.
		ListEntity scanned = new ListEntity(); // what the scanner hands on
		scanned.setPlayUrl(entity.getPlayUrl());
		Intent intent = new Intent(main, ScanWebViewActivity.class).putExtra("list_entity", scanned).putExtra("source", 1);
		ActivityController<ScanWebViewActivity> page = Robolectric.buildActivity(ScanWebViewActivity.class, intent).setup();
		// The page shows its share button once it is ready.
		StandIn.waitFor(() -> page.get().findViewById(R.id.button_right).getVisibility() == View.VISIBLE);
		int before = StandIn.server().shareCount(entity.getQrId());
		// Row 5 is QQ Zone, the one that needs no reply delivered.
		ActivityController<ShareChooseActivity> chooser = choose(page, R.id.button_right, 5);
		StandIn.waitFor(chooser.get()::isFinishing);
		page.resume();
		StandIn.waitFor(() -> "QQ空间分享成功".equals(toast()));
		assertEquals(before + 1, StandIn.server().shareCount(entity.getQrId()));
		JSONObject share = lastShare();
		assertEquals("qzone", share.getString("socialplatform"));
		assertEquals(entity.getPlayUrl() + "&isr=4", share.getString("sShareURL"));
		assertEquals(StandIn.server().findCustomer("student").getString("customerid"), share.getString("sCustomerId"));
	}

	@Test
	public void editableSinaShareSendsTheEditedTextAndClosesOnTheReply() throws Exception {
		String url = entity.getPlayUrl() + "&isr=4";
		Intent intent = new Intent(main, SinaShareActivity.class).putExtra("share_url", url)
				.putExtra("share_content", "看看这个").putExtra("list_entity", entity);
		ActivityController<SinaShareActivity> sina = Robolectric.buildActivity(SinaShareActivity.class, intent).setup();
		Activity a = sina.get();
		ImageView subject = (ImageView) a.findViewById(R.id.icon_bgcolor), knowledge = (ImageView) a.findViewById(R.id.icon_thumnil);
		// Both images start as the knowledge placeholders and change once the video's data has
		// loaded.
		StandIn.waitFor(() -> shadowOf(subject.getDrawable()).getCreatedFromResId() != R.drawable.icon_bg_knowledge
				&& shadowOf(knowledge.getDrawable()).getCreatedFromResId() != R.drawable.icon_knowledge);
		assertEquals(entity.getTitle(), ((TextView) a.findViewById(R.id.txt_windowtitle)).getText().toString());
		TextView text = (TextView) a.findViewById(R.id.info_share);
		assertEquals("看看这个", text.getText().toString());

		BaseRequest last = WeiboShareSDK.getLastRequest();
		// Empty text must stop the send: a toast, and the SDK's last request stays the same
		// object.
		text.setText("");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入您要分享的内容", toast());
		assertSame(last, WeiboShareSDK.getLastRequest());

		// Spaces on both sides are trimmed: " 改过的话 " is sent as "改过的话" followed by the URL.
		text.setText(" 改过的话 ");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("改过的话" + url, ((SendMultiMessageToWeiboRequest) WeiboShareSDK.getLastRequest()).multiMessage.textObject.text);
		// assertSame shows the reply reached the running screen through onNewIntent rather than a
		// new instance.
		assertSame(a, reply(sina, WeiboShareSDK.responseIntent(0, null)));
		assertTrue(a.isFinishing());
		// A successful Sina reply leaves a flag in ShareDataKeeper that a report still has to be
		// sent.
		assertTrue(ShareDataKeeper.readNeedReportService(a));

		// the same empty-text rule on the Tencent Weibo screen
		ActivityController<QQWeiboShareActivity> tw = Robolectric.buildActivity(QQWeiboShareActivity.class, intent).setup();
		((TextView) tw.get().findViewById(R.id.info_share)).setText("");
		String sent = Weibo.getLastText();
		tw.get().findViewById(R.id.btn_send).performClick();
		// The send button's work is posted, so the looper runs before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入您要分享的内容", toast());
		assertSame(sent, Weibo.getLastText());
		assertFalse(tw.get().isFinishing());
	}

	@Test
	public void cancelledOrFailedSharesAreNotReported() throws Exception {
		openMovie();
		int before = StandIn.server().shareCount(entity.getQrId());
		// the header row shares nothing
		BaseReq wx = WXAPIFactory.getLastRequest();
		// Clicking the header row does nothing: the chooser stays open and WeChat gets no request.
		ActivityController<ShareChooseActivity> chooser = choose(movie, R.id.layout_share, 0);
		assertFalse(chooser.get().isFinishing());
		assertSame(wx, WXAPIFactory.getLastRequest());
		movie.resume();
		// The first two are WeChat codes; 1 and 2 are Sina's cancel and failure, and the failure
		// toast ends with the error message from the reply.
		int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, 1, 2};
		String[] toasts = {"您已取消微信分享", "微信分享授权被拒绝", "您已取消新浪微博分享", "新浪微博分享失败网络错误"};
		for (int i = 0; i < codes.length; i++) {
			// Rounds 0 and 1 use row 2 (WeChat friend); rounds 2 and 3 use row 3 (Sina).
			chooser = choose(movie, R.id.layout_share, i < 2 ? 2 : 3);
			Activity answered = i < 2 ? wechatReply(codes[i]) : reply(chooser, WeiboShareSDK.responseIntent(codes[i], "网络错误"));
			assertTrue(answered.isFinishing());
			assertEquals(toasts[i], toast());
			movie.resume();
			shadowOf(Looper.getMainLooper()).idle();
			// The same toast after resume and idling shows that no success toast followed, so
			// nothing was reported.
			assertEquals(toasts[i], toast());
		}
		assertEquals(before, StandIn.server().shareCount(entity.getQrId()));
		assertEquals(String.valueOf(before), ((TextView) movie.get().findViewById(R.id.text_sharecount)).getText().toString());

		// the stand-in records shares of its own videos only
		IException[] error = new IException[1];
		// Calls the report controller directly with QR id "99999", which the server does not know,
		// and an empty customer id; the error arrives through onException.
		new SocialReportShareController().sendReportShare(new BaseController.CommonUpdateViewAsyncCallback<SocialReportShareRequest>() {
			@Override
			public void onPostExecute(SocialReportShareRequest r) {
			}

			@Override
			public void onException(IException ie) {
				error[0] = ie;
			}
		}, "", "weixin", "99999", entity.getPlayUrl());
		StandIn.waitFor(() -> error[0] != null);
		// The server's error reaches the callback as a ServerException with the server's message
		// text.
		assertTrue(error[0] instanceof ServerException);
		assertEquals("视频不存在", error[0].getMessage());
		assertEquals(before, StandIn.server().shareCount(entity.getQrId()));
	}
}
