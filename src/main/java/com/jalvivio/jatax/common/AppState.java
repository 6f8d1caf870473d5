package com.jalvivio.jatax.common;

import android.content.Intent;

import com.jalvivio.jatax.bean.JHYYInfoBean;
import com.jalvivio.jatax.bean.LoginInfoBean;
import com.jalvivio.jatax.bean.PopupNoticeBean;
import com.jalvivio.jatax.bean.ZXYYDetailInfoBean;

import java.util.List;

/**
 * 应用运行时状态（仅保存在内存中）
 */
public class AppState {
	private static AppState instance = null;

	/** 会话号 JSESSIONID */
	private String keyword;
	/** 登录时服务器返回的显示名 */
	private String selectedName;
	/** 当前版本号 */
	private String token;
	/** 咨询预约的日期 */
	private String sessionKey;
	private int pageNumber = -1;
	/** 字号 */
	private int pageSize;
	private int tabIndex;
	/** 咨询预约的活动编号 */
	private int pendingCount;
	/** 计划预约的时段编号 */
	private int selectedId;
	private int selectedPosition;
	/** 网络是否可用 */
	private boolean enabled;
	private LoginInfoBean loginInfo;
	/** 已弹出过的公告 */
	private List<PopupNoticeBean> notices;
	/** 下载服务的Intent */
	private Intent pendingIntent;
	/** 网络状态服务的Intent */
	private Intent resultIntent;
	private BitmapMemoryCache imageCache;
	private ZXYYDetailInfoBean detailInfo;
	private List<JHYYInfoBean> reservations;

	private AppState() {
	}

	public static synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getSelectedName() {
		return selectedName;
	}

	public void setSelectedName(String selectedName) {
		this.selectedName = selectedName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public int getPendingCount() {
		return pendingCount;
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public LoginInfoBean getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginInfoBean loginInfo) {
		this.loginInfo = loginInfo;
	}

	public List<PopupNoticeBean> getNotices() {
		return notices;
	}

	public void setNotices(List<PopupNoticeBean> notices) {
		this.notices = notices;
	}

	public Intent getPendingIntent() {
		return pendingIntent;
	}

	public void setPendingIntent(Intent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}

	public Intent getResultIntent() {
		return resultIntent;
	}

	public void setResultIntent(Intent resultIntent) {
		this.resultIntent = resultIntent;
	}

	public void setImageCache(BitmapMemoryCache imageCache) {
		this.imageCache = imageCache;
	}

	public void setDetailInfo(ZXYYDetailInfoBean detailInfo) {
		this.detailInfo = detailInfo;
	}

	public void setReservations(List<JHYYInfoBean> reservations) {
		this.reservations = reservations;
	}
}
