/*
 * Holds four strings for one hint in a thread-dump report: a title, a description and two icon
 * identifiers. They are set only in the constructor and read through getters. Equality and hashing
 * use all four fields, and any of them may be null.
 */
package com.sap.jvm.profiling.presentation.impl.thread.report;

public final class ThreadDumpReportHintInfo {

	private String title;
	private String decription;
	private String enableIcon;
	private String disableIcon;

	/**
	 * Stores the arguments exactly as given, with no null or empty checks.
	 */
	public ThreadDumpReportHintInfo(String title, String decription, String enableIcon, String disableIcon) {
		this.title = title;
		this.decription = decription;
		this.enableIcon = enableIcon;
		this.disableIcon = disableIcon;
	}

	public String getTitle() {
		return title;
	}

	public String getDecription() {
		return decription;
	}

	public String getEnableIcon() {
		return enableIcon;
	}

	public String getDisableIcon() {
		return disableIcon;
	}

	@Override
	public int hashCode() {
		// Folds the fields in a fixed order, counting null as 0. With all four null the result is
		// 31^4, which is 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((decription == null) ? 0 : decription.hashCode());
		result = prime * result + ((disableIcon == null) ? 0 : disableIcon.hashCode());
		result = prime * result + ((enableIcon == null) ? 0 : enableIcon.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ThreadDumpReportHintInfo other = (ThreadDumpReportHintInfo) obj;
		// Compares each field null-safely: two nulls match, but null against non-null does not.
		if (decription == null) {
			if (other.decription != null)
				return false;
		} else if (!decription.equals(other.decription))
			return false;
		if (disableIcon == null) {
			if (other.disableIcon != null)
				return false;
		} else if (!disableIcon.equals(other.disableIcon))
			return false;
		if (enableIcon == null) {
			if (other.enableIcon != null)
				return false;
		} else if (!enableIcon.equals(other.enableIcon))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

}
