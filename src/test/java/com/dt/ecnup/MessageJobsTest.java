package com.dt.ecnup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dt.ecnup.activity.LoginActivity;
import com.dt.ecnup.activity.MainActivity;
import com.dt.ecnup.activity.MessageDetailActivity;
import com.dt.ecnup.activity.MessageListActivity;
import com.dt.ecnup.activity.R;
import com.dt.ecnup.controllers.RegisterController;
import com.dt.ecnup.globals.RequestParams;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.models.MessageEntity;
import com.dt.ecnup.request.RegisterRequest;
import com.dt.ecnup.utils.PlayReportHandler;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages: the unread badge, the message list with paging and delete, a message's details.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	@Before
	public void setUp() {
		StandIn.setUp();
	}

	@Test
	public void badgeShowsUnreadCountAndOpeningAMessageLowersIt() throws Exception {
		newStudent();
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		TextView count = (TextView) main.findViewById(R.id.txt_msg_count);
		StandIn.waitFor(() -> count.getVisibility() == View.VISIBLE);
		// the seed's 2 messages and 3 activities, none read yet
		assertEquals("5", count.getText().toString());
		main.findViewById(R.id.bottom_btn_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View mine = main.getFragmentManager().findFragmentById(R.id.content).getView();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.img_newmsg).getVisibility());

		mc.pause();
		mine.findViewById(R.id.layout_msg).performClick();
		MessageListActivity list = (MessageListActivity) StandIn.next(main);
		StandIn.waitFor(() -> list.mMsgEntityList.size() == 5);
		MessageDetailActivity detail = openDetail(list, "看视频赢笔记本");
		// the select reply (which marks it read) has come back
		StandIn.waitFor(() -> detail.findViewById(R.id.txt_percent).getVisibility() == View.VISIBLE);
		mc.resume();
		StandIn.waitFor(() -> "4".equals(count.getText().toString()));

		// turned on the Mine tab: the tab comes back with its badge
		MainActivity turned = mc.recreate().get();
		View again = turned.getFragmentManager().findFragmentById(R.id.content).getView();
		StandIn.waitFor(() -> again.findViewById(R.id.img_newmsg).getVisibility() == View.VISIBLE);

		// the count comes back while the Mine tab, tapped at once, is not built yet
		ActivityController<MainActivity> lc = Robolectric.buildActivity(MainActivity.class).setup();
		lc.pause().resume();
		Thread.sleep(1000);
		lc.get().findViewById(R.id.bottom_btn_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View built = lc.get().getFragmentManager().findFragmentById(R.id.content).getView();
		assertEquals(View.VISIBLE, built.findViewById(R.id.img_newmsg).getVisibility());
	}

	@Test
	public void listPagesOnScrollAndDeletesAfterConfirming() throws Exception {
		newStudent();
		int rows = RequestParams.DEFAULT_ROWS_COUNT;
		RequestParams.DEFAULT_ROWS_COUNT = 2;
		MessageListActivity list;
		ListView lv;
		try {
			list = Robolectric.buildActivity(MessageListActivity.class, new Intent().putExtra("model", 0)).setup().get();
			lv = ((PullToRefreshListView) list.findViewById(R.id.list_msg)).getRefreshableView();
			// page 0 leaves the list's end in view, so page 1 follows; page 2 only after scrolling
			StandIn.waitFor(() -> list.mMsgEntityList.size() == 4);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(4, list.mMsgEntityList.size());
			// page 2 fails once (no server there); scrolling again fetches it
			SP_AppStatus.setTestConfigUrl("http://127.0.0.1:1/mvp/");
			int toasts = ShadowToast.shownToastCount();
			lv.scrollListBy(2000);
			StandIn.waitFor(() -> ShadowToast.shownToastCount() > toasts);
			SP_AppStatus.setTestConfigUrl(StandIn.server().baseUrl());
			StandIn.waitFor(() -> {
				lv.scrollListBy(2000);
				return list.mMsgEntityList.size() == 5;
			});
		} finally {
			RequestParams.DEFAULT_ROWS_COUNT = rows;
		}
		assertEquals("[新增八年级物理视频, 学习30分钟送书签, 看视频赢笔记本, 首次观看有礼, 欢迎使用微课堂]", names(list).toString());

		list.findViewById(R.id.comm_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = lv.getChildAt(0);
		for (int i = 0; row.findViewById(R.id.txt_title) == null; i++) {
			row = lv.getChildAt(i);
		}
		String name = ((TextView) row.findViewById(R.id.txt_title)).getText().toString();
		View delete = row.findViewById(R.id.btn_msgdelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认删除?", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> list.mMsgEntityList.size() == 4);
		assertFalse(names(list).contains(name));
		// gone for this customer at the stand-in: a new list does not show it
		assertFalse(names(openList()).contains(name));
	}

	@Test
	public void detailsShowTextValidityProgressAndClaimButtons() throws Exception {
		newStudent();
		MessageDetailActivity plain = openDetail(openList(), "新增八年级物理视频");
		assertEquals("八年级物理上册“光现象”单元视频已上线，欢迎观看。", text(plain, R.id.txt_content));
		assertTrue(text(plain, R.id.txt_info).startsWith("发表时间: "));
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.btn_onsite).getVisibility());

		// one 15-minute play: A1 (3 plays) 33%, A2 (1800 s) 50%, A3 (1 play) 100%
		play(1, 900);
		MessageListActivity list = openList();
		MessageDetailActivity a1 = openDetail(list, "看视频赢笔记本");
		assertTrue(text(a1, R.id.txt_info).matches("有效期: \\d{4}-\\d\\d-\\d\\d"));
		assertEquals("距离活动结束还有 30 天", text(a1, R.id.txt_end_daycount));
		StandIn.waitFor(() -> a1.findViewById(R.id.txt_percent).getVisibility() == View.VISIBLE);
		assertEquals("33%", text(a1, R.id.txt_percent));
		assertEquals("ff", buttons(a1));
		assertEquals("ff", buttons(openDetail(list, "学习30分钟送书签")));
		// post only
		assertEquals("ft", buttons(openDetail(list, "首次观看有礼")));

		play(2, 450);
		// from the list opened before these plays: the label follows the server, as the bar does
		MessageDetailActivity stale = openDetail(list, "看视频赢笔记本");
		StandIn.waitFor(() -> stale.findViewById(R.id.txt_percent).getVisibility() == View.VISIBLE);
		assertEquals("100%", text(stale, R.id.txt_percent));
		list = openList();
		assertEquals("tt", buttons(openDetail(list, "看视频赢笔记本")));
		// on site only
		assertEquals("tf", buttons(openDetail(list, "学习30分钟送书签")));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the on-site and the by-post buttons are enabled, as "t"/"f". */
	static String buttons(Activity detail) {
		return (detail.findViewById(R.id.btn_onsite).isEnabled() ? "t" : "f")
				+ (detail.findViewById(R.id.btn_longrange).isEnabled() ? "t" : "f");
	}

	static List<String> names(MessageListActivity list) {
		List<String> names = new ArrayList<>();
		for (MessageEntity m : list.mMsgEntityList) {
			names.add(m.getMsgName());
		}
		return names;
	}

	/** Mine → 消息: the message list of the signed-in customer, loaded. */
	static MessageListActivity openList() throws Exception {
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, new Intent().putExtra("model", 0)).setup().get();
		StandIn.waitFor(() -> list.mMsgEntityList.size() > 0);
		return list;
	}

	/** Taps the row with this name and returns the screen it opens. */
	static <T extends Activity> T openDetail(MessageListActivity list, String name) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list_msg)).getRefreshableView();
		int i = names(list).indexOf(name);
		assertTrue(name, i >= 0);
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), i);
		@SuppressWarnings("unchecked")
		T next = (T) StandIn.next(list);
		return next;
	}

	/** Records n plays of secs seconds each for the signed-in customer, as the player does. */
	static void play(int n, int secs) throws Exception {
		ListEntity e = new ListEntity();
		e.setQrId(101);
		e.setResourceId("R101");
		int before = StandIn.server().playCount(101);
		PlayReportHandler h = new PlayReportHandler();
		for (int i = 0; i < n; i++) {
			h.reportPlayTimeCount(2, e, secs);
		}
		StandIn.waitFor(() -> StandIn.server().playCount(101) == before + n);
	}

	/** Registers a new customer through the app and signs in with it; returns its name. */
	static String newStudent() throws Exception {
		String name = "msg" + System.nanoTime();
		boolean[] done = {false};
		new RegisterController().sendRegister(new BaseController.CommonUpdateViewAsyncCallback<RegisterRequest>() {
			public void onPostExecute(RegisterRequest r) {
				done[0] = true;
			}

			public void onException(IException ie) {
				throw new AssertionError(ie);
			}
		}, name, "pw1234", "实验中学", "7");
		StandIn.waitFor(() -> done[0]);
		login(name, "pw1234");
		return name;
	}

	/** Signs in on LoginActivity. */
	static void login(String name, String pwd) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.text_login_username)).setText(name);
		((EditText) login.findViewById(R.id.text_login_password)).setText(pwd);
		login.findViewById(R.id.btn_login_submit).performClick();
		StandIn.waitFor(login::isFinishing);
	}
}
