/*
 * Robolectric tests of how remote calls report failures and cached replies to their callback. Each
 * call is sent through a controller with a Result, which records the reply or the IException and
 * sets a done flag; await polls that flag through StandIn.waitFor. The tests switch
 * SP_AppStatus.setTestConfigUrl between the StandIn server and a closed local port, and clear the
 * active network, to reach each error type and check its message from ViewHelper.getErrorInfo.
 */
package com.dt.ecnup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dt.ecnup.activity.R;
import com.dt.ecnup.controllers.ConfigCheckController;
import com.dt.ecnup.controllers.ConfigGradesController;
import com.dt.ecnup.controllers.LoginController;
import com.dt.ecnup.request.ConfigGradesRequest;
import com.dt.ecnup.request.CustomerChangePwdRequest;
import com.dt.ecnup.request.LoginRequest;
import com.dt.ecnup.request.RegisterRequest;
import com.dt.ecnup.utils.SP_AppStatus;
import com.dt.ecnup.utils.ViewHelper;

import java.net.ConnectException;
import java.net.ServerSocket;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.NetworkException;
import net.pridera.framework.exception.NoNetworkException;
import net.pridera.framework.exception.ServerException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BaseRemote's error mapping and DataAccessProxy's cache.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRulesTest {

	/**
	 * Both callback paths store their field before setting done, so await returns on success and
	 * on failure alike.
	 */
	static class Result<T> extends BaseController.CommonUpdateViewAsyncCallback<T> {
		T value;
		IException error;
		boolean done;

		@Override
		public void onPostExecute(T result) {
			value = result;
			done = true;
		}

		@Override
		public void onException(IException ie) {
			error = ie;
			done = true;
		}
	}

	private Context context;

	@Before
	public void setUp() {
		StandIn.setUp();
		// The application context supplies the expected message strings that getErrorInfo's
		// results are compared with.
		context = RuntimeEnvironment.getApplication();
		// as LaunchActivity stores them on a first run
		SP_AppStatus.setConfigGradesVer("0");
		SP_AppStatus.setConfigKnowledgesVer("0");
	}

	private static String deadServerUrl() throws Exception {
		// Port 0 asks the system for a free port; once the socket is closed nothing listens there,
		// so a request to it is expected to be refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return "http://127.0.0.1:" + port + "/mvp/";
	}

	private <T> Result<T> await(Result<T> result) throws Exception {
		StandIn.waitFor(() -> result.done);
		return result;
	}

	@Test
	public void errorsReachTheCallbackWithTheirMessages() throws Exception {
		// a refused connection is a network error
		SP_AppStatus.setTestConfigUrl(deadServerUrl());
		Result<?> refused = new Result<>();
		// The raw cast lets the wildcard-typed Result be passed where the controller expects its
		// own callback type.
		new ConfigCheckController().sendUpdateInfo((Result) refused);
		await(refused);
		assertEquals(NetworkException.class, refused.error.getClass());
		// The underlying ConnectException is kept as the cause of the NetworkException.
		assertTrue(refused.error.getCause() instanceof ConnectException);
		assertEquals(context.getString(R.string.err_server_error), new ViewHelper(context).getErrorInfo(refused.error)[0]);

		// a reply whose sErrCode is not "0000" carries the server's message
		SP_AppStatus.setTestConfigUrl(StandIn.server().baseUrl());
		Result<?> wrong = new Result<>();
		new LoginController().sendLogin((Result) wrong, "nobody-here", "secret1");
		await(wrong);
		assertTrue(wrong.error instanceof ServerException);
		String[] info = new ViewHelper(context).getErrorInfo(wrong.error);
		assertNotNull(info[0]);
		// Index 1 of getErrorInfo holds the server's error code, which must differ from the
		// success code 0000.
		assertTrue(!info[1].equals("0000"));

		// offline, nothing is sent
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app sees as being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Result<?> offline = new Result<>();
		new ConfigCheckController().sendUpdateInfo((Result) offline);
		await(offline);
		assertTrue(offline.error instanceof NoNetworkException);
		assertEquals(context.getString(R.string.comm_no_internet), new ViewHelper(context).getErrorInfo(offline.error)[0]);
	}

	@Test
	public void cachedRequestIsServedFromTheCacheWithinItsTime() throws Exception {
		Result<ConfigGradesRequest> first = await(sendGrades(-1));
		assertNull(first.error);
		// The first fetch must succeed with at least one grade; that count is the reference for
		// the cached reply.
		int grades = first.value.getConfigGradeArray().size();
		assertTrue(grades > 0);

		// With the URL now on a dead port, a successful reply can only come from the cache the
		// first request with cacheTime -1 filled.
		SP_AppStatus.setTestConfigUrl(deadServerUrl());
		Result<ConfigGradesRequest> cached = await(sendGrades(-1));
		assertNull(cached.error);
		assertEquals(grades, cached.value.getConfigGradeArray().size());

		// without a cache time the request goes to the (now dead) server
		Result<ConfigGradesRequest> fetched = await(sendGrades(0));
		assertTrue(fetched.error instanceof NetworkException);
	}

	@Test
	public void passwordsTravelOverHttps() {
		assertTrue(new LoginRequest().getUrl().startsWith("https://"));
		assertTrue(new RegisterRequest().getUrl().startsWith("https://"));
		assertTrue(new CustomerChangePwdRequest().getUrl().startsWith("https://"));
	}

	private Result<ConfigGradesRequest> sendGrades(int cacheTime) {
		Result<ConfigGradesRequest> result = new Result<>();
		// The cacheTime passed to the controller decides whether a cached reply may answer; the
		// tests use -1 to allow it and 0 to go to the network.
		new ConfigGradesController(cacheTime).sendConfigGrades(result);
		return result;
	}
}
