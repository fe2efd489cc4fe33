/*
 * Drives the settings, launch, about, test-server and main screens on Robolectric against
 * StandIn's server. When a test needs a different offered app version, it starts a second
 * StubServer built from an edited copy of the seed file. The update tests follow one path: tapping
 * the update row queries the server and a dialog offers the version. The dialog's positive button
 * then queues a DownloadManager request, opens the browser on a very old SDK, or shows an error
 * toast. Download-complete broadcasts decide whether an install is started. Every SettingActivity
 * built through settings() is recorded and destroyed after each test.
 */
package com.dt.ecnup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dt.ecnup.activity.AboutActivity;
import com.dt.ecnup.activity.LaunchActivity;
import com.dt.ecnup.activity.MainActivity;
import com.dt.ecnup.activity.R;
import com.dt.ecnup.activity.SettingActivity;
import com.dt.ecnup.activity.TestConfigActivity;
import com.dt.ecnup.utils.SP_AppStatus;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The app jobs: update check and download, about, the test server setting, exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppJobsTest.LegacyRequest.class})
public class AppJobsTest {

	/** The phone's DownloadManager for an app of target 19: any public folder, made when missing. */
	@Implements(DownloadManager.Request.class)
	public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * Robolectric injects the Request being shadowed; returning it keeps the builder-style
		 * call chainable.
		 */
		@RealObject
		private DownloadManager.Request real;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String type, String subPath) {
			// The public folder for the type is created if absent before the destination is
			// pointed at it.
			File dir = Environment.getExternalStoragePublicDirectory(type);
			dir.mkdirs();
			// An inherited shadow method that records the base folder plus subPath as the
			// destination, which the install check reads back later.
			setDestinationFromBase(dir, subPath);
			return real;
		}
	}

	@Before
	public void setUp() {
		// Fresh StandIn state for each test.
		StandIn.setUp();
		// Storage is mounted by default; one test switches it to removed to reach the no-card
		// branch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// Controllers of every Settings screen built by settings(), kept for tearDown.
	private final List<ActivityController<SettingActivity>> opened = new ArrayList<>();

	/** Settings listens to the shared preferences until destroyed: leave none behind for later tests. */
	@After
	public void tearDown() {
		for (ActivityController<SettingActivity> c : opened) {
			c.destroy();
		}
	}

	private SettingActivity settings(Intent intent) {
		// setup runs create, start and resume. The controller is recorded before its activity is
		// returned, so tearDown can destroy it.
		opened.add(Robolectric.buildActivity(SettingActivity.class, intent).setup());
		return opened.get(opened.size() - 1).get();
	}

	/** The seed's app config (id 1). */
	private static JSONObject seedApp() throws Exception {
		// A relative path, resolved against the working directory, so the tests run from the
		// project root.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		// The first configs entry holds the sConfigVername and sExtURL that the offer and download
		// are checked against.
		return seed.getJSONArray("configs").getJSONObject(0);
	}

	@Test
	public void updateFromSettingsDownloadsTheOfferedApk() throws Exception {
		// Marked as guided so the launch goes straight to the main screen, as the next assertion
		// requires.
		SP_AppStatus.setGuided(true);
		StandIn.login("student", "123456");
		Activity main = StandIn.launch();
		assertTrue(main instanceof MainActivity);
		// Waits until the launch has set needRefresh before Settings is opened.
		StandIn.waitFor(() -> SP_AppStatus.needRefresh());
		main.findViewById(R.id.bottom_btn_3).performClick();
		// Lets the tab switch finish before the row on that tab is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.layout_setting).performClick();
		// Settings is built from the intent main actually started, so it runs its real lifecycle
		// and is destroyed in tearDown.
		SettingActivity first = settings(shadowOf(main).getNextStartedActivity());
		// The launch learned of the newer version, so the mark shows.
		assertEquals(View.VISIBLE, first.findViewById(R.id.img_update).getVisibility());
		// log out and in again: the download path the launch stored is gone, Settings finds it anew
		click(first, R.id.btn_logout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once logout is confirmed, Settings starts the main screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		StandIn.login("student", "123456");
		SettingActivity setting = settings(null);
		View mark = setting.findViewById(R.id.img_update);
		// After logging in again, no stored download path remains, so the mark stays hidden until
		// a check runs.
		assertEquals(View.INVISIBLE, mark.getVisibility());

		setting.findViewById(R.id.layout_update).performClick();
		// The toast appears at once, but the offer dialog only after the server answers, hence the
		// wait.
		assertEquals("检测新版本, 请稍候", ShadowToast.getTextOfLatestToast());
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		JSONObject app = seedApp();
		// The dialog's message is the offered version name from the seed.
		assertEquals(app.getString("sConfigVername"), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowDownloadManager dm = shadowOf((DownloadManager) setting.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		// The request URL is the server's base URL joined with the seed's sExtURL.
		assertEquals(StandIn.server().baseUrl() + app.getString("sExtURL"), shadowOf(dm.getRequest(0)).getUri().toString());
		assertEquals("正在下载,请稍候...", ShadowToast.getTextOfLatestToast());
		// Starting the download leaves the mark hidden.
		assertEquals(View.INVISIBLE, mark.getVisibility());

		// one download at a time
		click(setting, R.id.layout_update);
		// It waits for a dialog other than the first, because the first stays the latest until a
		// new one is shown.
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Still one request, so confirming again while a download runs queues nothing.
		assertEquals(1, dm.getRequestCount());
		// the system tells of finished downloads: a failed one installs nothing and can be tried again
		shadowOf(dm.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
		// The broadcast carries the id of request 0, the download that Settings started.
		setting.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(dm.getRequest(0)).getId()));
		shadowOf(Looper.getMainLooper()).idle();
		// After a failure, no install activity starts and the process is not killed.
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		click(setting, R.id.layout_update);
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Retrying after the failure queues a second request.
		assertEquals(2, dm.getRequestCount());
		// only the current one installs, then the app ends
		long id = shadowOf(dm.getRequest(1)).getId();
		shadowOf(dm.getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// An id other than the current download's is ignored, so nothing is started.
		setting.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(setting).getNextStartedActivity());
		setting.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// The install intent views the file at request 1's destination as an APK.
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(shadowOf(dm.getRequest(1)).getDestination(), install.getData());
		// After the install starts, the process is killed and the downloading flag is cleared.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(SP_AppStatus.isDownloading());
	}

	@Test
	public void updateOnAPhoneBeforeDownloadManagerOpensTheBrowser() throws Exception {
		// as a launch stores them; on Android 2.2 the update goes to the browser, started from the application
		SP_AppStatus.setConfigGradesVer("0");
		SP_AppStatus.setConfigKnowledgesVer("0");
		// SDK_INT is 8 only while onCreate runs and is set back to 35 before the rest of the
		// lifecycle and the click.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
		ActivityController<SettingActivity> old = Robolectric.buildActivity(SettingActivity.class).create();
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		SettingActivity setting = old.start().resume().get();
		click(setting, R.id.layout_update);
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The browser intent is started from the application, so it is read from the application's
		// shadow rather than the activity's.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(StandIn.server().baseUrl() + seedApp().getString("sExtURL"), browser.getDataString());
		assertEquals("正在下载,请稍候...", ShadowToast.getTextOfLatestToast());
		// This controller is not in opened, so it is torn down here.
		old.pause().stop().destroy();
	}

	/** A second stand-in whose seed offers the app version {@code ver}. */
	private static StubServer otherServer(int ver) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		// A copy of the seed with only the first config's iConfigVer replaced.
		seed.getJSONArray("configs").getJSONObject(0).put("iConfigVer", ver);
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		// The property points the new server at the edited copy. It is cleared and the copy
		// deleted in finally, even if start throws, so later servers are not affected.
		System.setProperty("stub.seed", file.toString());
		try {
			return StubServer.start(0);
		} finally {
			System.clearProperty("stub.seed");
			Files.delete(file);
		}
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click queued on the main looper so its effects can be checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateCheckFollowsTheServerAndTheMarkFollowsTheLaunch() throws Exception {
		SettingActivity setting = settings(null);
		View mark = setting.findViewById(R.id.img_update);
		// No check has run yet, so the mark is hidden.
		assertEquals(View.INVISIBLE, mark.getVisibility());
		// a launch learns of the newer version while the screen is open
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// The open screen's mark changes once the launch stores its result, without the screen
		// being reopened.
		StandIn.waitFor(() -> mark.getVisibility() == View.VISIBLE);
		// The launch stores the full download URL: the base URL plus sExtURL.
		assertEquals(StandIn.server().baseUrl() + seedApp().getString("sExtURL"), SP_AppStatus.getDownloadPath());
		// no SD card: nothing to download into
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(setting, R.id.layout_update);
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// The offer still appears without an SD card, but confirming it queues nothing, leaves
		// downloading off and keeps the mark.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf((DownloadManager) setting.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertFalse(SP_AppStatus.isDownloading());
		assertEquals(View.VISIBLE, mark.getVisibility());

		// This server's seed offers version 4, which the check reports as no new version.
		StubServer current = otherServer(4);
		try {
			// Later requests go to the URL stored as the test config URL.
			SP_AppStatus.setTestConfigUrl(current.baseUrl());
			click(setting, R.id.layout_update);
			StandIn.waitFor(() -> "没有检测到新版本".equals(ShadowToast.getTextOfLatestToast()));
			// No new dialog appeared, so the earlier offer is still the latest.
			assertSame(offer, ShadowDialog.getLatestDialog());
			// An answer of no update hides the mark.
			assertEquals(View.INVISIBLE, mark.getVisibility());
		} finally {
			current.stop();
		}
		// the server cannot be reached
		click(setting, R.id.layout_update);
		// The stored URL still names the stopped server, so the check ends with the server-error
		// toast and no dialog.
		StandIn.waitFor(() -> "服务器异常,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(offer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aboutShowsTheVersion() {
		SettingActivity setting = settings(null);
		click(setting, R.id.layout_about);
		Activity about = StandIn.next(setting);
		// The shown text is "v" followed by ConstDefinition.VERSION.
		assertEquals("v" + ConstDefinition.VERSION, ((TextView) about.findViewById(R.id.txt_ver)).getText().toString());
	}

	@Test
	public void testServerSettingSendsLaterRequestsThereAndOutlivesLogout() throws Exception {
		StubServer other = otherServer(5);
		try {
			TestConfigActivity config = Robolectric.buildActivity(TestConfigActivity.class).setup().get();
			EditText field = (EditText) config.findViewById(R.id.info_testconfig);
			field.setText("  ");
			click(config, R.id.btn_edit);
			// Blank input is refused, and the stored URL stays StandIn's base URL.
			assertEquals("请输入配置URL", ShadowToast.getTextOfLatestToast());
			assertEquals(StandIn.server().baseUrl(), SP_AppStatus.getTestConfigUrl());

			// Padding with spaces checks that the entered URL is saved trimmed; the launch below
			// reaches that server.
			field.setText(" " + other.baseUrl() + " ");
			click(config, R.id.btn_edit);
			assertEquals("保存成功,请先登出再退出应用重启后再测试", ShadowToast.getTextOfLatestToast());

			SettingActivity setting = settings(null);
			click(setting, R.id.btn_logout);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Logout finishes Settings, and the saved test URL has to survive it.
			assertTrue(setting.isFinishing());

			// StandIn's terminal count is read first so the test can show the launch did not
			// register there.
			int here = StandIn.server().terminalCount();
			Robolectric.buildActivity(LaunchActivity.class).setup();
			// Waits for the launch to store grades version 2 before the terminal counts are
			// compared.
			StandIn.waitFor(() -> "2".equals(SP_AppStatus.getConfigGradesVer()));
			// The launch registered one terminal with the other server and none with StandIn's.
			assertEquals(1, other.terminalCount());
			assertEquals(here, StandIn.server().terminalCount());
		} finally {
			other.stop();
		}
	}

	@Test
	public void exitFinishesEveryScreenAndEndsTheProcess() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity setting = settings(null);
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// With three screens open, back on main brings up the exit dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checks the positive button's label before pressing it.
		assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The kill happens after the click returns, so the test waits for it, then checks that
		// every screen is finishing.
		StandIn.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		assertTrue(about.isFinishing());
	}
}
