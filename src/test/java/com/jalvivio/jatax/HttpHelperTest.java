package com.jalvivio.jatax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalvivio.jatax.api.HttpHelper;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.util.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpHelper turns HTTP and I/O failures into the codes OwnException knows. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	private static final String URL = "http://203.0.113.10:8081/JATaxService/notice.do";

	@Before
	public void contextAsTheSplashSetsIt() {
		AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	private static int failureCode() {
		try {
			HttpHelper.getInstance(RuntimeEnvironment.getApplication()).get(new ArrayList<>(), URL);
		} catch (OwnException e) {
			return e.getErrorCode();
		}
		fail("no failure");
		return 0;
	}

	@Test
	public void failuresBecomeOwnExceptionCodes() throws Exception {
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		broken.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		try {
			System.setProperty("http.proxyPort", "" + broken.getAddress().getPort());
			assertEquals(10022, failureCode());
			int closed;
			try (ServerSocket s = new ServerSocket(0)) {
				closed = s.getLocalPort();
			}
			System.setProperty("http.proxyPort", "" + closed);
			assertEquals(10023, failureCode());
		} finally {
			broken.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
