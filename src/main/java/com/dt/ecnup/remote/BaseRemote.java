/*
 * getData checks connectivity first, then builds the request URL. It starts from the entity's URL,
 * which getServerUrl rewrites when a test server is set, and appends the encoded parameters. A
 * non-200 status becomes a ServerException, a timeout becomes a TimeoutException, and other I/O
 * errors become a NetworkException. A 200 body is read in full by read and handed to the entity's
 * parser, and the connection is disconnected in finally on every path.
 */
package com.dt.ecnup.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.utils.SP_AppStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import net.pridera.framework.ConfigProperties;
import net.pridera.framework.exception.NetworkException;
import net.pridera.framework.exception.NoNetworkException;
import net.pridera.framework.exception.ServerException;
import net.pridera.framework.exception.TimeoutException;
import net.pridera.framework.util.BaseApplication;
import net.pridera.framework.util.Loger;

import org.json.JSONObject;

/**
 * Sends a request to the server as an HTTP GET of getUrl() followed by the URL-encoded JSON
 * parameters (tHead included) and parses the reply with the entity.
 */
public class BaseRemote<T extends IJsonEntity<T>> {

	private static final String MVP_PATH = "/mvp/";

	/**
	 * Supplies both the URL and the parser, so one BaseRemote serves one kind of reply.
	 */
	private IJsonEntity<T> jsonEntity;

	public BaseRemote(IJsonEntity<T> jsonEntity) {
		this.jsonEntity = jsonEntity;
	}

	public T getData(JSONObject jsonObjectParam, boolean isSaveLocal, boolean isClearCache)
			throws TimeoutException, NetworkException {
		Context context = BaseApplication.getAppContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Checked before any connection is opened, so an offline device fails at once with
		// NoNetworkException.
		if (info == null || !info.isConnected()) {
			throw new NoNetworkException();
		}

		HttpURLConnection conn = null;
		try {
			// Null parameters send an empty string, so the URL then ends exactly at getUrl().
			String params = jsonObjectParam == null ? "" : jsonObjectParam.toString();
			// The whole JSON text is URL-encoded and appended directly, for example {"a":1}
			// becomes %7B%22a%22%3A1%7D. getUrl() must therefore already end where the parameter
			// value goes.
			String url = getServerUrl(jsonEntity.getUrl()) + URLEncoder.encode(params, ConfigProperties.ENCODING);
			Loger.v("[Remote]GET " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(ConfigProperties.TIMEOUT);
			conn.setReadTimeout(ConfigProperties.TIMEOUT);
			// getResponseCode actually sends the request, so a timeout at this point surfaces as a
			// SocketTimeoutException.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Any status other than 200, such as 404 or 500, fails with the code and the
				// server's message.
				throw new ServerException(String.valueOf(code), conn.getResponseMessage());
			}
			String body = read(conn.getInputStream());
			Loger.v("[Remote]reply " + body);
			return jsonEntity.parseJson2Entity(body);
		} catch (SocketTimeoutException e) {
			throw new TimeoutException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The test config URL, when set, takes the place of everything up to and including /mvp/.
	 */
	private static String getServerUrl(String url) {
		String testUrl = SP_AppStatus.getTestConfigUrl();
		int index = url.indexOf(MVP_PATH);
		if (TextUtils.isEmpty(testUrl) || index < 0) {
			return url;
		}
		return testUrl + url.substring(index + MVP_PATH.length());
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoded with the same encoding used for the parameters.
			return out.toString(ConfigProperties.ENCODING);
		} finally {
			// The stream is closed even when reading fails part way.
			in.close();
		}
	}
}
