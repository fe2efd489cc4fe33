package com.dt.ecnup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dt.ecnup.utils.DeviceLogonHandler;
import com.dt.ecnup.utils.SP_AppStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launch's server exchange: register the device on a first run, log it in on the next.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLogonTest {

	@Before
	public void setUp() {
		StandIn.setUp();
		// a phone the stand-in has not seen yet
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(String.valueOf(System.nanoTime()));
	}

	/** What LaunchActivity does before it leaves the splash. */
	private static void launch() {
		if (SP_AppStatus.getConfigGradesVer().equals("")) {
			SP_AppStatus.setConfigGradesVer("0");
		}
		if (SP_AppStatus.getConfigKnowledgesVer().equals("")) {
			SP_AppStatus.setConfigKnowledgesVer("0");
		}
		new DeviceLogonHandler().UploadDeviceInfo();
	}

	@Test
	public void firstRunRegistersAndFetchesConfigsThenNextRunLogsIn() throws Exception {
		int terminals = StandIn.server().terminalCount();
		launch();
		StandIn.waitFor(() -> !SP_AppStatus.getDeviceId().isEmpty()
				&& !SP_AppStatus.getConfigGradesVer().equals("0")
				&& !SP_AppStatus.getConfigKnowledgesVer().equals("0"));
		String deviceId = SP_AppStatus.getDeviceId();
		assertEquals(terminals + 1, StandIn.server().terminalCount());
		// the versions of the seed's grades and knowledge points
		assertEquals("2", SP_AppStatus.getConfigGradesVer());
		assertEquals("3", SP_AppStatus.getConfigKnowledgesVer());
		// the app is offered the newer version the seed holds
		assertTrue(SP_AppStatus.needRefresh());
		// the play and QR pages' URL comes with the registration
		assertTrue(SP_AppStatus.getCheckCodeUrl().startsWith(StandIn.server().baseUrl()));

		SP_AppStatus.setCheckCodeUrl("");
		launch();
		StandIn.waitFor(() -> SP_AppStatus.getCheckCodeUrl().startsWith(StandIn.server().baseUrl()));
		assertEquals(deviceId, SP_AppStatus.getDeviceId());
		assertEquals(terminals + 1, StandIn.server().terminalCount());
	}

	@Test
	public void phoneWithoutTelephonyRegistersToo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		launch();
		StandIn.waitFor(() -> !SP_AppStatus.getDeviceId().isEmpty());
	}
}
