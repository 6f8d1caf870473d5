/*
 * Popup notice stored as a row of the popup_notice table through ORMLite annotations and passed
 * between components as a Parcelable. Only the server id, content and expiry time are written to a
 * parcel. The local generatedId is not written, so a bean rebuilt from a parcel has a null
 * generatedId.
 */
package com.jalvivio.jatax.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 弹出公告：服务器下发，保存在本地数据库（notice.db）直到过期
 */
@DatabaseTable(tableName = "popup_notice")
public class PopupNoticeBean implements Parcelable {

	// 本地表主键
	@DatabaseField(generatedId = true)
	private Integer generatedId;
	// 服务器上的公告id
	@DatabaseField
	private String id;
	@DatabaseField
	private String content;
	// 过期时间 yyyy-MM-dd HH:mm:ss
	@DatabaseField
	private String expireAt;

	/**
	 * ORMLite needs this no-argument constructor to build beans from table rows.
	 */
	public PopupNoticeBean() {
	}

	/**
	 * Reads in the order writeToParcel writes (id, content, expiry); changing one order without
	 * the other mixes up the fields.
	 */
	private PopupNoticeBean(Parcel in) {
		id = in.readString();
		content = in.readString();
		expireAt = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(content);
		dest.writeString(expireAt);
	}

	/**
	 * Android looks up a Parcelable's factory by this exact field name.
	 */
	public static final Parcelable.Creator<PopupNoticeBean> CREATOR = new Parcelable.Creator<PopupNoticeBean>() {
		@Override
		public PopupNoticeBean createFromParcel(Parcel in) {
			return new PopupNoticeBean(in);
		}

		@Override
		public PopupNoticeBean[] newArray(int size) {
			return new PopupNoticeBean[size];
		}
	};
}
