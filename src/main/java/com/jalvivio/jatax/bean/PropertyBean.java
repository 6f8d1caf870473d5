/*
 * Read-only pair of a property name and its value as text, with no setters.
 */
package com.jalvivio.jatax.bean;

/**
 * 名称-值
 */
public class PropertyBean {

	private String propertyName;
	private String propertyValue;

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}
}
