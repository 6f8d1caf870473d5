/*
 * Checks ResponseParser.parseResultString on its accepted and refused replies. A status 0 reply
 * yields its result; an empty reply, a non-JSON body and a nonzero status each raise an
 * OwnException, whose code and message the test reads.
 */
package com.jalvivio.jatax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reply rules every job rests on: status 0 gives the result, anything else an OwnException. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

	@Before
	public void contextAsTheSplashSetsIt() {
		// The shared AppConfig gets the Robolectric application as its context before each test
		// parses anything.
		AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	private static OwnException refused(String reply) {
		try {
			ResponseParser.getInstance().parseResultString(reply);
		} catch (OwnException e) {
			return e;
		}
		// Reached only when the parse returned normally; fail throws, so the null below is never
		// returned.
		fail("accepted " + reply);
		return null;
	}

	@Test
	public void statusAndErrorPaths() throws Exception {
		assertEquals("ok", ResponseParser.getInstance().parseResultString("{\"status\":0,\"result\":\"ok\"}"));
		// An empty reply gives code 10001 with the no-response message.
		OwnException empty = refused("");
		assertEquals(10001, empty.getErrorCode());
		assertEquals("服务器无响应", empty.getMessage());
		// A non-JSON body, here an HTML page, gives code 10003.
		assertEquals(10003, refused("<html>502</html>").getErrorCode());
		// A nonzero status becomes the error code, and the result string becomes the message.
		OwnException refusal = refused("{\"status\":1004,\"result\":\"未找到该记录\"}");
		assertEquals(1004, refusal.getErrorCode());
		assertEquals("未找到该记录", refusal.getMessage());
	}
}
