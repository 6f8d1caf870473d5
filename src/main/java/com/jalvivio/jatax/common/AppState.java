/*
 * Lazily created singleton that keeps session and screen state in memory only, so every value
 * returns to its default when the process restarts. Screens share it through getInstance: session
 * id and login data, display name, font size, booking selections, notices already shown, service
 * intents, and the network flag that NetStateService writes. Only getInstance is synchronized; the
 * accessors are plain field reads and writes.
 */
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
	private String sessionId;
	/** 登录时服务器返回的显示名 */
	private String displayName;
	/** 当前版本号 */
	private String versionName;
	/** 咨询预约的日期 */
	private String counselingDate;
	/**
	 * Starts at -1, below any list index, until a position is set.
	 */
	private int editingItemPosition = -1;
	/** 字号 */
	private int fontSize;
	private int queueDateIndex;
	/** 咨询预约的活动编号 */
	private int counselingId;
	/** 计划预约的时段编号 */
	private int queueSlotId;
	private int queueSlotPosition;
	/** 网络是否可用 */
	private boolean networkAvailable;
	/**
	 * Null until setLoginInfo is called.
	 */
	private LoginInfoBean loginInfo;
	/** 已弹出过的公告 */
	private List<PopupNoticeBean> shownNotices;
	/** 下载服务的Intent */
	private Intent downloadServiceIntent;
	/** 网络状态服务的Intent */
	private Intent netStateServiceIntent;
	private BitmapMemoryCache imageCache;
	private ZXYYDetailInfoBean counselingSlot;
	private List<JHYYInfoBean> queueSlots;

	private AppState() {
	}

	/**
	 * Synchronized so two threads making the first call cannot create two instances; later calls
	 * just return the field.
	 */
	public static synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getCounselingDate() {
		return counselingDate;
	}

	public void setCounselingDate(String counselingDate) {
		this.counselingDate = counselingDate;
	}

	public int getEditingItemPosition() {
		return editingItemPosition;
	}

	public void setEditingItemPosition(int editingItemPosition) {
		this.editingItemPosition = editingItemPosition;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getQueueDateIndex() {
		return queueDateIndex;
	}

	public void setQueueDateIndex(int queueDateIndex) {
		this.queueDateIndex = queueDateIndex;
	}

	public int getCounselingId() {
		return counselingId;
	}

	public void setCounselingId(int counselingId) {
		this.counselingId = counselingId;
	}

	public int getQueueSlotId() {
		return queueSlotId;
	}

	public void setQueueSlotId(int queueSlotId) {
		this.queueSlotId = queueSlotId;
	}

	public void setQueueSlotPosition(int queueSlotPosition) {
		this.queueSlotPosition = queueSlotPosition;
	}

	/**
	 * Holds the last value NetStateService stored; false before that service has run.
	 */
	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	/**
	 * NetStateService calls this when it starts and on each connectivity broadcast.
	 */
	public void setNetworkAvailable(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
	}

	public LoginInfoBean getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginInfoBean loginInfo) {
		this.loginInfo = loginInfo;
	}

	public List<PopupNoticeBean> getShownNotices() {
		return shownNotices;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show here too.
	 */
	public void setShownNotices(List<PopupNoticeBean> shownNotices) {
		this.shownNotices = shownNotices;
	}

	public Intent getDownloadServiceIntent() {
		return downloadServiceIntent;
	}

	public void setDownloadServiceIntent(Intent downloadServiceIntent) {
		this.downloadServiceIntent = downloadServiceIntent;
	}

	public Intent getNetStateServiceIntent() {
		return netStateServiceIntent;
	}

	public void setNetStateServiceIntent(Intent netStateServiceIntent) {
		this.netStateServiceIntent = netStateServiceIntent;
	}

	public void setImageCache(BitmapMemoryCache imageCache) {
		this.imageCache = imageCache;
	}

	public void setCounselingSlot(ZXYYDetailInfoBean counselingSlot) {
		this.counselingSlot = counselingSlot;
	}

	public void setQueueSlots(List<JHYYInfoBean> queueSlots) {
		this.queueSlots = queueSlots;
	}
}
