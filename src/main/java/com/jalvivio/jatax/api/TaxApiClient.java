/*
 * Wraps the tax service's HTTP endpoints so that each server call is one Java method taking plain
 * strings and returning the raw response body. Every method first clears the single shared
 * name/value list, fills it with that endpoint's fields, and passes it to HttpHelper's get, post,
 * upload or getStream. Note the argument order: get and getStream take the list first and the URL
 * second, while post and upload take the URL first. The list is one field reused by all methods,
 * so two calls on the same instance from different threads could mix each other's parameters.
 * Calls on one instance must be serialized. Failures reach the caller as OwnException from the
 * helper, and no method here parses or checks the response.
 */
package com.jalvivio.jatax.api;

import android.content.Context;
import android.text.TextUtils;

import com.jalvivio.jatax.bean.PopupNoticeBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.util.CollectionUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 对服务器接口调用的封装
 */
public class TaxApiClient {
	
	/**
	 * Helper that performs the actual requests; the constructor gets it from
	 * HttpHelper.getInstance with the given context.
	 */
	private HttpHelper httpClient;
	private Context context;
	/**
	 * Scratch parameter list shared by every method; it holds only the pairs of the call in
	 * progress because each method clears it before adding fields.
	 */
	private List<NameValuePair> params;
	
	public TaxApiClient(Context context) {
		this.httpClient = HttpHelper.getInstance(context);
		this.context = context;
		this.params = new ArrayList<NameValuePair>();
	}

	/**
	 * Posts the credentials and returns the server's reply unparsed. The captcha pair is optional.
	 * For example, login("a", "b", "") and login("a", "b", null) both send exactly two pairs,
	 * because TextUtils.isEmpty treats null and the empty string alike.
	 */
	public  String login(String username , String password , String captcha) throws OwnException{
		// Clearing first is what keeps pairs from the previous call on this instance out of this
		// request.
		params.clear();
		
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		
		if(!TextUtils.isEmpty(captcha)) {
			params.add(new BasicNameValuePair("captcha", captcha));
		}
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/login.do", params);
	}

	/**
	 * Sends a GET with an empty parameter list, so the request carries no fields from this class.
	 */
	public String logout() throws OwnException {
		params.clear();
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/logout.do");
	}
	
