/*
 * Checks the account screens and controllers against StandIn's server. The registration, login,
 * password-change and feedback screens must refuse incomplete input with a toast before any
 * request starts, and must show the server's message when it refuses. The last test skips the
 * screens and calls the social logon, suggestion and customer-update controllers directly, then
 * reads SP_AppStatus and the server's stored records. The screen-driving and login helpers are
 * static methods of AccountJobsTest, and this class borrows that class's per-test setup and
 * teardown through a private instance.
 */
package com.dt.ecnup;

import static com.dt.ecnup.AccountJobsTest.loggedIn;
import static com.dt.ecnup.AccountJobsTest.login;
import static com.dt.ecnup.AccountJobsTest.pick;
import static com.dt.ecnup.AccountJobsTest.tap;
import static com.dt.ecnup.AccountJobsTest.text;
import static com.dt.ecnup.AccountJobsTest.toastAfter;
import static com.dt.ecnup.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dt.ecnup.AccountJobsTest.Result;
import com.dt.ecnup.activity.MainActivity;
import com.dt.ecnup.activity.R;
import com.dt.ecnup.controllers.CustomerSuggestController;
import com.dt.ecnup.controllers.CustomerUpdateInfoController;
import com.dt.ecnup.controllers.SocialLogonController;
import com.dt.ecnup.utils.SP_AppStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The checks the account screens make before sending, the server's refusals they show, and the
 * stand-in's account rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * An instance kept only for its setUp and tearDown; every other helper used here is one of its
	 * static methods, imported above.
	 */
	private final AccountJobsTest jobs = new AccountJobsTest();

	@Before
	public void setUp() {
		// Delegates to AccountJobsTest so these tests start from the same state as that class's
		// tests.
		jobs.setUp();
	}

	@After
	public void tearDown() {
		// Delegates to the same instance, pairing each setUp call with its teardown.
		jobs.tearDown();
	}

	/** Taps and expects a toast while no request is started (each request opens a progress dialog first). */
	private static void refusedLocally(Activity a, int button, String toast) throws Exception {
		// toastAfter taps the button and returns the latest toast, so a different text here means
		// another check fired first.
		assertEquals(toast, toastAfter(a, button));
		// A null latest dialog only proves nothing started if no dialog was shown earlier in the
		// test; each caller uses this before any request is sent.
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static <T> Result<T> await(Result<T> r) throws Exception {
		// Waits through StandIn until the controller's Result is marked done, then returns the
		// same object so callers can read its error directly.
		StandIn.waitFor(() -> r.done);
		return r;
	}

	@Test
	public void registerChecksSendNothingAndATakenNameIsRefused() throws Exception {
		// Only the returned user name is used, as a name that is already registered.
		String taken = loggedIn("secret1");
		// Clears the session so the empty user id asserted at the end reflects the refused
		// registration, not a leftover login.
		SP_AppStatus.clearForLogout();
		MainActivity main = AccountJobsTest.main().get();
		main.findViewById(R.id.bottom_btn_2).performClick();
		// StandIn.next gives the activity that main started from that tap, here the registration
		// screen.
		Activity reg = StandIn.next(main);
		int submit = R.id.btn_register_submit;
		String name = AccountJobsTest.newName();
		// The checks fire in a fixed order: user name, password length, password match, school,
		// grade. Each refusal is reached by filling only the fields that come before it.
		refusedLocally(reg, submit, "请输入用户名");
		type(reg, R.id.text_re_username, name);
		type(reg, R.id.text_re_password, "12345");
		// Five characters is one short of the six the screen requires; "123456" below passes.
		refusedLocally(reg, submit, "密码不足6位");
		type(reg, R.id.text_re_password, "123456");
		type(reg, R.id.text_re_checkpassword, "123457");
		refusedLocally(reg, submit, "两次输入的密码不一致");
		// A mismatch clears the password field, so both passwords are typed again below.
		assertEquals("", text(reg, R.id.text_re_password));
		type(reg, R.id.text_re_password, "123456");
		type(reg, R.id.text_re_checkpassword, "123456");
		refusedLocally(reg, submit, "请输入学校");
		type(reg, R.id.text_re_school, "一中");
		refusedLocally(reg, submit, "请选择年级");
		// None of the local refusals reached the server, because no customer exists under the new
		// name.
		assertNull(StandIn.server().findCustomer(name));

		// the same name, in other letter case, is refused by the server
		type(reg, R.id.text_re_username, taken.toUpperCase());
		// The grade row is tapped repeatedly inside waitFor until the screen has started an
		// activity for a result; pick then answers that activity.
		StandIn.waitFor(() -> {
			tap(reg, R.id.layout_grade);
			return StandIn.startedForResult(reg) != null;
		});
		pick(reg, 2);
		// With every local check passed, the request is sent, and the toast comes from the server.
		// It matches the upper-cased name against the existing one without regard to case.
		assertEquals("用户名已存在", toastAfter(reg, submit));
		// After the refusal the screen stays open and no user id is stored.
		assertFalse(reg.isFinishing());
		assertEquals("", SP_AppStatus.getUserId());
	}

	@Test
	public void loginChecksAndAWrongPasswordShowTheirMessages() throws Exception {
		// The existing user's password is secret1, so the secret2 typed below is wrong.
		String name = loggedIn("secret1");
		SP_AppStatus.clearForLogout();
		MainActivity main = AccountJobsTest.main().get();
		main.findViewById(R.id.bottom_btn_1).performClick();
		Activity login = StandIn.next(main);
		// An empty user name is checked before an empty password.
		refusedLocally(login, R.id.btn_login_submit, "请输入用户名");
		type(login, R.id.text_login_username, name);
		refusedLocally(login, R.id.btn_login_submit, "请输入密码");
		type(login, R.id.text_login_password, "secret2");
		// Both fields are filled, so this message is the server's answer to the wrong password.
		assertEquals("用户名或密码错误", toastAfter(login, R.id.btn_login_submit));
		assertFalse(login.isFinishing());
		assertEquals("", SP_AppStatus.getUserId());
	}

	@Test
	public void changePasswordChecksAndAWrongOldPasswordKeepThePassword() throws Exception {
		String name = loggedIn("secret1");
		Activity set = AccountJobsTest.settings();
		tap(set, R.id.layout_changepwd);
		Activity pwd = StandIn.next(set);
		// There are four local checks in order: old, new, confirm, and whether new and confirm
		// match. Whether the old password is right is left to the server.
		refusedLocally(pwd, R.id.btn_edit, "请输入原密码");
		type(pwd, R.id.text_oldpwd, "wrong1");
		refusedLocally(pwd, R.id.btn_edit, "请输入新密码");
		type(pwd, R.id.text_newpwd, "secret2");
		refusedLocally(pwd, R.id.btn_edit, "请输入确认密码");
		type(pwd, R.id.text_checkpwd, "secret3");
		refusedLocally(pwd, R.id.btn_edit, "您输入的新密码不一致");
		type(pwd, R.id.text_checkpwd, "secret2");
		// wrong1 is not the user's password, so the server refuses the change.
		assertEquals("原密码错误", toastAfter(pwd, R.id.btn_edit));
		assertFalse(pwd.isFinishing());
		// Logging in with the original password still works (the helper gives null), so the
		// refused change left the password as it was.
		assertNull(login(name, "secret1"));
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		loggedIn("secret1");
		Activity set = AccountJobsTest.settings();
		tap(set, R.id.layout_feedback);
		Activity sug = StandIn.next(set);
		// The count taken first proves afterwards that nothing was added.
		int before = StandIn.server().suggestions().size();
		// Text made only of spaces counts as empty on this screen.
		type(sug, R.id.info_suggestion, "   ");
		refusedLocally(sug, R.id.btn_send, "请输入意见后再次发送");
		assertEquals(before, StandIn.server().suggestions().size());
	}

	@Test
	public void standInAccountRules() throws Exception {
		// social_logon finds the customer bound to (platform, uid) and makes one for a new uid
		String uid = String.valueOf(System.nanoTime());
		Result<Object> first = new Result<>(), again = new Result<>(), other = new Result<>();
		// The raw Result cast fits the Result<Object> to the controller's callback parameter.
		new SocialLogonController().sendSocialLogon((Result) first, uid, "新浪微博");
		await(first);
		String customer = SP_AppStatus.getUserId(), social = SP_AppStatus.getSocialId();
		// The server binds (platform, uid) to the same customer id the app stored locally.
		assertEquals(customer, StandIn.server().socialCustomerId("新浪微博", uid));
		// A customer created through social logon has no grade, stored as -1.
		assertEquals(-1, SP_AppStatus.getUserGrade());
		// The same uid again returns the same customer and social id rather than creating another.
		new SocialLogonController().sendSocialLogon((Result) again, uid, "新浪微博");
		await(again);
		assertEquals(customer, SP_AppStatus.getUserId());
		assertEquals(social, SP_AppStatus.getSocialId());
		// A uid that differs by one character gets a different customer.
		new SocialLogonController().sendSocialLogon((Result) other, uid + "1", "新浪微博");
		await(other);
		assertFalse(customer.equals(SP_AppStatus.getUserId()));

		// feedback carries the social id; an empty one is refused
		Result<Object> sent = new Result<>(), empty = new Result<>();
		// The text is made unique with the uid so the stored record can be recognised.
		new CustomerSuggestController().sendSuggest((Result) sent, SP_AppStatus.getSocialId(), "建议" + uid);
		await(sent);
		// The newest stored suggestion is the last element of the list.
		JSONObject stored = StandIn.server().suggestions().get(StandIn.server().suggestions().size() - 1);
		assertEquals("建议" + uid, stored.getString("sSuggestion"));
		assertEquals(SP_AppStatus.getSocialId(), stored.getString("sSocialId"));
		// The stored record ties the suggestion to the current customer as well as to the social
		// id.
		assertEquals(SP_AppStatus.getUserId(), stored.getString("sCustomerId"));
		// An empty social id with blank text gives this error, which await exposes through the
		// Result.
		new CustomerSuggestController().sendSuggest((Result) empty, "", " ");
		assertEquals("建议内容不能为空", await(empty).error.getMessage());

		// customer_update: an emptied school is stored empty; without a user it is refused
		String name = loggedIn("secret1");
		Result<Object> cleared = new Result<>(), anonymous = new Result<>();
		// The value right after the name is read back below as sex (1), and the last two values
		// end up as city and school.
		new CustomerUpdateInfoController().sendUpdateInfo((Result) cleared, name, "1", "7", "北京", "");
		assertNull(await(cleared).error);
		assertEquals("", StandIn.server().findCustomer(name).getString("school"));
		assertEquals("北京", StandIn.server().findCustomer(name).getString("city"));
		// After logout the same kind of update is refused, and the stored sex stays 1 instead of
		// becoming 2.
		SP_AppStatus.clearForLogout();
		new CustomerUpdateInfoController().sendUpdateInfo((Result) anonymous, name, "2", "7", "", "");
		assertEquals("请先登录", await(anonymous).error.getMessage());
		assertEquals(1, StandIn.server().findCustomer(name).getInt("sex"));
	}
}
