/*
 * Immutable value object summarizing one alert type: how often it occurred, first and last
 * occurrence times, and the info of the last one. Severity, description and tooltip are not
 * stored; each getter looks them up from the type through static StorableAlertImpl methods.
 * lastInfo must be non-null, because both equals and hashCode call methods on it.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.impl.alert.event.StorableAlertImpl;

public class StorableAlertSummary {
	private final int type;
	private final int count;
	private final double firstOccurance;
	private final double lastOccurance;
	private final String lastInfo;
	
	public StorableAlertSummary(int type, int count, double firstOccurance, double lastOccurance, String lastInfo) {
		this.type = type;
		this.count = count;
		this.firstOccurance = firstOccurance;
		this.lastOccurance = lastOccurance;
		this.lastInfo = lastInfo;
	}
	
	public int getType() {
		return type;
	}
	
	public int getCount() {
		return count;
	}
	
	public int getSeverity() {
		return StorableAlertImpl.getSeverityForType(type);
	}
	
	public String getDescription() {
		return StorableAlertImpl.getDescriptionForType(type);
	}
	
	public String getToolTip() {
		return StorableAlertImpl.getToolTipForType(type);
	}
	
	public double getFirstOccuranceTime() {
		return firstOccurance;
	}
	
	public double getLastOccuranceTime() {
		return lastOccurance;
	}
	
	public String getLastOccuranceInfo() {
		return lastInfo;
	}

	/**
	 * Equal only when all five fields match; the doubles use ==, and lastInfo uses String
	 * equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof StorableAlertSummary) {
			StorableAlertSummary other = (StorableAlertSummary) obj;
			return (this.type == other.type
					&& this.count == other.count
					&& this.firstOccurance == other.firstOccurance
					&& this.lastOccurance == other.lastOccurance
					&& this.lastInfo.equals(other.lastInfo));
		} else {
			return false;
		}
	}

	/**
	 * Since * binds tighter than ^, count is multiplied by 31 before the XORs; for type 2 and
	 * count 1 the first part is 2 ^ 31 = 29.
	 */
	@Override
	public int hashCode() {
		return type ^ count * 31 ^ Double.valueOf(firstOccurance).hashCode() ^ Double.valueOf(lastOccurance).hashCode() ^ lastInfo.hashCode();
	}
}
