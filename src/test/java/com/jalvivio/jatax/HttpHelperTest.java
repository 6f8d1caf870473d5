/*
 * Checks that HttpHelper turns an HTTP error status into an OwnException carrying a numeric code.
 * A local HttpServer answers every request with status 500, and the JVM's HTTP proxy properties
 * send the helper's request to that server. The failureCode helper makes one GET with no
 * parameters and returns the code of the exception it raises.
 */
package com.jalvivio.jatax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalvivio.jatax.api.HttpHelper;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.util.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpHelper turns an HTTP error status into the code OwnException knows for it (a lost connection: InformationTest's stopped server). */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	/**
	 * The request never reaches this host: the proxy properties set in the test send it to the
	 * local server instead.
	 */
	private static final String URL = "http://203.0.113.10:8081/JATaxService/notice.do";

	@Before
	public void contextAsTheSplashSetsIt() {
		// HttpHelper is created from the application, and AppConfig is given that same context
		// first, as the app's start does.
		AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	private static int failureCode() {
		try {
			HttpHelper.getInstance(RuntimeEnvironment.getApplication()).get(new ArrayList<>(), URL);
		} catch (OwnException e) {
			return e.getErrorCode();
		}
		// Reaching here means the GET succeeded; the return after fail only satisfies the
		// compiler.
		fail("no failure");
		return 0;
	}

	@Test
	public void anHttpErrorStatusBecomesItsCode() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to point the proxy at
		// this server.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", ex -> {
			// A length of -1 sends status 500 with no response body.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		broken.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + broken.getAddress().getPort());
		try {
			// 10022 is the code the helper must raise for a 500 reply.
			assertEquals(10022, failureCode());
		} finally {
			broken.stop(0);
		}
	}
}
