/*
 * Holds one property update as a name, type label and value, which
 * DSUtilities.updateDSObjectProperties reads through these getters.
 */
package com.pelnelor.util;

public class DSProperty {

	private String dsPropertyName;
	/**
	 * Matched case-insensitively against String, Integer, Float, Boolean, Date or Menu; any other
	 * label or a null value skips the set.
	 */
	private String dsPropertyType;
	private Object dsPropertyValue;
	
	public String getDsPropertyName() {
		return dsPropertyName;
	}
	public void setDsPropertyName(String dsPropertyName) {
		this.dsPropertyName = dsPropertyName;
	}
	public String getDsPropertyType() {
		return dsPropertyType;
	}
	public void setDsPropertyType(String dsPropertyType) {
		this.dsPropertyType = dsPropertyType;
	}
	public Object getDsPropertyValue() {
		return dsPropertyValue;
	}
	public void setDsPropertyValue(Object dsPropertyValue) {
		this.dsPropertyValue = dsPropertyValue;
	}
	
	
}
