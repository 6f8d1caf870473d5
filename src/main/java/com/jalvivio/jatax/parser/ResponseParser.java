/*
 * Turns the server's JSON response envelopes into strings and bean objects for the rest of the
 * app. Every public method follows the same path. It rejects null or empty text with
 * OwnException(10001) and reads the top-level "status" and "result" fields with org.json. If the
 * status is not accepted, it throws an OwnException carrying the result text and the status.
 * Otherwise it returns the result text or hands it to a new Gson to build the target type, and a
 * malformed envelope surfaces as OwnException(10003). The shared singleton holds no other state,
 * so the methods can be called in any order; only parseLoginInfo touches app-wide state, through
 * AppState.
 */
package com.jalvivio.jatax.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvivio.jatax.bean.AppUpdateInfoBean;
import com.jalvivio.jatax.bean.ApplyDateInfoBean;
import com.jalvivio.jatax.bean.ArticleInfoBean;
import com.jalvivio.jatax.bean.ArticleListInfoBean;
import com.jalvivio.jatax.bean.BSDZInfoBean;
import com.jalvivio.jatax.bean.DemoResultBean;
import com.jalvivio.jatax.bean.FPHDCXInfoBeans;
import com.jalvivio.jatax.bean.GRFCJYCLInfoBean;
import com.jalvivio.jatax.bean.GRFCJYListInfoBean;
import com.jalvivio.jatax.bean.GRFCJYQueryInfoBean;
import com.jalvivio.jatax.bean.InvoiceResultBean;
import com.jalvivio.jatax.bean.JHYYInfoBean;
import com.jalvivio.jatax.bean.JHYYResultInfo;
import com.jalvivio.jatax.bean.LLCXLISTBean;
import com.jalvivio.jatax.bean.LoginInfoBean;
import com.jalvivio.jatax.bean.PopupNoticeBean;
import com.jalvivio.jatax.bean.PropertyBean;
import com.jalvivio.jatax.bean.QSCXListInfoBean;
import com.jalvivio.jatax.bean.SSZCTypeBean;
import com.jalvivio.jatax.bean.SZHDCXBeans;
import com.jalvivio.jatax.bean.TaxMattersBean;
import com.jalvivio.jatax.bean.ZXYYDetailInfoBean;
import com.jalvivio.jatax.bean.ZXYYListInfoBean;
import com.jalvivio.jatax.bean.ZXYYResultInfo;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.exception.OwnException;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the singleton reference, no fields are kept; each method builds its own JSONObject
 * and Gson per call, so nothing carries over from one call to the next.
 */
public class ResponseParser {

	/**
	 * Created lazily by getInstance; stays null until the first call.
	 */
	private static ResponseParser instance = null;

	/**
	 * Returns the shared parser, creating it on first use. Because the class keeps no per-instance
	 * data, any instance a caller receives parses identically.
	 */
	public static ResponseParser getInstance() {
		if (instance == null)
			instance = new ResponseParser();
		return instance;
	}

