/*
 * Holds one service entry: a used flag, a package name and a filter action, each an empty string
 * by default. IsUsed() is true only for "yes" in any letter case, so empty, null or "no" all read
 * as unused. toString leaves out the flag.
 */
package com.aldero.otgdatainterface;

public class SdkConfig {

	/** is this service used */
	private String isUsed = "";
	private String packageName = "";
	private String filterAction = "";

	private static final String YES = "yes";
	private static final String NO = "no";

	public boolean IsUsed() {
		return YES.equalsIgnoreCase(isUsed);
	}

	public String getPackageName() {
		return packageName;
	}

	public String getFilterAction() {
		return filterAction;
	}

	public void setUsed(String isUsed_) {
		isUsed = isUsed_;
	}

	public void setPackageName(String packageName_) {
		packageName = packageName_;
	}

	public void setFilterAction(String filterAction_) {
		filterAction = filterAction_;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("package name: ");
		sb.append(packageName);
		sb.append(", filter action: ");
		sb.append(filterAction);
		return sb.toString();
	}
}
