package com.dt.ecnup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dt.ecnup.activity.LaunchActivity;
import com.dt.ecnup.controllers.LoginController;
import com.dt.ecnup.request.LoginRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.util.BaseApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test support: the backend stand-in started once in-process, the app pointed at it through the
 * test config URL, a phone's IMEI, and a wait that runs the main looper while requests run.
 */
public class StandIn {

	public static final String IMEI = "860000000000042";

	private static StubServer server;

	public static StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** A fresh device and session pointed at the stand-in. */
	public static void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		BaseApplication.context = app;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// as on a phone for the app's target SDK 19: clearing preferences does not call listeners
		// with a null key (SharedPreferencesImpl.CALLBACK_ON_CLEAR_CHANGE, Android 11 and up)
		Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
			@Override
			public boolean isChangeEnabled(long changeId) {
				return changeId != 119147584L;
			}
		});
		SP_AppStatus.clearAllValues();
		SP_AppStatus.setTestConfigUrl(server().baseUrl());
	}

	/** Logs in through the app's own LoginController, as LoginActivity does. */
	public static void login(String name, String pwd) throws Exception {
		new LoginController().sendLogin(new BaseController.CommonUpdateViewAsyncCallback<LoginRequest>() {
			@Override
			public void onPostExecute(LoginRequest r) {
			}

			@Override
			public void onException(IException ie) {
				throw new AssertionError(ie);
			}
		}, name, pwd);
		waitFor(() -> !SP_AppStatus.getUserId().isEmpty());
	}

	/** Starts the activity that the given one started last, as the system would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the activity last started for a result (plain starts are passed over), or null. */
	public static Intent startedForResult(Activity from) {
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(from).peekNextStartedActivityForResult()) != null && started.requestCode < 0) {
			shadowOf(from).getNextStartedActivityForResult();
		}
		return started == null ? null : started.intent;
	}

	/** Runs LaunchActivity through its splash and returns the screen it leads to. */
	public static Activity launch() {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(launch);
	}

	/** Runs the main looper until the condition holds (requests answer on worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
