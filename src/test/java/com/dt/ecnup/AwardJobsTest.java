/*
 * Covers prize claims from start to end against StandIn's server. A student plays until an
 * activity can be claimed, opens it from the message list, and claims by post through
 * SendAwardUserInfoActivity or on site with a QR card. An operator scans a student's card to reach
 * the award list and confirms there. Each test compares the server's stored claims before and
 * after to show which requests were accepted. The list, login and scan helpers come from
 * MessageJobsTest and ScanJobsTest; confirm, fill, title and last are local.
 */
package com.dt.ecnup;

import static com.dt.ecnup.MessageJobsTest.buttons;
import static com.dt.ecnup.MessageJobsTest.openDetail;
import static com.dt.ecnup.MessageJobsTest.openList;
import static com.dt.ecnup.MessageJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dt.ecnup.activity.AwardActivity;
import com.dt.ecnup.activity.MessageDetailActivity;
import com.dt.ecnup.activity.MessageListActivity;
import com.dt.ecnup.activity.MyQrCodeActivity;
import com.dt.ecnup.activity.R;
import com.dt.ecnup.activity.ScanWebViewActivity;
import com.dt.ecnup.activity.SendAwardUserInfoActivity;
import com.dt.ecnup.utils.SP_AppStatus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Prize activities: claiming by post and on site, and the operator's award after scanning a card.
 */
@RunWith(RobolectricTestRunner.class)
public class AwardJobsTest {

	@Before
	public void setUp() {
		// Fresh StandIn state for each test.
		StandIn.setUp();
	}

