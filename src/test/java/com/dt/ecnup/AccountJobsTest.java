/*
 * Drives the account screens end to end under Robolectric. Each test builds activities, types and
 * taps as a user would, and waits through StandIn.waitFor for the app's background controllers. It
 * then checks what StandIn.server() stored and what SP_AppStatus now holds. setUp resets the
 * shared app state before every test, and settings screens collected in opened are destroyed
 * afterwards. The helpers chain: loggedIn registers and logs in through the controllers, pick
 * plays out a list screen started for a result and feeds its choice back, and settings walks from
 * the main screen to SettingActivity.
 */
package com.dt.ecnup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dt.ecnup.activity.AchievementActivity;
import com.dt.ecnup.activity.ChangePwdActivity;
import com.dt.ecnup.activity.LoginActivity;
import com.dt.ecnup.activity.MainActivity;
import com.dt.ecnup.activity.R;
import com.dt.ecnup.activity.RegisterActivity;
import com.dt.ecnup.activity.SettingActivity;
import com.dt.ecnup.activity.SuggestionActivity;
import com.dt.ecnup.activity.UserInfoActivity;
import com.dt.ecnup.controllers.LoginController;
import com.dt.ecnup.controllers.RegisterController;
import com.dt.ecnup.utils.SP_AppStatus;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.util.BaseApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs, each driven from its screen: register, log in, Sina Weibo log-in, edit the
 * profile, change the password, send feedback, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Records that a controller call has ended. done is set on success and on failure, so a wait
	 * on done ends either way; error stays null on success.
	 */
	static class Result<T> extends BaseController.CommonUpdateViewAsyncCallback<T> {
		boolean done;
		IException error;

		@Override
		public void onPostExecute(T result) {
			done = true;
		}

		@Override
		public void onException(IException ie) {
			error = ie;
			done = true;
		}
	}

	/** Settings screens to destroy after the test: they listen to the shared preferences. */
	static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

	/**
	 * Marks the guide as seen and sets both config versions to "0" before every test.
	 */
	@Before
	public void setUp() {
		StandIn.setUp();
		SP_AppStatus.setGuided(true);
		SP_AppStatus.setConfigGradesVer("0");
		SP_AppStatus.setConfigKnowledgesVer("0");
		BaseApplication.isgettingNick = false; // a fresh process
	}

	/**
	 * Takes each settings screen through pause, stop and destroy in lifecycle order, so it stops
	 * listening before the next test.
	 */
	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		opened.clear();
	}

	/**
	 * Runs every message waiting on the main looper, which is where BaseController delivers its
	 * results.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into a field as a user does: the field takes the focus. */
	static void type(Activity a, int id, String text) {
		// Focus must move to the field and be recorded on the shadow, so the activity's
		// getCurrentFocus() returns this field as it would after a touch.
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	/** Clicks a view; the focus is on the screen's first field, as a phone's window gives it. */
	static void tap(Activity a, int id) {
		View decor = a.getWindow().getDecorView();
		// With nothing focused, FOCUS_FORWARD gives focus to the first focusable view. This
		// matches a real window, so code that reads the current focus on a click finds a view.
		if (decor.findFocus() == null) {
			decor.requestFocus(View.FOCUS_FORWARD);
		}
		shadowOf(a).setCurrentFocus(decor.findFocus());
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	static int drawableOf(Activity a, int id) {
		// Returns the resource id the image's drawable was made from, so a test can tell which
		// icon a button shows.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks, then waits for the next toast and returns its text. */
	static String toastAfter(Activity a, int id) throws Exception {
		// The count is taken before the tap, so a toast shown earlier cannot satisfy the wait.
		int shown = ShadowToast.shownToastCount();
		tap(a, id);
		StandIn.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps row `row` in the list screen the activity started for a result, and hands the result back. */
	static void pick(Activity from, int row) throws Exception {
		// Reads the intent first, then pops it from the shadow's queue of started activities, so
		// later lookups do not return it again.
		Intent started = StandIn.startedForResult(from);
		shadowOf(from).getNextStartedActivityForResult();
		// Builds the class named in the intent and passes the intent itself, so the list screen
		// gets the same extras the caller sent.
		Activity picker = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list_switch);
		// Waits until the list has more than row rows, since its contents may arrive after setup.
		StandIn.waitFor(() -> list.getAdapter().getCount() > row);
		// Position and id are both row; no child view is needed for the click.
		list.performItemClick(null, row, row);
		// The list screen must finish itself on a click; otherwise it has set no result to hand
		// back.
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the caller's onActivityResult, as the
		// framework would after finish().
		shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static ActivityController<MainActivity> main() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Main screen → Mine tab → Settings. */
	static Activity settings() {
		// bottom_btn_3 opens the Mine tab, and idle() lets it lay out before layout_setting is
		// clicked.
		MainActivity main = main().get();
		main.findViewById(R.id.bottom_btn_3).performClick();
		idle();
		main.findViewById(R.id.layout_setting).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, intent).setup();
		// Kept in opened so tearDown destroys it.
		opened.add(c);
		return c.get();
	}

	static String newName() {
		// A fresh name on every call, so each registration creates a new customer.
		return "u" + System.nanoTime();
	}

	/** Logs in through the app's LoginController. */
	static IException login(String name, String pwd) throws Exception {
		Result<Object> login = new Result<>();
		// The raw cast lets Result<Object> be passed as whatever callback type sendLogin declares.
		new LoginController().sendLogin((Result) login, name, pwd);
		StandIn.waitFor(() -> login.done);
		// Null means the log-in succeeded.
		return login.error;
	}

	/** A new customer (grade 7) registered and logged in through the app's controllers. */
	static String loggedIn(String pwd) throws Exception {
		String name = newName();
		Result<Object> reg = new Result<>();
		// Registers with school 一中 and grade 7; the later assertions rely on these two values.
		new RegisterController().sendRegister((Result) reg, name, pwd, "一中", "7");
		StandIn.waitFor(() -> reg.done);
		// A null error proves the new name and password are accepted by the server.
		assertNull(login(name, pwd));
		return name;
	}

	@Test
	public void registerCreatesTheCustomerAndLogsIn() throws Exception {
		ActivityController<MainActivity> mc = main();
		MainActivity main = mc.get();
		// Logged out, the second bottom button opens registration.
		main.findViewById(R.id.bottom_btn_2).performClick();
		Activity reg = StandIn.next(main);
		assertTrue(reg instanceof RegisterActivity);
		String name = newName();
		type(reg, R.id.text_re_username, name);
		type(reg, R.id.text_re_password, "secret1");
		type(reg, R.id.text_re_checkpassword, "secret1");
		type(reg, R.id.text_re_school, "华东师大附中");
		StandIn.waitFor(() -> {
			// Tapping again until a screen has been started for a result covers grades that are
			// still loading.
			tap(reg, R.id.layout_grade); // a toast asks to wait until the grades are loaded
			return StandIn.startedForResult(reg) != null;
		});
		// Row 7 is expected to be 七年级; the next line checks the label.
		pick(reg, 7);
		assertEquals("年级: 七年级", text(reg, R.id.txt_grade));
		tap(reg, R.id.btn_register_submit);
		// The registration screen finishes once the server has accepted the new customer.
		StandIn.waitFor(reg::isFinishing);

		JSONObject c = StandIn.server().findCustomer(name);
		assertEquals(7, c.getInt("grade"));
		assertEquals("华东师大附中", c.getString("school"));
		// The id the server gave the customer must be the one the app stored as the current user.
		assertEquals(c.getString("customerid"), SP_AppStatus.getUserId());
		assertEquals(name, SP_AppStatus.getUserName());
		// Pausing and resuming makes the main screen redraw its bottom bar for the now logged-in
		// user.
		mc.pause().resume();
		assertEquals(R.drawable.img_bar_res, drawableOf(main, R.id.bottom_btnimg_1));
	}

	@Test
	public void registerAsksForGradesAgainAfterATurnAndTapsNeedNoFocus() throws Exception {
		// turned while the stand-in still holds the grade list; a first tap with no field focused
		final Activity reg;
		// The activity is set up and recreated while this test holds the monitor of
		// StandIn.server(), so any server code that synchronizes on that object waits until
		// recreation is done.
		synchronized (StandIn.server()) {
			reg = Robolectric.buildActivity(RegisterActivity.class).setup().recreate().get();
		}
		// This first click comes with no field focused and must not fail.
		reg.findViewById(R.id.layout_grade).performClick();
		StandIn.waitFor(() -> {
			tap(reg, R.id.layout_grade);
			return StandIn.startedForResult(reg) != null;
		});
		pick(reg, 7);
		assertEquals("年级: 七年级", text(reg, R.id.txt_grade));
	}

	@Test
	public void profileAsksForGradesAgainAfterATurnAndTapsNeedNoFocus() throws Exception {
		loggedIn("secret1");
		final Activity info;
		// Holding the server's monitor delays any work that synchronizes on it until the recreated
		// profile screen is up.
		synchronized (StandIn.server()) {
			info = Robolectric.buildActivity(UserInfoActivity.class).setup().recreate().get();
		}
		// Grade 7 from loggedIn must still be shown as 七年级 after the screen was recreated.
		StandIn.waitFor(() -> text(info, R.id.info_grade).equals("七年级"));
		// The left title button leaves the profile.
		info.findViewById(R.id.comm_btn_left).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void loginSwitchesTheBottomBar() throws Exception {
		String name = loggedIn("secret1");
		// Clears the session left by loggedIn, so the main screen starts logged out and shows the
		// log-in button first.
		SP_AppStatus.clearForLogout();
		ActivityController<MainActivity> mc = main();
		MainActivity main = mc.get();
		main.findViewById(R.id.bottom_btn_1).performClick();
		Activity login = StandIn.next(main);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.text_login_username, name);
		type(login, R.id.text_login_password, "secret1");
		tap(login, R.id.btn_login_submit);
		StandIn.waitFor(login::isFinishing);

		assertEquals(StandIn.server().findCustomer(name).getString("customerid"), SP_AppStatus.getUserId());
		// Grade 7 comes back from the server with the log-in, not from the earlier registration.
		assertEquals(7, SP_AppStatus.getUserGrade());
		mc.pause().resume();
		// All three bottom icons switch to their logged-in forms after a resume.
		assertEquals(R.drawable.img_bar_res, drawableOf(main, R.id.bottom_btnimg_1));
		assertEquals(R.drawable.img_bar_code, drawableOf(main, R.id.bottom_btnimg_2));
		assertEquals(R.drawable.img_bar_mine, drawableOf(main, R.id.bottom_btnimg_3));
	}

	@Test
	public void sinaWeiboLoginShowsTheNicknameOnTheMineTab() throws Exception {
		MainActivity main = main().get();
		// Logged out, the Mine button starts the Sina Weibo log-in; the wait ends once a nickname
		// has been stored.
		main.findViewById(R.id.bottom_btn_3).performClick();
		StandIn.waitFor(() -> !SP_AppStatus.getSocialNickname().isEmpty());

		// The uid the SSO handler reports for this context is the key the server uses to find the
		// social customer.
		String uid = SsoHandler.localUid(RuntimeEnvironment.getApplication());
		String customer = StandIn.server().socialCustomerId("新浪微博", uid);
		assertNotNull(customer);
		assertEquals(customer, SP_AppStatus.getUserId());
		assertEquals(R.drawable.img_bar_mine, drawableOf(main, R.id.bottom_btnimg_3));
		// Now logged in, the same button opens the Mine tab, which shows the Weibo nickname and
		// the source of the profile.
		main.findViewById(R.id.bottom_btn_3).performClick();
		idle();
		assertEquals("微博用户" + uid, text(main, R.id.set_txt_name));
		assertEquals("基本信息(来自新浪微博)", text(main, R.id.set_txt_baseinfo));
	}

	@Test
	public void profileEditIsStoredAndReturnedByTheNextLogin() throws Exception {
		String name = loggedIn("secret1");
		MainActivity main = main().get();
		main.findViewById(R.id.bottom_btn_3).performClick();
		idle();
		main.findViewById(R.id.layout_name).performClick();
		Activity info = StandIn.next(main);
		assertTrue(info instanceof UserInfoActivity);
		// The profile loads from the server; grade 7 and school 一中 come from the registration in
		// loggedIn.
		StandIn.waitFor(() -> text(info, R.id.info_grade).equals("七年级"));
		assertEquals("一中", text(info, R.id.info_school));
		tap(info, R.id.layout_sex);
		// Row 1 of the sex list is 女, stored on the server as sex 2 as checked below.
		pick(info, 1);
		tap(info, R.id.layout_grade);
		// Row 3 of the grade list is 三年级, stored as grade 3.
		pick(info, 3);
		assertEquals("女", text(info, R.id.info_sex));
		assertEquals("三年级", text(info, R.id.info_grade));
		type(info, R.id.info_area, "上海");
		type(info, R.id.info_school, "二中");
		assertEquals("修改成功", toastAfter(info, R.id.btn_edit));

		JSONObject c = StandIn.server().findCustomer(name);
		assertEquals(2, c.getInt("sex"));
		assertEquals(3, c.getInt("grade"));
		assertEquals("上海", c.getString("city"));
		assertEquals("二中", c.getString("school"));
		// The session is cleared before logging in again, so the values checked next must come
		// back from the server.
		SP_AppStatus.clearForLogout();
		assertNull(login(name, "secret1"));
		assertEquals(2, SP_AppStatus.getUserSex());
		assertEquals(3, SP_AppStatus.getUserGrade());
		assertEquals("上海", SP_AppStatus.getUserArea());
		assertEquals("二中", SP_AppStatus.getUserSchool());
	}

	@Test
	public void changePasswordReplacesTheOldOne() throws Exception {
		String name = loggedIn("secret1");
		Activity set = settings();
		// layout_changepwd opens the password screen from settings.
		tap(set, R.id.layout_changepwd);
		Activity pwd = StandIn.next(set);
		assertTrue(pwd instanceof ChangePwdActivity);
		type(pwd, R.id.text_oldpwd, "secret1");
		type(pwd, R.id.text_newpwd, "secret2");
		type(pwd, R.id.text_checkpwd, "secret2");
		// The screen shows a success toast and finishes once the server accepts the change.
		assertEquals("密码修改成功", toastAfter(pwd, R.id.btn_edit));
		assertTrue(pwd.isFinishing());

		assertNull(login(name, "secret2"));
		// The old password is now rejected with the server's message.
		assertEquals("用户名或密码错误", login(name, "secret1").getMessage());
	}

	@Test
	public void feedbackIsStoredWithTheCustomer() throws Exception {
		String name = loggedIn("secret1");
		Activity set = settings();
		tap(set, R.id.layout_feedback);
		Activity sug = StandIn.next(set);
		assertTrue(sug instanceof SuggestionActivity);
		// The text carries spaces at both ends; it is stored trimmed, and the unique name picks
		// this test's entry out of all stored suggestions.
		type(sug, R.id.info_suggestion, "  视频很好 " + name + " ");
		assertEquals("反馈意见提交成功", toastAfter(sug, R.id.btn_send));
		assertTrue(sug.isFinishing());

		JSONObject stored = null;
		for (JSONObject o : StandIn.server().suggestions()) {
			if (o.getString("sSuggestion").equals("视频很好 " + name)) {
				stored = o;
			}
		}
		assertNotNull(stored);
		// The suggestion is stored with the id of the logged-in customer.
		assertEquals(SP_AppStatus.getUserId(), stored.getString("sCustomerId"));
	}

	@Test
	public void logoutClearsTheSessionAndTheAppStillReachesTheServer() throws Exception {
		String name = loggedIn("secret1");
		Activity set = settings();
		tap(set, R.id.btn_logout);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the dialog logs out, finishes settings and starts the main screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(set.isFinishing());
		assertEquals("", SP_AppStatus.getUserId());
		assertEquals("", SP_AppStatus.getUserName());

		Activity main = StandIn.next(set);
		assertTrue(main instanceof MainActivity);
		// All three bottom icons return to their logged-out forms.
		assertEquals(R.drawable.img_bar_login, drawableOf(main, R.id.bottom_btnimg_1));
		assertEquals(R.drawable.img_bar_register, drawableOf(main, R.id.bottom_btnimg_2));
		assertEquals(R.drawable.img_bar_weibologin, drawableOf(main, R.id.bottom_btnimg_3));

		// Logging in again from the fresh main screen proves the app still reaches the server
		// after logout.
		main.findViewById(R.id.bottom_btn_1).performClick();
		Activity login = StandIn.next(main);
		type(login, R.id.text_login_username, name);
		type(login, R.id.text_login_password, "secret1");
		tap(login, R.id.btn_login_submit);
		StandIn.waitFor(login::isFinishing);
		assertEquals(StandIn.server().findCustomer(name).getString("customerid"), SP_AppStatus.getUserId());
	}

	@Test
	public void achievementsEmptyAfterLogout() throws Exception {
		loggedIn("secret1");
		// Creates some play records for the logged-in customer, so the achievement list has rows
		// before logout.
		MessageJobsTest.play(1, 60);
		ActivityController<AchievementActivity> ac = Robolectric.buildActivity(AchievementActivity.class).setup();
		ListView counts = (ListView) ac.get().findViewById(R.id.list_count);
		StandIn.waitFor(() -> counts.getChildCount() > 0);
		SP_AppStatus.clearForLogout();
		// Resuming after logout makes the screen reload its data as a logged-out user.
		ac.pause().resume();
		// Runs main-looper work due in the next second, so a delayed refresh has finished before
		// the count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(0, counts.getChildCount());
	}
}