	/**
	 * Parses a login response into a LoginInfoBean. The "result" field holds the bean's JSON,
	 * either as a nested object, whose JSON text optString returns, or as an embedded JSON string.
	 * For example, {"status":"0","result":{...},"message":"Welcome"} stores "Welcome" as the
	 * display name and returns the bean built from the result object.
	 */
	public LoginInfoBean parseLoginInfo(String jsonstr) throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			// optString yields the status as text whether the server sent 0 or "0", and parseInt
			// turns it back into a number. An absent status gives "", and parseInt rejects that
			// with NumberFormatException. That exception is not a JSONException, so it reaches the
			// caller as is rather than as code 10003; the same holds in every method below.
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			String message = jsonobj.optString("message");
			// The display name is taken from "message" before the status check, so it is updated
			// even when the response then fails with a nonzero status; an absent message sets it
			// to "".
			AppState.getInstance().setDisplayName(message);
			AppLog.info("JsonAnalytic","message:"+message);
			// Zero is the only success value here. Any other status, such as 5, throws
			// OwnException(result, 5) before a bean is built.
			if (status != 0) {
				throw new OwnException(result, status);
			}
			// Gson returns null when result is "", as happens when the field is absent, so a
			// success status can still hand the caller null. Gson's own errors, such as a result
			// of the wrong shape, are not JSONException and are not turned into code 10003.
			LoginInfoBean entity = new Gson().fromJson(
					result,
					new TypeToken<LoginInfoBean>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Returns the raw "result" text of a successful response without further parsing;
	 * parseResultBody, parseRawResult and parseResultText run exactly the same steps.
	 */
	public String parseResultString(String jsonstr) throws OwnException {
		
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			return result;

		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Same steps and result as parseResultString.
	 */
	public String parseResultBody(String jsonstr) throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			return result;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}
	
	/**
	 * Like parseResultString, but also treats status 1701 as a non-error and returns its result
	 * text instead of throwing.
	 */
	public String parseResultAllowing1701(String jsonstr) throws OwnException{
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			// Worked cases: status 0 or 1701 returns result, while 1700 or 1702 throws
			// OwnException(result, status). The return value does not tell the caller which of the
			// two accepted statuses arrived.
			if (status != 0 && status != 1701) {
				throw new OwnException(result, status);
			}
			return result;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Builds an ApplyDateInfoBean from the "result" field of a successful response.
	 */
	public ApplyDateInfoBean parseApplyDate(String jsonstr) throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			// Reads "result" a second time rather than reusing the local; both give the same text.
			ApplyDateInfoBean entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<ApplyDateInfoBean>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Unlike the other bean parsers, this one reads its list from the top-level "taxInfo" field.
	 * "result" is used only as the error text when the status is nonzero.
	 */
	public List<DemoResultBean> parseDemoResults(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			// If "taxInfo" is absent, optString gives "" and Gson returns null rather than an
			// empty list.
			List<DemoResultBean> entity = new Gson().fromJson(
					jsonobj.optString("taxInfo"),
					new TypeToken<List<DemoResultBean>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Expects "result" to hold a JSON array; each element becomes one PopupNoticeBean, in array
	 * order.
	 */
	public List<PopupNoticeBean> parsePopupNotices(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			List<PopupNoticeBean> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<List<PopupNoticeBean>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Parses update information from "result" into an AppUpdateInfoBean.
	 */
	public AppUpdateInfoBean parseAppUpdate(String jsonstr) throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			// A plain Class is enough here because AppUpdateInfoBean is not generic; a TypeToken
			// is needed only for parameterized targets such as the lists in this class.
			return new Gson().fromJson(jsonobj.optString("result"),
					AppUpdateInfoBean.class);
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Builds an ArticleListInfoBean from "result"; parseArticleListResult runs the same steps.
	 */
	public ArticleListInfoBean parseArticleList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			return new Gson().fromJson(jsonobj.optString("result"),
					new TypeToken<ArticleListInfoBean>() {
					}.getType());
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Reads a JSON array directly under "result"; compare parseNestedPropertyList, which expects
	 * the array under result.list.
	 */
	public List<PropertyBean> parsePropertyList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			List<PropertyBean> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<List<PropertyBean>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}
	
	/**
	 * Converts the "result" array into SZHDCXBeans, one per element, in array order.
	 */
	public List<SZHDCXBeans> parseSzhdcxList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			List<SZHDCXBeans> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<List<SZHDCXBeans>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}
	/**
	 * Converts the "result" array into FPHDCXInfoBeans, one per element, in array order.
	 */
	public List<FPHDCXInfoBeans> parseFphdcxList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			List<FPHDCXInfoBeans> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<List<FPHDCXInfoBeans>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}
	
	/**
	 * Here "result" is a single object, mapped whole onto one LLCXLISTBean rather than onto a
	 * list.
	 */
	public LLCXLISTBean parseLlcxList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			LLCXLISTBean entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<LLCXLISTBean>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}
	/**
	 * As in parseLlcxList, the single "result" object is mapped whole onto one QSCXListInfoBean.
	 */
	public QSCXListInfoBean parseQscxList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			QSCXListInfoBean entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<QSCXListInfoBean>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}
	/**
	 * Expects a response shaped like {"status":0,"result":{"list":[...]}} and returns the
	 * PropertyBean list from inside it.
	 */
	public List<PropertyBean> parseNestedPropertyList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			// The list is nested one level down, inside the "result" object
			JSONObject resultObject = new JSONObject(jsonobj.optString("result"));
			// If "result" is absent or is not a JSON object, the JSONObject constructor above
			// throws and the caller gets code 10003. A missing "list" gives "", so Gson returns
			// null.
			List<PropertyBean> entity = new Gson().fromJson(
					resultObject.optString("list"),
					new TypeToken<List<PropertyBean>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}
	/**
	 * The status check still reads "status" and "result" as the other methods do, so a failure
	 * reports the result text even though success returns a different field.
	 */
	public String parseContent(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			// The value comes from the top-level "content" field, not "result", and is returned as
			// the plain text it is; "" when the field is absent.
			return jsonobj.optString("content");
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Maps the "result" object to a TreeMap keyed by its property names, each key holding a list
	 * of JHYYInfoBean.
	 */
	public TreeMap<String, List<JHYYInfoBean>> parseJhyyTreeMap(String jsonStr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonStr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonStr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			// TreeMap orders keys by String comparison, not by numeric value or by their order in
			// the JSON. For example, keys "2" and "10" come out as "10" then "2", and "B" comes
			// before "a".
			TreeMap<String, List<JHYYInfoBean>> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<TreeMap<String, List<JHYYInfoBean>>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Same steps and result as parseResultString.
	 */
	public String parseRawResult(String jsonstr) throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			return result;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Converts the "result" array into ZXYYDetailInfoBean elements in array order.
	 */
	public List<ZXYYDetailInfoBean> parseZxyyDetailList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			List<ZXYYDetailInfoBean> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<List<ZXYYDetailInfoBean>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Maps the "result" object onto a single JHYYResultInfo.
	 */
	public JHYYResultInfo parseJhyyResult(String jsonStr) throws OwnException {
		if (TextUtils.isEmpty(jsonStr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonStr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			JHYYResultInfo entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<JHYYResultInfo>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Maps the "result" object onto a single ZXYYResultInfo.
	 */
	public ZXYYResultInfo parseZxyyResult(String jsonstr) throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			// Passes a plain Class, which suffices for a non-generic target and gives the same
			// outcome as a TypeToken would.
			ZXYYResultInfo entity = new Gson().fromJson(
					jsonobj.optString("result"), ZXYYResultInfo.class);
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Same steps and result as parseResultString.
	 */
	public String parseResultText(String jsonstr) throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			return result;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Converts the "result" array into ZXYYListInfoBean elements in array order.
	 */
	public List<ZXYYListInfoBean> parseZxyyList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			List<ZXYYListInfoBean> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<List<ZXYYListInfoBean>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Converts the "result" array into BSDZInfoBean elements in array order.
	 */
	public List<BSDZInfoBean> parseBsdzList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			List<BSDZInfoBean> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<List<BSDZInfoBean>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Converts the "result" array into SSZCTypeBean elements in array order.
	 */
	public List<SSZCTypeBean> parseSszcTypeList(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			List<SSZCTypeBean> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<List<SSZCTypeBean>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Identical in input, steps and output to parseArticleList.
	 */
	public ArticleListInfoBean parseArticleListResult(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			ArticleListInfoBean entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<ArticleListInfoBean>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}
	
	/**
	 * Maps the "result" object onto a single ArticleInfoBean.
	 */
	public ArticleInfoBean parseArticle(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			ArticleInfoBean entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<ArticleInfoBean>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}
	
	/**
	 * Maps the "result" object onto a single InvoiceResultBean.
	 */
	public InvoiceResultBean parseInvoiceResult(String jsonstr)
			throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			InvoiceResultBean entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<InvoiceResultBean>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}
	
	/**
	 * Maps the "result" object onto a single TaxMattersBean.
	 */
	public TaxMattersBean parseTaxMatters(String jsonstr) throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			TaxMattersBean entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<TaxMattersBean>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Parses "result" into a GRFCJYListInfoBean whose type argument is GRFCJYQueryInfoBean.
	 */
	public GRFCJYListInfoBean<GRFCJYQueryInfoBean> parseGrfcjyQueryList(String jsonstr) throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			// The anonymous TypeToken subclass keeps the type argument available at runtime. Given
			// only GRFCJYListInfoBean.class, Gson would fill fields declared with the type
			// parameter using its generic map objects instead of GRFCJYQueryInfoBean instances.
			GRFCJYListInfoBean<GRFCJYQueryInfoBean> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<GRFCJYListInfoBean<GRFCJYQueryInfoBean>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

	/**
	 * Same envelope handling as parseGrfcjyQueryList, but the bean is typed with GRFCJYCLInfoBean,
	 * so the same response shape yields a different element type.
	 */
	public GRFCJYListInfoBean<GRFCJYCLInfoBean> parseGrfcjyClList(
			String jsonstr) throws OwnException {
		if (TextUtils.isEmpty(jsonstr))
			throw new OwnException(10001);
		try {
			JSONObject jsonobj = new JSONObject(jsonstr);
			int status = Integer
					.parseInt(jsonobj.optString("status"));
			String result = jsonobj.optString("result");
			if (status != 0) {
				throw new OwnException(result, status);
			}
			// Only this TypeToken differs from parseGrfcjyQueryList; it decides which bean class
			// Gson builds for the parameterized fields.
			GRFCJYListInfoBean<GRFCJYCLInfoBean> entity = new Gson().fromJson(
					jsonobj.optString("result"),
					new TypeToken<GRFCJYListInfoBean<GRFCJYCLInfoBean>>() {
					}.getType());
			return entity;
		} catch (JSONException e) {
			throw new OwnException(10003);
		}
	}

}
