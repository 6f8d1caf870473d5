/*
 * Performs the app's HTTP calls over HttpURLConnection through one lazily created shared instance.
 * It offers GET with a query string, a URL-encoded form POST, a multipart file upload, and a GET
 * that hands back the open response stream. Every request goes through open, which sets timeouts,
 * turns off caching and attaches the stored cookies. Every response goes through checkStatus,
 * which saves Set-Cookie values and rejects anything but 200. I/O failures become OwnException
 * codes, so callers catch only that type.
 */
package com.jalvivio.jatax.api;

import android.content.Context;

import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.exception.OwnException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * HTTP请求：GET、表单POST、文件上传和读取数据流，整个进程共用一份Cookie
 */
public class HttpHelper {
	private static final String TAG = "HttpHelper";
	private static final String CHARSET = "UTF-8";
	/**
	 * Used for both connect and read, so each phase gives up after 15000 ms.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Created on the first call under the class lock; the Context argument is not used.
	 */
	private static HttpHelper instance = null;

	/** 服务器设置的Cookie，名 → 值 */
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	private HttpHelper() {
	}

	public static synchronized HttpHelper getInstance(Context context) {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * GET请求，参数拼接在url后
	 */
	public String get(List<NameValuePair> params, String url) throws OwnException {
		HttpURLConnection conn = null;
		try {
			// params may be null or empty, in which case the URL is used unchanged.
			conn = open(withQuery(url, params));
			conn.setRequestMethod("GET");
			return readBody(conn);
		} catch (IOException e) {
			throw toOwnException(e);
		} finally {
			// Runs on success and on failure; readBody has already closed the input stream.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 表单POST请求
	 */
	public String post(String url, List<NameValuePair> params) throws OwnException {
		HttpURLConnection conn = null;
		try {
			// The body is encoded before connecting so its exact byte length can be declared; e.g.
			// "name=a&pwd=b" is 12 bytes.
			byte[] body = encode(params).getBytes(CHARSET);
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Fixed-length mode streams without buffering and expects exactly body.length bytes to
			// be written.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readBody(conn);
		} catch (IOException e) {
			throw toOwnException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * multipart/form-data 上传：先是各表单项，文件放在名为 file 的部分
	 */
	public String upload(String filePath, String url, List<NameValuePair> params) throws OwnException {
		// The boundary includes the current time in milliseconds and must match the one in the
		// Content-Type header.
		String boundary = "----JaTaxBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			File file = new File(filePath);
			StringBuilder head = new StringBuilder();
			// Each form field becomes its own text part ahead of the file part; a null value is
			// sent as empty text.
			if (params != null) {
				for (NameValuePair param : params) {
					head.append("--").append(boundary).append("\r\n")
							.append("Content-Disposition: form-data; name=\"").append(param.getName()).append("\"\r\n")
							.append("Content-Type: text/plain; charset=").append(CHARSET).append("\r\n\r\n")
							.append(param.getValue() == null ? "" : param.getValue()).append("\r\n");
				}
			}
			head.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
					.append("Content-Type: application/octet-stream\r\n\r\n");
			// Lengths are counted in UTF-8 bytes, not characters, because a Chinese file name
			// takes three bytes per character.
			byte[] headBytes = head.toString().getBytes(CHARSET);
			byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(CHARSET);
			in = new FileInputStream(file);
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Declared length is head plus file size plus tail, e.g. 300 + 1000 + 60 = 1360 bytes,
			// and exactly that many must follow.
			conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(headBytes);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.write(tailBytes);
			out.close();
			return readBody(conn);
		} catch (IOException e) {
			// Every upload failure, including a missing file, maps to 11030 instead of the codes
			// from toOwnException.
			AppLog.error(TAG, "upload " + url + " : " + e);
			throw new OwnException(11030);
		} finally {
			// Close errors are ignored so they cannot replace the result or the OwnException
			// already thrown.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET请求，返回响应的数据流（由调用者读取）
	 */
	public InputStream getStream(List<NameValuePair> params, String url) throws OwnException {
		try {
			HttpURLConnection conn = open(withQuery(url, params));
			conn.setRequestMethod("GET");
			checkStatus(conn);
			// The connection stays open because the caller reads and closes this stream.
			return conn.getInputStream();
		} catch (IOException e) {
			throw toOwnException(e);
		}
	}

	/**
	 * Returns an unsent connection; the caller still sets the method, headers and body. Every URL
	 * is logged at info level.
	 */
	private HttpURLConnection open(String url) throws IOException {
		AppLog.info(TAG, "url:" + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		// The Cookie header is left out entirely while no cookies are stored.
		String cookie = cookieHeader();
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/**
	 * 状态码不是200时抛出ProtocolException；保存响应中的Cookie
	 */
	private void checkStatus(HttpURLConnection conn) throws IOException {
		// getResponseCode completes the exchange; cookies are saved even from non-200 replies,
		// before the status check throws.
		int status = conn.getResponseCode();
		keepCookies(conn);
		if (status != HttpURLConnection.HTTP_OK) {
			// toOwnException maps this ProtocolException to 10022.
			throw new ProtocolException("HTTP " + status + " " + conn.getURL());
		}
	}

	/**
	 * Reads the whole body into memory and always decodes it as UTF-8, whatever charset the
	 * response declares.
	 */
	private String readBody(HttpURLConnection conn) throws IOException {
		checkStatus(conn);
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * Synchronized with keepCookies, so concurrent requests never read the map while it is being
	 * updated.
	 */
	private synchronized String cookieHeader() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	private synchronized void keepCookies(HttpURLConnection conn) {
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			// The status line has a null key in getHeaderFields, hence the null check; the header
			// name match ignores case.
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String value : header.getValue()) {
				// Only the name=value before the first ';' is kept, so "JSESSIONID=abc; Path=/"
				// stores JSESSIONID with value abc and drops the attributes.
				String pair = value.split(";", 2)[0];
				int eq = pair.indexOf('=');
				// Skips values with no '=' (eq is -1) or an empty name (eq is 0).
				if (eq <= 0) {
					continue;
				}
				String name = pair.substring(0, eq).trim();
				String content = pair.substring(eq + 1).trim();
				cookies.put(name, content);
				// The session cookie is also copied into AppState.
				if ("JSESSIONID".equals(name)) {
					AppState.getInstance().setSessionId(content);
				}
			}
		}
	}

	private static String withQuery(String url, List<NameValuePair> params) throws UnsupportedEncodingException {
		String query = encode(params);
		// A URL ending in '?' gets the query appended directly; otherwise '?' is added, e.g.
		// "/list" with page=2 gives "/list?page=2". An empty query leaves the URL as it is.
		return query.length() == 0 || url.endsWith("?") ? url + query : url + "?" + query;
	}

	/**
	 * Names and values are URL-encoded in UTF-8 and joined with '&'; a null value gives "name=", a
	 * null list an empty string, and a space becomes '+'.
	 */
	private static String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair param : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param.getName(), CHARSET)).append('=');
				if (param.getValue() != null) {
					sb.append(URLEncoder.encode(param.getValue(), CHARSET));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 超时 10020；协议错误（状态码不是200、地址有误）10022；其他I/O错误 10023
	 */
	private static OwnException toOwnException(IOException e) {
		AppLog.error(TAG, "" + e);
		// A non-200 reply arrives as the ProtocolException from checkStatus and gives 10022; an
		// unknown host or a refused connection gives 10023.
		if (e instanceof SocketTimeoutException) {
			return new OwnException(10020);
		} else if (e instanceof ProtocolException || e instanceof MalformedURLException) {
			return new OwnException(10022);
		} else {
			return new OwnException(10023);
		}
	}
}
