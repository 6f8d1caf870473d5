/*
 * A confirmed booking: its id, a queue id, and the slot's start and end times as text.
 */
package com.jalvivio.jatax.bean;

/**
 * 叫号预约结果
 */
public class JHYYResultInfo {

	private int id;
	private int queueId;
	private String beginAt;
	private String endAt;

	public int getId() {
		return id;
	}

	public int getQueueId() {
		return queueId;
	}

	public String getBeginAt() {
		return beginAt;
	}

	public String getEndAt() {
		return endAt;
	}
}