	/**
	 * 注册
	 */
	public  String registerEnterpriseUser(String username , String password
			, String taxpayerId , String mobile, String sms) throws OwnException {
		
		// All five fields are added unconditionally, in the order username, password, taxpayerId,
		// mobile, sms, whatever their values.
		params.clear();
		
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("taxpayerId", taxpayerId));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("sms", sms));
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/enterpriseUserRegist.do", params);
		
	}
	
	/**
	 * Personal registration differs from enterprise registration in having no taxpayerId and in
	 * making the phone fields optional as a pair.
	 */
	public String registerPersonalUser(String username , String password
			, String mobile, String sms) throws OwnException {
		
		params.clear();
		
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		
		// mobile and sms are sent only when both are given
		if(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(sms)) {
			// For example, a mobile number with an empty sms code sends only username and
			// password, and the mobile number is dropped as well.
			params.add(new BasicNameValuePair("mobile", mobile));
			params.add(new BasicNameValuePair("sms", sms));
		}
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/personalUserRegist.do", params);
	}

	/**
	 * 检查用户名是否可用
	 */
	public String checkUsername(String username) throws OwnException {
		// Uses GET rather than POST and sends the single username pair; the availability answer is
		// whatever string the server returns.
		params.clear();
	
		params.add(new BasicNameValuePair("username", username));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/checkUsername.do");
		
	}
	
	/**
	 * 发送注册短信
	 */
	public String sendRegistSms(String mobile) throws OwnException {
		params.clear();
	
		params.add(new BasicNameValuePair("mobile", mobile));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/registSms.do");
	}
	
	/**
	 * 发送修改密码短信
	 */
	public String sendUpdatePwdSms(String username, String mobile) throws OwnException {
		// Sends both username and mobile, unlike sendRegistSms, which sends only mobile.
		params.clear();
		
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("mobile", mobile));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/updatePwdSms.do");
	}
	
	/**
	 * 通过短信修改密码
	 */
	public String updatePasswordBySms(String username, String mobile, String sms, String password) throws OwnException {
		// Posts four fields: the user, the phone, the code received by SMS and the new password.
		params.clear();
		
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("sms", sms));
		params.add(new BasicNameValuePair("password", password));
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/updatePwdOnUser.do", params);
	}
	
	/**
	 * 更新密码
	 */
	public String updatePassword(String oldPwd, String password) throws OwnException {
		// Only the old and new passwords are sent; no pair identifies the user.
		params.clear();
		
		params.add(new BasicNameValuePair("oldPwd", oldPwd));
		params.add(new BasicNameValuePair("password", password));
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/user/updatePwd.do", params);
	}
	
	/**
	 * 根据税号获取企业名称
	 */
	public String getEnterpriseName(String taxpayerId) throws OwnException {
		params.clear();
		
		params.add(new BasicNameValuePair("taxpayerId", taxpayerId));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getEnterpriseName.do");
	}
	
	/**
	 * 用户根据税号绑定
	 */
	public String upgradeEnterprise(String mobile, String sms, String duty) throws OwnException {
		// Sends its three fields with GET, including the sms code.
		params.clear();
		
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("sms", sms));
		params.add(new BasicNameValuePair("duty", duty));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/enterprise/upgrade.do");
	}
	
	/**
	 * 升级短信
	 */
	public String promoteSms(String mobile, String duty) throws OwnException {
		params.clear();
		
		// The pairs go out in the order duty, mobile, which is the reverse of the argument order;
		// the list keeps insertion order.
		params.add(new BasicNameValuePair("duty", duty));
		params.add(new BasicNameValuePair("mobile", mobile));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/promoteSms.do");
	}
	
	/**
	 * 获取申报起止日期
	 */
	public String getReportPeriod(String year) throws OwnException {
		params.clear();
		
		params.add(new BasicNameValuePair("year", year));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getReportPeriod.do");
	}
	
	/**
	 * 获取未读通知
	 */
	public String getNoticesExcludingRead() throws OwnException {
		// Asks the notice endpoint for notices, passing the ids of those already recorded in
		// AppState as shown.
		params.clear();
		
		// When CollectionUtils reports the shown-notice collection as empty, no pair is added and
		// the request is the same as getNotices.
		if(!CollectionUtils.isEmpty(AppState.getInstance().getShownNotices())) {
			for (PopupNoticeBean notice : AppState.getInstance().getShownNotices()) {
				// The same key is repeated once per notice. For example, shown notices with ids
				// "3" and "7" produce the pairs excludes=3 and excludes=7.
				params.add(new BasicNameValuePair("excludes", notice.getId()));
			}
		}
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/notice.do");
	}
	
	/**
	 * Same endpoint as getNoticesExcludingRead, but with no excludes pairs.
	 */
	public String getNotices() throws OwnException {
		params.clear();
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/notice.do");
	}
	
	/**
	 * 获取公共文章列表
	 */
	public String getPublicList(String type, String page, String pageSize) throws OwnException {
		// Paging values are strings passed through unchanged; this class does no range or number
		// checking.
		params.clear();
		
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/public/list.do");
	}
	
	/**
	 * 搜索文章
	 */
	public String searchArticles(String title, String page, String pageSize) throws OwnException {
		// Same paging fields as getPublicList, but the filter is a title search string instead of
		// a type.
		params.clear();
		
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/searchArticle.do");
	}
	
	/**
	 * 获取公共文章详情 
	 */
	public String getArticleDetail(String id, String type) throws OwnException {
		// Both id and type are sent, so the same id may need the matching type.
		params.clear();
		
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("type", type));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getArticleDetail.do");
	}

	/**
	 * 根据key获取详情
	 */
	public String getPublicDetail(String key) throws OwnException {
		params.clear();
		
		params.add(new BasicNameValuePair("key", key));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/public/detail.do");
	}
	
	/**
	 * 获取企业信息
	 */
	public String getEnterpriseInfo() throws OwnException {
		// Parameterless GET; nothing identifying the enterprise is sent from this class.
		params.clear();
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/enterprise/getEnterpriseInfo.do");
	}
	
	/**
	 * 获取欠税信息
	 */
	public String getTaxesList() throws OwnException {
		params.clear();
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/enterprise/getTaxesList.do");
	}
	
	/**
	 * 查询纳税事宜
	 */
	public String queryTaxMatters(String invoiceNo, String revenueRegisterId) throws OwnException {
		params.clear();
		
		params.add(new BasicNameValuePair("invoiceNo", invoiceNo));
		params.add(new BasicNameValuePair("revenueRegisterId", revenueRegisterId));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/queryTaxMatters.do");
	}
	
	/**
	 * 发票查询 
	 */
	public String queryInvoice(String invoiceNo, 
			String fphm, 
			String revenueRegisterId,
			String yzm) throws OwnException {
		// Sends all four query fields every time, in the order invoiceNo, fphm, revenueRegisterId,
		// yzm.
		params.clear();
		
		params.add(new BasicNameValuePair("invoiceNo", invoiceNo));
		params.add(new BasicNameValuePair("fphm", fphm));
		params.add(new BasicNameValuePair("revenueRegisterId", revenueRegisterId));
		params.add(new BasicNameValuePair("yzm", yzm));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/queryInvioce.do");
	}

	
	/**
	 * 获取发票介质列表
	 */
	public String getInvoiceList() throws OwnException {
		params.clear();
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/enterprise/getInvoiceList.do");
	}
	
	/**
	 * 获取金额计算
	 */
	public String executeCounter(String type, String income, String dateAt, String exclude) throws OwnException {
		// Forwards the calculator inputs as strings; any computation happens on the server.
		params.clear();
		
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("income", income));
		params.add(new BasicNameValuePair("dateAt", dateAt));
		params.add(new BasicNameValuePair("exclude", exclude));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/counter/execute.do");
	}
	
	/**
	 * 欠税查询
	 */
	public String queryTaxArrears(String fzrxm, String nsrmc
			, String swdjh, String type) throws OwnException{
		// Uses POST with four fields, unlike most query methods here, which use GET.
		params.clear();
		
		params.add(new BasicNameValuePair("fzrxm", fzrxm));
		params.add(new BasicNameValuePair("nsrmc", nsrmc));
		params.add(new BasicNameValuePair("swdjh", swdjh));
		params.add(new BasicNameValuePair("type", type));
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/queryTaxArrears.do", params);
	}
	
		
	/**
	 * 列出当前排队
	 */
	public String getCurrentLine() throws OwnException {
		// Posts an empty parameter list.
		params.clear();
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/line/queryCurrentLine.do", params);
	}
	
	/**
	 * 建议和反馈 
	 */
	public String submitFeedback(String message) throws OwnException {
		// Posts the feedback text as the single "message" pair.
		params.clear();
		
		params.add(new BasicNameValuePair("message", message));
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/suggestionFeedback.do", params);
	}
	
	/**
	 * 列出全部地址
	 */
	public String getAddressesList() throws OwnException {
		params.clear();
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getAddressesList.do");
	}
	
	/**
	 * 获取政策分类
	 */
	public String getPolicyClassify() throws OwnException {
		params.clear();
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getPolicyClassify.do");
	}
	
	/**
	 * 获取政策文章列表
	 */
	public String getPolicyArticleList(String classifyId, String page, String pageSize) throws OwnException {
		// Same three-field paging pattern as getPublicList, keyed by classifyId.
		params.clear();
		
		params.add(new BasicNameValuePair("classifyId", classifyId));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getPolicyArticleList.do");
	}
	
	/**
	 * 获取政策文章详情
	 */
	public String getPolicyArticle(String articleId) throws OwnException {
		params.clear();
		
		params.add(new BasicNameValuePair("articleId", articleId));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getPolicyArticle.do");
	}
	
	/**
	 * 获取税收知识分类
	 */
	public String getTaxKnowledgeClassify() throws OwnException {
		params.clear();
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getTaxKnowledgeClassify.do");
	}
	
	/**
	 * 二级税收知识分类
	 */
	public String getTaxKnowledgeClassifySecond(String classifyId) throws OwnException {
		// Takes the first-level classify id and asks for its second-level categories.
		params.clear();
		
		params.add(new BasicNameValuePair("classifyId", classifyId));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getTaxKnowledgeClassifySecond.do");
	}
	
	/**
	 * 获取税收知识列表
	 */
	public String getTaxKnowledgeArticleList(String classifyId, String classifyName, String fatherId,
			String page, String pageSize) throws OwnException {
		// Sends five pairs, including the category's name and its parent id as well as its own id.
		params.clear();
		
		params.add(new BasicNameValuePair("classifyId", classifyId));
		params.add(new BasicNameValuePair("classifyName", classifyName));
		params.add(new BasicNameValuePair("fatherId", fatherId));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getTaxKnowledgeArticleList.do");
	}
	
	/**
	 * 获取税收知识详情
	 */
	public String getTaxKnowledgeDetail(String classifyId) throws OwnException {
		params.clear();
		
		params.add(new BasicNameValuePair("classifyId", classifyId));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getTaxKnowledgeDetail.do");
	}
	
	/**
	 * 获取文章详情
	 */
	public String getTaxKnowledgeArticle(String articleId, String type) throws OwnException {
		// Unlike getPolicyArticle, this also sends a type with the article id.
		params.clear();
		
		params.add(new BasicNameValuePair("articleId", articleId));
		params.add(new BasicNameValuePair("type", type));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getTaxKnowledgeArticle.do");
	}
	
	/**
	 * 获取房地产政策详情
	 */
	public String getPolicyContentForHt(String key) throws OwnException {
		params.clear();
		
		params.add(new BasicNameValuePair("key", key));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getPolicyContentForHt.do");
	}
	
	/**
	 * 获取房地产详情
	 */
	public String getHouseTransactionPolicy(String type, String page, String pageSize) throws OwnException {
		// pageSize is added before page, which is the opposite of getPublicList; only the list
		// order differs.
		params.clear();
		
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		params.add(new BasicNameValuePair("page", page));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/houseTransactionPolicy.do");
	}
	
	/**
	 * 取号列表
	 */
	public String getQueueNumberList() throws OwnException {
		// Posts an empty list to fetch the queues a number can be taken from.
		params.clear();
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/queue/getQueueNumberList.do", params);
	}
	
	/**
	 * 取号
	 */
	public String getQueueNumber(String queueId) throws OwnException {
		// Posts the chosen queueId to take a number.
		params.clear();
		
		params.add(new BasicNameValuePair("queueId", queueId));
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/queue/getQueueNumber.do", params);
	}
	
	/**
	 * 获取辅导列表
	 */
	public String getCounselingList() throws OwnException {
		params.clear();
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/appointment/counseling/list.do");
	}
	
	/**
	 * 获取辅导详情
	 */
	public String getCounselingDetail(String id) throws OwnException {
		// Sends the counseling item's id as a string.
		params.clear();
		
		params.add(new BasicNameValuePair("id", id));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/appointment/counseling/detail.do");
	}
	
	/**
	 * 获取版本更新信息
	 */
	public String getLastNewVersion(String versionNum) throws OwnException {
		// Sends the caller's version string; the method returns the reply without comparing
		// versions.
		params.clear();
		
		params.add(new BasicNameValuePair("versionNum", versionNum));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/getLastNewVersion.do");
	}
	
	/**
	 * 辅导预约
	 */
	public String makeCounselingAppointment(String id) throws OwnException {
		// Books the counseling item with this id using a GET request.
		params.clear();
		
		params.add(new BasicNameValuePair("id", id));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/appointment/counseling/appointment.do");
	}
	
	/**
	 * 获取用户辅导预约信息
	 */
	public String getAppointmentInfo(int id) throws OwnException {
		// Takes an int and sends it as decimal text; for example, 42 becomes the pair id=42.
		params.clear();
		
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/appointment/counseling/getAppointmentInfo.do");
	}
	
	/**
	 * 排队业务
	 */
	public String getUserRecord(String queueId) throws OwnException {
		// Sends the queueId to look up this user's record for that queue.
		params.clear();
		
		params.add(new BasicNameValuePair("queueId", queueId));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/queue/getUserRecord.do?");
	}
	
	/**
	 * 取消预约辅导
	 */
	public String cancelCounselingAppointment(String id) throws OwnException {
		// Cancels the counseling booking with this id.
		params.clear();
		
		params.add(new BasicNameValuePair("id", id));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/appointment/counseling/cancel.do");
	}
	
	/**
	 * Cancels a queue number by queueId using GET, although getQueueNumber takes the number with
	 * POST.
	 */
	public String cancelQueueNumber(String queueId) throws OwnException {
		params.clear();
		
		params.add(new BasicNameValuePair("queueId", queueId));
		
		return httpClient.get(params, "http://203.0.113.10:8081/JATaxService/queue/cancelQueueNumber.do");
	}
	
	/**
	 * 取得预售备案信息
	 */
	public String queryApplyList(String pageIndex , String pageSize) throws OwnException {
		// Paging here uses the key pageIndex rather than page.
		params.clear();
		
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/estate/queryApplyList.do", params);
	}

	
	/**
	 * 获取材料清单
	 */
	public String getBillOfMaterials(String type) throws OwnException {
		// Posts the single type pair to get the list of required materials.
		params.clear();
		
		params.add(new BasicNameValuePair("type" , type));
		
		return httpClient.post("http://203.0.113.10:8081/JATaxService/estate/getBillOfMaterials.do", params);
	}
	
	/**
	 * 上传材料文件
	 */
	public String receiveBillsFromUser(String path , String estateAddress ,String type,String MD5,String tel,String fileName) throws OwnException {
		// Builds five form fields and hands the local path to the helper's upload call.
		params.clear();
		
		// Concatenating with "" turns a null address into the four-character text "null" instead
		// of passing null; a non-null value is unchanged.
		params.add(new BasicNameValuePair("estateAddress" , estateAddress+""));
		params.add(new BasicNameValuePair("type" , type));
		
		params.add(new BasicNameValuePair("MD5" , MD5));
		params.add(new BasicNameValuePair("tel" , tel));
		// The file name travels under the key "text", not under a key named after the file.
		params.add(new BasicNameValuePair("text" , fileName));
		
		// upload takes the local path first, then the URL, then the form fields.
		return httpClient.upload(path,"http://203.0.113.10:8081/JATaxService/estate/receiveBiillsFromUesr.do", params);
	}
	
	
	/**
	 * 获取补充材料清单列表
	 * @param recordId 预售编号
	 */
	public String getSupplementBillOfMaterials(String recordId) throws OwnException {
		params.clear();
		
		params.add(new BasicNameValuePair("recordId" , recordId));
		return httpClient.post("http://203.0.113.10:8081/JATaxService/estate/getSupplementBillOfMaterials.do", params);
	}
	
	/**
	 * 补充材料提交
	 */
	public String submitSupplementaryBills(String path , String recordId , String estateAddress,String MD5, String tel , String fileName) throws OwnException {
		// Same fields as receiveBillsFromUser, except that the type pair is replaced by recordId,
		// which ties the upload to an existing record.
		params.clear();
		
		params.add(new BasicNameValuePair("recordId" , recordId));
		params.add(new BasicNameValuePair("estateAddress" , estateAddress));
		params.add(new BasicNameValuePair("MD5" , MD5));
		params.add(new BasicNameValuePair("tel" , tel));
		params.add(new BasicNameValuePair("text" , fileName));
		
		// Logs the local path under the "HttpActions" tag before the upload starts.
		AppLog.info("HttpActions" , "path:----"+path);
		return httpClient.upload(path,"http://203.0.113.10:8081/JATaxService/estate/supplementaryBiillsFromUesr.do", params);
	}
	
	/**
	 * The caller passes the full URL as path, and the raw response stream is returned instead of a
	 * string.
	 */
	public InputStream fetchStream(String path) throws OwnException{
		params.clear();
		
		return httpClient.getStream(params, path);
	}
	
	/**
	 * 获取验证码
	 */
	public InputStream getCaptcha() throws OwnException {
		// Returns the response as a stream, like fetchStream, but from the fixed captcha endpoint.
		params.clear();
		
		return httpClient.getStream(params, "http://203.0.113.10:8081/JATaxService/getCaptcha.do");
	}
	
	
}
