/*
 * Queue traffic snapshot: a current value as text plus one LLCXInfoBeans entry per window.
 */
package com.jalvivio.jatax.bean;

import java.util.List;

/**
 * 排队流量（更新时间及各窗口）
 */
public class LLCXLISTBean {

	private String current;
	private List<LLCXInfoBeans> line;

	public String getCurrent() {
		return current;
	}

	public List<LLCXInfoBeans> getLine() {
		return line;
	}
}