	@Test
	public void claimByPostChecksInputRecordsTheClaimAndRefusesASecond() throws Exception {
		MessageJobsTest.newStudent();
		// A new student, then play(1, 60) so that the activity opened next can be claimed by post.
		MessageJobsTest.play(1, 60);
		MessageDetailActivity detail = openDetail(openList(), "首次观看有礼");
		detail.findViewById(R.id.btn_longrange).performClick();
		// The request intent is kept so the claim screen's result can be handed back to the detail
		// screen later.
		Intent request = StandIn.startedForResult(detail);
		SendAwardUserInfoActivity send = (SendAwardUserInfoActivity) StandIn.next(detail);
		int claims = StandIn.server().claims().size();
		// The latest dialog before the bad inputs; none of them may show a new one.
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		// Each row holds a name, an address, a phone and the expected toast, with one field wrong
		// per row. The two bad phones fail the format check: one is a digit short, the other
		// starts with 2.
		String[][] bad = {{"", "上海", "13800000000", "请输入姓名"}, {"张三", "", "13800000000", "请输入地址"},
				{"张三", "上海", "", "请输入手机"}, {"张三", "上海", "1380000000", "请输入正确的手机号"},
				{"张三", "上海", "23800000000", "请输入正确的手机号"}};
		for (String[] b : bad) {
			fill(send, b[0], b[1], b[2]);
			assertEquals(b[3], ShadowToast.getTextOfLatestToast());
			assertEquals(none, ShadowAlertDialog.getLatestAlertDialog());
		}
		// No invalid claim reached the server.
		assertEquals(claims, StandIn.server().claims().size());

		fill(send, "张三", "上海市中山北路3663号", "13800000000");
		// A confirmation dialog is shown before anything is sent.
		confirm("请确认您的信息无误，否则将影响奖品领取！");
		// The success dialog appears only after the server answers, hence the wait.
		StandIn.waitFor(() -> "领取成功".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
		confirm("领取成功");
		assertTrue(send.isFinishing());
		JSONObject claim = last(StandIn.server().claims());
		// The six stored fields are joined with spaces and compared in one assert: customer id,
		// message A3, award type 1, then the entered name, address and phone.
		assertEquals(SP_AppStatus.getUserId() + " A3 1 张三 上海市中山北路3663号 13800000000", claim.getString("sCustomerId") + " "
				+ claim.getString("sMsgId") + " " + claim.getString("iAwardType") + " " + claim.getString("sName") + " "
				+ claim.getString("sAddr") + " " + claim.getString("sTelNo"));
		// Handing the claim screen's result back updates the detail screen's buttons and shows its
		// type label.
		shadowOf(detail).receiveResult(request, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		assertEquals("ff", buttons(detail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_type).getVisibility());

		// A second claim screen built from the same request intent.
		SendAwardUserInfoActivity again = Robolectric.buildActivity(SendAwardUserInfoActivity.class, request).setup().get();
		fill(again, "张三", "上海市中山北路3663号", "13800000000");
		confirm("请确认您的信息无误，否则将影响奖品领取！");
		// The server refuses the repeat, the screen stays open, and the count rose by only the
		// first claim.
		StandIn.waitFor(() -> "该奖品已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals(claims + 1, StandIn.server().claims().size());
	}

	@Test
	public void claimOnSiteShowsTheCustomersQrCard() throws Exception {
		MessageJobsTest.newStudent();
		MessageJobsTest.play(2, 900);
		MessageDetailActivity detail = openDetail(openList(), "学习30分钟送书签");
		detail.findViewById(R.id.btn_onsite).performClick();
		MyQrCodeActivity card = (MyQrCodeActivity) StandIn.next(detail);
		ImageView img = (ImageView) card.findViewById(R.id.img_myqrcode);
		// The card image arrives asynchronously, so the test waits for a bitmap.
		StandIn.waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		// the stand-in's 240 px card, encoding the customer id
		assertEquals(240, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		assertEquals(SP_AppStatus.getUserName(), text(card, R.id.txt_qr_username));
	}

	@Test
	public void operatorScansACardAndAwardsOnSite() throws Exception {
		String name = MessageJobsTest.newStudent();
		// This id is what the operator's scan reads.
		String student = SP_AppStatus.getUserId();
		MessageJobsTest.play(2, 900);
		MessageJobsTest.login("operator", "operator123");
		// For an operator, scanning the student's id from the main screen opens the award list.
		MessageListActivity list = (MessageListActivity) ScanJobsTest.scanFromMain(student);
		assertEquals("活动兑奖", text(list, R.id.comm_txt_title));
		StandIn.waitFor(() -> list.mMsgEntityList.size() > 0);
		// All three activities, in the list's order.
		assertEquals("[学习30分钟送书签, 看视频赢笔记本, 首次观看有礼]", MessageJobsTest.names(list).toString());

		AwardActivity award = openDetail(list, "学习30分钟送书签");
		// The list started the award screen for a result; the intent is kept to deliver that
		// result back.
		Intent request = StandIn.startedForResult(list);
		// The confirm button is enabled only after the server's answer arrives.
		StandIn.waitFor(() -> award.findViewById(R.id.btn_confirm).isEnabled());
		assertEquals("您中奖可以领取", text(award, R.id.info_award));
		award.findViewById(R.id.btn_confirm).performClick();
		confirm("是否确认领取?");
		StandIn.waitFor(() -> "领取成功".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
		confirm("领取成功");
		JSONObject claim = last(StandIn.server().claims());
		// An operator's claim stores award type 0 and fills sOperator.
		assertEquals(student + " A2 0 10001", claim.getString("sCustomerId") + " " + claim.getString("sMsgId") + " "
				+ claim.getString("iAwardType") + " " + claim.getString("sOperator"));
		shadowOf(list).receiveResult(request, shadowOf(award).getResultCode(), shadowOf(award).getResultIntent());
		// Delivering the result reloads the list, and its first entry is then marked as awarded.
		StandIn.waitFor(() -> list.mMsgEntityList.size() == 3 && list.mMsgEntityList.get(0).getIsAward());
		AwardActivity again = openDetail(list, "学习30分钟送书签");
		StandIn.waitFor(() -> text(again, R.id.info_award).equals("您已中奖并已领取奖品"));
		// Reopened, the screen reports the prize as claimed and the confirm button stays disabled.
		assertFalse(again.findViewById(R.id.btn_confirm).isEnabled());

		// the customer sees it claimed
		MessageJobsTest.login(name, "pw1234");
		MessageDetailActivity detail = openDetail(openList(), "学习30分钟送书签");
		// Seen by the student, the claim looks the same as one made by post.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_type).getVisibility());
		assertEquals("ff", buttons(detail));
	}

	@Test
	public void onlyOperatorsReachTheAwardListAndOnlyFinishedActivitiesAward() throws Exception {
		MessageJobsTest.newStudent();
		// The first student's id becomes the scanned card, and the second student does the
		// scanning.
		String card = SP_AppStatus.getUserId();
		MessageJobsTest.newStudent();
		Activity scanned = ScanJobsTest.scanFromMain(card);
		assertTrue(scanned instanceof ScanWebViewActivity);
		// A scan by a non-operator opens the web view with its error shown.
		assertEquals(View.VISIBLE, scanned.findViewById(R.id.txt_url_error).getVisibility());
		// the stand-in refuses the list to a customer who is not an operator
		ActivityController<MessageListActivity> lc = Robolectric.buildActivity(MessageListActivity.class,
				new Intent().putExtra("model", 1).putExtra("user_id", card)).setup();
		MessageListActivity list = lc.get();
		// The server refuses the list with a toast, and the list stays empty.
		StandIn.waitFor(() -> "只有领奖操作员可以查看".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.mMsgEntityList.size());
		// turned, it stays the award list
		MessageListActivity turned = lc.recreate().get();
		assertEquals("活动兑奖", text(turned, R.id.comm_txt_title));
		assertEquals("该用户没有参与的活动信息", text(turned, R.id.txt_msg_nolist));
		assertEquals(View.INVISIBLE, turned.findViewById(R.id.comm_btn_right).getVisibility());

		// an operator: nothing to award before the activity is done
		MessageJobsTest.login("operator", "operator123");
		MessageListActivity award = (MessageListActivity) ScanJobsTest.scanFromMain(card);
		StandIn.waitFor(() -> award.mMsgEntityList.size() == 3);
		AwardActivity a1 = openDetail(award, "看视频赢笔记本");
		// The operator sees all three activities; an unfinished one reports no prize and leaves
		// confirm disabled.
		StandIn.waitFor(() -> text(a1, R.id.info_award).equals("您未中奖"));
		assertFalse(a1.findViewById(R.id.btn_confirm).isEnabled());
	}

	@Test
	public void claimsTheActivityDoesNotAllowAreRefusedByTheStandIn() throws Exception {
		MessageJobsTest.newStudent();
		MessageJobsTest.play(2, 900);
		MessageListActivity list = openList();
		int claims = StandIn.server().claims().size();
		// by post: A1 is at 66%, A2 is on site only
		String[][] cases = {{"看视频赢笔记本", "尚未完成活动任务，不能领奖"}, {"学习30分钟送书签", "该奖品只能现场领取"}};
		for (String[] c : cases) {
			// The entity is found by name, so the order of the list does not matter.
			Intent intent = new Intent().putExtra("msg_entity", list.mMsgEntityList.get(MessageJobsTest.names(list).indexOf(c[0])));
			SendAwardUserInfoActivity send = Robolectric.buildActivity(SendAwardUserInfoActivity.class, intent).setup().get();
			fill(send, "张三", "上海", "13800000000");
			confirm("请确认您的信息无误，否则将影响奖品领取！");
			StandIn.waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Neither refused claim was stored.
		assertEquals(claims, StandIn.server().claims().size());
	}

	private static void fill(Activity send, String name, String addr, String phone) {
		((EditText) send.findViewById(R.id.info_edit_name)).setText(name);
		((EditText) send.findViewById(R.id.info_edit_addr)).setText(addr);
		((EditText) send.findViewById(R.id.info_edit_phone)).setText(phone);
		// Submitting runs the screen's checks; callers then read the toast or the dialog.
		send.findViewById(R.id.btn_sendinfo).performClick();
	}

	/** Presses the positive button of the dialog showing this title. */
	private static void confirm(String title) {
		// Asserts the latest dialog has this title, presses its positive button, then runs the
		// main looper so the click's work is done.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, title(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(AlertDialog d) {
		// A null dialog gives null. Otherwise String.valueOf turns the title into a string, and a
		// missing title becomes the text "null".
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}

	private static JSONObject last(List<JSONObject> list) {
		// The newest stored claim is last; this throws on an empty list.
		return list.get(list.size() - 1);
	}
}
